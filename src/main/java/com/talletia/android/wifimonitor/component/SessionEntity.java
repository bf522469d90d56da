/*
 * Mutable holder for one conversation row: contact text, preview text, total and unread counts,
 * the message time and several display flags, each read and written through plain getters and
 * setters. getFormatTime renders messageTime through android.text.format.Time.format using the
 * pattern stored in timeFormat, so that pattern must be set before a formatted time is shown.
 */
package com.talletia.android.wifimonitor.component;

import android.text.format.Time;

public class SessionEntity {
    
    private String contacts = "";
    private String text = "";
    private int totalNums = 0;
    private int unreadNums = 0;
    /**
     * Created up front so setMessageTime(long) and getFormatTime work without a prior setter call.
     */
    private Time messageTime = new Time();
    private boolean isSendFail = false;
    private boolean isChooseDel = false;
    
    
    private boolean isToDelete = false;

    private String timeFormat = "";

    private boolean isHideTime = false;

    public boolean isHideTime() {
        return isHideTime;
    }

    public void setHideTime(boolean isHideTime) {
        this.isHideTime = isHideTime;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }


   
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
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

    
    public Time getMessageTime() {
        return messageTime;
    }

    /**
     * Replaces the reference, so a later setMessageTime(long) changes the Time object passed in
     * here.
     */
    public void setMessageTime(Time messageTime) {
        this.messageTime = messageTime;
    }
    /**
     * Sets the existing Time in place from epoch milliseconds instead of allocating a new one.
     */
    public void setMessageTime(long mills){
        messageTime.set(mills);
    }
    public boolean isSendFail() {
        return isSendFail;
    }

    public void setSendFail(boolean isSendFail) {
        this.isSendFail = isSendFail;
    }

    
    public boolean isChooseDel() {
        return isChooseDel;
    }

    public void setChooseDel(boolean isChooseDel) {
        this.isChooseDel = isChooseDel;
    }

    
    public boolean isToDelete() {
        return isToDelete;
    }

    public void setToDelete(boolean isToDelete) {
        this.isToDelete = isToDelete;
    }

    public String getFormatTime() {
       return messageTime.format(timeFormat);
    }


}
