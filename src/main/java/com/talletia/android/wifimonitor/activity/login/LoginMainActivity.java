/*
 * Login screen. It pre-fills a saved password and sends the entered one to the device. On success
 * it restarts the monitor service, saves or forgets the password, loads the monitor config, reads
 * the PIN state and WAN mode, and opens the matching PIN, PUK or main screen. Each step starts the
 * next from its success callback, so this order is fixed. A once-per-second Timer, started on
 * resume and cancelled on pause, polls the operation mode; it keeps the inputs locked while the
 * device reports a login lock and re-enables them when the lock ends.
 */
package com.talletia.android.wifimonitor.activity.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.ResponseHandlerInterface;
import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.AbstractActivity;
import com.talletia.android.wifimonitor.activity.cpe.CPEHotSpotMainActivity;
import com.talletia.android.wifimonitor.activity.pin.PinVerficationActivity;
import com.talletia.android.wifimonitor.activity.pin.PukUnclockSIMActivity;
import com.talletia.android.wifimonitor.activity.ufi.UFIHotSpotMainActivity;
import com.talletia.android.wifimonitor.component.SysApplication;
import com.talletia.android.wifimonitor.component.ZteAlertDialog;
import com.talletia.android.wifimonitor.datamng.DataManager;
import com.talletia.android.wifimonitor.datamng.ResponseHandler;
import com.talletia.android.wifimonitor.datamng.data.CommonResult;
import com.talletia.android.wifimonitor.datamng.data.WifiMonitorConfig;
import com.talletia.android.wifimonitor.datamng.data.conn.OpMode;
import com.talletia.android.wifimonitor.datamng.data.pin.PinState;
import com.talletia.android.wifimonitor.services.MonitorService;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 登陆界面。
 */
public class LoginMainActivity extends AbstractActivity
{

    /**
     * Error line under the password field. It is assigned at the start of each lock poll and in
     * getErrorInfo, and the first poll runs right after resume.
     */
    private TextView pwdError;

    private SharedPreferences savedata;
    
    String loginSetLanguage = "";
    
    /**
     * Current lock-polling timer. Each waitLogin replaces it, and onPause cancels it, which relies
     * on onResume having already created it.
     */
    private Timer timer;

    /**
     * onCreate，加载登陆界面并填入已保存的密码。
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_main);
        
        EditText pwd = (EditText) findViewById(R.id.login_pwd);
        savedata = getSharedPreferences("dataFile", MODE_PRIVATE);
        CheckBox savepwd = (CheckBox) findViewById(R.id.login_savepwd);
        String password = savedata.getString("password", "");
        // An empty saved password means none was stored, so the field stays empty and the box
        // stays unchecked.
        if (!password.equals("")) {
            pwd.setText(password);
            // Places the cursor at the end of the filled-in text.
            pwd.setSelection(pwd.length());
            savepwd.setChecked(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadDefaultValue();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling while the screen is hidden; onResume starts a new timer through
        // loadDefaultValue.
        timer.cancel();
    }
    
    @Override
    protected IntentFilter getServiceIntentFilter()
    {
        // Returns a new empty filter instead of extending the parent's, so this screen registers
        // no actions of its own.
        IntentFilter intentFilter = new IntentFilter();

        return intentFilter;
    }
    
    /**
     * 查询登录锁定状态，解除锁定后恢复输入并停止定时器。
     * @param timer Timer
     */
    protected void getErrorLockTimeInfo(final Timer timer)
    {
        pwdError = (TextView) findViewById(R.id.login_pwderror);

        ResponseHandler<OpMode> handler = new ResponseHandler<OpMode>()
        {
            @Override
            protected void onSuccess(OpMode data)
            {
                int loginLockTime = data.getLogin_lock_time();
                // If any tries remain, the inputs are unlocked and polling stops, leaving the
                // error text as it is. With no tries left, a lock time of 0 or less also unlocks
                // the inputs and hides the error. A positive lock time keeps the field and button
                // disabled, and polling continues.
                if (data.getPsw_fail_num_str() > 0)
                {
                    ((EditText) findViewById(R.id.login_pwd)).setEnabled(true);
                    ((Button) findViewById(R.id.login_login)).setEnabled(true);
                    // The timer passed in is the one that scheduled this call, so cancelling it
                    // ends this polling run.
                    timer.cancel();                   
                }
                else if (loginLockTime <= 0)
                {
                    pwdError.setVisibility(View.GONE);
                    ((EditText) findViewById(R.id.login_pwd)).setEnabled(true);
                    ((Button) findViewById(R.id.login_login)).setEnabled(true);
                    timer.cancel();
                }
                else
                {
                    ((EditText) findViewById(R.id.login_pwd)).setEnabled(false);
                    ((Button) findViewById(R.id.login_login)).setEnabled(false);

                }
            }

        };
        DataManager.getInstance().getOpMode(handler);
    }

    /**
     * 用定时器获取锁定时间，当锁定时间小于等于0，Timer cancel
     */
    protected void waitLogin()
    {
        // Cancelling first ensures only one polling timer runs, e.g. when getErrorInfo restarts
        // polling while the resume timer is still active.
        if (timer != null)
        {
            timer.cancel();
        }
        timer = new Timer();
        // Runs first at 0 ms and then every 1000 ms. TimerTask runs on a background thread, so the
        // query is posted to the UI thread because it touches views.
        timer.schedule(new TimerTask()
        {
            public void run()
            {
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // The timer field is read when the task runs, so this is the timer created
                        // just above unless waitLogin has been called again since.
                        getErrorLockTimeInfo(timer);
                    }
                });
            }
        }, 0, 1000);
    }
    
   
    /**
     * 开始轮询登录锁定状态
     */
    @Override
    protected void loadDefaultValue() {
    	waitLogin();
    }

    public void loginClickHandler(final View target)
    {
     
        EditText editPwd = (EditText) findViewById(R.id.login_pwd);
        
        final CheckBox savePWD = (CheckBox) findViewById(R.id.login_savepwd);

        final String password = editPwd.getText().toString();

        String passwordLengthCheckMsg = getResources().getString(R.string.login_password_length_check);
        // Passwords shorter than 4 characters are rejected locally without a request; those of 4
        // or more are sent.
        if (editPwd.getText().toString().length() < 4)
        {
            pwdError.setVisibility(View.VISIBLE);
            pwdError.setText(passwordLengthCheckMsg);
        }
        else
        {
            ResponseHandler<CommonResult> handler = new ResponseHandler<CommonResult>(this)
            {
                @Override
                protected void onSuccess(CommonResult data) {
                	// Result 0 means success and 3 means a wrong password; anything else is
                	// reported through onFailure with the unknown-error code.
                	switch (data.getIntValue()) {
                    case 0:
                        // 登录成功，重启服务
                    	boolean result = LoginMainActivity.this.restartService(MonitorService.class);
                        if (!result) {
                        	showUpdateErrorMessage("XXXXXXXXXX");
                        	break;
                        }
                        // The checkbox decides whether the password is kept for next time or
                        // removed.
                        if (savePWD.isChecked())
                        {
                            savedata.edit().putString("password", password).commit();
                        } else {
                        	savedata.edit().remove("password").commit();
                        }
                        // Starts the chain of config, PIN state and operation mode that ends on
                        // the next screen.
                        LoginMainActivity.this.getWifiMonitorConfig();
                    	break;
                    case 3:
                        getErrorInfo();
                        break;
                    default:
                    	this.onFailure(ERROR_CODE_UNKNOW);
                    	break;
                    }
                }
            };

            DataManager.getInstance().login("username", password, handler);

        }
    }

    public void cancelClickHandler(final View target)
    {
        // Only confirming the dialog stops MonitorService and then exits through SysApplication;
        // dismissing it leaves the screen as it is.
        ZteAlertDialog.showConfirmDialog(this, R.string.confirm_exit, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // 精确退出本应用程序
                Intent intent = new Intent(LoginMainActivity.this, MonitorService.class);
                stopService(intent);
                SysApplication.getInstance().exit();
            }
        });
    }

    /**
     * 单击语言选择时的处理，会打开语言选择界面。
     * @param target View
     */
    public void onClickLanguage(View target) {
        Intent intent = new Intent(this, LoginLanguageActivity.class);
        startActivity(intent);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) // 拦截返回键，弹出退出确认
        {
            // Back shows the exit dialog and is consumed, so the screen is not simply closed.
            ZteAlertDialog.showExitDialog(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    
    protected void getWifiMonitorConfig() {
        ResponseHandlerInterface handler = new ResponseHandler<WifiMonitorConfig>(this) {
            @Override
            public void onSuccess(WifiMonitorConfig data) {             
                // The config is stored in the DataManager singleton before the PIN request, so
                // later requests can use it.
                DataManager.getInstance().setConfig(data);
                checkPinState();
            }
        };
        
        DataManager.getInstance().getWifiMonitorConfig(handler);
    }
    
    protected void checkPinState() {
        
        ResponseHandlerInterface handler = new ResponseHandler<PinState>(this) {
            @Override
            public void onSuccess(PinState data) {
                // 清除密码错误信息。
                TextView pwdError = (TextView) findViewById(R.id.login_pwderror);
                // The error line is cleared only once login has succeeded all the way to the PIN
                // state.
                pwdError.setVisibility(View.GONE);
                pwdError.setText("");
                
                // Passes the modem state and the remaining PUK tries on, so getCurrentMode can
                // choose the next screen.
                getCurrentMode(data.getModem_main_state(), data.getPuknumber());
            }
        };
        
        DataManager.getInstance().getPinData(handler);
    }
    

    protected void getCurrentMode(String modem_main_state ,int puknumber )
    {

        ResponseHandler<OpMode> handler = new ResponseHandler<OpMode>(this)
        {
            @Override
            protected void onSuccess(OpMode data)
            {
                Intent i = new Intent();
                Bundle bundle = new Bundle();
                
                int mode = 0;

                i.putExtras(bundle);
                
                // Mode is 1 when the WAN mode is BRIDGE, PPPOE, STATIC or DHCP, and 0 otherwise,
                // including null, since the literals are on the left. Mode 0 leads to the UFI main
                // screen and mode 1 to the CPE main screen.
                if (!("BRIDGE".equals(data.getOpms_wan_mode())|| "PPPOE".equals(data.getOpms_wan_mode()) || "STATIC".equals(data.getOpms_wan_mode()) || "DHCP".equals(data.getOpms_wan_mode()))) {

                    mode = 0;
                    
                    // The PIN and PUK branches are the same for both modes apart from the mode
                    // value sent along.
                    if ("modem_waitpin".equals(modem_main_state))
                    {
                        bundle.putInt("opms_wan_mode", mode);
                        // putExtras copies the bundle's entries as they are at call time, so it is
                        // called again after filling the bundle; the earlier call added nothing.
                        i.putExtras(bundle);

                        i.setClass(LoginMainActivity.this, PinVerficationActivity.class);
                    }
                    else if ("modem_waitpuk".equals(modem_main_state))
                    {
                    	
                        // The PUK screen gets the remaining tries and the mode as Serializable
                        // extras, i.e. boxed Integers, while the PIN screen gets the mode through
                        // putInt.
                        bundle.putSerializable("PukLeftTimes", puknumber);
                        bundle.putSerializable("opms_wan_mode", mode);
                        i.putExtras(bundle);
                        i.setClass(LoginMainActivity.this, PukUnclockSIMActivity.class);
                        
                    }
                    else
                    {
                        i.setClass(LoginMainActivity.this, UFIHotSpotMainActivity.class);
                    }
                } else {
                    mode = 1;
                    if ("modem_waitpin".equals(modem_main_state))
                    {
                        bundle.putInt("opms_wan_mode", mode);
                        i.putExtras(bundle);

                        i.setClass(LoginMainActivity.this, PinVerficationActivity.class);
                    }
                    else if ("modem_waitpuk".equals(modem_main_state))
                    {
                    	
                		bundle.putSerializable("PukLeftTimes", puknumber);
                		bundle.putSerializable("opms_wan_mode", mode);
                        i.putExtras(bundle);
                        i.setClass(LoginMainActivity.this, PukUnclockSIMActivity.class);
                        
                    }
                    else
                    {
                        i.setClass(LoginMainActivity.this, CPEHotSpotMainActivity.class);
                    }
                }
                
             
                // Every branch sets a target class, so a screen is always started; this activity
                // is not finished here.
                startActivity(i);
            }
        };
        DataManager.getInstance().getOpMode(handler);
        
    }

    protected void getErrorInfo() {
        EditText editPwd = (EditText) findViewById(R.id.login_pwd);
        final Button loginButton = (Button) findViewById(R.id.login_login);
        pwdError = (TextView) findViewById(R.id.login_pwderror);

        String lockTimeerrorMsg = getResources()
                .getString(R.string.password_error_five_times);
        // The error line is hidden while the fail count is fetched, then shown again with the new
        // message.
        pwdError.setVisibility(View.GONE);

        ResponseHandler<OpMode> handler = new ResponseHandler<OpMode>(this)
        {
            @Override
            protected void onSuccess(OpMode data)
            {
                // For example, 2 tries left shows the password_error_left message with 2. Zero
                // shows the lock message, disables the input and starts polling until the lock
                // ends.
                int loginfailedCount = data.getPsw_fail_num_str();
                
                String failedCounterrorMsg = getResources().getString(R.string.password_error_left, loginfailedCount);
              
                if (loginfailedCount > 0)
                {
                    pwdError.setVisibility(View.VISIBLE);
                    pwdError.setText(failedCounterrorMsg);
                }
                else
                {
                    // 剩余次数为0，锁定登录
                    pwdError.setVisibility(View.VISIBLE);
                    pwdError.setText(lockTimeerrorMsg);
                    editPwd.setEnabled(false);
                    loginButton.setEnabled(false);
                    // Polling re-enables the field and button once the device reports tries left
                    // or no remaining lock time.
                    waitLogin();                   
                }
            }
        };

        DataManager.getInstance().getOpMode(handler);
    }
}
