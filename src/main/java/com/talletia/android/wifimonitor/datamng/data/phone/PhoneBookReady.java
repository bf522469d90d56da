/*
 * Holds the phone book init status and the modem main state; the getters substitute 6 for a null
 * flag and "" for a null state.
 */
package com.talletia.android.wifimonitor.datamng.data.phone;

public class PhoneBookReady {
	
	private Integer pbm_init_flag;     //电话簿初始化状态，未设置时按6处理
	private String modem_main_state;   //modem主状态
	
	public Integer getPbm_init_flag() {
		return pbm_init_flag==null ? 6 : pbm_init_flag;
	}
	public void setPbm_init_flag(Integer pbm_init_flag) {
		this.pbm_init_flag = pbm_init_flag;
	}
	public String getModem_main_state() {
		// Returns an empty string rather than null, so callers can call string methods on the
		// result.
		return modem_main_state==null ? "" : modem_main_state;
	}
	public void setModem_main_state(String modem_main_state) {
		this.modem_main_state = modem_main_state;
	}
	
	

}
