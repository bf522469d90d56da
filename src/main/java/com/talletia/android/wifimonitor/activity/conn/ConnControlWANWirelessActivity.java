/*
 * Lets the user choose between manual and automatic dialing for the wireless WAN, with a roaming
 * checkbox, and saves that choice to the device. Loading reads the current connection mode into
 * the radios and the checkbox and, in a separate request, the PPP status into status. Saving is
 * allowed only when that status is ppp_disconnected; otherwise a warning is shown and nothing is
 * sent.
 */
package com.talletia.android.wifimonitor.activity.conn;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.loopj.android.http.ResponseHandlerInterface;
import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.AbstractActivity;
import com.talletia.android.wifimonitor.component.ZteAlertDialog;
import com.talletia.android.wifimonitor.datamng.DataManager;
import com.talletia.android.wifimonitor.datamng.ResponseHandler;
import com.talletia.android.wifimonitor.datamng.data.CommonResult;
import com.talletia.android.wifimonitor.datamng.data.conn.ConnectionMode;
import com.talletia.android.wifimonitor.datamng.data.ufi.UfiConnectState;

public class ConnControlWANWirelessActivity extends AbstractActivity {

    /**
     * PPP status from the last state response; it is null until one arrives, which is also what
     * makes onResume load.
     */
    private String status = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conn_wan_wirelessmode);
        addListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once a state response has set status, later resumes do not refetch the mode or the
        // state; if the state request fails, status stays null and the next resume tries again.
        if (status == null) {
            loadDefaultValue();
        }
    }

    public void addListener() {
        final RadioButton manual = (RadioButton) this.findViewById(R.id.wan_radiobutton_manual);
        final RadioButton auto = (RadioButton) this.findViewById(R.id.wan_radiobutton_auto);
        // The two radios are kept mutually exclusive here by hand: checking one unchecks the
        // other, and the auto section is shown only for auto. The unchecking call fires with
        // isChecked false and is ignored.
        manual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    auto.setChecked(false);
                    findViewById(R.id.wan_layout_auto).setVisibility(View.GONE);
                }
            }
        });
        auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    manual.setChecked(false);
                    findViewById(R.id.wan_layout_auto).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void saveButtonClickHandler(View view) {
        // Compared case-insensitively and tolerant of null: while status is still null, or holds
        // any state other than ppp_disconnected, the warning is shown.
        if (!"ppp_disconnected".equalsIgnoreCase(status)) {
            ZteAlertDialog.showWarningDialog(this, R.string.promt_set_conn_mode, null);
        } else {
            final ResponseHandlerInterface handler = new ResponseHandler<CommonResult>(this) {
                @Override
                protected void onSuccess(CommonResult data) {
                    // A reply the device marks as unsuccessful keeps the screen open and shows the
                    // failure message.
                    if (data.isSuccess()) {
                        finish();
                    } else {
                        showUssdFailMessage();
                    }
                }
            };
            RadioButton radio = (RadioButton) findViewById(R.id.wan_radiobutton_manual);
            CheckBox checkBox = (CheckBox) this.findViewById(R.id.conn_wireless_checkBox);
            // Four combinations map onto the request; for example, manual with the box ticked
            // sends manual_dial and on. The checkbox value is sent with either mode.
            if (radio.isChecked()) {
                if (checkBox.isChecked()) {
                    DataManager.getInstance().setConnectionMode("manual_dial", "on", handler);
                } else {
                    DataManager.getInstance().setConnectionMode("manual_dial", "off", handler);
                }
            } else {
                if (checkBox.isChecked()) {
                    DataManager.getInstance().setConnectionMode("auto_dial", "on", handler);
                } else {
                    DataManager.getInstance().setConnectionMode("auto_dial", "off", handler);
                }
            }
        }
    }

    public void cancelButtonClickHandler(View view) {
        back(view);
    }

    @Override
    public void loadDefaultValue() {
        ResponseHandlerInterface handler = new ResponseHandler<ConnectionMode>(this) {
            @Override
            protected void onSuccess(ConnectionMode data) {
                LinearLayout layout = (LinearLayout) findViewById(R.id.wan_layout_auto);
                // When setChecked changes a radio, the listeners above also clear the other radio;
                // the explicit visibility calls give the same result.
                if ("auto_dial".equals(data.getConnectionMode())) {
                    RadioButton defaultRadioButton = (RadioButton) findViewById(R.id.wan_radiobutton_auto);
                    defaultRadioButton.setChecked(true);
                    layout.setVisibility(View.VISIBLE);
                    // The checkbox is only ever ticked here, never cleared, so it keeps its
                    // earlier state when roaming is not on.
                    if ("on".equals(data.getAutoConnectWhenRoaming())) {
                        CheckBox checkBox = (CheckBox) findViewById(R.id.conn_wireless_checkBox);
                        checkBox.setChecked(true);
                    }
                } else {
                    RadioButton defaultRadioButton = (RadioButton) findViewById(R.id.wan_radiobutton_manual);
                    defaultRadioButton.setChecked(true);
                    layout.setVisibility(View.GONE);
                }
            }

        };
        DataManager.getInstance().getConnectionMode(handler);

        // Sent alongside the mode request with no ordering between them; until it answers, saving
        // is refused.
        ResponseHandlerInterface stateHandler = new ResponseHandler<UfiConnectState>(this) {
            @Override
            protected void onSuccess(UfiConnectState data) {
                status = data.getPpp_status();
            }

        };
        DataManager.getInstance().getUfiConnState(stateHandler);
    }
}
