/*
 * Stores eight traffic values as strings, three total_ readings and five realtime_ readings, with
 * plain getters and setters that neither parse nor default; ReadTrafficInfo has the same field
 * set.
 */
package com.talletia.android.wifimonitor.datamng.data.traffic;

public class TrafficInfo {
    /**
     * Values are kept as text, so a byte count arrives and leaves unparsed and an unset field
     * reads back as null.
     */
    private String total_tx_bytes;
    private String total_rx_bytes;
    private String total_time;
    /**
     * Nothing links the realtime_ fields to the total_ fields; each setter changes only its own
     * field.
     */
    private String realtime_tx_bytes;
    private String realtime_rx_bytes;
    private String realtime_time;
    /**
     * The throughput fields follow the same rule: text in, same text out, with conversion left to
     * the caller.
     */
    private String realtime_tx_thrpt;
    private String realtime_rx_thrpt;
    
    public String getTotal_tx_bytes() {
        return total_tx_bytes;
    }
    public void setTotal_tx_bytes(String total_tx_bytes) {
        this.total_tx_bytes = total_tx_bytes;
    }
    public String getTotal_rx_bytes() {
        return total_rx_bytes;
    }
    public void setTotal_rx_bytes(String total_rx_bytes) {
        this.total_rx_bytes = total_rx_bytes;
    }
    public String getTotal_time() {
        return total_time;
    }
    public void setTotal_time(String total_time) {
        this.total_time = total_time;
    }
    public String getRealtime_tx_bytes() {
        return realtime_tx_bytes;
    }
    public void setRealtime_tx_bytes(String realtime_tx_bytes) {
        this.realtime_tx_bytes = realtime_tx_bytes;
    }
    public String getRealtime_rx_bytes() {
        return realtime_rx_bytes;
    }
    public void setRealtime_rx_bytes(String realtime_rx_bytes) {
        this.realtime_rx_bytes = realtime_rx_bytes;
    }
    public String getRealtime_time() {
        return realtime_time;
    }
    public void setRealtime_time(String realtime_time) {
        this.realtime_time = realtime_time;
    }
    public String getRealtime_tx_thrpt() {
        return realtime_tx_thrpt;
    }
    public void setRealtime_tx_thrpt(String realtime_tx_thrpt) {
        this.realtime_tx_thrpt = realtime_tx_thrpt;
    }
    public String getRealtime_rx_thrpt() {
        return realtime_rx_thrpt;
    }
    public void setRealtime_rx_thrpt(String realtime_rx_thrpt) {
        this.realtime_rx_thrpt = realtime_rx_thrpt;
    }
    
}
