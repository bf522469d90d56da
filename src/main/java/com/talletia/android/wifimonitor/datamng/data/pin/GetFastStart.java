/*
 * Holds one optional integer and reports -1 in place of null, so callers of the getter never see
 * null.
 */
package com.talletia.android.wifimonitor.datamng.data.pin;

public class GetFastStart {
    
    private Integer mgmt_quicken_power_on;

    public Integer getMgmt_quicken_power_on() {
        // A null field, whether never set or set to null, yields -1; any stored number, including
        // 0, passes through unchanged.
        if(mgmt_quicken_power_on == null || "".equals(mgmt_quicken_power_on)){
            return -1;
        }
        else {
            return mgmt_quicken_power_on;
        }
    }

    public void setMgmt_quicken_power_on(Integer mgmt_quicken_power_on) {
        this.mgmt_quicken_power_on = mgmt_quicken_power_on;
    }
    
    
}
