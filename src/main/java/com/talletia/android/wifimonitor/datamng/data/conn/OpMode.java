/*
 * Holds a mode string and two counts, and its getters replace unset (null) values with defaults,
 * so callers never receive null.
 */
package com.talletia.android.wifimonitor.datamng.data.conn;

public class OpMode {
    private String opms_wan_mode;
    private Integer psw_fail_num_str;
    private Integer login_lock_time;
    public String getOpms_wan_mode() {
        return opms_wan_mode == null ? "" : opms_wan_mode;
    }
    public void setOpms_wan_mode(String opms_wan_mode) {
        this.opms_wan_mode = opms_wan_mode;
    }
    public Integer getPsw_fail_num_str() {
        // An unset count is reported as -1, so callers can compare against -1 instead of checking
        // for null.
        return psw_fail_num_str == null ? -1 : psw_fail_num_str.intValue();
    }
    public void setPsw_fail_num_str(Integer psw_fail_num_str) {
        this.psw_fail_num_str = psw_fail_num_str;
    }
    public Integer getLogin_lock_time() {
        return login_lock_time == null ? -1 : login_lock_time.intValue();
    }
    public void setLogin_lock_time(Integer login_lock_time) {
        this.login_lock_time = login_lock_time;
    }

}
