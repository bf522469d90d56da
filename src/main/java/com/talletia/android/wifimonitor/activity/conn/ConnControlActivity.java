/*
 * Shows the router's current operating mode and, depending on it, the WAN dialing mode and the
 * current APN, and lets the user switch modes or open the WAN and APN screens. Each resume reloads
 * everything. On device type 0 the operating mode is fetched first, and its answer decides which
 * sections show and which follow-up requests run; any other device type is treated as gateway
 * directly. That answer also sets checkedId, the index preselected in the mode dialog, and
 * mConnMode, a string resource id that picks the label and the WAN screen. Changing the mode sends
 * one request and then, whatever its outcome, leaves this screen for login.
 */
package com.talletia.android.wifimonitor.activity.conn;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.ResponseHandlerInterface;
import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.AbstractActivity;
import com.talletia.android.wifimonitor.activity.login.LoginMainActivity;
import com.talletia.android.wifimonitor.component.ZteAlertDialog;
import com.talletia.android.wifimonitor.datamng.DataManager;
import com.talletia.android.wifimonitor.datamng.ResponseHandler;
import com.talletia.android.wifimonitor.datamng.data.CommonResult;
import com.talletia.android.wifimonitor.datamng.data.conn.ApnSetting;
import com.talletia.android.wifimonitor.datamng.data.conn.ConnectionMode;
import com.talletia.android.wifimonitor.datamng.data.conn.OpMode;
import com.talletia.android.wifimonitor.datamng.data.conn.PppoeParams;
import com.talletia.android.wifimonitor.utils.UIUtils;

public class ConnControlActivity extends AbstractActivity {

    /**
     * Index into the mode dialog's options {bridge, cable, gateway}: 0, 1 and 2 preselect them in
     * that order.
     */
    private int checkedId = 0;

    /**
     * Holds a string resource id, not a code; it stays 0 until a mode has been loaded, which
     * chooseWanModeHandler treats as not gateway.
     */
    private int mConnMode = 0;

    /**
     * Modem main state from the last APN response; settingAPNHandler compares it with the two SIM
     * error states.
     */
    private String mModeState = "";

    /**
     * String id of the option picked in the mode dialog, read once the confirm dialog is accepted.
     */
    private int checkedMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conn_control);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadDefaultValue();
    }

    @Override
    public void loadDefaultValue() {
        final TextView modeTextView = (TextView) findViewById(R.id.conn_textview_currentmode);
        final LinearLayout wanLayout = (LinearLayout) findViewById(R.id.conncontrol_layout_wanmode);
        final LinearLayout apnLayout = (LinearLayout) findViewById(R.id.conncontrol_layout_apn);
        final LinearLayout chooseModeLayout = (LinearLayout) findViewById(R.id.conn_layout_choosemode);

        // Only device type 0 asks the device for its operating mode and makes the mode chooser
        // visible.
        if (DataManager.getInstance().getDeviceType() == 0) {
            ResponseHandlerInterface handler = new ResponseHandler<OpMode>(this) {
                @Override
                protected void onSuccess(OpMode data) {
                    chooseModeLayout.setVisibility(View.VISIBLE);
                    // BRIDGE hides both the WAN and APN sections and sends no follow-up request.
                    // PPP is shown as gateway and loads the wireless dialing mode and the APN. Any
                    // other value, including null, counts as cable and loads the wired parameters.
                    if ("BRIDGE".equals(data.getOpms_wan_mode())) {
                        mConnMode = R.string.bridge;
                        wanLayout.setVisibility(View.GONE);
                        apnLayout.setVisibility(View.GONE);
                        checkedId = 0;
                    } else if ("PPP".equals(data.getOpms_wan_mode())) {
                        mConnMode = R.string.gateway;
                        wanLayout.setVisibility(View.VISIBLE);
                        apnLayout.setVisibility(View.VISIBLE);
                        checkedId = 2;
                        loadWirelessConnectionMode();
                        loadDefaultApnValue();
                    } else {
                        mConnMode = R.string.cable;
                        apnLayout.setVisibility(View.GONE);
                        wanLayout.setVisibility(View.VISIBLE);
                        loadWiredConnectionMode();
                        checkedId = 1;
                    }
                    // For example, a PPP answer shows the current_mode label followed by the
                    // gateway label.
                    modeTextView.setText(getString(R.string.current_mode) + getString(mConnMode));
                }
            };
            DataManager.getInstance().getOpMode(handler);
        } else {
            mConnMode = R.string.gateway;
            // This branch sets the bare gateway label, without the current_mode prefix used for
            // device type 0.
            modeTextView.setText(R.string.gateway);
            wanLayout.setVisibility(View.VISIBLE);
            apnLayout.setVisibility(View.VISIBLE);
            checkedId = 0;
            loadWirelessConnectionMode();
            loadDefaultApnValue();
        }
    }

    public void loadWirelessConnectionMode() {
        final TextView modeWANTextView = (TextView) findViewById(R.id.conncontrol_textview_currentwanmode);
        ResponseHandlerInterface handler = new ResponseHandler<ConnectionMode>(this) {
            @Override
            protected void onSuccess(ConnectionMode data) {
                // Only the exact string auto_dial shows the automatic label; every other value,
                // including null, shows manual.
                if ("auto_dial".equals(data.getConnectionMode())) {
                    modeWANTextView.setText(R.string.auto_select);
                } else {
                    modeWANTextView.setText(R.string.manual_select);
                }
            }

            // Overridden with an empty body, so a failed request leaves the WAN label as it was.
            @Override
            protected void onFailure(int errCode) {
            }
        };
        DataManager.getInstance().getConnectionMode(handler);
    }

    public void loadWiredConnectionMode() {
        final TextView modeWANTextView = (TextView) findViewById(R.id.conncontrol_textview_currentwanmode);
        ResponseHandler<PppoeParams> handler = new ResponseHandler<PppoeParams>(this) {
            @Override
            public void onSuccess(PppoeParams data) {
                // Compared case-insensitively; anything other than PPPOE or STATIC, including
                // null, is labelled DHCP.
                if ("PPPOE".equalsIgnoreCase(data.getOpms_wan_mode())) {
                    modeWANTextView.setText(getString(R.string.conn_mode_pppoe));
                } else if ("STATIC".equalsIgnoreCase(data.getOpms_wan_mode())) {
                    modeWANTextView.setText(getString(R.string.conn_mode_static));
                } else {
                    modeWANTextView.setText(getString(R.string.conn_mode_dhcp));
                }
            }
        };
        DataManager.getInstance().getPPPOEParams(handler);
    }

    public void chooseModeHandler(View view) {
        // The order of these options must match the checkedId values set in loadDefaultValue.
        final int[] options = new int[] { R.string.bridge, R.string.cable, R.string.gateway };
        View viewHeader = getLayoutInflater().inflate(R.layout.conn_control_changemode, null);
        ZteAlertDialog.showSingleChoiceDialogAdd(this, R.string.change_mode, options, checkedId,
                viewHeader, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface checkDialog, int which) {
                        // The confirm listener's own which parameter shadows this one, so the
                        // chosen option is kept in checkedMode to reach the inner handler.
                        checkedMode = options[which];
                        ZteAlertDialog.showConfirmDialog(ConnControlActivity.this,
                                R.string.change_mode, R.string.confirm_content,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, int which) {
                                        // checkDialog is dismissed here, on confirmation, not when
                                        // an option is picked.
                                        checkDialog.dismiss();
                                        ResponseHandler<CommonResult> handler = new ResponseHandler<CommonResult>(
                                                ConnControlActivity.this) {
                                            @Override
                                            protected void onSuccess(CommonResult data) {
                                                reLogin();
                                            }

                                            @Override
                                            protected void onFailure(int errCode) {
                                                reLogin();
                                            }

                                            // Runs on both success and failure: finishes this
                                            // screen, starts the login activity, calls the
                                            // inherited relogin and then closes the confirm
                                            // dialog.
                                            private void reLogin() {
                                                ConnControlActivity.this.finish();
                                                Intent intent = new Intent();
                                                intent.setClass(getApplicationContext(),
                                                        LoginMainActivity.class);
                                                startActivity(intent);
                                                relogin();
                                                dialog.dismiss();
                                            }

                                        };
                                        // Cable maps to PPPOE, bridge to BRIDGE and gateway to
                                        // PPP; PPPOE is also the fallback for any other id.
                                        String mode = "PPPOE";
                                        if (R.string.cable == checkedMode) {
                                            mode = "PPPOE";
                                        } else if (R.string.bridge == checkedMode) {
                                            mode = "BRIDGE";
                                        } else if (R.string.gateway == checkedMode) {
                                            mode = "PPP";
                                        }
                                        DataManager.getInstance().setOperationMode(mode, handler);
                                    }
                                });
                    }
                });
    }

    public void chooseWanModeHandler(View view) {
        Intent intent = new Intent();
        // Gateway opens the wireless dialing screen; every other value, including 0 before any
        // mode has loaded, opens the wired one.
        if (mConnMode == R.string.gateway) {
            intent.setClass(this, ConnControlWANWirelessActivity.class);
        } else {
            intent.setClass(this, ConnControlWANWiredActivity.class);
        }
        this.startActivity(intent);
    }

    public void settingAPNHandler(View view) {
        // mModeState is "" until an APN response arrives, and in that case the APN screen opens
        // without a SIM check.
        if ("modem_sim_undetected".equals(mModeState)) {
            UIUtils.showErrorMessage(R.string.sim_status_undetected, this);
        } else if ("modem_sim_destroy".equals(mModeState)) {
            UIUtils.showErrorMessage(R.string.sim_status_destroy, this);
        } else {
            Intent intent = new Intent(this, ConnControlAPNActivity.class);
            this.startActivity(intent);
        }
    }

    public void loadDefaultApnValue() {
        ResponseHandler<ApnSetting> handler = new ResponseHandler<ApnSetting>(this) {
            @Override
            public void onSuccess(ApnSetting data) {
                TextView apnTextView = (TextView) findViewById(R.id.conncontrol_textview_currentapn);
                apnTextView.setText(getString(R.string.apn_currentApn) + "  "
                        + data.getM_profile_name());
                // Stored for settingAPNHandler; this method is called only on the gateway paths,
                // so in bridge and cable mode the state keeps its earlier value.
                mModeState = data.getModem_main_state();
            }

            @Override
            public void onFailure(int errCode) {

            }

        };
        DataManager.getInstance().getApnSettings(handler);
    }
}
