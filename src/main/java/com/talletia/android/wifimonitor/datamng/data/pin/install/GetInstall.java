/*
 * Holds one upgrade state string exactly as set, with no mapping or default, so it returns null
 * until a value is given.
 */
package com.talletia.android.wifimonitor.datamng.data.pin.install;

public class GetInstall {

    private String current_upgrade_state;

    public String getCurrent_upgrade_state() {
        return current_upgrade_state;
    }

    public void setCurrent_upgrade_state(String current_upgrade_state) {
        this.current_upgrade_state = current_upgrade_state;
    }

}
