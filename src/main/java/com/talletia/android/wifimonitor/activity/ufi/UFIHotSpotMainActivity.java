/*
 * Shows the hotspot's status on the main screen and drives its connect/disconnect button.
 * refreshAll overrides the parent activity's hook and copies values from the inherited state
 * object into views: signal, throughput, data usage, SIM, battery, unread SMS and connection
 * status. A tap on the button either goes through a roaming confirmation and a traffic-limit check
 * before connectNetwork, or goes straight to disConnectNetwork. Both send a request through the
 * DataManager singleton and disable the button until one of their callbacks re-enables it. While
 * the button is disabled for a request, refreshNetworkInfo leaves the button and icon alone, so
 * the disabled state also marks a request in flight.
 */
package com.talletia.android.wifimonitor.activity.ufi;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestHandle;
import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.cpe.ZTEMainActivity;
import com.talletia.android.wifimonitor.component.ZteAlertDialog;
import com.talletia.android.wifimonitor.datamng.DataManager;
import com.talletia.android.wifimonitor.datamng.StateCheckHandler;
import com.talletia.android.wifimonitor.datamng.data.CommonResult;
import com.talletia.android.wifimonitor.datamng.data.ufi.UfiConnectState;
import com.talletia.android.wifimonitor.utils.UIUtils;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class UFIHotSpotMainActivity extends ZTEMainActivity
{
    /**
     * Set the first time refreshNetworkInfo meets a ppp status it does not recognise, so that
     * error message appears at most once per activity instance; nothing in this class clears it.
     */
    private boolean pppErrFlag = false;
    /** Set while the button is disabled for a PIN or PUK wait, not for a request. */
    private boolean pinWaitFlag = false;
    /**
     * Binary byte multiples used by the throughput and traffic formatters; they are long, so
     * products such as 512 * gb are computed in long arithmetic.
     */
    private static final long tb = 1024L * 1024 * 1024 * 1024;
    private static final long gb = 1024 * 1024 * 1024;
    private static final long mb = 1024 * 1024;
    private static final int kb = 1024;
    /**
     * Seconds per hour and per minute, used to format connection time, which arrives in seconds.
     */
    private static final int hour = 60 * 60;
    private static final int minute = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Every view id looked up later by the refresh and click methods comes from this layout.
        setContentView(R.layout.ufi_hotspotmain);
    }

    /**
     * 连接。
     * 
     * @param target
     *            View
     */
    public void connectClickHandler(View target)
    {
        // The button's current label decides the action: only the exact connect string leads to a
        // connect, and any other label, such as the disconnect text, leads to a disconnect.
        Button ufi_connBtn = (Button) findViewById(R.id.main_connbtn);
        final ImageView connview = (ImageView)findViewById(R.id.main_connview);
        String connect = getString(R.string.connect);
        if (connect.equals(ufi_connBtn.getText()))
        {
            // When roaming, checkOverFlow runs only from the confirmation dialog's listener;
            // otherwise it runs at once.
            if(state.isRoam())
            {
                ZteAlertDialog.showConfirmDialog(this, R.string.roaming_conn,  new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        checkOverFlow();
                    }
                });
            }
            else
            checkOverFlow();
        }
        else
        {
        	// The disconnecting animation starts before the request is sent; a disconnect callback
        	// or a later refresh replaces it with a static image.
        	connview.setImageResource(R.anim.disconnectting);
			((AnimationDrawable)connview.getDrawable()).start();
            disConnectNetwork();
        }
    }

    @Override
    protected void refreshAll()
    {

        // Each helper takes its values from the inherited state object and writes only its own
        // views.
        refreshSignalBar(state.getSignalbar());
        // 无线网络速率刷新
        refreshThrpt(state.getRealtime_tx_thrpt(),
                state.getRealtime_rx_thrpt());
        //流量刷新
        if ((state.getData_volume_limit_switch()!= null) && (state.getData_volume_limit_switch() == 1)
                && (state.getData_volume_limit_unit() != null)
                && (!state.getData_volume_limit_unit().isEmpty()))
        {
            // A limit is shown only when the switch is 1 and the unit is non-empty. The unit then
            // picks connection seconds (time) or the sum of monthly received and sent bytes
            // (data). Any other unit leaves the traffic text as it was.
            if("time".equals(state.getData_volume_limit_unit()))
            {
            	refreshTracffic("time", state.getMonthly_time(), state.getData_volume_limit_size(), state.getData_volume_alert_percent());
            }
            else if ("data".equals(state.getData_volume_limit_unit()))
            {
            	refreshTracffic("data", state.getMonthly_rx_bytes() + state.getMonthly_tx_bytes(), state.getData_volume_limit_size(), state.getData_volume_alert_percent());
            }
        }
        else
        {
        	// Without a limit, an empty unit and zero percent put refreshTracffic into usage-only
        	// mode, which writes nothing when the monthly total is 0.
        	refreshTracffic("", state.getMonthly_rx_bytes() + state.getMonthly_tx_bytes(), "", 0);
        }
        // SIM/UIM卡状态刷新
        refreshSIMState(state.getNetwork_provider(),
                state.getNetwork_type(), 
                state.getSimcard_roam());
        // 电池电量刷新
        refreshBatteryPer(state.getBattery_vol_percent(),
                state.isBatteryCharging());

        refreshNoReadMsgNumber(state.getSms_unread_num());
        
        refreshNetworkInfo(state.getModem_main_state(), state.getPpp_status());
    }

    protected void refreshNetworkInfo(String mainState, String pppStatus)
    {
        ImageView ufi_connView = (ImageView) findViewById(R.id.main_connview);
        Button ufi_connBtn = (Button) findViewById(R.id.main_connbtn);
        TextView sim_error = (TextView) findViewById(R.id.main_sim_error);

        // A missing or destroyed SIM hides the connect button and shows the reason in its place;
        // pinWaitFlag is left unchanged in these states.
        if ("modem_sim_undetected".equals(mainState))
        {
            ufi_connView.setImageResource(R.drawable.sim);
            ufi_connBtn.setVisibility(View.GONE);
            sim_error.setVisibility(View.VISIBLE);
            sim_error.setText(R.string.nosim);
        }
        else if ("modem_sim_destroy".equals(mainState))
        {
            ufi_connView.setImageResource(R.drawable.sim_err);
            ufi_connBtn.setVisibility(View.GONE);
            sim_error.setVisibility(View.VISIBLE);
            String msg = getString(R.string.sim_status_destroy) + "\n" + getString(R.string.sim_replace_sim);
            sim_error.setText(msg);
        }
        else if (ufi_connBtn.isEnabled() || pinWaitFlag)
        {
            // This block runs only when no connect or disconnect request is pending, since those
            // disable the button, or when the button was disabled for a PIN/PUK wait. An in-flight
            // request therefore keeps its animation until a callback re-enables the button.
            sim_error.setVisibility(View.GONE);
            ufi_connBtn.setVisibility(View.VISIBLE);
            ufi_connBtn.setEnabled(true);
            // Re-evaluated on every refresh. In modem_waitpin or modem_waitpuk the button is
            // disabled, and the flag lets the next refresh enter this block again and re-enable it
            // once the modem leaves that state.
            pinWaitFlag = "modem_waitpin".equals(mainState)
                    || "modem_waitpuk".equals(mainState);
            if (pinWaitFlag)
            {
                ufi_connBtn.setEnabled(false);
            }

			if (UIUtils.isPPPConncted(pppStatus))
			{
			    ufi_connView.setImageResource(R.drawable.connected_icon);
			    ufi_connBtn.setText(R.string.disconnectstr);
			}
			else if("ppp_connecting".equals(pppStatus)){
				// Transitional states only swap the icon; the button text stays as it was.
				ufi_connView.setImageResource(R.drawable.c6);
			}
			else if("ppp_disconnecting".equals(pppStatus)){
				ufi_connView.setImageResource(R.drawable.c6);
			}
			else if ("ppp_disconnected".equals(pppStatus))
            {
                ufi_connView.setImageResource(R.drawable.disconnected);
                ufi_connBtn.setText(R.string.connect);
            }
            else
            {
                // An unknown status changes nothing on screen and is reported only once per
                // instance.
                if (!pppErrFlag)
                {
                    pppErrFlag = true;
                    UIUtils.showErrorMessage("ppp_status Unknown: " + pppStatus, this);
                }
            }
        }
    }

    /**
     * 刷新信号做状态。
     * 
     * @param signalBar
     *            int
     */
    protected void refreshSignalBar(int signalBar)
    {
        ImageView ufisignalBar = (ImageView) findViewById(R.id.main_signalbar);
        // Bar counts 1 to 5 map to their images; 0, negative values and anything above 5 show the
        // off image.
        switch (signalBar)
        {
            case 1:
                ufisignalBar.setImageResource(R.drawable.sig1);
                break;
            case 2:
                ufisignalBar.setImageResource(R.drawable.sig2);
                break;
            case 3:
                ufisignalBar.setImageResource(R.drawable.sig3);
                break;
            case 4:
                ufisignalBar.setImageResource(R.drawable.sig4);
                break;
            case 5:
                ufisignalBar.setImageResource(R.drawable.sig5);
                break;
            default:
                ufisignalBar.setImageResource(R.drawable.sig_off);
                break;
        }
    }

    /**
     * 刷新sim卡状态。
     * 
     * @param networkProvider
     *            String
     * @param networkType
     *            String
     * @param simcardRoam
     *            String
     */
    protected void refreshSIMState(String networkProvider, String networkType,
            String simcardRoam)
    {
        TextView simInfo = (TextView) findViewById(R.id.main_textview_provider);
        // A null or empty provider clears the line.
        if (networkProvider == null || networkProvider.isEmpty())
        {
            simInfo.setText("");
        }
        else
        {
            String type = "";
            // The two service states are replaced by localised text; any other type string is
            // shown as received.
            if ("LIMITED_SERVICE".equals(networkType))
            {
                type = getString(R.string.network_type_limited_service);
            }
            else if ("NO_SERVICE".equals(networkType))
            {
                type = getString(R.string.network_type_no_service);
            }
            else
            {
                type = networkType;
            }

            // Internal and international roaming add a localised suffix, and Home adds none. Any
            // other roam value leaves the previous text in place.
            if ("Internal".equals(simcardRoam))
            {
                String internal = getString(R.string.internal);
                simInfo.setText(networkProvider + " " + type + " " + internal);
            }
            else if ("International".equals(simcardRoam))
            {
                String international = getString(R.string.international);
                simInfo.setText(networkProvider + " " + type + " " + international);
            }
            else if ("Home".equals(simcardRoam))
            {
                simInfo.setText(networkProvider + " " + type);
            }
        }
    }

    /**
     * 刷新上下行速率。
     * 
     * @param tx_thrpt
     *            int
     * @param rx_thrpt
     *            int
     */
    protected void refreshThrpt(int tx_thrpt, int rx_thrpt)
    {
        // Both arrows are made visible on every refresh.
        ImageView ufi_rx = (ImageView) findViewById(R.id.main_rx);
        ufi_rx.setVisibility(View.VISIBLE);
        ImageView ufi_tx = (ImageView) findViewById(R.id.main_tx);
        ufi_tx.setVisibility(View.VISIBLE);
        TextView ufi_rxmsg = (TextView) findViewById(R.id.main_rxmsg);
        TextView ufi_txmsg = (TextView) findViewById(R.id.main_txmsg);
        // Dividing by 512 units and comparing with one half makes a rate switch to the next unit
        // at a quarter of that unit: 268435456 and up shows in Gb/s, 262144 and up in Mb/s, 256
        // and up in Kb/s. For example, 1048576 fails the first test (1/512), passes the second (2)
        // and shows ",1.00Mb/s".
        if (tx_thrpt / (512.0 * mb) >= (1.0 / 2))
        {
            ufi_txmsg.setText(","
                    + String.format("%.2f", tx_thrpt / (float) gb)
                    + "Gb/s");
        }
        else if (tx_thrpt / (512.0 * kb) >= (1.0 / 2))
        {
            ufi_txmsg.setText(","
                    + String.format("%.2f", tx_thrpt / (float) mb)
                    + "Mb/s");
        }
        else if (tx_thrpt / 512.0 >= (1.0 / 2))
        {
            ufi_txmsg.setText(","
                    + String.format("%.2f", tx_thrpt / (float) kb) + "Kb/s");
        }
        else
        {
            ufi_txmsg.setText("," + tx_thrpt + "b/s");
        }

        // The received rate uses the same thresholds and formats, without the leading comma.
        if (rx_thrpt / (512.0 * mb) >= (1.0 / 2))
        {
            ufi_rxmsg.setText(String.format("%.2f", rx_thrpt / (float) gb) + "Gb/s");
        }
        else if (rx_thrpt / (512.0 * kb) >= (1.0 / 2))
        {
            ufi_rxmsg.setText(String.format("%.2f", rx_thrpt / (float) mb) + "Mb/s");
        }
        else if (rx_thrpt / 512.0 >= (1.0 / 2))
        {
            ufi_rxmsg.setText(String.format("%.2f", rx_thrpt / (float) kb) + "Kb/s");
        }
        else
        {
            ufi_rxmsg.setText(rx_thrpt + "b/s");
        }
    }

    /**
     * limit_unit selects the layout. With data, volumeLimitSize is a megabyte count, optionally
     * written as count_multiplier. With time, usedVolume is seconds and the limit is hours. With
     * an empty unit, only usage is shown.
     */
    protected void refreshTracffic(String limit_unit, long usedVolume, String volumeLimitSize, long volumePercent)
    {

        String traffic_mb = getString(R.string.traffic_mb);
        String traffic_gb = getString(R.string.traffic_gb);
        String traffic_tb = getString(R.string.traffic_tb);
        String hourStr = getString(R.string.traffic_hours);
        String minuteStr = getString(R.string.minute);
        TextView ufiTrafficMsg = (TextView) findViewById(R.id.main_trafficmsg);
        long totalByte = 0;
        if (limit_unit.equals("data"))
        {
            if (volumeLimitSize.contains("_"))
            {
                String swicthLine = "_";
                Pattern unitPat = Pattern.compile(swicthLine);
                // A size such as "10_1024" splits into a count and a megabyte multiplier: 10 ×
                // 1024 × mb gives 10737418240 bytes, which refreshDataValue shows as 10 with the
                // GB text.
                String[] unit = unitPat.split(volumeLimitSize);
                if ("1048576".equals(unit[1]))
                {
                    new StringBuilder(unit[0]).append(traffic_tb)
                            .toString();
                }
                else if("1024".equals(unit[1]))
                {
                    new StringBuilder(unit[0]).append(traffic_gb)
                            .toString();
                }
                else if("1".equals(unit[1]))
                {
                    new StringBuilder(unit[0]).append(traffic_mb)
                            .toString();
                }
                
                int value = 0;
                int type = 1;
                if (unit.length == 1)
                {
                    value = Integer.parseInt(unit[0]);
                    type = 1;
                }
                else if (unit.length == 2)
                {
                    value = Integer.parseInt(unit[0]);
                    type = Integer.parseInt(unit[1]);
                }
                totalByte = value * type * mb;
                // A value of 2 from isOverflow(true) is the code checkOverFlow treats as beyond
                // the limit. The text is the same in both branches; only the over-limit case also
                // passes the view to UIUtils.setAppendRange.
                if (this.state.isOverflow(true) == 2)
                {
                    ufiTrafficMsg.setText(getString(R.string.traffic_set_meal,
                                    refreshDataValue(usedVolume),
                                    refreshDataValue(totalByte)));
                    UIUtils.setAppendRange(ufiTrafficMsg);
                }
                else
                {
                    ufiTrafficMsg.setText(getString(R.string.traffic_set_meal,
                            refreshDataValue(usedVolume),
                            refreshDataValue(totalByte)));
                }
            }
            else
            {
                // Without an underscore the size is a plain megabyte count. For example, "500"
                // gives 524288000 bytes, shown as 500 with the MB text.
                totalByte = Integer.parseInt(volumeLimitSize) * mb;
                if (this.state.isOverflow(true) == 2)
                {
                    ufiTrafficMsg.setText(getString(R.string.traffic_set_meal,
                                    refreshDataValue(usedVolume),
                                    refreshDataValue(totalByte)));
                    UIUtils.setAppendRange(ufiTrafficMsg);
                }
                else
                {
                    ufiTrafficMsg.setText(getString(R.string.traffic_set_meal,
                            refreshDataValue(usedVolume),
                            refreshDataValue(totalByte)));
                }
            }
        }
        else if (limit_unit.equals("time"))
        {
            String usedData = null;
            // Time used is in seconds. At 3600 or more it shows as hours with one decimal;
            // otherwise as minutes.
            if (usedVolume / hour >= 1)
            {
                // For example, 5400 seconds gives 1.5 with the hours text, and 1800 seconds gives
                // 30.0 with the minutes text.
                usedData = String.format("%.1f", usedVolume / (float) hour) + hourStr;
            }
            else
            {
                usedData = String.format("%.1f", usedVolume / (float) minute) + minuteStr;
            }
            if (this.state.isOverflow(true) == 2)
            {
                // The limit is the raw volumeLimitSize with the hours label appended; it is not
                // converted.
                ufiTrafficMsg.setText(getString(R.string.traffic_set_meal,
                        usedData,
                        volumeLimitSize + hourStr));
                UIUtils.setAppendRange(ufiTrafficMsg);
            }
            else
            {
                ufiTrafficMsg.setText(getString(R.string.traffic_set_meal,
                                usedData,
                                volumeLimitSize + hourStr));
            }
        }
        else if (limit_unit.isEmpty() && usedVolume > 0)
        {
            ufiTrafficMsg.setText(getString(R.string.traffic_used_val,
                    convertTracffic(usedVolume)));
        }
    }

    /**
     * Formats a byte count with two decimals, using the same quarter-unit thresholds as
     * refreshThrpt. From 274877906944 bytes (256 GB) it shows TB, from 268435456 bytes (256 MB)
     * GB, and below that MB; zero is the literal "0" plus MB. For example, 134217728 bytes gives
     * "128.00" with the MB text.
     */
    protected String convertTracffic(long usedVolume)
    {
        String traffic_mb = getString(R.string.traffic_mb);
        String traffic_gb = getString(R.string.traffic_gb);
        String traffic_tb = getString(R.string.traffic_tb);
        String usedMsg = null;
        if (usedVolume == 0)
        {
            usedMsg = "0" + traffic_mb;
        }
        else if (usedVolume / (512.0 * gb) >= (1.0 / 2))
        {
            usedMsg = String.format("%.2f", usedVolume / (float) tb) + traffic_tb;
        }
        else if (usedVolume / (512.0 * mb) >= (1.0 / 2))
        {
            usedMsg = String.format("%.2f", usedVolume / (float) gb) + traffic_gb;
        }
        else
        {
            usedMsg = String.format("%.2f", usedVolume / (float) mb) + traffic_mb;
        }
        return usedMsg;

    }

    @Override
    protected void getMessageTotal(int smsRevTotal)
    {
        // Overrides the parent's hook and shows the total as label:count.
        String strMessageTotal = getString(R.string.message_total);
        TextView messageTotalView = (TextView) findViewById(R.id.main_messagetotal);
        messageTotalView.setText(strMessageTotal + ":" + smsRevTotal);
    }

    /**
     * 检查流量是否溢出。
     * 
     */
    protected void checkOverFlow()
    {
    	// A code of 2 picks the beyond-limit message and 1 picks the limit message formatted with
    	// the alert percent; both then go through a confirmation dialog. Any other code starts the
    	// connecting animation and connects without asking.
    	int overflow = this.state.isOverflow(true);
    	String msg;
    	String key;
    	Time time;
        //超流量
        if ( overflow == 2)
        {
        	// alarmBeyondTime and alarmLimitTime are inherited fields. Each is loaded from the
        	// "alarm" preferences on first use and holds 0 millis when nothing was stored under
        	// its key.
        	if(alarmBeyondTime == null)
        	{
        		alarmBeyondTime = new Time();
        		SharedPreferences preferences = getSharedPreferences("alarm",MODE_PRIVATE);
				long mills = preferences.getLong("OverflowBeyond", 0);
				alarmBeyondTime.set(mills);
        	}
        	msg = getString(R.string.traffic_beyond_connect_msg);
        	key = "OverflowBeyond";
        	time = alarmBeyondTime;
        }
        else if ( overflow == 1)
        {
        	if(alarmLimitTime == null)
        	{
        		alarmLimitTime = new Time();
        		SharedPreferences preferences = getSharedPreferences("alarm",MODE_PRIVATE);
				long mills = preferences.getLong("OverflowLimit", 0);
				alarmLimitTime.set(mills);
        	}
        	msg = getString(R.string.traffic_limit_connect_msg, this.state.getData_volume_alert_percent());
        	key = "OverflowLimit";
        	time = alarmLimitTime;
        }
        else
        {
        	ImageView connview = (ImageView)findViewById(R.id.main_connview);
        	connview.setImageResource(R.anim.connectting);
			((AnimationDrawable)connview.getDrawable()).start();
            connectNetwork();
            return;
        }

        // Every path that reaches the dialog records the current time under the chosen key before
        // the user answers. It is written to preferences, with commit writing synchronously, and
        // also to the cached Time.
        Time current = new Time();
        current.setToNow();
    	SharedPreferences preferences = getSharedPreferences("alarm",MODE_PRIVATE);
    	preferences.edit().putLong(key, current.toMillis(true)).commit();
    	time.set(current);
        // The connect request is sent only from this listener, which also starts the connecting
        // animation.
        ZteAlertDialog.showConfirmDialog(this, msg, new DialogInterface.OnClickListener()
                {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ImageView connview = (ImageView)findViewById(R.id.main_connview);
	                	connview.setImageResource(R.anim.connectting);
						((AnimationDrawable)connview.getDrawable()).start();
                        connectNetwork();
					}
        
                });
    }

    /**
     * 连接网络。
     */
    protected void connectNetwork()
    {
        // The views are final so the callbacks below can update them once the request returns.
        final ImageView ufi_connView = (ImageView) findViewById(R.id.main_connview);
        final Button ufi_connBtn = (Button) findViewById(R.id.main_connbtn);
        StateCheckHandler<UfiConnectState> handler = new StateCheckHandler<UfiConnectState>()
        {
            @Override
            public Activity getCurrentActivity()
            {
                return UFIHotSpotMainActivity.this;
            }

            @Override
            protected void onSendSuccess(CommonResult data)
            {
                // A rejected command restores the disconnected icon and re-enables the button,
                // which ends the pending state; an accepted one changes nothing here.
                if (!data.isSuccess())
                {
                    showUssdFailMessage();
                    ufi_connView
                            .setImageResource(R.drawable.disconnected);
                    ufi_connBtn.setEnabled(true);
                }
            }

            @Override
            protected void onSuccess(UfiConnectState data)
            {
                // A state that is not connected reports a failure but leaves the icon alone. The
                // next refresh updates the icon, because the button is re-enabled below.
                if(!UIUtils.isPPPConncted(data.getPpp_status()))
                {
                    showUssdFailMessage();
                }
                else
                {
                    ufi_connView.setImageResource(R.drawable.connected_icon);
                    ufi_connBtn.setText(UFIHotSpotMainActivity.this.getString(R.string.disconnectstr));
                }
                ufi_connBtn.setEnabled(true);
            }

            @Override
            protected void onFailure(int errCode)
            {
                // The parent's failure handling runs first; re-enabling the button then lets
                // refreshes update the button and icon again.
                super.onFailure(errCode);
                ufi_connBtn.setEnabled(true);
            }
        };

        // The button is disabled only when a request handle comes back. With a null handle it
        // stays enabled, so refreshNetworkInfo keeps running and replaces the connecting
        // animation.
        RequestHandle reqHandler = DataManager.getInstance().connect(handler);
        if (reqHandler != null)
        {
            ufi_connBtn.setEnabled(false);
        }
    }

    /**
     * 断开连接。
     */
    protected void disConnectNetwork()
    {
        // Mirrors connectNetwork, with the connected and disconnected images and labels swapped.
        final ImageView ufi_connView = (ImageView) findViewById(R.id.main_connview);
        final Button ufi_connBtn = (Button) findViewById(R.id.main_connbtn);

        StateCheckHandler<UfiConnectState> handler = new StateCheckHandler<UfiConnectState>()
        {
            @Override
            public Activity getCurrentActivity()
            {
                return UFIHotSpotMainActivity.this;
            }

            @Override
            protected void onSendSuccess(CommonResult data)
            {
                // A rejected disconnect restores the connected icon and re-enables the button.
                if (!data.isSuccess())
                {
                    showUssdFailMessage();
                    ufi_connView
                            .setImageResource(R.drawable.connected_icon);
                    ufi_connBtn.setEnabled(true);
                }
            }

            @Override
            protected void onSuccess(UfiConnectState data)
            {
                // Success requires exactly ppp_disconnected; any other status, including
                // ppp_disconnecting, is reported as a failure.
                if(!"ppp_disconnected".equals(data.getPpp_status()))
                {
                    showUssdFailMessage();
                }
                else
                {
					ufi_connView.setImageResource(R.drawable.disconnected);
                    ufi_connBtn.setText(R.string.connect);
                }
                ufi_connBtn.setEnabled(true);
            }

            @Override
            protected void onFailure(int errCode)
            {
                super.onFailure(errCode);
                ufi_connBtn.setEnabled(true);
            }
        };

        // As in connectNetwork, only a non-null handle disables the button.
        RequestHandle reqHandler = DataManager.getInstance().disconnect(
                handler);
        if (reqHandler != null)
        {
        	ufi_connBtn.setEnabled(false);
        }
    }

    /**
     * Uses strict half-unit thresholds, unlike convertTracffic: above 549755813888 bytes (512 GB)
     * it shows TB, above 536870912 bytes (512 MB) GB, and otherwise MB. The 0.## pattern drops
     * trailing zeros, so 1610612736 bytes gives 1.5 with the GB text.
     */
    protected String refreshDataValue(long byteVlaue)
    {
        float value = 0;
        int unit = 0;
        if (byteVlaue > (512 * gb))
        {
            value = byteVlaue / (float) tb;
            unit = R.string.traffic_tb;
        }
        else if (byteVlaue > (512 * mb))
        {
            value = byteVlaue / (float) gb;
            unit = R.string.traffic_gb;
        }
        else
        {
            value = byteVlaue / (float) mb;
            unit = R.string.traffic_mb;
        }
        DecimalFormat df = new DecimalFormat("0.##");
        return df.format(value) + getString(unit);
    }
}
