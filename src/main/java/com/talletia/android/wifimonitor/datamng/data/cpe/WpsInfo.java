/*
 * Holds WPS state (switch, mode option, auth and encryption, setup method) together with SSID and
 * encryption fields named as in WifiBasic. Unlike WifiBasic, every getter returns the raw field,
 * so unset values come back as null.
 */
package com.talletia.android.wifimonitor.datamng.data.cpe;

/**
 * WPS 设置状态信息
 */

public class WpsInfo
{
    //开关
    private Integer RadioOff;
    //选项
    private Integer WscModeOption;
    //认证模式
    private String AuthMode;
    //加密类型
    private String EncrypType;
    //设置方法
    private String wps_mode;
    

    
    /**
     * WPS_SSID is a separate field from SSID1 and m_SSID; no code here keeps them in step.
     */
    private String WPS_SSID;
    
    private Integer m_ssid_enable;
    
    private String SSID1;
    
    private String m_SSID;
    
    private String m_EncrypType;


	/**
	 * The Integer getters here can return null; assigning one to an int unboxes it and throws
	 * NullPointerException when the field was never set.
	 */
	public Integer getWscModeOption() {
		return WscModeOption;
	}

	public void setWscModeOption(Integer wscModeOption) {
		WscModeOption = wscModeOption;
	}

	public String getAuthMode() {
		return AuthMode;
	}

	public void setAuthMode(String authMode) {
		AuthMode = authMode;
	}

	public Integer getRadioOff() {
		return RadioOff;
	}

	public void setRadioOff(Integer radioOff) {
		RadioOff = radioOff;
	}

	public String getEncrypType() {
		return EncrypType;
	}

	public void setEncrypType(String encrypType) {
		EncrypType = encrypType;
	}

	public String getWps_mode() {
		return wps_mode;
	}

	public void setWps_mode(String wps_mode) {
		this.wps_mode = wps_mode;
	}

	public String getWPS_SSID() {
		return WPS_SSID;
	}

	public void setWPS_SSID(String wPS_SSID) {
		WPS_SSID = wPS_SSID;
	}

	public Integer getM_ssid_enable() {
		return m_ssid_enable;
	}

	public void setM_ssid_enable(Integer m_ssid_enable) {
		this.m_ssid_enable = m_ssid_enable;
	}

	public String getSSID1() {
		return SSID1;
	}

	public void setSSID1(String sSID1) {
		SSID1 = sSID1;
	}

	public String getM_SSID() {
		return m_SSID;
	}

	public void setM_SSID(String m_SSID) {
		this.m_SSID = m_SSID;
	}

	public String getM_EncrypType() {
		return m_EncrypType;
	}

	public void setM_EncrypType(String m_EncrypType) {
		this.m_EncrypType = m_EncrypType;
	}
}
