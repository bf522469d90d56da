/*
 * Carries two settings as plain strings through setters and getters; both start null and are
 * returned unchanged, so callers must handle null before use.
 */
package com.talletia.android.wifimonitor.datamng.data.conn;

public class ConnectionMode {
	private String connectionMode;
	private String autoConnectWhenRoaming;
    public String getConnectionMode() {
        return connectionMode;
    }
    public String getAutoConnectWhenRoaming() {
        return autoConnectWhenRoaming;
    }
    public void setConnectionMode(String connectionMode) {
        this.connectionMode = connectionMode;
    }
    public void setAutoConnectWhenRoaming(String autoConnectWhenRoaming) {
        this.autoConnectWhenRoaming = autoConnectWhenRoaming;
    }
}
