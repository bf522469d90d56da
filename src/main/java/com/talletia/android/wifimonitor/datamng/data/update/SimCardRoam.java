/*
 * Holds one roaming status string and derives a yes or no answer from it.
 */
package com.talletia.android.wifimonitor.datamng.data.update;

public class SimCardRoam {
    private String simcard_roam;

    public String getSimcard_roam() {
        return simcard_roam;
    }

    public void setSimcard_roam(String simcard_roam) {
        this.simcard_roam = simcard_roam;
    }
    
    public boolean isAbletToRoam() {
        // True only for exactly "Home", case-sensitive; null or any other text gives false.
        return "Home".equals(simcard_roam);
    }
    
    
    
}
