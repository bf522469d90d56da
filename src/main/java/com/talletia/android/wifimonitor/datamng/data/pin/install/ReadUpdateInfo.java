package com.talletia.android.wifimonitor.datamng.data.pin.install;

/**
 * Carries update_info as a raw string, with no parsing or default.
 */
public class ReadUpdateInfo {
    private String update_info;

    public String getUpdate_info() {
        return update_info;
    }

    public void setUpdate_info(String update_info) {
        this.update_info = update_info;
    }

}
