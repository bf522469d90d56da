/*
 * Serializable holder of a login status string; isLogin reports logged in only when that string
 * equals OK.
 */
package com.talletia.android.wifimonitor.datamng.data.device;

import java.io.Serializable;

public class LoginState implements Serializable {
	private static final long serialVersionUID = -694438021964751058L;
	private String loginfo;

	public String getLoginfo() {
		return loginfo;
	}

	public void setLoginfo(String loginfo) {
		this.loginfo = loginfo;
	}
	
	public static final String OK = "ok";
	public static final String NO = "no";
	
	/**
	 * Case-sensitive: null, "no" or any other text gives false.
	 */
	public boolean isLogin(){
		return OK.equals(loginfo);
	}
}
