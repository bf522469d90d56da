/*
 * Base screen for the device's main page. On every resume it fetches the attached-device count and
 * the real-time polling state. It also listens for POLLING_STATE and MESSAGE_TOTAL broadcasts, and
 * its click handlers open the connection, traffic, Wi-Fi and message screens. The one-off state
 * request and each POLLING_STATE broadcast both store the result in the shared state field and
 * then call the subclass's refreshAll, which redraws from it using the protected helpers for
 * battery, unread messages and totals. The unread badge is built on the first onResume, so badge
 * updates only work after the screen has resumed once.
 */
package com.talletia.android.wifimonitor.activity.cpe;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.ResponseHandlerInterface;
import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.AbstractActivity;
import com.talletia.android.wifimonitor.activity.conn.ConnControlActivity;
import com.talletia.android.wifimonitor.activity.menu.MenuMorePopWindow;
import com.talletia.android.wifimonitor.activity.message.MessageSessionActivity;
import com.talletia.android.wifimonitor.activity.pin.PinSimBad;
import com.talletia.android.wifimonitor.activity.traffic.TrafficMonitorActivity;
import com.talletia.android.wifimonitor.component.BadgeView;
import com.talletia.android.wifimonitor.component.ZteAlertDialog;
import com.talletia.android.wifimonitor.datamng.DataManager;
import com.talletia.android.wifimonitor.datamng.ResponseHandler;
import com.talletia.android.wifimonitor.datamng.data.PollingState;
import com.talletia.android.wifimonitor.datamng.data.conn.OpMode;
import com.talletia.android.wifimonitor.datamng.data.cpe.DevicesList;
import com.talletia.android.wifimonitor.datamng.data.message.MessageTotal;
import com.talletia.android.wifimonitor.datamng.data.traffic.GetTrafficAlertInfo;

public abstract class ZTEMainActivity extends AbstractActivity {
    /**
     * Badge drawn over the message icon. It stays null until the first onResume builds it, so
     * refreshNoReadMsgNumber depends on that having run.
     */
    private BadgeView badgeViewMessage;
    
    private MenuMorePopWindow menu;
    
    /**
     * Starts true so onResume creates the badge exactly once per activity instance; nothing here
     * sets it back to true.
     */
    private boolean isRebuild = true;
    
    /**
     * Latest device status. It is written by the one-off request in loadDefaultValue and by every
     * POLLING_STATE broadcast, then read by the subclass in refreshAll.
     */
    protected PollingState state;

    /**
     * oncreate
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The popup menu is created once here and reused by menuClickHandler for every tap.
        menu = new MenuMorePopWindow(this);
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Runs on every resume, so the device count and state are fetched again each time the
        // screen comes back to the front.
        loadDefaultValue();
        if (isRebuild) {
            // The message icon must already be in the content view set up by the subclass, because
            // the badge attaches to it.
            ImageView imageView = (ImageView) findViewById(R.id.main_imge_message);
            badgeViewMessage = new BadgeView(this, imageView);
            isRebuild = false;
        }
    }

    @Override
    protected void loadDefaultValue() {
        
        // The callback fills the status-bar text with the number of clients connected to the
        // device, formatted through the attached_devices_count string.
        ResponseHandlerInterface handler = new ResponseHandler<DevicesList>(this) {
            @Override
            public void onSuccess(DevicesList data) {
                // 更新状态栏连接到本设备的客户端数量
                TextView connInfo = (TextView) findViewById(R.id.main_connmessage);                
                connInfo.setText(getString(R.string.attached_devices_count, data.getDeviceCount()));
            }
        };
        
        DataManager.getInstance().getCurrentlyAttachedDevicesInfo(handler);
        
        
        // The fetched state is stored before refreshing because refreshAll reads the shared state
        // field rather than taking the data as an argument.
        ResponseHandlerInterface stateHandler = new ResponseHandler<PollingState>(this) {
            @Override
            protected void onSuccess(PollingState data) {
            	state = data;
            	refreshAll();
            }
        };
        DataManager.getInstance().getRealTimeState(stateHandler);
        
        
    }

    public void menuClickHandler(View view) {      
       menu.showPopupWindow(view);
    }

    
    /**
    * 单击'连接管理'时的处理，会打开‘连接管理’界面。
    * @param target View
    */
    public void ufiClickConn(View target) {
        Intent intent = new Intent();
        intent.setClass(this, ConnControlActivity.class);
        startActivity(intent);
    }

    /**
    * 单击'流量统计'时的处理，会打开‘流量统计’界面。
    * @param target View
    */
    public void ufiClickTraffic(View target) {
    	// Two requests run in sequence. The operation mode comes first; then, unless the WAN mode
    	// is PPPOE, the traffic alert settings are fetched, since the traffic screen receives them
    	// as extras.
    	ResponseHandlerInterface handler = new ResponseHandler<OpMode>(ZTEMainActivity.this) {
            @Override
            protected void onSuccess(OpMode data) {
                // The constant is on the left, so a null WAN mode falls through to the traffic
                // screen instead of throwing.
                if ("PPPOE".equals(data.getOpms_wan_mode())) {
                    // In PPPOE mode the traffic screen is not opened; PinSimBad is opened instead,
                    // with check set to notSupport.
                    Intent intent = new Intent(ZTEMainActivity.this, PinSimBad.class);
                    intent.putExtra("check", "notSupport");
                    startActivity(intent);
                } else {
                    ResponseHandler<GetTrafficAlertInfo> alertHandler = new ResponseHandler<GetTrafficAlertInfo>(ZTEMainActivity.this) {
                        @Override
                        public void onSuccess(GetTrafficAlertInfo data) {
                            Intent intent = new Intent(ZTEMainActivity.this, TrafficMonitorActivity.class);
                            // trafficSet is true only when both the limit size and the alert
                            // percent are present; if either is null, the traffic screen is told
                            // no limit is configured.
                            intent.putExtra("trafficSet", !(data.getData_volume_limit_size() == null || data.getData_volume_alert_percent() == null));
                            intent.putExtra("trafficSwitch", data.getData_volume_limit_switch());
                            
                            startActivity(intent);
                        }
                    };
                    DataManager.getInstance().getTrafficAlertInfo(alertHandler);
                }
            }
        };
        DataManager.getInstance().getOpMode(handler);
    }

    /**
    * 单击'Wi-Fi设置'时的处理，会打开‘Wi-Fi设置’界面。
    * @param target View
    */
    public void ufiClickWifi(View target) {
        Intent intent = new Intent();
        intent.setClass(this, CPEHotSpotWifiActivity.class);
        startActivity(intent);
    }

    /**
     * 单击'短信'时的处理，会打开‘短信’界面。
     * @param target View
     */    
    public void ufiClickMessage(View target) {
        Intent intent = new Intent();
        intent.setClass(this, MessageSessionActivity.class);
        startActivity(intent);

    }

    /**
     * 更新电池的显示。
     * @param batteryPer 电池电量百分比（1-100）。-1代表不显示电池。
     * @param isCharging true:正在充电，false:没有在充电。
     */
    protected void refreshBatteryPer(int batteryPer, boolean isCharging) {
        ImageView left_cell = (ImageView) findViewById(R.id.main_cell);
        TextView main_cellpercent = (TextView) findViewById(R.id.main_cellpercent);
        // -1 hides both the icon and the percentage text; any other value shows them.
        if (-1 == batteryPer) {
            left_cell.setVisibility(View.GONE);
            main_cellpercent.setVisibility(View.GONE);
        } else {
            main_cellpercent.setText(batteryPer + "%");
            left_cell.setVisibility(View.VISIBLE);
            main_cellpercent.setVisibility(View.VISIBLE);
            if (isCharging) {
                // While charging, the percentage still shows, but the icon is replaced by the
                // charging animation whatever the level.
                left_cell.setImageResource(R.anim.charging);
                AnimationDrawable anim = (AnimationDrawable) left_cell.getDrawable();
                anim.start();
            } else {
                // Adding 5 before dividing rounds to the nearest tenth. For example, 94 gives
                // 99/10 = 9 (bat9), 95 gives 100/10 = 10 (bat10), and 4 gives 0 (bat0). Because
                // integer division truncates toward zero, values from -14 to 104 land in cases 0
                // to 10, while 105 gives 11 and falls to default, which shows bat0.
                switch ((batteryPer + 5) / 10) {
                    case 0:
                        left_cell.setImageResource(R.drawable.bat0);
                        break;
                    case 1:
                        left_cell.setImageResource(R.drawable.bat1);
                        break;
                    case 2:
                        left_cell.setImageResource(R.drawable.bat2);
                        break;
                    case 3:
                        left_cell.setImageResource(R.drawable.bat3);
                        break;
                    case 4:
                        left_cell.setImageResource(R.drawable.bat4);
                        break;
                    case 5:
                        left_cell.setImageResource(R.drawable.bat5);
                        break;
                    case 6:
                        left_cell.setImageResource(R.drawable.bat6);
                        break;
                    case 7:
                        left_cell.setImageResource(R.drawable.bat7);
                        break;
                    case 8:
                        left_cell.setImageResource(R.drawable.bat8);
                        break;
                    case 9:
                        left_cell.setImageResource(R.drawable.bat9);
                        break;
                    case 10:
                        left_cell.setImageResource(R.drawable.bat10);
                        break;
                    default:
                        left_cell.setImageResource(R.drawable.bat0);
                        break;
                }
            }
        }

    }
    
    
    /**
     * Writes rather than returns the received-message total. The number is followed directly by
     * the localized message_total text, e.g. 12 and then that suffix.
     */
    protected void getMessageTotal(int smsRevTotal) {
        // Message total
        String strMessageTotal = getString(R.string.message_total);
        TextView messageTotalView = (TextView) findViewById(R.id.main_messagetotal);
        messageTotalView.setText(smsRevTotal + strMessageTotal);
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 拦截返回键，弹出退出确认
            // Back is consumed by returning true, so the activity is not finished; the exit dialog
            // decides instead.
            ZteAlertDialog.showExitDialog(this);
            ret = true;

        }
        else {
            // Every other key gets the default handling.
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    
    /**
     * 
     * 更新未读短信/新短信的显示。
     * @param unreadNum 未读数量。
     */
    protected void refreshNoReadMsgNumber(int unreadNum) {
        // Zero or negative counts hide the badge; positive counts show the number with fixed
        // margins.
        if (unreadNum > 0) {
            badgeViewMessage.setImageMargin(5, 16);
            badgeViewMessage.setText(String.valueOf(unreadNum));
            badgeViewMessage.show();
            
        } else {
            badgeViewMessage.hide();
        }
    }

    
    @Override
    protected IntentFilter getServiceIntentFilter() {
        // Extends the parent's filter instead of replacing it, so the broadcasts the parent
        // handles keep arriving alongside the two actions added here.
        IntentFilter intentFilter = super.getServiceIntentFilter();
        
        // 定时取连接状态数据
        intentFilter.addAction("POLLING_STATE");
        intentFilter.addAction("MESSAGE_TOTAL");
        return intentFilter;
    }
    
    @Override
    protected boolean doReceiver(Context context, Intent intent) {
    	// The parent gets the first chance at each broadcast; if it reports the broadcast handled,
    	// the actions below are not checked.
    	boolean flg = super.doReceiver(context, intent);
    	if (flg) {
            return true;
        }else if ("POLLING_STATE".equals(intent.getAction())) {
            // The broadcast must carry a PollingState under the data extra, or the cast fails.
            state = (PollingState) intent.getExtras().getSerializable("data");
            refreshAll();
            return true;

        } else if ("MESSAGE_TOTAL".equals(intent.getAction())) {
            // MESSAGE_TOTAL carries a MessageTotal under data; only its sms total is shown.
            MessageTotal smsRevTotal = (MessageTotal) intent.getExtras().getSerializable("data");
            getMessageTotal(smsRevTotal.getSms_total());
            return true;

        }
    	// Returning false tells the caller the action was not recognised here.
    	return false;
    }

    /**
     * Subclasses redraw the screen from state. It runs after every state update, whether from the
     * resume request or a broadcast, so it must cope with being called repeatedly.
     */
    protected abstract void refreshAll();
    

}
