/*
 * Holds a total size and a downloaded size as unparsed strings; unlike UpgradeProcess, which keeps
 * them as integers, it computes no progress and supplies no defaults.
 */
package com.talletia.android.wifimonitor.datamng.data.update;

public class PackSize {
    private String pack_total_size;
    
    private String download_size;

    public String getPack_total_size() {
        return pack_total_size;
    }

    public void setPack_total_size(String pack_total_size) {
        this.pack_total_size = pack_total_size;
    }

    public String getDownload_size() {
        return download_size;
    }

    public void setDownload_size(String download_size) {
        this.download_size = download_size;
    }
    
}
