/*
 * Serializable holder for one upgrade state string, returned as set with no mapping; UpdateState
 * holds the same field and adds the conversion to a code.
 */
package com.talletia.android.wifimonitor.datamng.data.update;

import java.io.Serializable;

public class UpgradeState implements Serializable{
    
    private static final long serialVersionUID = -6709089820228490352L;
    private String current_upgrade_state;

    public String getCurrent_upgrade_state() {
        return current_upgrade_state;
    }

    public void setCurrent_upgrade_state(String current_upgrade_state) {
        this.current_upgrade_state = current_upgrade_state;
    }
    
}
