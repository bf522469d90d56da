/*
 * Plain holder for one chat line: its time, text, an incoming flag, a send state, two delete flags
 * and a time-divider flag. The two format getters apply pattern strings supplied through
 * setFormatTime and setFormatDay to the stored time, so those setters decide what the getters
 * print.
 */
package com.talletia.android.wifimonitor.component;

import android.text.format.Time;

public class ChatMsgEntity {
	private static final String TAG = ChatMsgEntity.class.getSimpleName();
	private Time messageTime = new Time();
    private String text;
    /**
     * getMsgType and setMsgType read and write this boolean, so the message "type" here is just
     * incoming versus not.
     */
    private boolean isComMsg = true;
    /**
     * Starts at 0, which is none of the MsgState codes 1 to 3.
     */
    private int sendState = 0;
    private boolean toDelete = false;
    private boolean chooseDel = false;
    private boolean timeDivider = false; //添加是否是显示时间标签
    private String formatTime = "";
    private String formatDay = "";
    


	public void setFormatTime(String formatTime) {
		this.formatTime = formatTime;
	}

	public void setFormatDay(String formatDay) {
		this.formatDay = formatDay;
	}

	public boolean isTimeDivider() {
		return timeDivider;
	}

	


	public ChatMsgEntity() {
    }

    /**
     * Unlike the setters, this stores the caller's Time reference itself, so a later
     * setMessageTime call writes into the caller's object too.
     */
    public ChatMsgEntity(Time date, String text, boolean isComMsg) {
        super();
        this.messageTime = date;
        this.text = text;
        this.isComMsg = isComMsg;
    }

    /**
     * Codes meant for sendState.
     */
    public interface MsgState {
		final int SENDING = 1;
		final int SENDFAIL = 2;
		final int SENDSUC = 3;
	}

    public Time getMessageTime() {
		return messageTime;
	}

	/**
	 * Copies into the existing Time object instead of replacing it.
	 */
	public void setMessageTime(long time) {
		this.messageTime.set(time);
	}

	public void setMessageTime(Time time) {
		this.messageTime.set(time);
	}

	public void setTimeDivider(boolean isTimeDivider) {
		this.timeDivider = isTimeDivider;
	}
	
	public boolean isChooseDel() {
        return chooseDel;
    }

    public void setChooseDel(boolean chooseDel) {
        this.chooseDel = chooseDel;
    }

    public boolean isToDelete() {
        return toDelete;
    }

    public void setToDelete(boolean toDelete) {
        this.toDelete = toDelete;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean getMsgType() {
        return isComMsg;
    }

    public void setMsgType(boolean isComMsg) {
        this.isComMsg = isComMsg;
    }

	public static String getTag() {
		return TAG;
	}

	/**
	 * Uses the pattern last passed to setFormatTime; getFormatDay does the same with the day
	 * pattern.
	 */
	public String getFormatTime() {
		return messageTime.format(formatTime);
	}
	
	public String getFormatDay() {
		return messageTime.format(formatDay);
	}
}
