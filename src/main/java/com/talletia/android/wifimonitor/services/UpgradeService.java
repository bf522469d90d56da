/*
 * Polls firmware upgrade state and download progress every 3 seconds while the app is not in the
 * background, and rebroadcasts each result. onStartCommand builds one handler per request, then
 * schedules a timer task that sends both requests on each tick. UPGRADE_STATE carries its result
 * under the extra "state" and UPGRADE_PROGRESS under "progress", so receivers must read those
 * keys.
 */
package com.talletia.android.wifimonitor.services;

import android.content.Intent;

import com.talletia.android.wifimonitor.datamng.DataManager;
import com.talletia.android.wifimonitor.datamng.ResponseHandler;
import com.talletia.android.wifimonitor.datamng.data.update.UpgradeProcess;
import com.talletia.android.wifimonitor.datamng.data.update.UpgradeState;

import java.util.Timer;
import java.util.TimerTask;

public class UpgradeService extends AbstractService {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ResponseHandler<UpgradeState> upgradeHandler = new ResponseHandler<UpgradeState>() {

            @Override
            protected void onSuccess(UpgradeState data) {
                Intent intent = new Intent();
                intent.setAction("UPGRADE_STATE");
                intent.putExtra("state", data);
                sendBroadcast(intent);
            }

        };
        ResponseHandler<UpgradeProcess> progressHandler = new ResponseHandler<UpgradeProcess>() {
            @Override
            protected void onSuccess(UpgradeProcess data) {
                Intent intent = new Intent();
                intent.setAction("UPGRADE_PROGRESS");
                intent.putExtra("progress", data);
                sendBroadcast(intent);
            }
        };
        // As in the monitor service, cancelTimer runs before timer is reassigned on each start
        // command.
        cancelTimer();
        timer = new Timer();
        // Fixed-delay schedule: the first poll happens immediately, then each one starts 3000 ms
        // after the last. Background ticks send nothing.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (!isBackground()) {
                    DataManager.getInstance().getUpgradeState(upgradeHandler);
                    DataManager.getInstance().getDownloadProgress(progressHandler);
                }
            }

        }, 0, 3000);

        return super.onStartCommand(intent, flags, startId);
    }

}
