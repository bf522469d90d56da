/*
 * Plain holder for the four schedule values, kept as strings exactly as the device sends them;
 * nothing here parses or checks them, so callers compare the flags and split the times themselves.
 */
package com.talletia.android.wifimonitor.datamng.data.cpe;

/**
 * Timed Wi-Fi on/off schedule: enable flags "1"/"0" and "HH:mm" times.
 */
public class TSWInfo {
    /**
     * The open and close flags are separate fields, so either time can be enabled without the
     * other.
     */
    private String openEnable;
    private String closeEnable;
    private String openTime;
    private String closeTime;

    public String getOpenEnable() {
        return openEnable;
    }

    public void setOpenEnable(String openEnable) {
        this.openEnable = openEnable;
    }

    public String getCloseEnable() {
        return closeEnable;
    }

    public void setCloseEnable(String closeEnable) {
        this.closeEnable = closeEnable;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(String closeTime) {
        this.closeTime = closeTime;
    }
}
