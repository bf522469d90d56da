/*
 * Holds one SMS command status result, which reads 1 until a setter call replaces it.
 */
package com.talletia.android.wifimonitor.datamng.data.message;

public class MessageStatus {
	private Integer sms_cmd_status_result = 1;

	public Integer getSms_cmd_status_result() {
		return sms_cmd_status_result;
	}

	public void setSms_cmd_status_result(Integer sms_cmd_status_result) {
		this.sms_cmd_status_result = sms_cmd_status_result;
	}
	
	
}
