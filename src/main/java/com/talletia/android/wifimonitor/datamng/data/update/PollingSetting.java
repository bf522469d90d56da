/*
 * Holds three upgrade polling settings as plain strings with no parsing or defaults. Each setter
 * assigns without this, which is unambiguous only because its parameter name differs in case from
 * the field.
 */
package com.talletia.android.wifimonitor.datamng.data.update;

public class PollingSetting {
    private String UpgMode;
    private String UpgIntervalDay;
    private String UpgRoamPermission;
    public String getUpgMode() {
        return UpgMode;
    }
    public void setUpgMode(String upgMode) {
        UpgMode = upgMode;
    }
    public String getUpgIntervalDay() {
        return UpgIntervalDay;
    }
    public void setUpgIntervalDay(String upgIntervalDay) {
        UpgIntervalDay = upgIntervalDay;
    }
    public String getUpgRoamPermission() {
        return UpgRoamPermission;
    }
    public void setUpgRoamPermission(String upgRoamPermission) {
        UpgRoamPermission = upgRoamPermission;
    }
    
    
}
