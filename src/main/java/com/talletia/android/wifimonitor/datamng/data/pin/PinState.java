/*
 * Holds three nullable integers plus a modem state string. The integer getters substitute -1 for
 * null, and the third getter also reads the modem state, so its result depends on both fields at
 * call time.
 */
package com.talletia.android.wifimonitor.datamng.data.pin;

public class PinState {
    
    private Integer pinnumber;
    
    private Integer pin_status;
    
    private Integer puknumber;
    
    private String modem_main_state;

    public Integer getPinnumber() {
        if(pinnumber == null || "".equals(pinnumber)){
            return -1;
        }
        else {
            return pinnumber;
        }
    }

    public void setPinnumber(Integer pinnumber) {
        this.pinnumber = pinnumber;
    }

    public Integer getPin_status() {
        if(pin_status == null || "".equals(pin_status)){
            return -1;
        }
        else {
            return pin_status;
        }
    }

    public void setPin_status(Integer pin_status) {
        this.pin_status = pin_status;
    }

    public Integer getPuknumber() {
        // Returns -1 whenever the modem state matches "modem_sim_undetected" ignoring case, even
        // if a number is stored; a null modem state never matches, so only the null check applies
        // then.
        if(puknumber == null || "".equals(puknumber) || "modem_sim_undetected".equalsIgnoreCase(modem_main_state)){
            return -1;
        }
        else {
            return puknumber;
        }
    }

    public void setPuknumber(Integer puknumber) {
        this.puknumber = puknumber;
    }

    public String getModem_main_state() {
        return modem_main_state;
    }

    public void setModem_main_state(String modem_main_state) {
        this.modem_main_state = modem_main_state;
    }
    
}
