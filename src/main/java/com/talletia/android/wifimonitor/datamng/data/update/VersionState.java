/*
 * Maps a version check status string to one of four int codes through getNewVersion, with
 * VERSION_NO for any status it does not name.
 */
package com.talletia.android.wifimonitor.datamng.data.update;

public class VersionState {

    public static final int VERSION_NEW = 0;
    public static final int VERSION_NO = 1;
    public static final int VERSION_ERROR = 2;
    public static final int VERSION_CHECKING = 3;
    
    private String new_version_state;

    public String getNew_version_state() {
        return new_version_state;
    }

    public void setNew_version_state(String new_version_state) {
        this.new_version_state = new_version_state;
    }
    
    public int getNewVersion() {
        int newVersion = VERSION_NO;

        // Each comparison calls equals on the literal, so a null status matches none and ends as
        // VERSION_NO. Matching is exact and case-sensitive: "version_checking" gives
        // VERSION_CHECKING, 3, but "Version_Checking" gives VERSION_NO, 1.
        if ("version_has_new_optional_software".equals(new_version_state)) {
            newVersion = VERSION_NEW;
        } else if ("version_checking_failed".equals(new_version_state)) {
            newVersion = VERSION_ERROR;
        } else if ("version_start".equals(new_version_state)
                || "version_checking".equals(new_version_state)
                || "version_processing".equals(new_version_state)) {
            newVersion = VERSION_CHECKING;
        } else {
            newVersion = VERSION_NO;            
        }
        
        return newVersion;
    }

}
