/*
 * Carries monthly usage counters and data-limit settings. Its getters turn an unset number into 0
 * and the limit switch into a boolean, so display code can read them without null checks. The size
 * and unit stay raw strings that may be null.
 */
package com.talletia.android.wifimonitor.datamng.data.traffic;

import java.io.Serializable;

public class GetTrafficAlertInfo implements Serializable{
    
    /**
     * An explicit value keeps the serialized form readable across compatible edits to this class;
     * changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -7244492248763741237L;

    private Long monthly_tx_bytes;
    
    private Long monthly_rx_bytes;
    
    private Integer monthly_time;
    
    private Integer data_volume_limit_switch;
    
    /**
     * Kept as text and returned as given, so any parsing, and its failure on null or non-numeric
     * input, belongs to the caller.
     */
    private String data_volume_limit_size;
    
    private Integer data_volume_alert_percent;
    
    private String data_volume_limit_unit;

    public Long getMonthly_tx_bytes() {
        return monthly_tx_bytes == null ? 0L : monthly_tx_bytes;
    }

    public void setMonthly_tx_bytes(Long monthly_tx_bytes) {
        this.monthly_tx_bytes = monthly_tx_bytes;
    }

    public Long getMonthly_rx_bytes() {
        return monthly_rx_bytes == null ? 0L : monthly_rx_bytes;
    }

    public void setMonthly_rx_bytes(Long monthly_rx_bytes) {
        this.monthly_rx_bytes = monthly_rx_bytes;
    }

    public Integer getMonthly_time() {
        return monthly_time == null ? 0 : monthly_time;
    }

    public void setMonthly_time(Integer monthly_time) {
        this.monthly_time = monthly_time;
    }

    public boolean getData_volume_limit_switch() {
        // Only a stored 1 gives true; null, 0 or any other number gives false, and the null check
        // comes first so the comparison never unboxes null.
        return data_volume_limit_switch != null && data_volume_limit_switch == 1;
    }

    public void setData_volume_limit_switch(Integer data_volume_limit_switch) {
        this.data_volume_limit_switch = data_volume_limit_switch;
    }

    public String getData_volume_limit_size() {
        return data_volume_limit_size;
    }

    public void setData_volume_limit_size(String data_volume_limit_size) {
        this.data_volume_limit_size = data_volume_limit_size;
    }

    public Integer getData_volume_alert_percent() {
        return data_volume_alert_percent == null ? 0 : data_volume_alert_percent;
    }

    public void setData_volume_alert_percent(Integer data_volume_alert_percent) {
        this.data_volume_alert_percent = data_volume_alert_percent;
    }

    public String getData_volume_limit_unit() {
        return data_volume_limit_unit;
    }

    public void setData_volume_limit_unit(String data_volume_limit_unit) {
        this.data_volume_limit_unit = data_volume_limit_unit;
    }
    
}
