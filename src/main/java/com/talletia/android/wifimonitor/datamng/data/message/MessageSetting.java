/*
 * Holds SMS parameter settings: a service-centre string and three integer options. The three
 * integers default to 0 and the string starts null. Plain getters and setters expose them, and a
 * setter may store null over a default because nothing guards against it.
 */
package com.talletia.android.wifimonitor.datamng.data.message;

public class MessageSetting {
	private String  sms_para_sca;             // 短信中心
	/**
	 * These 0 defaults apply only to a newly built object; any setter call replaces them.
	 */
	private Integer sms_para_mem_store = 0;       // 短信存储位置
	private Integer sms_para_validity_period = 0; // 有效期
	private Integer sms_para_status_report = 0;   // 发送回执
	
	public String getSms_para_sca() {
		return sms_para_sca;
	}
	public void setSms_para_sca(String sms_para_sca) {
		this.sms_para_sca = sms_para_sca;
	}
	public Integer getSms_para_mem_store() {
		return sms_para_mem_store;
	}
	public void setSms_para_mem_store(Integer sms_para_mem_store) {
		this.sms_para_mem_store = sms_para_mem_store;
	}
	public Integer getSms_para_validity_period() {
		return sms_para_validity_period;
	}
	public void setSms_para_validity_period(Integer sms_para_validity_period) {
		this.sms_para_validity_period = sms_para_validity_period;
	}
	public Integer getSms_para_status_report() {
		return sms_para_status_report;
	}
	public void setSms_para_status_report(Integer sms_para_status_report) {
		this.sms_para_status_report = sms_para_status_report;
	}
}
