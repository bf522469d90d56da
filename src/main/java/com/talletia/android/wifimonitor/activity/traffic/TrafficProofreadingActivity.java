/*
 * Lets the user correct the amount used so far. The form is filled from the type and value extras:
 * hours as given, or bytes rounded to a whole MB, GB or TB with the spinner set to match. On OK
 * the number is checked, turned into hours or MB, and sent through DataManager.setUsedTrafficInfo.
 * A successful reply sets RESULT_OK, calls resetTraffic and closes the screen.
 */
package com.talletia.android.wifimonitor.activity.traffic;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.AbstractActivity;
import com.talletia.android.wifimonitor.datamng.DataManager;
import com.talletia.android.wifimonitor.datamng.ResponseHandler;
import com.talletia.android.wifimonitor.datamng.data.CommonResult;
import com.talletia.android.wifimonitor.utils.UIUtils;

public class TrafficProofreadingActivity extends AbstractActivity {

    /**
     * Factors that turn the entered unit into MB: 1024 MB per GB and 1024 * 1024 MB per TB.
     */
    private static final int UNIT_GB = 1024;

    private static final int UNIT_TB = 1024 * 1024;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.traffic_proofreading);

        loadDefaultValue();
    }

    @Override
    public void loadDefaultValue() {
        // 隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        String type = getIntent().getStringExtra("type");
        long value = getIntent().getLongExtra("value", 0);
        TextView title = (TextView) findViewById(R.id.traffic_used_title);
        EditText input = (EditText) findViewById(R.id.traffic_beyond_value);

        if ("time".equalsIgnoreCase(type)) {
            title.setText(R.string.traffic_used_time);
            input.setText(String.valueOf(value));
            TextView view = (TextView) findViewById(R.id.traffic_used_unit);
            view.setVisibility(View.VISIBLE);
        } else {
            title.setText(R.string.traffic_used_data);
            Spinner spinner = (Spinner) findViewById(R.id.traffic_beyond_data);
            // using TB
            if (value / TrafficMonitorActivity.VALUE_TB >= 1) {
                input.setText(String.valueOf((value + TrafficMonitorActivity.VALUE_TB / 2) / TrafficMonitorActivity.VALUE_TB));
                spinner.setSelection(2);
            } else if (value / TrafficMonitorActivity.VALUE_GB >= 1) {
                input.setText(String.valueOf((value + TrafficMonitorActivity.VALUE_GB / 2) / TrafficMonitorActivity.VALUE_GB));
                spinner.setSelection(1);
            } else {
                input.setText(String.valueOf((value + TrafficMonitorActivity.VALUE_MB / 2) / TrafficMonitorActivity.VALUE_MB));
                spinner.setSelection(0);
            }
            spinner.setVisibility(View.VISIBLE);
        }
        // Puts the cursor after the prefilled text.
        input.setSelection(input.length());
    }

    public void okButtonClickHandler(View view) {
        EditText input = (EditText) findViewById(R.id.traffic_beyond_value);
        String value = input.getText().toString();

        if (value.trim().length() == 0) {
            UIUtils.showErrorMessage(R.string.traffic_null_used, this);
            // 大于1024时输入错误
        } else if (Integer.parseInt(value) > UNIT_GB) {
            UIUtils.showErrorMessage(R.string.traffic_range, this);
        } else {

            // 设置页面数据
            ResponseHandler<CommonResult> handler = new ResponseHandler<CommonResult>(this) {
                @Override
                protected void onSuccess(CommonResult data) {
                    if (data.isSuccess()) {
                        setResult(Activity.RESULT_OK);
                        resetTraffic();
                        finish();
                    } else {
                        showUssdFailMessage();
                    }
                }
            };

            String type = getIntent().getStringExtra("type");

            if ("time".equalsIgnoreCase(type)) {
                // Time is sent as hours in the integer argument, with zero data. Data mode sends
                // zero hours and the amount in MB: 3 GB becomes 3 * 1024 = 3072.
                DataManager.getInstance().setUsedTrafficInfo("time", Integer.valueOf(value), 0L, handler);
            } else {
                long data = 0;
                Spinner spinner = (Spinner) findViewById(R.id.traffic_beyond_data);
                switch (spinner.getSelectedItemPosition()) {
                    case 0: // MB
                        data = Long.valueOf(value);
                        break;

                    case 1: // GB
                        data = Long.valueOf(value) * UNIT_GB;
                        break;

                    case 2: // TB
                        data = Long.valueOf(value) * UNIT_TB;
                        break;

                    // With no spinner selection the position is -1, and data stays 0.
                    default:
                        break;
                }
                DataManager.getInstance().setUsedTrafficInfo("data", 0, data, handler);
            }
        }
    }

    @Override
    public void back(View view) {
        // Marks the screen as cancelled before the base back handling runs.
        setResult(Activity.RESULT_CANCELED);
        super.back(view);
    }
}
