/*
 * Base activity that applies the saved language setting before the UI is built, tracks open
 * screens through SysApplication, and reacts to broadcasts about login state, new versions,
 * upgrades and traffic limits with dialogs. A receiver is created in onResume and registered with
 * the filter from getServiceIntentFilter, then removed in onPause. doReceiver dispatches each
 * action to a popup method, and subclasses can override both to add their own actions. Traffic and
 * new-version prompts appear at most once per calendar day, using static Time fields that are
 * loaded lazily from the "alarm" preferences and written back whenever a prompt is shown. busy and
 * unbusy keep a nesting count that controls a single loading view.
 */
package com.talletia.android.wifimonitor.activity;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;

import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.login.LoginMainActivity;
import com.talletia.android.wifimonitor.activity.update.Update;
import com.talletia.android.wifimonitor.component.LoadingView;
import com.talletia.android.wifimonitor.component.SysApplication;
import com.talletia.android.wifimonitor.component.ZteAlertDialog;
import com.talletia.android.wifimonitor.datamng.DataManager;
import com.talletia.android.wifimonitor.datamng.StateCheckHandler;
import com.talletia.android.wifimonitor.datamng.data.PollingState;
import com.talletia.android.wifimonitor.datamng.data.ufi.UfiConnectState;
import com.talletia.android.wifimonitor.services.MonitorService;

import java.util.Locale;

public class AbstractActivity extends Activity {

    private static String TAG = "AbstractActivity";

    protected BroadcastReceiver receiver;

    /**
     * Nesting depth of busy calls. The loading view is shown when the count goes from 0 to 1 and
     * hidden when it returns to 0.
     */
    private Integer count = 0;

    private LoadingView progress;

    // 达到流量提醒时间
    protected static Time alarmLimitTime;
    // 超出流量提醒时间
    protected static Time alarmBeyondTime;
    // 新版本提示时间
    private static Time newVersionTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 获取语言设置，并更新当前语言
        SharedPreferences preferences = getSharedPreferences("dataFile", MODE_PRIVATE);
        // Defaults to English when no language was saved. Any stored value other than "en" selects
        // the Chinese (China) locale.
        String language = preferences.getString("languageSetting", "en");
        Resources resources = getApplicationContext().getResources();// 获得res资源对象
        Configuration config = resources.getConfiguration();// 获得设置对象
        DisplayMetrics dm = resources.getDisplayMetrics();// 获得屏幕参数：主要是分辨率，像素等。

        // Comparing with the previous locale means the resources are updated only when the
        // selection actually changes.
        Locale oldLocale = config.locale;
        if ("en".equals(language)) {
            config.locale = Locale.ENGLISH; // 英文
        } else {
            config.locale = Locale.CHINA; // 中文
        }

        if (!oldLocale.equals(config.locale)) {
            // Runs before super.onCreate, and so before subclasses set their layouts, so their
            // strings resolve in the chosen language.
            resources.updateConfiguration(config, dm);
        }

        super.onCreate(savedInstanceState);
        // Registers the activity so that relogin can close it through removeAllActivity. onDestroy
        // removes it again.
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The receiver is created once per activity instance and reused across resume cycles. It
        // forwards to doReceiver, so subclasses handle broadcasts by overriding that method.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    doReceiver(context, intent);
                }
            };
        }

        IntentFilter filter = getServiceIntentFilter();

        // A subclass can return null from getServiceIntentFilter to receive no broadcasts. onPause
        // checks the same condition, so unregistering only happens when a registration was made.
        if (receiver != null && filter != null) {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (receiver != null && getServiceIntentFilter() != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the loading view is up, every key press, including Back, is consumed and the
        // screen stays open.
        if (isBusy()) { // Do not finish when busy
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Calls nest: two busy calls followed by one unbusy keep the loading view visible. Only the
     * first call creates and shows the view.
     */
    public void busy() {
        synchronized (count) {
            count++;

            if (count == 1) {
                progress = new LoadingView(this);
                progress.show();
            }
        }
    }

    public void unbusy() {
        // The decrement runs 100 ms later on the loading view. A busy call that arrives within
        // that window raises the count to 2, so the delayed decrement leaves it at 1 and the view
        // stays up.
        progress.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (count) {
                    // Extra unbusy calls are absorbed here, so the count never goes below zero.
                    if (count > 0) {
                        count--;
                    }
            
                    if (count == 0) {
                        progress.hide();
                    }
                }
            }
        }, 100);
    }

    public boolean isBusy() {
        synchronized (count) {
            return count > 0;
        }

    }

    /**
     * Stops and then starts the service so it is recreated. Returns true when startService found
     * the service, since it returns null when the service cannot be found.
     */
    public boolean restartService(Class<? extends Service> service) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), service);
        boolean stopResult = stopService(intent);

        Log.e(TAG, "Service Stop : " + stopResult);

        ComponentName result = startService(intent);

        Log.e(TAG, "Service Start : " + result);

        return result != null;
    }

    /**
     * Stops the monitor service before asking the user. relogin runs when the warning dialog is
     * confirmed.
     */
    public void popupRelogin() {
        Intent intent = new Intent(getApplicationContext(), MonitorService.class);
        stopService(intent);

        ZteAlertDialog.showWarningDialog(this, R.string.need_login_again,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        relogin();
                    }

                });
    }

    /**
     * Closes every registered activity, then starts the login screen with CLEAR_TOP and NEW_TASK
     * so it becomes the only screen left.
     */
    public void relogin() {
        Intent intent = new Intent(getApplicationContext(), MonitorService.class);
        stopService(intent);
        SysApplication.getInstance().removeAllActivity();

        Intent loginintent = new Intent(getApplicationContext(), LoginMainActivity.class);
        loginintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        loginintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(loginintent);
    }

    /**
     * Skipped entirely while busy. OVERFLOW_LIMIT uses the "OverflowLimit" key and fills the
     * message with the alert percentage from data. Any other action is treated as beyond the limit
     * and uses "OverflowBeyond".
     */
    protected void popupDisconnect(String action, PollingState data) {
        if (!isBusy()) {
            String msg = "";
            Time time = null;
            String key = "";

            if (action.equals("OVERFLOW_LIMIT")) {
                msg = getString(R.string.traffic_limit_disconnect_msg, data.getData_volume_alert_percent());

                // Loaded from preferences only on first use in the process. A stored 0 is the
                // epoch, whose date never matches today, so the prompt shows.
                if (alarmLimitTime == null) {
                    alarmLimitTime = new Time();
                    SharedPreferences preferences = getSharedPreferences("alarm", MODE_PRIVATE);
                    long date = preferences.getLong("OverflowLimit", 0);
                    alarmLimitTime.set(date);
                }

                key = "OverflowLimit";
                time = alarmLimitTime;
            }
            else {
                msg = getString(R.string.traffic_beyond_disconnect_msg);

                if (alarmBeyondTime == null) {
                    alarmBeyondTime = new Time();
                    SharedPreferences preferences = getSharedPreferences("alarm", MODE_PRIVATE);
                    long date = preferences.getLong("OverflowBeyond", 0);
                    alarmBeyondTime.set(date);
                }

                key = "OverflowBeyond";
                time = alarmBeyondTime;
            }

            Time now = new Time();
            now.setToNow();

            // Prompts at most once per calendar day. For example, if the last prompt was on day
            // 120 and today is day 121, the dialog shows and today is stored. A second broadcast
            // on day 121 is then ignored. A different year with the same yearDay also counts as a
            // new day.
            if (time.year != now.year || time.yearDay != now.yearDay) {
                SharedPreferences preferences = getSharedPreferences("alarm", MODE_PRIVATE);
                // The time is saved before the dialog appears, so the once-a-day limit holds even
                // if the dialog is dismissed without disconnecting.
                preferences.edit().putLong(key, now.toMillis(true)).commit();
                time.set(now);
                ZteAlertDialog.showConfirmDialog(this, msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        disconnect();
                    }
                });
            }
        }
    }

    protected void disconnect() {
        // After the disconnect request, onSuccess receives the connection state. Any PPP status
        // other than ppp_disconnected, compared case-insensitively, is reported as a failure.
        StateCheckHandler<UfiConnectState> handler = new StateCheckHandler<UfiConnectState>(this, false) {

            @Override
            protected void onSuccess(UfiConnectState data) {
                if (!"ppp_disconnected".equalsIgnoreCase(data.getPpp_status())) {
                    showUpdateErrorMessage(getString(R.string.disconnectfail));
                }
            }

            @Override
            public Activity getCurrentActivity() {
                return AbstractActivity.this;
            }
        };

        DataManager.getInstance().disconnect(handler);
    }

    /**
     * Clears both remembered times in memory and in preferences, so the next limit or beyond-limit
     * broadcast prompts again, even on the same day.
     */
    protected void resetTraffic() {
        if (alarmLimitTime == null) {
            alarmLimitTime = new Time();
        }

        if (alarmBeyondTime == null) {
            alarmBeyondTime = new Time();
        }

        alarmLimitTime.set(0);
        alarmBeyondTime.set(0);

        SharedPreferences preferences = getSharedPreferences("alarm", MODE_PRIVATE);
        preferences.edit().putLong("OverflowLimit", 0).commit();
        preferences.edit().putLong("OverflowBeyond", 0).commit();
    }

    /**
     * Follows the same once-per-day rule as the traffic prompts, stored under "NewVersion".
     * Confirming opens Update with the "update" extra set to true.
     */
    protected void popupUpdateVersion() {
        if (newVersionTime == null) {
            newVersionTime = new Time();
            SharedPreferences preferences = getSharedPreferences("alarm", MODE_PRIVATE);
            long date = preferences.getLong("NewVersion", 0);
            newVersionTime.set(date);
        }
        
        Time now = new Time();
        now.setToNow();
        
        if (newVersionTime.year != now.year || newVersionTime.yearDay != now.yearDay) {
            SharedPreferences preferences = getSharedPreferences("alarm", MODE_PRIVATE);
            preferences.edit().putLong("NewVersion", now.toMillis(true)).commit();
            newVersionTime.set(now);
            
            ZteAlertDialog.showConfirmDialog(this, R.string.ota_new_version, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(AbstractActivity.this, Update.class);
                    intent.putExtra("update", true);
                    startActivity(intent);
                }
            });

        }
    }
  
    
    protected void popupUpgradeSuccess() {
        ZteAlertDialog.showWarningDialog(this, R.string.upgrade_pack_fix_success, null);
    }

    /**
     * Both registration in onResume and the unregister check in onPause call this. A subclass that
     * returns a filter without these five actions no longer gets the base popups.
     */
    protected IntentFilter getServiceIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("LOGIN_STATE");
        filter.addAction("HAS_NEW_VERSION");
        filter.addAction("UPGRADE_SUCCESS");
        filter.addAction("OVERFLOW_LIMIT");
        filter.addAction("OVERFLOW_BEYOND");
        
        return filter;
    }

    /**
     * Returns true when the action is one of the five handled here and false otherwise, so an
     * override can tell whether the base class handled it.
     */
    protected boolean doReceiver(Context context, Intent intent) {
        boolean result = false;

        if ("LOGIN_STATE".equals(intent.getAction())) {
            popupRelogin();
            result = true;
        } else if ("HAS_NEW_VERSION".equals(intent.getAction())) {
            popupUpdateVersion();
            result = true;
        }else if ("UPGRADE_SUCCESS".equals(intent.getAction())) {
            popupUpgradeSuccess();
            result = true;
        } else if ("OVERFLOW_LIMIT".equals(intent.getAction())
                || "OVERFLOW_BEYOND".equals(intent.getAction())) {
            // Traffic broadcasts carry the polling state as the serializable "data" extra. Its
            // alert percentage fills the limit message.
            PollingState data = (PollingState) intent.getSerializableExtra("data");
            popupDisconnect(intent.getAction(), data);
            result = true;
        }

        return result;
    }

    /**
     * Empty here. The automatic APN screen overrides it to fetch its values.
     */
    protected void loadDefaultValue() {
        return;
    }
    
    public void back(View view) {
        this.finish();
    }
    
    /**
     * Uses getSize from HONEYCOMB_MR2 on, and the older getWidth and getHeight calls below that
     * level. Both give the display size in pixels.
     */
    public Point getScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
        } else {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        
        return size;
    }
}
