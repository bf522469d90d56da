/*
 * Holds one status string exactly as set, returning null until a value is given.
 */
package com.talletia.android.wifimonitor.datamng.data.ufi;

public class UfiConnectState {
    private String ppp_status;

    public String getPpp_status() {
        return ppp_status;
    }

    public void setPpp_status(String ppp_status) {
        this.ppp_status = ppp_status;
    }
    
}
