/*
 * Wraps a single status string; it starts null and is returned exactly as set.
 */
package com.talletia.android.wifimonitor.datamng.data.conn;

public class PPPStatus {

	private String ppp_status;

    public String getPpp_status() {
        return ppp_status;
    }

    public void setPpp_status(String ppp_status) {
        this.ppp_status = ppp_status;
    }
}
