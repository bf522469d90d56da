/*
 * Plain holder pairing a MAC address with the host name stored for it; field names follow the
 * reply's keys.
 */
package com.talletia.android.wifimonitor.datamng.data.cpe;

/**
 * The name the user gave to a MAC address (element of hostNameList's devices).
 */
public class HostNameInfo {
    private String mac;
    private String hostname;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }
}
