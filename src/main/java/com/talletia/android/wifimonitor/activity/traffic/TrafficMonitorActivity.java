/*
 * Shows the monthly usage screen. While monitoring is on, it fetches alert info from DataManager,
 * fills the used, remaining and total labels, and animates the RoundProgressBar toward the used
 * percentage. A limit is either hours or bytes. Byte amounts are scaled to MB, GB or TB by one
 * shared threshold rule, so the gauge and the labels use the same unit. The toggle re-fetches the
 * current settings, resends them with only the on/off flag changed, and springs back if either
 * request fails. Code changes the toggle only while no listener is attached, so they cause no
 * server request.
 */
package com.talletia.android.wifimonitor.activity.traffic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.loopj.android.http.ResponseHandlerInterface;
import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.AbstractActivity;
import com.talletia.android.wifimonitor.datamng.DataManager;
import com.talletia.android.wifimonitor.datamng.ResponseHandler;
import com.talletia.android.wifimonitor.datamng.data.CommonResult;
import com.talletia.android.wifimonitor.datamng.data.traffic.GetTrafficAlertInfo;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class TrafficMonitorActivity extends AbstractActivity {

    /**
     * Binary byte multiples; the long literals keep the TB product from overflowing int.
     */
    public static final long VALUE_MB = 1024L * 1024L;

    public static final long VALUE_GB = 1024L * 1024L * 1024L;

    public static final long VALUE_TB = 1024L * 1024L * 1024L * 1024L;

    /**
     * Whether monitoring is on; loadDefaultValue fetches only while this is true.
     */
    private boolean switchState = false;

    private GetTrafficAlertInfo mTrafficInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.traffic_monitor);

        // false means no limit is set yet. The setting screen opens with setFirst and this
        // activity finishes, but finish() returns and the rest of onCreate still runs.
        boolean isSet = getIntent().getBooleanExtra("trafficSet", true);
        if (!isSet) {
            Intent intent = new Intent(this, TrafficSettingActivity.class);
            intent.putExtra("setFirst", 1);
            startActivityForResult(intent, 0);
            this.finish();
        }

        switchState = getIntent().getBooleanExtra("trafficSwitch", true);
        ToggleButton toggleButton = (ToggleButton) findViewById(R.id.traffic_switch);
        toggleButton.setChecked(switchState);
        // false is passed as null, so a monitor that starts off shows only traffic_ll. Turning it
        // off later with the toggle passes false and shows traffic_closemanager.
        switchStateLayout(switchState ? true : null);
        addListener();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so data reloads after the setting or proofreading screen closes.
        // onActivityResult runs before onResume, so a switch turned on there is already in
        // switchState when this fetch checks it.
        loadDefaultValue();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is checked, because TrafficSettingActivity is the only screen
        // started for a result here, with request code 0 each time.
        switch (resultCode) {
            case Activity.RESULT_OK: {
                switchState = true;
                // The listener is detached while the toggle is set, so the change is not handled
                // as a user tap that would call switchTrafficMonitor.
                removeListener();
                ((ToggleButton) findViewById(R.id.traffic_switch)).setChecked(true);
                addListener();
                switchStateLayout(true);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void loadDefaultValue() {
        // 打开流量监控时，刷新页面
        if (switchState) {
            ResponseHandlerInterface handler = new ResponseHandler<GetTrafficAlertInfo>(this) {
                @Override
                public void onSuccess(GetTrafficAlertInfo data) {
                    // Kept so trafficProofreadingClikHandler can read the latest usage.
                    mTrafficInfo = data;
                    refreshData(data);
                }
            };
            DataManager.getInstance().getTrafficAlertInfo(handler);
        }
    }

    protected void addListener() {
        ToggleButton switchButton = (ToggleButton) findViewById(R.id.traffic_switch);
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchTrafficMonitor(isChecked);
            }
        });
    }

    protected void removeListener() {
        ToggleButton switchButton = (ToggleButton) findViewById(R.id.traffic_switch);
        switchButton.setOnCheckedChangeListener(null);
    }

    public void refreshData(GetTrafficAlertInfo data) {
        RoundProgressBar progress = (RoundProgressBar) findViewById(R.id.traffic_roundProgressBar);
        TextView used = (TextView) findViewById(R.id.traffic_TextView_used);
        TextView left = (TextView) findViewById(R.id.traffic_nb);
        TextView total = (TextView) findViewById(R.id.traffic_dd);
        // 泡泡比例
        int padding_rate = progress.getPadding_rate();
        LinearLayout traffic_on = (LinearLayout) findViewById(R.id.taffic_on1);
        int px_value = getResources().getDisplayMetrics().widthPixels;
        // Narrows the gauge area by padding_rate percent of the screen width, split over both
        // sides. Rate 80 on a 1080 px screen gives (20 * 1080) / 200 = 108 px left, right and top;
        // the default 100 gives none.
        int padding_value = (100 - padding_rate) * px_value / 200;
        traffic_on.setPadding(padding_value, padding_value, padding_value, 0);

        // 以时间单位
        if ("time".equals(data.getData_volume_limit_unit())) {
            progress.setUnit("time");
            // 换算成小时显示，限额
            int totalVal = Integer.parseInt(data.getData_volume_limit_size());
            // 换算成小时显示
            float usedVal = data.getMonthly_time().intValue() / 3600f;
            float leftVal = totalVal - usedVal;
            if (leftVal < 0) {
                leftVal = 0;
            }
            used.setText(String.format("%.1f", usedVal) + getString(R.string.traffic_hours));
            left.setText(String.format("%.1f", leftVal) + getString(R.string.traffic_hours));
            total.setText(totalVal + getString(R.string.traffic_hours));

            refreshProgress(usedVal, totalVal, data.getData_volume_alert_percent());

            // 以数据单位
        } else {
            String swicthLine = "_";
            Pattern pattern = Pattern.compile(swicthLine);
            String[] values = pattern.split(data.getData_volume_limit_size());

            // 获取限额
            int value = 0;
            int type = 1;
            // The limit string is "value" or "value_multiplier", and both are multiplied by MB:
            // "500" is 500 MB and "2_1024" is 2 * 1024 MB = 2 GB. Any other number of parts leaves
            // value at 0.
            if (values.length == 1) {
                value = Integer.parseInt(values[0]);
            } else if (values.length == 2) {
                value = Integer.parseInt(values[0]);
                type = Integer.parseInt(values[1]);
            }
            long totalByte = value * type * VALUE_MB;
            // 刷新限额
            float totalVal = refreshDataValue(total, totalByte);

            // 获取使用数据
            long usedByte = data.getMonthly_tx_bytes() + data.getMonthly_rx_bytes();
            // 刷新已使用数据
            refreshDataValue(used, usedByte);

            // 获取剩余流量
            long leftByte = totalByte - usedByte;
            // Usage beyond the limit shows 0 remaining.
            if (leftByte < 0) {
                leftByte = 0;
            }
            // 刷新剩余流量
            refreshDataValue(left, leftByte);

            float usedVal;
            // These are the same thresholds refreshDataValue applies to the limit, so usedVal is
            // in the same unit as totalVal and refreshProgress can divide them. A 2 GB limit with
            // 1.5 GB used gives 1.5 / 2, which is 75 percent.
            if (totalByte > VALUE_TB / 2) {
                progress.setUnit("tb");
                usedVal = (float) usedByte / (float) VALUE_TB;
            } else if (totalByte > VALUE_GB / 2) {
                progress.setUnit("gb");
                usedVal = (float) usedByte / (float) VALUE_GB;
            } else {
                progress.setUnit("mb");
                usedVal = (float) usedByte / (float) VALUE_MB;
            }

            refreshProgress(usedVal, totalVal, data.getData_volume_alert_percent());
        }
    }

    /**
     * Uses the largest unit of which the value is more than half. 768 MB is more than half a GB,
     * so it shows as 0.75 GB, while 500 MB stays in MB. The returned number is the scaled value
     * before "0.##" rounding.
     */
    protected float refreshDataValue(TextView view, long byteVlaue) {
        float value;
        int unit;
        if (byteVlaue > VALUE_TB / 2) {
            value = (float) byteVlaue / (float) VALUE_TB;
            unit = R.string.traffic_tb;
        } else if (byteVlaue > VALUE_GB / 2) {
            value = (float) byteVlaue / (float) VALUE_GB;
            unit = R.string.traffic_gb;
        } else {
            value = (float) byteVlaue / (float) VALUE_MB;
            unit = R.string.traffic_mb;
        }
        // 保留2位小数
        DecimalFormat df = new DecimalFormat("0.##");
        view.setText(df.format(value) + getString(unit));
        return value;
    }

    /**
     * used and total must be in the same unit; limit is the alert percentage for the red marker.
     */
    public void refreshProgress(float used, float total, int limit) {
        final RoundProgressBar progressBar = (RoundProgressBar) findViewById(R.id.traffic_roundProgressBar);

        progressBar.setVisibility(View.VISIBLE);
        progressBar.setTotal(total); // 总的数据
        progressBar.setAlertLine(limit); // 界限
        // Resetting to 0 makes the arc start from empty before the animation thread runs.
        progressBar.setProgress(0); // 已使用数据
        // The percentage is truncated toward zero: 1.5 of 10 gives 15. setProgress clamps any
        // value above the bar's max.
        final int flow = (int) (used * 100 / total);
        new Thread(new Runnable() {
            public void run() {
                // step is more than flow / 25, so there are at most 25 updates, 100 ms apart. flow
                // 100 gives step 5 and 20 updates; flow 15 gives step 1 and 15 updates. The last
                // step is clamped to exactly flow, and a flow of 0 or less skips the loop.
                int step = flow / 25 + 1;
                int progress = 0;
                while (progress < flow) {
                    progress += step;
                    if (progress > flow) {
                        progress = flow;
                    }
                    // This runs on the worker thread. RoundProgressBar allows that because
                    // setProgress is synchronized and redraws through postInvalidate.
                    progressBar.setProgress(progress);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Three layouts: null shows only traffic_ll, true shows taffic_on1, taffic_on2 and traffic_bt,
     * and false shows only traffic_closemanager.
     */
    public void switchStateLayout(Boolean state) {
        if (state == null) {
            LinearLayout ll = (LinearLayout) findViewById(R.id.traffic_closemanager);
            ll.setVisibility(View.GONE);
            LinearLayout ll1 = (LinearLayout) findViewById(R.id.taffic_on1);
            ll1.setVisibility(View.GONE);
            LinearLayout ll2 = (LinearLayout) findViewById(R.id.taffic_on2);
            ll2.setVisibility(View.GONE);
            LinearLayout ll3 = (LinearLayout) findViewById(R.id.traffic_bt);
            ll3.setVisibility(View.GONE);
            LinearLayout ll4 = (LinearLayout) findViewById(R.id.traffic_ll);
            ll4.setVisibility(View.VISIBLE);
        } else if (state) {
            LinearLayout ll = (LinearLayout) findViewById(R.id.taffic_on1);
            ll.setVisibility(View.VISIBLE);
            LinearLayout ll1 = (LinearLayout) findViewById(R.id.taffic_on2);
            ll1.setVisibility(View.VISIBLE);
            LinearLayout ll2 = (LinearLayout) findViewById(R.id.traffic_bt);
            ll2.setVisibility(View.VISIBLE);
            LinearLayout ll3 = (LinearLayout) findViewById(R.id.traffic_closemanager);
            ll3.setVisibility(View.GONE);
            LinearLayout ll4 = (LinearLayout) findViewById(R.id.traffic_ll);
            ll4.setVisibility(View.GONE);
        } else {
            LinearLayout ll = (LinearLayout) findViewById(R.id.traffic_closemanager);
            ll.setVisibility(View.VISIBLE);
            LinearLayout ll1 = (LinearLayout) findViewById(R.id.taffic_on1);
            ll1.setVisibility(View.GONE);
            LinearLayout ll2 = (LinearLayout) findViewById(R.id.taffic_on2);
            ll2.setVisibility(View.GONE);
            LinearLayout ll3 = (LinearLayout) findViewById(R.id.traffic_bt);
            ll3.setVisibility(View.GONE);
            LinearLayout ll4 = (LinearLayout) findViewById(R.id.traffic_ll);
            ll4.setVisibility(View.GONE);
        }
    }

    public void switchTrafficMonitor(final boolean state) {
        // Current settings are fetched first, so the update can resend the existing unit, size and
        // alert percent along with the new flag.
        ResponseHandlerInterface handler = new ResponseHandler<GetTrafficAlertInfo>(this) {
            @Override
            public void onSuccess(final GetTrafficAlertInfo data) {
                mTrafficInfo = data;

                // 更新流量监控状态
                ResponseHandlerInterface handler = new ResponseHandler<CommonResult>(TrafficMonitorActivity.this) {

                    @Override
                    protected void onSuccess(CommonResult result) {
                        if (result.isSuccess()) {
                            // State and layout change only after the server confirms. When turning
                            // on, the data already fetched fills the gauge with no extra request.
                            switchState = state;
                            switchStateLayout(switchState);
                            if (state) {
                                refreshData(data);
                            }
                        } else {
                            // A rejected update puts the toggle back with the listener detached,
                            // so the revert starts no new switch request.
                            removeListener();
                            ToggleButton switchButton = (ToggleButton) findViewById(R.id.traffic_switch);
                            switchButton.setChecked(!state);
                            addListener();
                        }
                    }

                    @Override
                    protected void onFailure(int errCode) {
                        super.onFailure(errCode);

                        removeListener();
                        ToggleButton switchButton = (ToggleButton) findViewById(R.id.traffic_switch);
                        switchButton.setChecked(!state);
                        addListener();
                    }
                };
                DataManager.getInstance().setTrafficAlertInfo(state ? 1 : 0, data.getData_volume_limit_unit(),
                        data.getData_volume_limit_size(), data.getData_volume_alert_percent(), handler);
            }

            @Override
            protected void onFailure(int errCode) {
                super.onFailure(errCode);

                // If the first fetch fails, the toggle reverts the same way and no update is sent.
                removeListener();
                ToggleButton switchButton = (ToggleButton) findViewById(R.id.traffic_switch);
                switchButton.setChecked(!state);
                addListener();
            }
        };
        DataManager.getInstance().getTrafficAlertInfo(handler);
    }

    public void trafficProofreadingClikHandler(View view) {
        Intent intent = new Intent(this, TrafficProofreadingActivity.class);
        // TrafficProofreadingActivity reads the type and value extras. Time is passed as whole
        // hours (5400 s becomes 1), and data as bytes sent plus bytes received. mTrafficInfo comes
        // from an earlier successful fetch.
        String type = mTrafficInfo.getData_volume_limit_unit();
        intent.putExtra("type", type);
        long value = 0;
        if ("time".equalsIgnoreCase(type)) {
            value = (mTrafficInfo.getMonthly_time().intValue()) / 3600;
        } else {
            value = mTrafficInfo.getMonthly_tx_bytes() + mTrafficInfo.getMonthly_rx_bytes();
        }
        intent.putExtra("value", value);
        startActivity(intent);
    }

    public void trafficSettingClickHandler(View view) {
        Intent intent = new Intent(this, TrafficSettingActivity.class);
        // The result reaches onActivityResult, where RESULT_OK turns monitoring on in the UI.
        startActivityForResult(intent, 0);
    }
}
