/*
 * Plain holder for one attached station's MAC address and host name; its accessors keep the
 * reply's field names, such as mac_addr.
 */
package com.talletia.android.wifimonitor.datamng.data.cpe;

/**
 * One station attached to the router's Wi-Fi (element of station_list).
 */
public class DeviceInfo {
    private String mac_addr;
    private String hostname;

    public String getMac_addr() {
        return mac_addr;
    }

    public void setMac_addr(String mac_addr) {
        this.mac_addr = mac_addr;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }
}
