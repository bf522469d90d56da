/*
 * Plain holder whose two getters both return the update_info field.
 */
package com.talletia.android.wifimonitor.datamng.data.update;

/**
 * Carries update_info as a raw string, with no parsing or default.
 */
public class VersionInfo {
    private String update_info;

    public String getUpdate_info() {
        return update_info;
    }

    public void setUpdate_info(String update_info) {
        this.update_info = update_info;
    }

    /**
     * The firmware version is the raw update_info text.
     */
    public String getVersion() {
        // Same value as getUpdate_info, so null until update_info is set.
        return update_info;
    }

}
