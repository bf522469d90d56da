/*
 * Serializable record of one message: id, number, content, tag, date and draft group. The number
 * getter strips a leading three-character prefix from numbers that start with "+". The two content
 * setters record whether the content was stored encoded.
 */
package com.talletia.android.wifimonitor.datamng.data.message;

import com.talletia.android.wifimonitor.utils.UIUtils;

import java.io.Serializable;

public class MessageInfo implements Serializable {
	private static final long serialVersionUID = -7705753653155594542L;
	private Long    id;
	private String  number;
	private String  content;
	private Integer tag;
	private String  date;
	/**
	 * setEncodeContent sets this and setContent clears it, so it reflects whichever setter last
	 * wrote content.
	 */
	private boolean isEncode = false;
	private String draft_group_id;
	private Integer received_all_concat_sms;
	
	public boolean isEncode() {
		return isEncode;
	}
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getNumber() {
		return removeZoneNumber(number);
	}
	
	// 以+开头的号码去掉前三位区号
	private String removeZoneNumber(String oldNumber){
		// Checked only when JVM assertions are enabled; a null number throws NullPointerException
		// either here or on the next line.
		assert !"".equals(oldNumber) && !oldNumber.isEmpty();
		// Example: "+12345" becomes "45"; "+12" is returned unchanged because its length is not
		// above 3.
		if (oldNumber.startsWith("+") && oldNumber.length() > 3) {
			return oldNumber.substring(3);
		}else {
			return oldNumber;
		}
	}
	
	public void setNumber(String number) {
		this.number = number;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
		isEncode = false;
	}
	
	public void setEncodeContent(String content){
		this.content = content;
		isEncode = true;
	}
	public Integer  getTag() {
		return tag;
	}

	public void setTag(Integer tag) {
		this.tag = tag;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	
	public long getDateTime(){
	    return UIUtils.parseString2Time(date);
	}
	
	public String getDraft_group_id() {
		return draft_group_id;
	}

	public void setDraft_group_id(String draft_group_id) {
		this.draft_group_id = draft_group_id;
	}
	public Integer getReceived_all_concat_sms() {
		// An unset value is reported as 1.
		if (received_all_concat_sms == null) {
			return 1;
		}
		return received_all_concat_sms;
	}
	public void setReceived_all_concat_sms(Integer received_all_concat_sms) {
		this.received_all_concat_sms = received_all_concat_sms;
	}
}
