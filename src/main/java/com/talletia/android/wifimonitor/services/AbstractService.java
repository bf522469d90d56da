/*
 * Shared base for started services that poll on a Timer. Binding is refused, onDestroy cancels
 * whatever timer a subclass stored in timer, and isBackground lets a subclass check whether any of
 * the app's screens is in the foreground before acting.
 */
package com.talletia.android.wifimonitor.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;
import java.util.Timer;

/**
 * Base of the polling services: the subclass schedules its timer, which is cancelled when the
 * service is started again or destroyed.
 */
public abstract class AbstractService extends Service {

    protected Timer timer;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service only runs when started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTimer();
    }

    /**
     * Stops the timer that an earlier start scheduled, so that one timer at most polls.
     */
    protected void cancelTimer() {
        if (timer != null) {
            // The field is not cleared afterwards, and a second Timer.cancel call has no further
            // effect.
            timer.cancel();
        }
    }

    /**
     * True while no screen of the app is in the foreground.
     */
    protected boolean isBackground() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(getPackageName())) {
                    // The importance of the app's own process decides: anything other than
                    // IMPORTANCE_FOREGROUND, such as visible or service, counts as background.
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // A missing process list, or no entry for this package, also counts as background.
        return true;
    }
}
