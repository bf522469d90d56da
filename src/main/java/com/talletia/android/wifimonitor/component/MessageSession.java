/*
 * Summary of one conversation for a session list: display name or phone, latest content, total and
 * unread counts, latest time, flags for a failed send, a draft and the row checkbox, and a
 * normal/delete mode. getFormatTime prints the latest time in a form that depends on how far it is
 * from now.
 */
package com.talletia.android.wifimonitor.component;

import android.text.format.Time;

public class MessageSession {
    private String contacts = null;
    private String phone = null;
    private String content = null;
    private int totalNums = 0; //当前联系人一共有多少条短信或彩信
    private int unreadNums = 0; //未读的短信或彩信
    private Time time = new Time(); //最近的一条短信或彩信的时间
    private boolean hasSendFail = false; //是否有发送失败的短信或彩信
    private boolean isChecked = false; //联系人列表中会根据checkbox是否已经checked进行判断
    private boolean isDraft = false; //是否为草稿箱信息
    
    private static final String FORMAT_TIME_MONTH = "%m/%d %H:%M";
    private static final String FORMAT_TIME_YEAR = "%Y/%m/%d %H:%M";

    private static final String FORMAT_TIME_ONLY = "%H:%M";
    
    /**
     * Starts as MODE_NORMAL, which is 0.
     */
    private int mode = MODE_NORMAL;//活动的模式 0:普通模式；1：删除模式

    public static final int MODE_NORMAL = 0;
    public static final int MODE_DELETE = 1;
    

    public boolean isDraft() {
		return isDraft;
	}

	public void setDraft(boolean isDraft) {
		this.isDraft = isDraft;
	}

	public String getContacts() {
        // Falls back to the phone when the contact name is null or empty, and returns null if both
        // are null.
        if(contacts != null && !contacts.isEmpty()) {
            return contacts;
        } else {
            return phone;
        }
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTotalNums() {
        return totalNums;
    }

    public void setTotalNums(int totalNums) {        
        this.totalNums = totalNums;
    }

    public int getUnreadNums() {        
        return unreadNums;
    }

    public void setUnreadNums(int unreadNums) {
        this.unreadNums = unreadNums;
    }

    public Time getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time.set(time);
    }

    public boolean hasSendFail() {
        return hasSendFail;
    }

    public void setSendFail(boolean hasSendFail) {
        this.hasSendFail = hasSendFail;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setCheck (boolean isChecked) {
        this.isChecked = isChecked;
    }

	/**
	 * @return the mode
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * @param mode
	 *            the mode to set
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	// 规则是：1.今天就是"时间";
	// 2.不是今天,却是今年,就是%m/%d %H:%M
	// 3.不是今年,就是显示%Y/%m/%d %H:%M
	public String getFormatTime() {
		// A message from another year prints year, month, day and time. One from today prints only
		// the time, so a message at 09:05 today gives "09:05". Any other day this year prints
		// month, day and time.
		Time c_time = new Time();
		c_time.set(System.currentTimeMillis());
        
        Time m_time = new Time();
        // The stored time is copied into a fresh Time before formatting.
        m_time.set(time);
        if(c_time.year != m_time.year){
            //不是今年
        	return m_time.format(FORMAT_TIME_YEAR);
        } else{
            //今年
        	if(c_time.month == m_time.month && c_time.monthDay == m_time.monthDay){//今天
        		return m_time.format(FORMAT_TIME_ONLY);
        	}else{//不是今天
        		return m_time.format(FORMAT_TIME_MONTH);
        	}
        }
	}

}
