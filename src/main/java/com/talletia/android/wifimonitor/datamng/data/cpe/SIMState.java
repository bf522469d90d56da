/*
 * Plain holder for four SIM values named hplmn, msisdn, hmcc and hmnc, each stored and returned as
 * the string given, and null until set.
 */
package com.talletia.android.wifimonitor.datamng.data.cpe;

/**
 * SIM卡状态信息
 */

public class SIMState {
	private String hplmn;

	private String msisdn;

	private String hmcc;

	private String hmnc;
    
	/**
	 * 构造函数
	 */
	public SIMState() {
	}

	public String getHplmn() {
		return hplmn;
	}

	public void setHplmn(String hplmn) {
		this.hplmn = hplmn;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public String getHmcc() {
		return hmcc;
	}

	public void setHmcc(String hmcc) {
		this.hmcc = hmcc;
	}

	public String getHmnc() {
		return hmnc;
	}

	public void setHmnc(String hmnc) {
		this.hmnc = hmnc;
	}
	
}
