/*
 * Wraps the messages of one reply. The list starts empty and the getter returns that same list, so
 * changes a caller makes appear here.
 */
package com.talletia.android.wifimonitor.datamng.data.message;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to sms_data_total: one page of messages.
 */
public class MessageList {
    private List<MessageInfo> messages = new ArrayList<MessageInfo>();

    public List<MessageInfo> getMessages() {
        return messages;
    }
}
