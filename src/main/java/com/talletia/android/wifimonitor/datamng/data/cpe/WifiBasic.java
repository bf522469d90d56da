/*
 * Holds the basic Wi-Fi settings for two radios: unprefixed fields for 2.4G and m_-prefixed ones
 * for 5G. Each radio has an SSID, auth and encryption modes, a key, a hidden flag, an access limit
 * and an isolation flag, plus a few extra switches. Most getters turn null into a default, 0 for
 * numbers and an empty string for text; the two SSID getters pass values through unchanged.
 * Setters store whatever they get, null included.
 */
package com.talletia.android.wifimonitor.datamng.data.cpe;

/*
 * wifi基本配置信息
 */
public class WifiBasic
{
	
	/**
	 * Read through getM_ssid_enable, which reports 0 when the field was never set.
	 */
	private Integer m_ssid_enable;
    //2.4G SSID
	private String SSID1;
    //2.4G　认证加密模式
	private String AuthMode;
    //2.4G　密码
	private String WPAPSK1;
    
    private Integer HideSSID;
    
    private Integer MAX_Access_num;
    
    /**
     * Only a 2.4G RadioOff exists; the 5G group has no matching field.
     */
    private Integer RadioOff;
    
    //2.4G　加密模式
	private String EncrypType;
    //5G
    private String m_SSID;
    
    private String m_AuthMode;
    
    private String m_WPAPSK1;
    
    private Integer m_HideSSID;
    
    private Integer m_MAX_Access_num;
    
    private String m_EncrypType;
    
    //2.4G Tab 数据隔离开关
    private Integer NoForwarding;
    //5G Tab 数据隔离开关
    private Integer m_NoForwarding;
    
    /**
     * 构造函数
     */
    public WifiBasic()
    {
    }
    
    
    public Integer getM_ssid_enable()
    {
        return m_ssid_enable == null ? 0:m_ssid_enable;
    }

    public void setM_ssid_enable(Integer m_ssid_enable)
    {
        this.m_ssid_enable = m_ssid_enable;
    }
    
    
    /**
     * Unlike the other text getters, getSSID1 returns the field as is, so it can be null;
     * getM_SSID behaves the same way.
     */
    public String getSSID1() {
		return SSID1;
	}


	public void setSSID1(String sSID1) {
		SSID1 = sSID1;
	}


	public String getAuthMode() {
		return AuthMode == null ? "" : AuthMode;
	}


	public void setAuthMode(String authMode) {
		AuthMode = authMode;
	}


	public String getWPAPSK1() {
		return WPAPSK1 == null ? "" : WPAPSK1;
	}


	public void setWPAPSK1(String wPAPSK1) {
		WPAPSK1 = wPAPSK1;
	}


	/**
	 * A defaulted 0 cannot be told apart from a stored 0, so these numeric getters do not show
	 * whether a value was ever set.
	 */
	public Integer getHideSSID() {
		return HideSSID == null ? 0 : HideSSID;
	}


	public void setHideSSID(Integer hideSSID) {
		HideSSID = hideSSID;
	}


	/**
	 * Returns a primitive int, while every other numeric getter returns Integer. Null is mapped to
	 * 0 first, so the unboxing cannot throw here.
	 */
	public int getMAX_Access_num() {
		return MAX_Access_num == null ? 0 : MAX_Access_num;
	}


	public void setMAX_Access_num(Integer mAX_Access_num) {
		MAX_Access_num = mAX_Access_num;
	}


	public String getEncrypType() {
		return EncrypType == null ? "" : EncrypType;
	}


	public void setEncrypType(String encrypType) {
		EncrypType = encrypType;
	}


	public String getM_SSID() {
		return m_SSID;
	}


	public void setM_SSID(String m_SSID) {
		this.m_SSID = m_SSID;
	}


	public String getM_AuthMode() {
		return m_AuthMode == null ? "" : m_AuthMode;
	}


	public void setM_AuthMode(String m_AuthMode) {
		this.m_AuthMode = m_AuthMode;
	}


	public String getM_WPAPSK1() {
		return m_WPAPSK1 == null ? "" : m_WPAPSK1;
	}


	public void setM_WPAPSK1(String m_WPAPSK1) {
		this.m_WPAPSK1 = m_WPAPSK1;
	}


	public Integer getM_HideSSID() {
		return m_HideSSID == null ? 0:m_HideSSID;
	}


	public void setM_HideSSID(Integer m_HideSSID) {
		this.m_HideSSID = m_HideSSID;
	}


	public Integer getM_MAX_Access_num() {
		return m_MAX_Access_num == null ? 0 : m_MAX_Access_num;
	}


	public void setM_MAX_Access_num(Integer m_MAX_Access_num) {
		this.m_MAX_Access_num = m_MAX_Access_num;
	}

	public String getM_EncrypType() {
		return m_EncrypType == null ? "" : m_EncrypType;
	}


	public void setM_EncrypType(String m_EncrypType) {
		this.m_EncrypType = m_EncrypType;
	}


	public Integer getNoForwarding() {
		return NoForwarding == null ? 0 : NoForwarding;
	}


	public void setNoForwarding(Integer noForwarding) {
		NoForwarding = noForwarding;
	}


	public Integer getM_NoForwarding() {
		return m_NoForwarding == null ? 0 : m_NoForwarding;
	}


	public void setM_NoForwarding(Integer m_NoForwarding) {
		this.m_NoForwarding = m_NoForwarding;
	}


	public Integer getRadioOff() {
		return RadioOff == null ? 0 : RadioOff;
	}


	public void setRadioOff(Integer radioOff) {
		RadioOff = radioOff;
	}

}
