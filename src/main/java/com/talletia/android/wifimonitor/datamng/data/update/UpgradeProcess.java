/*
 * Holds downloaded and total package sizes as nullable integers, with getters that default to 0
 * and a method that turns the pair into a whole percentage.
 */
package com.talletia.android.wifimonitor.datamng.data.update;

import java.io.Serializable;

public class UpgradeProcess implements Serializable {
    
    private static final long serialVersionUID = -4582283574940043510L;

    private Integer download_size;
    
    /** total package size */
    private Integer pack_total_size;

    public Integer getDownload_size() {
        return download_size == null ? 0: download_size;
    }

    public void setDownload_size(Integer download_size) {
        this.download_size = download_size;
    }

    public Integer getPack_total_size() {
        return pack_total_size == null ? 0 : pack_total_size;
    }

    public void setPack_total_size(Integer pack_total_size) {
        this.pack_total_size = pack_total_size;
    }
    
    /**
     * @return Demo: (2.5)/12 * 100 = 20%
     */
    public int getProgress() {
        // avoid NullPointer Exception and Divide 0 Exception
        int progress = 0;
        // Reads the fields directly, so a null, zero or negative value on either side leaves the
        // result at 0 and avoids dividing by zero.
        if (download_size != null && download_size > 0 
                && pack_total_size != null && pack_total_size > 0) {
            // Adding 0.5 makes the division floating point, and the cast truncates: 6 of 12 gives
            // 6.5/12*100 = 54.16, returned as 54.
            progress = (int) ((download_size + 0.5) / pack_total_size * 100);
        }
        
        return progress;
    }

}
