/*
 * Plain holder for three nullable integers with no defaults or checks, so unlike PinState its
 * getters return null when a value was never set.
 */
package com.talletia.android.wifimonitor.datamng.data.pin;

public class GetPinData {
    
    private Integer pinnumber;
    
    private Integer pin_status;
    
    private Integer puknumber;

    public Integer getPinnumber() {
        return pinnumber;
    }

    public void setPinnumber(Integer pinnumber) {
        this.pinnumber = pinnumber;
    }

    public Integer getPin_status() {
        return pin_status;
    }

    public void setPin_status(Integer pin_status) {
        this.pin_status = pin_status;
    }

    public Integer getPuknumber() {
        return puknumber;
    }

    public void setPuknumber(Integer puknumber) {
        this.puknumber = puknumber;
    }
    
}
