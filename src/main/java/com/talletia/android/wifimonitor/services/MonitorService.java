/*
 * Polls the device every 2 seconds while the app is not in the background and turns each answer
 * into local broadcasts. onStartCommand builds two response handlers, then schedules a timer task
 * that sends the real-time state request and the message-total request on each tick. The state
 * handler sends login, firmware, overflow and POLLING_STATE broadcasts. When the SMS-received flag
 * is 1 it calls updateMessageCache, which fetches messages, stores them through CacheManager and
 * then broadcasts HAS_NEW_MESSAGE.
 */
package com.talletia.android.wifimonitor.services;

import android.content.Intent;
import android.util.Log;

import com.talletia.android.wifimonitor.activity.message.CacheManager;
import com.talletia.android.wifimonitor.datamng.DataManager;
import com.talletia.android.wifimonitor.datamng.ResponseHandler;
import com.talletia.android.wifimonitor.datamng.data.PollingState;
import com.talletia.android.wifimonitor.datamng.data.message.MessageInfo;
import com.talletia.android.wifimonitor.datamng.data.message.MessageList;
import com.talletia.android.wifimonitor.datamng.data.message.MessageTotal;

import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The timer field, cancelTimer and isBackground come from AbstractService. Each start command
 * builds fresh handlers and a fresh schedule.
 */
public class MonitorService extends AbstractService {
    private static final String TAG = "MonitorService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Built once per start and reused by every tick. Inside onSuccess the broadcasts go in
        // this order: login, firmware notices, new-message fetch, overflow, then POLLING_STATE
        // last.
        ResponseHandler<PollingState> stateHandler = new ResponseHandler<PollingState>() {
            @Override
            protected void onSuccess(PollingState data) {
                if (data.noLogin()) {
                    Intent intent = new Intent();
                    intent.setAction("LOGIN_STATE");
                    sendBroadcast(intent);
                }
                if (data.hasNewVersion()) {
                    sendBroadcast(new Intent("HAS_NEW_VERSION"));
                }
                if (data.isUpgradeSuccess()) {
                    sendBroadcast(new Intent("UPGRADE_SUCCESS"));
                }
                // The flag is checked on every successful poll, so while it stays at 1, each
                // 2-second tick starts another message fetch.
                if (data.getSms_received_flag() == 1) {
                    updateMessageCache();
                }
                // Only OVERFLOW_LIMIT and OVERFLOW_BEYOND send a broadcast; OVERFLOW_NONE sends
                // nothing extra.
                switch (data.isOverflow(false)) {
                case PollingState.OVERFLOW_LIMIT:
                    Intent intent = new Intent();
                    intent.setAction("OVERFLOW_LIMIT");
                    intent.putExtra("data", data);
                    sendBroadcast(intent);
                    break;
                case PollingState.OVERFLOW_BEYOND:
                    intent = new Intent();
                    intent.setAction("OVERFLOW_BEYOND");
                    intent.putExtra("data", data);
                    sendBroadcast(intent);
                    break;
                }
                // POLLING_STATE is sent on every successful poll whatever the flags above, and
                // carries the whole PollingState under the extra "data".
                Intent intent = new Intent();
                intent.setAction("POLLING_STATE");
                intent.putExtra("data", data);
                sendBroadcast(intent);
            }

            @Override
            protected void onFailure(int errCode) {
                Log.e(TAG, "Polling State Failure.");
            }
        };
        ResponseHandler<MessageTotal> handlerMessageTotal = new ResponseHandler<MessageTotal>() {
            @Override
            protected void onSuccess(MessageTotal data) {
                Intent intent = new Intent();
                intent.setAction("MESSAGE_TOTAL");
                intent.putExtra("data", data);
                sendBroadcast(intent);
            }
        };
        // cancelTimer is called before timer is reassigned, so an earlier start's Timer is handed
        // to it before its reference is overwritten.
        cancelTimer();
        timer = new Timer();
        // schedule with a period is fixed-delay: the first run happens at once, then each run
        // starts 2000 ms after the previous one. Ticks while isBackground() is true fire but send
        // no requests.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!isBackground()) {
                    DataManager.getInstance().getRealTimeState(stateHandler);
                    DataManager.getInstance().getMessageTotal(handlerMessageTotal);
                }
            }
        }, 0, 2000);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The query asks for messages ordered by id descending. The batch is reversed so the cache
     * receives it in ascending id order, and only then is HAS_NEW_MESSAGE announced.
     */
    protected void updateMessageCache() {
        ResponseHandler<MessageList> handler = new ResponseHandler<MessageList>() {
            @Override
            protected void onSuccess(MessageList data) {
                List<MessageInfo> list = data.getMessages();
                // Reverses the list returned by getMessages in place before it reaches the cache.
                Collections.reverse(list);
                CacheManager.getInstance().updateMessageCache(list);

                Intent intent = new Intent();
                intent.setAction("HAS_NEW_MESSAGE");
                sendBroadcast(intent);
            }

            // On failure nothing is cached and HAS_NEW_MESSAGE is not sent. A later tick with the
            // flag still at 1 tries again.
            @Override
            protected void onFailure(int errCode) {
            }
        };
        DataManager.getInstance().getSMSMessages(0, 5, 2, 1, "order by id desc",
                handler);
    }
}
