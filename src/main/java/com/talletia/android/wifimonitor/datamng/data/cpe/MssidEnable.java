/*
 * Carries an extra SSID's name, auth mode and maximum access count. The fields are public as well
 * as having getters and setters, so writes can bypass the setters.
 */
package com.talletia.android.wifimonitor.datamng.data.cpe;

public class MssidEnable {
	public String AuthMode;
	
	public Integer m_MAX_Access_num;

	public String m_SSID;

	public MssidEnable() {
	}

	public String getAuthMode() {
		return AuthMode;
	}

	public void setAuthMode(String authMode) {
		AuthMode = authMode;
	}

	public Integer getM_MAX_Access_num() {
		return m_MAX_Access_num;
	}

	public void setM_MAX_Access_num(Integer m_MAX_Access_num) {
		this.m_MAX_Access_num = m_MAX_Access_num;
	}

	public String getM_SSID() {
		return m_SSID;
	}

	public void setM_SSID(String m_SSID) {
		this.m_SSID = m_SSID;
	}

}
