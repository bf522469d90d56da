/*
 * Drives the connection screens end to end against the test router: the overview, the wireless and
 * wired WAN mode screens, and the APN list and profile screens. Each test sets router keys, opens
 * a screen, waits for loaded values to appear, and acts through handlers, clicks or dialogs. It
 * then checks what the router stored. The helpers read views, take the screen a click started and
 * type into the latest dialog; dialogs are confirmed with BUTTON_NEGATIVE because ZteAlertDialog
 * puts confirm there.
 */
package com.talletia.android.wifimonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talletia.android.wifimonitor.activity.conn.ConnControlAPNActivity;
import com.talletia.android.wifimonitor.activity.conn.ConnControlAPNAutoSetActivity;
import com.talletia.android.wifimonitor.activity.conn.ConnControlAPNManualSetActivity;
import com.talletia.android.wifimonitor.activity.conn.ConnControlAPNSettingfileActivity;
import com.talletia.android.wifimonitor.activity.conn.ConnControlActivity;
import com.talletia.android.wifimonitor.activity.conn.ConnControlWANWiredActivity;
import com.talletia.android.wifimonitor.activity.conn.ConnControlWANWirelessActivity;
import com.talletia.android.wifimonitor.activity.login.LoginMainActivity;
import com.talletia.android.wifimonitor.datamng.DataManager;
import com.talletia.android.wifimonitor.datamng.data.WifiMonitorConfig;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import router.Device;

public class ConnectionTest extends AppTest {

    /**
     * A second APN profile in the router's "($)"-separated form: name, APN, "*99#", "manual",
     * authentication, user name, password and PDP type, then empty fields; the tests read Work,
     * work.apn, CHAP and bob back from the profile screen.
     */
    private static final String SECOND = "Work($)work.apn($)*99#($)manual($)CHAP($)bob($)secret($)IP($)($)($)($)($)";
    /**
     * The IPv6 block of the same profile: the same name, an empty APN and authentication NONE.
     */
    private static final String SECOND_V6 = "Work($)($)*99#($)manual($)NONE($)($)($)IP($)($)($)($)($)";

    /**
     * Works for any TextView, which includes EditText and buttons.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    /**
     * Sets the state directly; a radio in a group still fires the group's listener, as a tap
     * would.
     */
    private static void check(Activity activity, int id) {
        ((CompoundButton) activity.findViewById(id)).setChecked(true);
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so two calls in a row read two
     * different starts.
     */
    private static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static void waitForList(Activity activity) {
        // The list screens set their adapter once the profiles have loaded, so a non-null adapter
        // means the rows can be read.
        Device.waitFor(() -> ((ListView) activity.findViewById(R.id.listView)).getAdapter() != null);
    }

    private static AlertDialog dialog() {
        // The most recently shown dialog; the cast holds because the app's dialogs are
        // AlertDialogs.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private void cpe() {
        // Both the router and DataManager's config get CPE, so the app treats the device as CPE
        // without logging in first.
        router.set("product_type", "CPE");
        WifiMonitorConfig config = new WifiMonitorConfig();
        config.setProduct_type("CPE");
        DataManager.getInstance().setConfig(config);
    }

    private void addSecondProfile() {
        router.set("APN_config1", SECOND);
        router.set("ipv6_APN_config1", SECOND_V6);
    }

    @Test
    public void overviewShowsGatewayDialModeAndApnAndOpensWirelessWanScreen() {
        ConnControlActivity conn = open(ConnControlActivity.class);
        // The label is the currentApn string, two spaces, then the profile name.
        String apn = conn.getString(R.string.apn_currentApn) + "  DemoTel Internet";
        Device.waitFor(() -> apn.equals(text(conn, R.id.conncontrol_textview_currentapn)));
        Device.waitFor(() -> conn.getString(R.string.auto_select)
                .equals(text(conn, R.id.conncontrol_textview_currentwanmode)));
        // The operating mode row stays hidden for a device that is not CPE.
        assertEquals(View.GONE, visibility(conn, R.id.conn_layout_choosemode));
        // The handlers accept a null view, so tests call them directly instead of clicking.
        conn.chooseWanModeHandler(null);
        assertEquals(ConnControlWANWirelessActivity.class.getName(),
                started(conn));
        conn.settingAPNHandler(null);
        assertEquals(ConnControlAPNActivity.class.getName(),
                started(conn));
    }

    @Test
    public void cpeChangesOperatingModeAfterConfirmAndReturnsToLogin() {
        cpe();
        ConnControlActivity conn = open(ConnControlActivity.class);
        String gateway = conn.getString(R.string.current_mode) + conn.getString(R.string.gateway);
        Device.waitFor(() -> gateway.equals(text(conn, R.id.conn_textview_currentmode)));
        assertEquals(View.VISIBLE, visibility(conn, R.id.conn_layout_choosemode));

        conn.chooseModeHandler(null);
        // Item 1 picks the second operating mode, which the check below shows as opms_wan_mode
        // PPPOE.
        shadowOf(dialog()).clickOnItem(1);
        // BUTTON_NEGATIVE is confirm; the screen then finishes and opens login.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Device.waitFor(conn::isFinishing);
        assertEquals("PPPOE", router.get("opms_wan_mode"));
        assertEquals(LoginMainActivity.class.getName(),
                started(conn));
    }

    @Test
    public void cableModeShowsWiredModeHidesApnAndOpensWiredScreen() {
        cpe();
        // STATIC puts the device in cable mode, which shows the wired mode label and hides the APN
        // row.
        router.set("opms_wan_mode", "STATIC");
        ConnControlActivity conn = open(ConnControlActivity.class);
        Device.waitFor(() -> conn.getString(R.string.conn_mode_static)
                .equals(text(conn, R.id.conncontrol_textview_currentwanmode)));
        assertEquals(conn.getString(R.string.current_mode) + conn.getString(R.string.cable),
                text(conn, R.id.conn_textview_currentmode));
        assertEquals(View.GONE, visibility(conn, R.id.conncontrol_layout_apn));
        conn.chooseWanModeHandler(null);
        assertEquals(ConnControlWANWiredActivity.class.getName(),
                started(conn));
    }

    /** Waits until a screen has stored what it loaded but does not show. */
    private static void waitForField(Activity activity, String name) {
        // Reads a private field by reflection; a wrong field name throws AssertionError from
        // inside the check.
        Device.waitFor(() -> {
            try {
                java.lang.reflect.Field field = activity.getClass().getDeclaredField(name);
                field.setAccessible(true);
                return field.get(activity) != null;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void wirelessDialModeIsRefusedWhileConnectedAndSavedWhenDisconnected() {
        ConnControlWANWirelessActivity wan = open(ConnControlWANWirelessActivity.class);
        Device.waitFor(() -> checked(wan, R.id.wan_radiobutton_auto));
        assertEquals(View.VISIBLE, visibility(wan, R.id.wan_layout_auto));
        check(wan, R.id.wan_radiobutton_manual);
        assertEquals(View.GONE, visibility(wan, R.id.wan_layout_auto));
        // The router reports a connection by default, so the save is refused with the
        // promt_set_conn_mode dialog and connectionMode keeps auto_dial.
        wan.saveButtonClickHandler(null);
        assertEquals(wan.getString(R.string.promt_set_conn_mode),
                shadowOf(dialog()).getMessage().toString());
        assertEquals("auto_dial", router.get("connectionMode"));

        router.set("ppp_status", "ppp_disconnected");
        ConnControlWANWirelessActivity again = open(ConnControlWANWirelessActivity.class);
        // Waits for the loaded status, so that the save sees the disconnected state and not a null
        // one.
        waitForField(again, "status");
        check(again, R.id.wan_radiobutton_manual);
        check(again, R.id.conn_wireless_checkBox);
        again.saveButtonClickHandler(null);
        Device.waitFor(again::isFinishing);
        assertEquals("manual_dial", router.get("connectionMode"));
        // The checkbox is the roaming option, stored as "on".
        assertEquals("on", router.get("autoConnectWhenRoaming"));
    }

    private static void setText(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    @Test
    public void wiredScreenShowsCurrentPppoeAndSavesStaticSettings() {
        // With PPPOE, the load reply checks the PPPoE radio and fills the user name, which the
        // next lines wait for.
        router.set("opms_wan_mode", "PPPOE");
        router.set("pppoe_username", "home");
        ConnControlWANWiredActivity wired = open(ConnControlWANWiredActivity.class);
        Device.waitFor(() -> checked(wired, R.id.wan_radiobutton_pppoe));
        assertEquals("home", text(wired, R.id.wanfragment_pppoe_username));
        assertEquals(View.VISIBLE, visibility(wired, R.id.pppoe_layout));
        assertEquals(View.GONE, visibility(wired, R.id.static_layout));

        // Checking static swaps the visible panel through the group listener.
        check(wired, R.id.wan_radiobutton_static);
        assertEquals(View.GONE, visibility(wired, R.id.pppoe_layout));
        assertEquals(View.VISIBLE, visibility(wired, R.id.static_layout));
        setText(wired, R.id.wanfragment_static_ipaddress, "10.1.1.20");
        setText(wired, R.id.wanfragment_static_subnetmask, "255.255.255.0");
        setText(wired, R.id.wanfragment_static_defaultgateway, "10.1.1.1");
        // The DNS fields are left empty, so they are sent as empty strings.
        wired.findViewById(R.id.wan_button_save).performClick();
        Device.waitFor(wired::isFinishing);
        assertEquals("STATIC", router.get("opms_wan_mode"));
        assertEquals("10.1.1.20", router.get("static_wan_ipaddr"));
        assertEquals("10.1.1.1", router.get("static_wan_gateway"));
        assertEquals("255.255.255.0", router.get("static_wan_netmask"));
    }

    @Test
    public void wiredModeChoiceSendsPppoeWithDialModeOrDhcp() {
        router.set("opms_wan_mode", "DHCP");
        ConnControlWANWiredActivity wired = open(ConnControlWANWiredActivity.class);
        Device.waitFor(() -> checked(wired, R.id.wan_radiobutton_dhcp));
        assertEquals(View.VISIBLE, visibility(wired, R.id.dhcp_layout));
        check(wired, R.id.wan_radiobutton_pppoe);
        setText(wired, R.id.wanfragment_pppoe_username, "user1");
        setText(wired, R.id.wanfragment_pppoe_password, "pass1");
        ((Spinner) wired.findViewById(R.id.wanfragment_spinner_wanconnmode)).setSelection(1);
        // Spinner position 1 was set above, so DIAL_MODES[1], manual_dial, is sent.
        wired.saveButtonClickHandler(null);
        Device.waitFor(wired::isFinishing);
        assertEquals("PPPOE", router.get("opms_wan_mode"));
        assertEquals("user1", router.get("pppoe_username"));
        assertEquals("pass1", router.get("pppoe_password"));
        assertEquals("manual_dial", router.get("pppoe_dial_mode"));

        // A new screen loads again; since manual_dial is not auto_dial, the spinner shows position
        // 1.
        ConnControlWANWiredActivity again = open(ConnControlWANWiredActivity.class);
        Device.waitFor(() -> checked(again, R.id.wan_radiobutton_pppoe));
        assertEquals(1, ((Spinner) again.findViewById(R.id.wanfragment_spinner_wanconnmode))
                .getSelectedItemPosition());
        check(again, R.id.wan_radiobutton_dhcp);
        again.saveButtonClickHandler(null);
        Device.waitFor(again::isFinishing);
        assertEquals("DHCP", router.get("opms_wan_mode"));
    }

    /** The row view the list shows at the position, bound by the list's own adapter. */
    private static View row(Activity activity, int position) {
        // getView with a null convertView builds a new row through the adapter, including the
        // click listeners the adapter attaches.
        ListView list = activity.findViewById(R.id.listView);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void apnSwitchesToManualAndChoosesDefaultProfileOnlyWhileDisconnected() throws Exception {
        addSecondProfile();
        ConnControlAPNActivity apn = open(ConnControlAPNActivity.class);
        Device.waitFor(() -> "DemoTel Internet".equals(text(apn, R.id.conn_apn_currentSettingfile)));
        assertEquals(apn.getString(R.string.auto_select), text(apn, R.id.conn_apn_mode));
        apn.chooseAPNModeHandler(null);
        // Item 1 selects manual mode, which changes the label and starts the manual list screen.
        shadowOf(dialog()).clickOnItem(1);
        assertEquals(apn.getString(R.string.manual_select), text(apn, R.id.conn_apn_mode));

        // Takes the manual list screen that the choice started.
        ConnControlAPNManualSetActivity manual = Device.follow(apn);
        waitForList(manual);
        // Row 0 is the default profile and starts checked.
        assertTrue(rowChecked(manual, 0));
        // Clicking row 1's radio moves the single check away from row 0.
        row(manual, 1).findViewById(R.id.apn_radioButton_automobile1).performClick();
        assertFalse(rowChecked(manual, 0));

        // While connected, the confirm is refused with the promt_set_APN toast and apn_mode stays
        // auto.
        manual.findViewById(R.id.apn_button_confirm).performClick();
        Device.waitFor(() -> manual.getString(R.string.promt_set_APN).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("auto", router.get("apn_mode"));

        router.set("ppp_status", "ppp_disconnected");
        // After the disconnect, the same confirm saves manual mode with profile index 1, whose APN
        // becomes wan_apn.
        manual.findViewById(R.id.apn_button_confirm).performClick();
        Device.waitFor(manual::isFinishing);
        assertEquals("manual", router.get("apn_mode"));
        assertEquals("1", router.get("Current_index"));
        assertEquals("work.apn", router.get("wan_apn"));

        ConnControlAPNActivity back = open(ConnControlAPNActivity.class);
        Device.waitFor(() -> "Work".equals(text(back, R.id.conn_apn_currentSettingfile)));
        assertEquals(back.getString(R.string.manual_select), text(back, R.id.conn_apn_mode));
    }

    @Test
    public void autoApnListShowsReadOnlyProfilesAndConfirmSwitchesBackToAuto() throws Exception {
        router.set("apn_mode", "manual");
        router.set("m_profile_name", "Default");
        router.set("ppp_status", "ppp_disconnected");
        ConnControlAPNAutoSetActivity auto = open(ConnControlAPNAutoSetActivity.class,
                new Intent().putExtra("check", "dialog"));
        waitForList(auto);
        View first = row(auto, 0);
        assertEquals("DemoTel Internet", ((TextView) first.findViewById(R.id.apn_textview)).getText().toString());
        ((ListView) auto.findViewById(R.id.listView)).performItemClick(first, 0, 0);
        // A row opened from the automatic list is read-only, which the INVISIBLE button layout
        // below shows.
        ConnControlAPNSettingfileActivity profile = Device.follow(auto);
        Device.waitFor(() -> "internet.demotel".equals(text(profile, R.id.ipv4conn_textview_currentapn)));
        assertEquals("DemoTel Internet", text(profile, R.id.conn_textview_filename));
        assertEquals(View.INVISIBLE, visibility(profile, R.id.apn_button_layout));

        // Confirm returns to auto mode and stores the first profile's name in place of "Default".
        auto.findViewById(R.id.apn_button_confirm).performClick();
        Device.waitFor(auto::isFinishing);
        assertEquals("auto", router.get("apn_mode"));
        assertEquals("DemoTel Internet", router.get("m_profile_name"));
    }

    /** Types into the dialog a profile row opened and confirms it. */
    private static void enter(String value) {
        // The dialog's view is a single EditText, and BUTTON_NEGATIVE confirms the typed value.
        AlertDialog dialog = dialog();
        ((EditText) shadowOf(dialog).getView()).setText(value);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void newProfileNeedsUniqueNameAndApnAndIsAppended() throws Exception {
        ConnControlAPNManualSetActivity manual = open(ConnControlAPNManualSetActivity.class);
        waitForList(manual);
        manual.findViewById(R.id.apn_button_newfile).performClick();
        ConnControlAPNSettingfileActivity profile;
        // Inside this block the name list is still missing, so saving with the name Office stops
        // at the empty APN check.
        synchronized (router) { // the router answers the name list only after this block
            profile = Device.follow(manual);
            profile.chooseSettingfileNameHandler(null);
            enter("Office");
            profile.saveButtonClickHandler(null);
            assertEquals(profile.getString(R.string.apn_notnull), ShadowToast.getTextOfLatestToast());
        }
        // From here on filenameList is loaded and duplicate names can be detected.
        waitForField(profile, "filenameList");
        assertEquals(View.VISIBLE, visibility(profile, R.id.apn_button_layout));

        profile.chooseSettingfileNameHandler(null);
        // "Default" already exists, so the save is refused with profilename_repeated.
        enter("Default");
        profile.saveButtonClickHandler(null);
        assertEquals(profile.getString(R.string.profilename_repeated), ShadowToast.getTextOfLatestToast());
        profile.chooseSettingfileNameHandler(null);
        // A new name is accepted and shown, but the empty APN still blocks the save.
        enter("Office");
        assertEquals("Office", text(profile, R.id.conn_textview_filename));
        profile.saveButtonClickHandler(null);
        assertEquals(profile.getString(R.string.apn_notnull), ShadowToast.getTextOfLatestToast());

        profile.settingIpv4APNHandler(null);
        enter("office.apn");
        profile.settingIpv4CHAPHandler(null);
        // Item 2 of the authentication list, which the stored profile shows as PAP.
        shadowOf(dialog()).clickOnItem(2);
        profile.settingIpv4UsernameHandler(null);
        enter("ann");
        profile.saveButtonClickHandler(null);
        Device.waitFor(profile::isFinishing);
        // Slot 0 holds the default profile, so the new one goes to APN_config1 with an empty
        // password.
        assertEquals("Office($)office.apn($)*99#($)manual($)PAP($)ann($)($)IP($)($)($)($)($)",
                router.get("APN_config1"));
    }

    @Test
    public void manualProfileIsShownEditedAndDeleted() throws Exception {
        addSecondProfile();
        ConnControlAPNManualSetActivity manual = open(ConnControlAPNManualSetActivity.class);
        waitForList(manual);
        // Row 1 is the stored Work profile, which opens with its edit and delete buttons.
        ConnControlAPNSettingfileActivity profile = openRow(manual, 1);
        Device.waitFor(() -> "work.apn".equals(text(profile, R.id.ipv4conn_textview_currentapn)));
        // The name list must be loaded before saving, so that the name check can run.
        waitForField(profile, "filenameList");
        assertEquals("Work", text(profile, R.id.conn_textview_filename));
        assertEquals("CHAP", text(profile, R.id.ipv4conn_textview_rrcmode));
        assertEquals("bob", text(profile, R.id.ipv4conn_textview_username));
        assertEquals(View.VISIBLE, visibility(profile, R.id.apn_button_layout));
        assertEquals(View.VISIBLE, visibility(profile, R.id.apn_button_delfile));

        profile.settingIpv4UsernameHandler(null);
        enter("carol");
        profile.saveButtonClickHandler(null);
        Device.waitFor(profile::isFinishing);
        // Only the user name changed; name, APN, CHAP and password are written back as they were.
        assertEquals("Work($)work.apn($)*99#($)manual($)CHAP($)carol($)secret($)IP($)($)($)($)($)",
                router.get("APN_config1"));

        ((ListView) manual.findViewById(R.id.listView)).performItemClick(row(manual, 1), 1, 1);
        // Takes the screen reopened for the edited profile.
        ConnControlAPNSettingfileActivity again = Device.follow(manual);
        Device.waitFor(() -> "carol".equals(text(again, R.id.ipv4conn_textview_username)));
        again.deleteButtonClickHandler(null);
        // Confirming the delete dialog clears the slot to an empty string.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Device.waitFor(again::isFinishing);
        assertEquals("", router.get("APN_config1"));
    }

    private static boolean rowChecked(Activity list, int position) {
        return ((CompoundButton) row(list, position).findViewById(R.id.apn_radioButton_automobile1)).isChecked();
    }

    private static ConnControlAPNSettingfileActivity openRow(Activity list, int position) throws Exception {
        // The click goes to itemLayout, the part of the row that opens the profile, not to its
        // radio.
        row(list, position).findViewById(R.id.itemLayout).performClick();
        return Device.follow(list);
    }

    @Test
    public void defaultAndCurrentProfilesAreReadOnly() throws Exception {
        addSecondProfile();
        router.set("APN_config2", SECOND.replace("Work", "Home"));
        router.set("ipv6_APN_config2", SECOND_V6.replace("Work", "Home"));
        // With two default profiles, Default and Work are read-only, and Current_index 2 makes
        // Home the current profile, which is read-only too.
        router.set("apn_attr_default_apn_size", "2");
        router.set("apn_mode", "manual");
        router.set("Current_index", "2");
        router.set("m_profile_name", "Home");
        LoginMainActivity login = loginWith("admin"); // reads the router's configuration
        // A started activity shows that login went through, so the configuration has been read.
        Device.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        ConnControlAPNManualSetActivity manual = open(ConnControlAPNManualSetActivity.class);
        waitForList(manual);
        // Row 2 is checked because Current_index is 2.
        assertTrue(rowChecked(manual, 2));
        String[] names = { "Default", "Work", "Home" };
        for (int position = 0; position < 3; position++) {
            ConnControlAPNSettingfileActivity profile = openRow(manual, position);
            String name = names[position];
            Device.waitFor(() -> name.equals(text(profile, R.id.conn_textview_filename)));
            assertEquals(View.INVISIBLE, visibility(profile, R.id.apn_button_layout));
            profile.chooseSettingfileNameHandler(null);
            // On a read-only profile the name handler opens no dialog.
            assertNull(ShadowAlertDialog.getLatestDialog());
        }
    }

    @Test
    public void ipv6ProfileIsReadFromTheBlockAfterTheRepeatedName() throws Exception {
        // The IPv4 block holds only the name and PDP type IPv6, so the screen must take the APN,
        // PAP and eve from the IPv6 block with the same name.
        router.set("APN_config1", "V6net($)($)*99#($)manual($)($)($)($)IPv6($)($)($)($)($)");
        router.set("ipv6_APN_config1", "V6net($)v6.apn($)*99#($)manual($)PAP($)eve($)pw6($)IPv6($)($)($)($)($)");
        ConnControlAPNManualSetActivity manual = open(ConnControlAPNManualSetActivity.class);
        waitForList(manual);
        ConnControlAPNSettingfileActivity profile = openRow(manual, 1);
        Device.waitFor(() -> "v6.apn".equals(text(profile, R.id.ipv6conn_textview_currentapn)));
        assertEquals("IPv6", text(profile, R.id.conn_textview_pdpmode));
        assertEquals("PAP", text(profile, R.id.ipv6conn_textview_rrcmode));
        assertEquals("eve", text(profile, R.id.ipv6conn_textview_username));
        // The IPv6 type hides the IPv4 panel.
        assertEquals(View.GONE, visibility(profile, R.id.ipv4_layout));
        assertEquals(View.VISIBLE, visibility(profile, R.id.ipv6_layout));
    }

    @Test
    public void chosenPdpTypeStaysAfterLeavingTheScreenAndIsSaved() throws Exception {
        addSecondProfile();
        ConnControlAPNManualSetActivity manual = open(ConnControlAPNManualSetActivity.class);
        waitForList(manual);
        row(manual, 1).findViewById(R.id.itemLayout).performClick();
        // The controller is kept so that the screen can be paused and resumed below.
        ActivityController<ConnControlAPNSettingfileActivity> screen = Robolectric.buildActivity(
                ConnControlAPNSettingfileActivity.class, shadowOf(manual).getNextStartedActivity()).setup();
        ConnControlAPNSettingfileActivity profile = screen.get();
        Device.waitFor(() -> "work.apn".equals(text(profile, R.id.ipv4conn_textview_currentapn)));
        waitForField(profile, "filenameList");
        profile.choosePDPModeHandler(null);
        // Item 1 is IPv6.
        shadowOf(dialog()).clickOnItem(1);
        // A pause and resume must not reload the profile over the unsaved choice.
        screen.pause().resume();
        assertEquals("IPv6", text(profile, R.id.conn_textview_pdpmode));
        profile.settingIpv6APNHandler(null);
        enter("v6.apn");
        profile.saveButtonClickHandler(null);
        Device.waitFor(profile::isFinishing);
        // Only the PDP type field of the IPv4 block changes, to IPv6.
        assertEquals("Work($)work.apn($)*99#($)manual($)CHAP($)bob($)secret($)IPv6($)($)($)($)($)",
                router.get("APN_config1"));
    }

    @Test
    public void confirmWithNoManualProfileSetsNothing() {
        // An empty slot 0 leaves the manual list with no profile.
        router.set("APN_config0", "");
        router.set("ipv6_APN_config0", "");
        router.set("ppp_status", "ppp_disconnected");
        AtomicBoolean asked = new AtomicBoolean();
        // Replaces the router's ppp_status answer with one that records the query and still
        // returns the stored value.
        router.queries.put("ppp_status", params -> {
            asked.set(true);
            return Map.of("ppp_status", router.get("ppp_status"));
        });
        ConnControlAPNManualSetActivity manual = open(ConnControlAPNManualSetActivity.class);
        waitForList(manual);
        manual.findViewById(R.id.apn_button_confirm).performClick();
        // The confirm has reached the status check.
        Device.waitFor(asked::get);
        Device.waitFor(() -> {
            // Runs the main looper 100 ms at a time until the screen is no longer busy, so
            // follow-up work has finished before the asserts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !manual.isBusy();
        });
        // With no profile to choose, nothing is set: the screen stays open and apn_mode stays
        // auto.
        assertFalse(manual.isFinishing());
        assertEquals("auto", router.get("apn_mode"));
    }
}
