/*
 * Starts WPS on the device for the SSID named in the launching Intent, in PIN or push-button mode
 * chosen from a spinner. On load it reads the current WPS mode to preselect the spinner, and the
 * PIN row shows only for the PIN entry. Confirming runs a chain of steps: check the PIN length,
 * ask the user, and fetch the Wi-Fi settings once and cache them. It then stops if that SSID's
 * broadcast is hidden, re-reads WPS info and stops if its mode option is 1, and otherwise sends
 * the open request, followed by relogin on success or failure.
 */
package com.talletia.android.wifimonitor.activity.cpe;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.ResponseHandlerInterface;
import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.AbstractActivity;
import com.talletia.android.wifimonitor.component.ZteAlertDialog;
import com.talletia.android.wifimonitor.datamng.DataManager;
import com.talletia.android.wifimonitor.datamng.ResponseHandler;
import com.talletia.android.wifimonitor.datamng.data.CommonResult;
import com.talletia.android.wifimonitor.datamng.data.cpe.WifiBasic;
import com.talletia.android.wifimonitor.datamng.data.cpe.WpsInfo;
import com.talletia.android.wifimonitor.utils.UIUtils;

/**
 * CPE WPS界面Activity
 */
public class CPEHotSpotWPSActivity extends AbstractActivity {

    // AP信息
    private WifiBasic wifibasic = null;

    /**
     * Read from the Intent in loadDefaultValue, defaulting to 0; 0 checks the first SSID's hide
     * flag and any other value the second's.
     */
    private int ssidTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.cpe_hotspotwps);

        Spinner wpsSpinner = (Spinner) this.findViewById(R.id.cpe_spinner_showwps);
        wpsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Resolved when the listener is created in onCreate; the PIN row is matched by item
            // text rather than by index.
            private String pinStr = getResources().getString(R.string.wps_pin);

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                View pinlayout = findViewById(R.id.pin_layout);

                // Any item whose text differs from the wps_pin string hides the PIN row. The row
                // therefore follows both user choices and the selections made in code.
                if (parent.getItemAtPosition(position).toString().equals(pinStr)) {
                    pinlayout.setVisibility(View.VISIBLE);
                }
                else {
                    pinlayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // Preselects index 1 until the WPS info response picks the device's current mode.
        wpsSpinner.setSelection(1);

        loadDefaultValue();
    }

    /**
     * 加载默认值
     */
    @Override
    protected void loadDefaultValue() {
        final Spinner spinner = (Spinner) this.findViewById(R.id.cpe_spinner_showwps);
        final TextView ssidName = (TextView) this.findViewById(R.id.hotspot_ssid_wpsname);

        ssidTag = this.getIntent().getIntExtra("ssid_Tag", 0);
        String ssid = this.getIntent().getStringExtra("ssid");
        // A missing "ssid" extra leaves the label empty, and that label text is what openWps
        // sends.
        ssidName.setText(ssid);

        ResponseHandler<WpsInfo> handler = new ResponseHandler<WpsInfo>(this) {

            @Override
            protected void onSuccess(WpsInfo data) {
                // Index 0 is taken as the PIN entry, matching openWps, which sends "PIN" for index
                // 0. Any other mode string, including null, selects index 1.
                if ("PIN".equalsIgnoreCase(data.getWps_mode())) {
                    spinner.setSelection(0);
                }
                else {
                    spinner.setSelection(1);
                }
            }

        };
        DataManager.getInstance().getWpsInfo(handler);

    }

    /**
     * 按确定键控件对应的触发事件
     * 
     * @param source
     */
    public void okButtonClickHandler(View source) {
        EditText pinInput = (EditText) this.findViewById(R.id.cpe_input_showpin);

        View pinlayout = this.findViewById(R.id.pin_layout);
        // The PIN is checked only while its row is visible, and only for length: exactly 4 or 8
        // characters. "123" or "12345" is rejected; the characters themselves are not checked.
        if (pinlayout.getVisibility() == View.VISIBLE) {
            // PIN码长度须为4位或8位
            String pin = pinInput.getText().toString();
            if (pin.isEmpty() || !(pin.length() == 4 || pin.length() == 8)) {
                UIUtils.showErrorMessage(R.string.wps_pin_length_check, this);
                return;
            }
        }

        ZteAlertDialog.showConfirmDialog(this, R.string.confirm_wps, R.string.wps_confirm_open,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Wi-Fi settings are fetched on the first confirmation only and reused
                        // afterwards, so a later change to the broadcast setting is not re-read
                        // while this screen stays open.
                        if (CPEHotSpotWPSActivity.this.wifibasic == null) {
                            ResponseHandlerInterface handler = new ResponseHandler<WifiBasic>(
                                    CPEHotSpotWPSActivity.this) {

                                @Override
                                protected void onSuccess(WifiBasic data) {
                                    CPEHotSpotWPSActivity.this.wifibasic = data;
                                    CPEHotSpotWPSActivity.this.checkSSIDState();
                                }

                            };

                            DataManager.getInstance().getWifiBasic(handler);
                        }
                        else {
                            CPEHotSpotWPSActivity.this.checkSSIDState();
                        }

                    }

                });

    }

    /**
     * 检查SSID状态
     */
    protected void checkSSIDState() {
        // Relies on wifibasic already being set, which the confirmation handler ensures before
        // calling. A hide flag of 1 stops the chain with a warning; any other value continues.
        if (ssidTag == 0) {
            // SSID广播隐藏时不能开启WPS
            if (1 == wifibasic.getHideSSID()) {
                ZteAlertDialog.showWarningDialog(this, R.string.wps_ssid_broadcast_disable, null);
            }
            else {
                checkWpsState();
            }

        }
        else {
            if (1 == wifibasic.getM_HideSSID()) {
                ZteAlertDialog.showWarningDialog(this, R.string.wps_ssid_broadcast_disable, null);
            }
            else {
                checkWpsState();
            }
        }
    }

    /**
     * 检查WPS的状态
     */
    protected void checkWpsState() {
        ResponseHandlerInterface handler = new ResponseHandler<WpsInfo>(
                CPEHotSpotWPSActivity.this) {

            @Override
            protected void onSuccess(WpsInfo data) {
                // WPS info is fetched again rather than reused from loadDefaultValue, so the check
                // uses the device's current state. Option 1 shows wps_on_info and sends nothing.
                if (1 == data.getWscModeOption()) {
                    ZteAlertDialog.showWarningDialog(CPEHotSpotWPSActivity.this,
                            R.string.wps_on_info, null);
                }
                else {
                    CPEHotSpotWPSActivity.this.openWps();
                }

            }

        };
        DataManager.getInstance().getWpsInfo(handler);
    }

    /**
     * 打开WPS
     */
    protected void openWps() {
        EditText pin = (EditText) CPEHotSpotWPSActivity.this.findViewById(R.id.cpe_input_showpin);
        TextView ssidName = (TextView) this.findViewById(R.id.hotspot_ssid_wpsname);
        final Spinner spinner = (Spinner) this.findViewById(R.id.cpe_spinner_showwps);
        String mode;
        // Index 0 sends "PIN" and any other index "PBC"; the PIN field's text is sent in both
        // modes.
        if (spinner.getSelectedItemPosition() == 0) {
            mode = "PIN";
        }
        else {
            mode = "PBC";
        }

        ResponseHandlerInterface handler = new ResponseHandler<CommonResult>(
                this) {

            @Override
            protected void onSuccess(CommonResult data) {
                CPEHotSpotWPSActivity.this.relogin();
            }

            @Override
            protected void onFailure(int errCode) {
                CPEHotSpotWPSActivity.this.relogin();
            }

        };
        // The SSID sent is the label text from the Intent, not a name from the fetched Wi-Fi
        // settings; relogin runs whether or not the request succeeds.
        DataManager.getInstance().openWps(ssidName.getText().toString(), mode,
                pin.getText().toString(), handler);
    }
}
