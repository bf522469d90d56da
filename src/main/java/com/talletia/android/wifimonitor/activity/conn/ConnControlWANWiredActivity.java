/*
 * Edits the router's wired WAN mode and its settings. onCreate inflates the layout and attaches
 * the radio group listener, then onResume starts loadDefaultValue. That single reply fills the
 * PPPoE and static fields and checks the radio of the device's current mode, and checking a radio
 * fires the listener, which shows that mode's panel. Saving reads only the checked panel's fields
 * and calls the matching DataManager setter with one shared handler. wanMode is the only state
 * kept between the load reply and later resumes.
 */
package com.talletia.android.wifimonitor.activity.conn;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.loopj.android.http.ResponseHandlerInterface;
import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.AbstractActivity;
import com.talletia.android.wifimonitor.datamng.DataManager;
import com.talletia.android.wifimonitor.datamng.ResponseHandler;
import com.talletia.android.wifimonitor.datamng.data.CommonResult;
import com.talletia.android.wifimonitor.datamng.data.conn.PppoeParams;

/**
 * Wired WAN mode settings (PPPoE, static or DHCP). The radio buttons pick the mode and show its
 * panel; saving sends the settings of the checked mode.
 */
public class ConnControlWANWiredActivity extends AbstractActivity {

    /**
     * Dial modes in the order of the dial mode spinner.
     */
    private static final String[] DIAL_MODES = new String[] { "auto_dial", "manual_dial" };

    /**
     * Wired mode from the last load. It is null until that response arrives.
     */
    private String wanMode = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conn_wan_wiredmode);
        // The listener has to be in place before the load reply checks a radio, or the first panel
        // would not switch; findViewById only finds these views after setContentView, hence this
        // order.
        addListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The values are reloaded only until the wired mode has been received. Returning to this
        // screen after that keeps the user's unsaved choices.
        if (wanMode == null) {
            loadDefaultValue();
        }
    }

    /**
     * Only the panel of the checked mode is shown.
     */
    public void addListener() {
        RadioGroup group = (RadioGroup) findViewById(R.id.wan_radiogroup_modechange);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each panel is tested against checkedId on its own, so one panel at most is
                // VISIBLE, and GONE also frees the space of the hidden ones. Example: checking the
                // static radio hides pppoe_layout and dhcp_layout and shows static_layout. A
                // cleared group passes -1 and hides all three.
                findViewById(R.id.pppoe_layout).setVisibility(
                        checkedId == R.id.wan_radiobutton_pppoe ? View.VISIBLE : View.GONE);
                findViewById(R.id.static_layout).setVisibility(
                        checkedId == R.id.wan_radiobutton_static ? View.VISIBLE : View.GONE);
                findViewById(R.id.dhcp_layout).setVisibility(
                        checkedId == R.id.wan_radiobutton_dhcp ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * The view argument is never read, so tests call this with null. Only the checked mode is
     * sent; edits in the hidden panels are ignored.
     */
    public void saveButtonClickHandler(View view) {
        final ResponseHandlerInterface handler = new ResponseHandler<CommonResult>(this) {
            @Override
            protected void onSuccess(CommonResult data) {
                // The request can succeed while the device still rejects the setting. That case
                // shows the failure message instead of closing the screen.
                if (data.isSuccess()) {
                    finish();
                } else {
                    showUssdFailMessage();
                }
            }
        };
        RadioGroup group = (RadioGroup) findViewById(R.id.wan_radiogroup_modechange);
        if (group.getCheckedRadioButtonId() == R.id.wan_radiobutton_pppoe) {
            Spinner dialMode = (Spinner) findViewById(R.id.wanfragment_spinner_wanconnmode);
            // The spinner position indexes DIAL_MODES, so position 1 sends "manual_dial"; the
            // spinner entries and DIAL_MODES must keep the same length and order. "connect" is
            // passed as a fixed argument for both dial modes.
            DataManager.getInstance().setPPPOEMode(DIAL_MODES[dialMode.getSelectedItemPosition()],
                    "connect", text(R.id.wanfragment_pppoe_username),
                    text(R.id.wanfragment_pppoe_password), handler);
        } else if (group.getCheckedRadioButtonId() == R.id.wan_radiobutton_static) {
            // Argument order is address, gateway, netmask, primary DNS, secondary DNS; an empty
            // field is sent as an empty string.
            DataManager.getInstance().setStaticMode(text(R.id.wanfragment_static_ipaddress),
                    text(R.id.wanfragment_static_defaultgateway),
                    text(R.id.wanfragment_static_subnetmask),
                    text(R.id.wanfragment_static_primarydnssvr),
                    text(R.id.wanfragment_static_secondarydnssvr), handler);
        } else {
            // Any other state, including no checked radio, sends DHCP, which needs no fields.
            DataManager.getInstance().setDHCPMode(handler);
        }
    }

    public void cancelButtonClickHandler(View view) {
        back(view);
    }

    /**
     * Runs from onResume while wanMode is null. One getPPPOEParams request brings the mode
     * together with the PPPoE and static values, and onSuccess fills them from its reply.
     */
    @Override
    public void loadDefaultValue() {
        ResponseHandlerInterface handler = new ResponseHandler<PppoeParams>(this) {
            @Override
            protected void onSuccess(PppoeParams data) {
                // If the reply has no mode, wanMode stays null, the DHCP radio is checked below,
                // and the next onResume loads again.
                wanMode = data.getOpms_wan_mode();
                setText(R.id.wanfragment_pppoe_username, data.getPppoe_username());
                setText(R.id.wanfragment_pppoe_password, data.getPppoe_password());
                // Every dial mode other than auto_dial is shown as manual.
                ((Spinner) findViewById(R.id.wanfragment_spinner_wanconnmode)).setSelection(
                        "auto_dial".equals(data.getPppoe_dial_mode()) ? 0 : 1);
                setText(R.id.wanfragment_static_ipaddress, data.getStatic_wan_ipaddr());
                setText(R.id.wanfragment_static_subnetmask, data.getStatic_wan_netmask());
                setText(R.id.wanfragment_static_defaultgateway, data.getStatic_wan_gateway());
                setText(R.id.wanfragment_static_primarydnssvr, data.getStatic_wan_primary_dns());
                setText(R.id.wanfragment_static_secondarydnssvr, data.getStatic_wan_secondary_dns());
                // The same rule as the connection screen's label: comparison ignores case, and any
                // mode other than PPPOE or STATIC is DHCP.
                int radio = R.id.wan_radiobutton_dhcp;
                // equalsIgnoreCase returns false for a null argument, so a null wanMode needs no
                // check. Example: "pppoe" checks the PPPoE radio, while "DHCP" or any unknown text
                // keeps the DHCP default.
                if ("PPPOE".equalsIgnoreCase(wanMode)) {
                    radio = R.id.wan_radiobutton_pppoe;
                } else if ("STATIC".equalsIgnoreCase(wanMode)) {
                    radio = R.id.wan_radiobutton_static;
                }
                ((RadioButton) findViewById(radio)).setChecked(true);
            }
        };
        DataManager.getInstance().getPPPOEParams(handler);
    }

    /**
     * Returns the field's text as typed, or "" when it is empty. The id must belong to an
     * EditText, or the cast throws ClassCastException.
     */
    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    /**
     * A field the device did not send stays empty.
     */
    private void setText(int id, String value) {
        if (value != null) {
            ((EditText) findViewById(id)).setText(value);
        }
    }
}
