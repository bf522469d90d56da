/*
 * Holds four data-limit settings as raw strings, unlike GetTrafficAlertInfo, which keeps the
 * switch and percent as integers; one extra method turns the switch text into an int.
 */
package com.talletia.android.wifimonitor.datamng.data.traffic;

public class TrafficAlert {
    private String data_volume_limit_switch;
    private String data_volume_limit_size;
    private String data_volume_alert_percent;
    private String data_volume_limit_unit;
    
    public String getData_volume_limit_switch() {
        return data_volume_limit_switch;
    }
    public void setData_volume_limit_switch(String data_volume_limit_switch) {
        this.data_volume_limit_switch = data_volume_limit_switch;
    }
    
    public int getIntValue() {
        // Parses the switch text with Integer.valueOf and unboxes it, so "1" gives 1, while null,
        // empty or non-numeric text throws NumberFormatException; set the switch before calling.
        return Integer.valueOf(data_volume_limit_switch);
    }


    public String getData_volume_limit_size() {
        return data_volume_limit_size;
    }
    public void setData_volume_limit_size(String data_volume_limit_size) {
        this.data_volume_limit_size = data_volume_limit_size;
    }
    public String getData_volume_alert_percent() {
        return data_volume_alert_percent;
    }
    public void setData_volume_alert_percent(String data_volume_alert_percent) {
        this.data_volume_alert_percent = data_volume_alert_percent;
    }
    public String getData_volume_limit_unit() {
        return data_volume_limit_unit;
    }
    public void setData_volume_limit_unit(String data_volume_limit_unit) {
        this.data_volume_limit_unit = data_volume_limit_unit;
    }
}
