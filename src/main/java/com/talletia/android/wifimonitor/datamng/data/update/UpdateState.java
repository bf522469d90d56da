/*
 * Turns an upgrade state string into one of eight int codes: getStateCode looks the string up in a
 * fixed list and maps its index to a constant, with STATE_OTHER for anything not listed.
 */
package com.talletia.android.wifimonitor.datamng.data.update;

import java.util.ArrayList;

public class UpdateState {

    public static final int STATE_IDLE = 0;
    public static final int STATE_UPDATING = 1;
    public static final int STATE_FAILED = 2;
    public static final int STATE_VERIFY_FAILED = 3;
    public static final int STATE_BATTERY_LOW = 4;
    public static final int STATE_DOWNLOAD_SUCCESS = 5;
    public static final int STATE_PREPARE_INSTALL = 6;
    public static final int STATE_OTHER = 7;
    
    private String current_upgrade_state;

    public String getCurrent_upgrade_state() {
        return current_upgrade_state;
    }

    public void setCurrent_upgrade_state(String current_upgrade_state) {
        this.current_upgrade_state = current_upgrade_state;
    }
    
    public int getStateCode(){
        // The list is rebuilt on each call, and its order must match the switch cases below, since
        // position, not text, picks the code.
        ArrayList<String> stateList = new ArrayList<String>();
        stateList.add("fota_idle");
        stateList.add("downloading");
        stateList.add("download_failed");
        stateList.add("verify_failed");
        stateList.add("low_battery");
        stateList.add("download_success");
        stateList.add("upgrade_prepare_install");
        
        // indexOf compares with equals, so matching is exact and case-sensitive; null or unlisted
        // text gives -1 and falls to default. For example "low_battery" sits at index 4 and
        // returns STATE_BATTERY_LOW, 4, while "Low_Battery" returns STATE_OTHER, 7.
        int stateIndex = stateList.indexOf(current_upgrade_state);
        int stateCode = STATE_IDLE;
        switch (stateIndex) {
        case 0:
            stateCode = STATE_IDLE;
            break;
        case 1:
            stateCode = STATE_UPDATING;
            break;
        case 2:
            stateCode = STATE_FAILED;
            break;
        case 3:
            stateCode = STATE_VERIFY_FAILED;
            break;
        case 4:
            stateCode = STATE_BATTERY_LOW;
            break;
        case 5:
            stateCode = STATE_DOWNLOAD_SUCCESS;
            break;
        case 6:
            stateCode = STATE_PREPARE_INSTALL;
            break;
        
        default:
            stateCode = STATE_OTHER;
            break;
        }
        
        return stateCode;
    }
}
