/*
 * A Timer whose stop cancels and purges it once. Later calls return false and do nothing.
 */
package com.talletia.android.wifimonitor.utils;

import java.util.Timer;

public class TimerUtils extends Timer {
    Boolean isStop = false;

    synchronized public boolean stop() {
        if (isStop) {
            return false;
        }
        isStop = true;
        cancel();
        purge();
        return true;
    }
}
