/*
 * Holds one message of a conversation: its id, peer number, text, timestamp, a type code out of
 * six constants and a state code, plus two display flags. ChatMsgViewAdapter reads the type to
 * pick the bubble side and status icon, and the checked flag to decide whether a delete checkbox
 * shows. It also reads the time as a clock string or as a today/yesterday/date label for dividers.
 * Both constructors copy the given time into this object's own Time through set(), so later
 * changes to the caller's value do not reach the message.
 */
package com.talletia.android.wifimonitor.component;

import android.content.Context;
import android.text.format.Time;

import com.talletia.android.wifimonitor.R;

public class ChatMessage {
    private static final String FORMAT_TIME_ONLY = " %H:%M";
    private static final String TAG = ChatMessage.class.getSimpleName();
    public static final int MSG_TYPE_READED = 0;
    public static final int MSG_TYPE_UNREAD = 1;
    public static final int MSG_TYPE_SEND = 2;
    public static final int MSG_TYPE_DRAFT_ERR = 3;
    public static final int MSG_TYPE_DRAFT_SAVE = 4;
    public static final int MSG_TYPE_SENDING = 5;

    public static final int MSG_STATE_UNFINISH = 0;
    public static final int MSG_STATE_FINISH = 1;

    private long id = -1;
    private String number;
    private String content;
    private Time time = new Time();
    private int type = MSG_TYPE_SEND;
    private int state = MSG_STATE_UNFINISH;
    /**
     * A null value means no checkbox is shown (displayCheck returns false); false or true is the
     * box's state once shown, and isChecked reads null as false.
     */
    private Boolean checked = null;// 实际存储null false true值.
    private boolean isDivider = false;// 为true时显示时间分隔条

    public ChatMessage(long id, String number, long time, String content,
            int type, int state) {
        super();
        this.id = id;
        this.number = number;
        this.content = content;
        this.type = type;
        this.state = state;
        this.time.set(time);
    }

    public ChatMessage(long id, String number, Time time, String content,
            int type, int state) {
        super();
        this.id = id;
        this.number = number;
        this.content = content;
        this.type = type;
        this.state = state;
        this.time.set(time);
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public boolean isDivider() {
        return isDivider;
    }

    public void setDivider(boolean isDivider) {
        this.isDivider = isDivider;
    }

    public Time getTime() {
        return time;
    }

    /**
     * The pattern begins with a space, so a message at 14:05 yields " 14:05".
     */
    public String getFormatTime() {
        return time.format(FORMAT_TIME_ONLY);
    }

    private static final String FORMAT_DATE_LONG = "%Y-%m-%d";

    /**
     * Days are matched by year plus yearDay. "Yesterday" is the calendar day of now minus 24
     * hours, so the check also works across a year boundary, where the year differs as well.
     * Anything older falls back to the %Y-%m-%d form.
     */
    public String getFormatDate(Context ctx) {
        Time cur_time = new Time();
        cur_time.setToNow();
        Time tempTime = new Time();// 记录前一天
        // 24 * 3600 * 1000 is 86,400,000, which fits in an int, and the subtraction runs in long
        // because toMillis returns long.
        tempTime.set(cur_time.toMillis(false) - 24 * 3600 * 1000);
        if (cur_time.year == time.year && cur_time.yearDay == time.yearDay) {
            return ctx.getResources().getString(R.string.sms_time_today);
        } else {
            if (tempTime.year == time.year && tempTime.yearDay == time.yearDay) {
                return ctx.getResources().getString(R.string.sms_time_yesterday);
            }
            return time.format(FORMAT_DATE_LONG);
        }
    }

    public boolean isChecked() {
        return checked == null ? false : checked.booleanValue();
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    /**
     * True as soon as setChecked gets any non-null value, including false, which is how a row
     * enters multi-select display.
     */
    public boolean displayCheck() {
        return checked != null;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    /**
     * The two draft types count as sent together with send and sending, so only the read and
     * unread types return false; the adapter uses this to move right-side bubbles in and out of
     * checkbox mode.
     */
    public boolean isSendMsg() {
        return type == MSG_TYPE_SEND || type == MSG_TYPE_SENDING
                || type == MSG_TYPE_DRAFT_ERR || type == MSG_TYPE_DRAFT_SAVE;
    }
}
