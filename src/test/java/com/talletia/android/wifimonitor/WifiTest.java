package com.talletia.android.wifimonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talletia.android.wifimonitor.activity.cpe.CPEHotSpotPowerSetActivity;
import com.talletia.android.wifimonitor.activity.cpe.CPEHotSpotSSIDActivity;
import com.talletia.android.wifimonitor.activity.cpe.CPEHotSpotSSIDSetActivity;
import com.talletia.android.wifimonitor.activity.cpe.CPEHotSpotWPSActivity;
import com.talletia.android.wifimonitor.activity.cpe.CPEHotSpotWifiActivity;
import com.talletia.android.wifimonitor.activity.login.LoginMainActivity;
import com.talletia.android.wifimonitor.activity.ufi.UFIHotSpotMainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import router.Device;

public class WifiTest extends AppTest {
    /**
     * MAC of the station the lists show as "android-phone"; the blocking test expects it in the
     * first device row.
     */
    private static final String PHONE = "02:11:22:33:44:01";
    /**
     * MAC of the station shown as "LAPTOP-01".
     */
    private static final String LAPTOP = "02:11:22:33:44:02";

    /**
     * Controller of the overview last opened by openWifi; it stays null in tests that never open
     * the overview.
     */
    private ActivityController<CPEHotSpotWifiActivity> wifi;

    /**
     * Pausing the overview stops its polling of the router, so it does not keep polling after the
     * test.
     */
    @After
    public void stopDevicePolling() {
        if (wifi != null) {
            wifi.pause();
        }
    }

    /** Logs in, which loads the router's configuration; returns the login screen. */
    private LoginMainActivity login() {
        // Logs in as admin through the base class, then waits until the login screen has started
        // its next activity. Peeking leaves that intent queued for Device.follow or
        // startedScreens.
        LoginMainActivity login = loginWith("admin");
        Device.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    private CPEHotSpotWifiActivity openWifi(Intent intent) {
        // setup() runs the activity through create, start and resume, which starts its polling.
        // The wait ends once the attached-device list has one row per station that is not blocked.
        wifi = Robolectric.buildActivity(CPEHotSpotWifiActivity.class, intent).setup();
        CPEHotSpotWifiActivity screen = wifi.get();
        Device.waitFor(() -> names(screen, R.id.hotspot_accessdevice_list).size() == attached());
        return screen;
    }

    private int attached() {
        // Two stations are attached, and each MAC on the black list takes one away: "" gives 2,
        // PHONE gives 1 and "PHONE;LAPTOP" gives 0. The isEmpty check is needed because splitting
        // "" yields one element.
        String macs = router.get("wifi_mac_black_list");
        return 2 - (macs.isEmpty() ? 0 : macs.split(";").length);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static View row(Activity screen, int list, int position) {
        ListView view = screen.findViewById(list);
        // Asks the adapter for the row with no view to reuse, so reads and clicks work on the
        // adapter's current data without waiting for the list to lay out its children.
        return view.getAdapter().getView(position, null, view);
    }

    /** The names a device list shows, none while it is hidden. */
    private static List<String> names(Activity screen, int list) {
        ListView view = screen.findViewById(list);
        // Each list's rows hold the name in a different view id, and any list other than the
        // attached-device list is read as the black list.
        int name = list == R.id.hotspot_accessdevice_list ? R.id.hotspot_accesslist_hostname : R.id.hotspot_blacklist_hostname;
        List<String> names = new ArrayList<>();
        // The condition is checked on every pass, so a hidden list or one with no adapter yet
        // gives an empty list instead of failing.
        for (int i = 0; view.getVisibility() == View.VISIBLE && view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
            names.add(((TextView) row(screen, list, i).findViewById(name)).getText().toString());
        }
        return names;
    }

    private static AlertDialog dialog() {
        // Robolectric keeps only the dialog shown last, so call this only after the click that
        // opens the wanted dialog.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void confirm() {
        // In this app's dialogs the negative button goes ahead: the tests that confirm then see
        // the setting saved and the login screen started.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the tasks that the click posted to the main looper before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void cancel() {
        // The positive button backs out: after it, the switch tests find the switch unchanged.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes the screens started so far. */
    private static List<String> startedScreens() {
        List<String> started = new ArrayList<>();
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so this drains the queue and a
        // later call lists only the screens started after this one.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.add(intent.getComponent().getClassName());
        }
        return started;
    }

    private static void waitForRelogin() {
        // Settings that need a new login end with the app starting the login screen. Each check of
        // the condition drains the queue, so only starts since the last check count.
        Device.waitFor(() -> startedScreens().contains(LoginMainActivity.class.getName()));
    }

    private static Intent ssid(int tag) {
        // "ssid_Tag" picks the SSID a screen works on: 0 is the main one and 1 is the second,
        // whose name ends in "-2" in these tests.
        return new Intent().putExtra("ssid_Tag", tag);
    }

    @Test
    public void wifiOverviewShowsSsidsAndDevicesAndMultiSsidSwitchRelogins() throws Exception {
        // The router reports product type UFI unless a test changes it, so the login leads to the
        // UFI main screen.
        UFIHotSpotMainActivity main = Device.follow(login());
        main.ufiClickWifi(null);
        // The Wi-Fi screen is built from the intent the main screen started instead of being
        // followed, so its controller lands in wifi.
        CPEHotSpotWifiActivity screen = openWifi(shadowOf(main).getNextStartedActivity());
        Device.waitFor(() -> "MobileWiFi-3A7F".equals(text(screen, R.id.hotspot_mainssid)));
        // With m_ssid_enable not set to "1", the second SSID's section is hidden; the QR test sets
        // it and waits for the section to show.
        assertEquals(View.GONE, screen.findViewById(R.id.hotspot_mssid).getVisibility());
        assertEquals(screen.getString(R.string.power_save_value_ufi), text(screen, R.id.hotspot_powersetting_info));
        assertEquals(List.of("android-phone", "LAPTOP-01"), names(screen, R.id.hotspot_accessdevice_list));
        // UFI device rows have no block button; the blocking test switches the product type to CPE
        // to get one.
        assertEquals(View.GONE, row(screen, R.id.hotspot_accessdevice_list, 0)
                .findViewById(R.id.hotspot_accesslist_blockbutton).getVisibility());

        CheckBox multi = screen.findViewById(R.id.hotspot_multissid_switch);
        // The first click only asks, and backing out must leave the box unchecked. Only the
        // confirmed second click writes m_ssid_enable and sends the app back to login.
        multi.performClick();
        cancel();
        assertFalse(multi.isChecked());
        multi.performClick();
        confirm();
        waitForRelogin();
        assertEquals("1", router.get("m_ssid_enable"));
    }

    @Test
    public void wifiOffAsksFirstThenTurnsTheRadioOffAndRelogins() {
        login();
        ToggleButton toggle = openWifi(new Intent()).findViewById(R.id.hotspot_wifi_switch);
        // Same pattern as the multi-SSID switch: the cancelled click keeps the radio on, and the
        // confirmed one stores RadioOff "1" and leads to a new login.
        toggle.performClick();
        cancel();
        assertTrue(toggle.isChecked());
        toggle.performClick();
        confirm();
        waitForRelogin();
        assertEquals("1", router.get("RadioOff"));
    }

    @Test
    public void renamedDeviceIsListedByItsNameAndNamesOfAbsentDevicesAreDropped() {
        // Gives a host name to a MAC that is never attached, before login, so the app loads a name
        // for an absent device; the final list must not show "Gone".
        router.commands.get("EDIT_HOSTNAME").apply(Map.of("mac", "02:11:22:33:44:09", "hostname", "Gone"));
        login();
        CPEHotSpotWifiActivity screen = openWifi(new Intent());
        // The renamed row shows its new name at once, before the next poll sorts the list. Polling
        // stops first; the answers to a poll already under way still arrive and rebuild the list.
        wifi.pause();
        // The one-second wait gives a poll already under way time to answer, so its rebuild of the
        // list lands before the views below are held.
        long settled = System.currentTimeMillis() + 1000;
        Device.waitFor(() -> System.currentTimeMillis() > settled);
        ListView list = screen.findViewById(R.id.hotspot_accessdevice_list);
        // The on-screen child views are held, not rows from the adapter, because the check is that
        // the shown row changes in place.
        TextView first = list.getChildAt(0).findViewById(R.id.hotspot_accesslist_hostname);
        TextView second = list.getChildAt(1).findViewById(R.id.hotspot_accesslist_hostname);
        list.getChildAt(1).findViewById(R.id.hotspot_accesslist_rename).performClick();
        // The rename dialog's view is the edit field, prefilled with the device's current name.
        EditText name = (EditText) shadowOf(dialog()).getView();
        assertEquals("LAPTOP-01", name.getText().toString());
        name.setText("Office laptop");
        confirm();
        // Only the renamed row changes; the phone's row keeps its name and its place while polling
        // is paused.
        Device.waitFor(() -> "Office laptop".contentEquals(second.getText()));
        assertEquals("android-phone", first.getText().toString());
        // Resuming restarts polling, and the next poll re-sorts the list, moving the laptop ahead
        // of the phone.
        wifi.resume();
        // Named devices come first, then the others under their station names.
        Device.waitFor(() -> List.of("Office laptop", "android-phone").equals(names(screen, R.id.hotspot_accessdevice_list)));
    }

    /** Clicks the button, then waits until both lists show the router's new black list; returns its MACs. */
    private String click(CPEHotSpotWifiActivity screen, int list, int position, int button) {
        // The wait ends only when three things hold: the MAC black list differs from this value,
        // the black list's names joined with ";" equal the router's host name black list, and the
        // attached list has one row per unblocked station. At that point both lists have caught
        // up.
        String before = router.get("wifi_mac_black_list");
        row(screen, list, position).findViewById(button).performClick();
        Device.waitFor(() -> !before.equals(router.get("wifi_mac_black_list"))
                && String.join(";", names(screen, R.id.hotspot_blackdevice_list)).equals(router.get("wifi_hostname_black_list"))
                && names(screen, R.id.hotspot_accessdevice_list).size() == attached());
        return router.get("wifi_mac_black_list");
    }

    @Test
    public void blockingAndUnblockingEditsBothBlackListsInStep() {
        router.set("product_type", "CPE");
        login();
        CPEHotSpotWifiActivity screen = openWifi(new Intent());
        int devices = R.id.hotspot_accessdevice_list, blocked = R.id.hotspot_blackdevice_list;
        int block = R.id.hotspot_accesslist_blockbutton, unblock = R.id.hotspot_blacklist_delete;
        // Blocking the phone in row 0 leaves the laptop as the only attached row, and the router's
        // ACL_mode becomes "2" with it.
        assertEquals(PHONE, click(screen, devices, 0, block));
        assertEquals("2", router.get("ACL_mode"));
        assertEquals(List.of("android-phone"), names(screen, blocked));
        assertEquals(List.of("LAPTOP-01"), names(screen, devices));

        // Blocking the laptop, now row 0, gives PHONE;LAPTOP. Unblocking black list row 1 (the
        // laptop) gives PHONE, and the laptop is then blocked again. Unblocking row 0 (the phone)
        // leaves LAPTOP, and unblocking that empties both lists and hides the black list.
        assertEquals(PHONE + ";" + LAPTOP, click(screen, devices, 0, block));
        assertEquals(List.of("android-phone", "LAPTOP-01"), names(screen, blocked));
        assertEquals(PHONE, click(screen, blocked, 1, unblock));
        assertEquals(PHONE + ";" + LAPTOP, click(screen, devices, 0, block));
        assertEquals(LAPTOP, click(screen, blocked, 0, unblock));
        assertEquals(List.of("LAPTOP-01"), names(screen, blocked));
        assertEquals("", click(screen, blocked, 0, unblock));
        assertEquals("", router.get("wifi_hostname_black_list"));
        assertEquals(View.GONE, screen.findViewById(blocked).getVisibility());

        // A device blocked without a host name keeps its empty place in the name list.
        router.set("wifi_mac_black_list", PHONE);
        // Pausing and resuming restarts polling, so the screen reloads the black list that was set
        // directly on the router.
        wifi.pause();
        wifi.resume();
        Device.waitFor(() -> screen.findViewById(blocked).getVisibility() == View.VISIBLE
                && names(screen, devices).equals(List.of("LAPTOP-01")));
        row(screen, devices, 0).findViewById(block).performClick();
        Device.waitFor(() -> (PHONE + ";" + LAPTOP).equals(router.get("wifi_mac_black_list")));
        // The laptop's name is appended after the phone's empty entry, so the host name list still
        // lines up with the MAC list entry by entry.
        assertEquals(";LAPTOP-01", router.get("wifi_hostname_black_list"));
        Device.waitFor(() -> names(screen, blocked).size() == 2);
        row(screen, blocked, 1).findViewById(unblock).performClick();
        Device.waitFor(() -> PHONE.equals(router.get("wifi_mac_black_list")));
        // Removing the laptop's entry leaves only the phone's empty name, which joins to "".
        assertEquals("", router.get("wifi_hostname_black_list"));
        // Blocked last, it is listed under its MAC.
        router.set("wifi_mac_black_list", LAPTOP + ";" + PHONE);
        // Names line up with MACs as laptop then phone; the phone's name is the empty last entry.
        router.set("wifi_hostname_black_list", "LAPTOP-01;");
        wifi.pause();
        wifi.resume();
        Device.waitFor(() -> names(screen, blocked).equals(List.of("LAPTOP-01", PHONE)));
    }

    @Test
    public void secondSsidShowsItsNameAndItsOwnQrCode() throws Exception {
        // With m_ssid_enable "1", the overview shows the second SSID's section and checks the
        // multi-SSID box.
        router.set("m_ssid_enable", "1");
        login();
        CPEHotSpotWifiActivity screen = openWifi(new Intent());
        Device.waitFor(() -> screen.findViewById(R.id.hotspot_mssid).getVisibility() == View.VISIBLE);
        assertTrue(((CheckBox) screen.findViewById(R.id.hotspot_multissid_switch)).isChecked());
        screen.onClickMSSID(null);
        // onClickMSSID opens the SSID screen for the second network, titled multi_ssid_2.
        CPEHotSpotSSIDActivity ssid = Device.follow(screen);
        Device.waitFor(() -> "MobileWiFi-3A7F-2".equals(text(ssid, R.id.hotspot_ssid_networkname)));
        assertEquals(ssid.getString(R.string.multi_ssid_2), text(ssid, R.id.hotspot_ssid_title));
        // The QR screen's bitmap is read back pixel by pixel and decoded with ZXing, so the test
        // checks the code's content, not just that an image is shown.
        ssid.onClickQrCode(null);
        Activity qr = Device.follow(ssid);
        ImageView image = qr.findViewById(R.id.hotspot_qrcode);
        Device.waitFor(() -> image.getVisibility() == View.VISIBLE);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // This is the common Wi-Fi QR payload: S is the SSID, T the security type and P the key.
        // It must carry the second SSID's name and key.
        assertEquals("WIFI:S:MobileWiFi-3A7F-2;T:WPA;P:guest1234;;", text);
    }

    private CPEHotSpotSSIDSetActivity openSsidSettings(int tag) {
        CPEHotSpotSSIDSetActivity set = open(CPEHotSpotSSIDSetActivity.class, ssid(tag));
        // The name field is empty until the router's values arrive, so a non-empty name marks the
        // screen as loaded.
        Device.waitFor(() -> !text(set, R.id.hotspot_ssidset_ssidname).isEmpty());
        return set;
    }

    @Test
    public void ssidSettingsShowTheRouterValuesAndSaveTheEditsThenRelogin() {
        login();
        CPEHotSpotSSIDSetActivity set = openSsidSettings(0);
        assertEquals("MobileWiFi-3A7F", text(set, R.id.hotspot_ssidset_ssidname));
        assertTrue(((CheckBox) set.findViewById(R.id.hotspot_ssidset_ssidswitch)).isChecked());
        // Security position 1 and max-stations position 7 are the router's starting values. A
        // max-stations position p saves p + 1, as selecting 4 saves "5" below.
        assertEquals(1, ((Spinner) set.findViewById(R.id.hotspot_ssidset_securitymode)).getSelectedItemPosition());
        assertEquals("12345678", text(set, R.id.hotspot_ssidset_password));
        assertEquals(7, ((Spinner) set.findViewById(R.id.hotspot_ssidset_maxconndevice)).getSelectedItemPosition());

        set.onClickSeePwd(null);
        // Showing the key switches the field to visible-password text.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((TextView) set.findViewById(R.id.hotspot_ssidset_password)).getInputType());
        set.onClickChangePwd(null);
        AlertDialog change = dialog();
        EditText field = (EditText) shadowOf(change).getView();
        field.setText("short");
        // The change dialog's negative button submits. The too-short key raises the digit error
        // toast and leaves the dialog open.
        change.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(set.getString(R.string.passworddigiterr), ShadowToast.getTextOfLatestToast());
        assertTrue(change.isShowing());
        // The new key is exactly 58 characters, spaces included. It is accepted, the dialog
        // closes, and the key is saved on OK.
        field.setText("a much longer key with spaces, 58 characters or more......");
        change.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(change.isShowing());

        ((EditText) set.findViewById(R.id.hotspot_ssidset_ssidname)).setText("Home net");
        ((CheckBox) set.findViewById(R.id.hotspot_ssidset_ssidswitch)).setChecked(false);
        ((Spinner) set.findViewById(R.id.hotspot_ssidset_securitymode)).setSelection(2);
        ((Spinner) set.findViewById(R.id.hotspot_ssidset_maxconndevice)).setSelection(4);
        // Unchecking the switch saves HideSSID "1", security position 2 saves WPAPSKWPA2PSK and
        // max-stations position 4 saves "5", all after the confirm and the new login.
        set.onClickOK(null);
        confirm();
        waitForRelogin();
        assertEquals("Home net", router.get("SSID1"));
        assertEquals("1", router.get("HideSSID"));
        assertEquals("WPAPSKWPA2PSK", router.get("AuthMode"));
        assertEquals("a much longer key with spaces, 58 characters or more......", router.get("WPAPSK1"));
        assertEquals("5", router.get("MAX_Access_num"));
    }

    @Test
    public void openNetworkWithoutAKeySaves() {
        // An open network with an empty key must still save, keeping both values as they were.
        router.set("AuthMode", "OPEN");
        router.set("WPAPSK1", "");
        login();
        CPEHotSpotSSIDSetActivity set = openSsidSettings(0);
        ((EditText) set.findViewById(R.id.hotspot_ssidset_ssidname)).setText("Open net");
        set.onClickOK(null);
        confirm();
        waitForRelogin();
        assertEquals("Open net", router.get("SSID1"));
        assertEquals("OPEN", router.get("AuthMode"));
        assertEquals("", router.get("WPAPSK1"));
    }

    @Test
    public void emptyNameOrTooManyStationsIsRefusedBeforeAsking() {
        router.set("m_ssid_enable", "1");
        login();
        CPEHotSpotSSIDSetActivity set = openSsidSettings(1);
        ((Spinner) set.findViewById(R.id.hotspot_ssidset_maxconndevice)).setSelection(2);
        set.onClickOK(null);
        assertEquals(set.getString(R.string.multi_ssid_max_access_number_alert, 10), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestDialog());

        ((Spinner) set.findViewById(R.id.hotspot_ssidset_maxconndevice)).setSelection(1);
        ((EditText) set.findViewById(R.id.hotspot_ssidset_ssidname)).setText("");
        set.onClickOK(null);
        assertEquals(View.VISIBLE, set.findViewById(R.id.hotspot_ssidset_noname).getVisibility());
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    private CPEHotSpotWPSActivity openWps(int tag, String ssid) {
        // The WPS screen gets both the SSID tag and the SSID's name.
        return open(CPEHotSpotWPSActivity.class, ssid(tag).putExtra("ssid", ssid));
    }

    @Test
    public void wpsInPinModeChecksThePinThenStartsOnTheChosenSsid() {
        router.set("wps_mode", "PIN");
        login();
        CPEHotSpotWPSActivity wps = openWps(0, "MobileWiFi-3A7F");
        Spinner mode = wps.findViewById(R.id.cpe_spinner_showwps);
        // wps_mode PIN selects the first mode entry once the router's values load.
        Device.waitFor(() -> mode.getSelectedItemPosition() == 0);
        // Runs the main-looper tasks due in the next 100 ms; the PIN layout is checked only after
        // that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, wps.findViewById(R.id.pin_layout).getVisibility());
        ((EditText) wps.findViewById(R.id.cpe_input_showpin)).setText("1234567");
        // A seven-digit PIN is refused with the length toast before any dialog; the eight-digit
        // one is accepted.
        wps.okButtonClickHandler(null);
        assertEquals(wps.getString(R.string.wps_pin_length_check), ShadowToast.getTextOfLatestToast());
        ((EditText) wps.findViewById(R.id.cpe_input_showpin)).setText("12345670");
        wps.okButtonClickHandler(null);
        confirm();
        waitForRelogin();
        // Starting WPS in PIN mode stores WscModeOption "1", the PIN and the chosen SSID's name.
        assertEquals("1", router.get("WscModeOption"));
        assertEquals("12345670", router.get("wps_pin"));
        assertEquals("MobileWiFi-3A7F", router.get("WPS_SSID"));
    }

    @Test
    public void wpsIsRefusedWhileTheChosenSsidIsHiddenOrWpsIsRunning() throws Exception {
        // m_HideSSID "1" hides the second SSID, which WPS must then refuse.
        router.set("m_HideSSID", "1");
        login();
        // Drains the starts left over from the login, so the empty list at the end covers only
        // this test's WPS attempts.
        startedScreens();
        CPEHotSpotSSIDActivity ssid = open(CPEHotSpotSSIDActivity.class, ssid(1));
        Device.waitFor(() -> "MobileWiFi-3A7F-2".equals(text(ssid, R.id.hotspot_ssid_networkname)));
        ssid.onClickWPS(null);
        CPEHotSpotWPSActivity second = Device.follow(ssid);
        assertEquals("MobileWiFi-3A7F-2", text(second, R.id.hotspot_ssid_wpsname));
        second.okButtonClickHandler(null);
        confirm();
        // The refusal comes as a new dialog after the confirm, so the wait checks both that a
        // dialog shows and that it carries the broadcast-disabled message.
        Device.waitFor(() -> dialog().isShowing() && second.getString(R.string.wps_ssid_broadcast_disable)
                .equals(shadowOf(dialog()).getMessage().toString()));

        // WscModeOption "1" is what the PIN test saw after WPS started, so here WPS counts as
        // running and the first SSID is refused too.
        router.set("WscModeOption", "1");
        CPEHotSpotWPSActivity first = openWps(0, "MobileWiFi-3A7F");
        first.okButtonClickHandler(null);
        confirm();
        Device.waitFor(() -> dialog().isShowing() && first.getString(R.string.wps_on_info)
                .equals(shadowOf(dialog()).getMessage().toString()));
        // Neither refusal leads the app to start the login screen.
        assertEquals(List.of(), startedScreens());
    }

    @Test
    public void powerSavingOnUfiSavesCoverageAndSleepTime() {
        login();
        CPEHotSpotPowerSetActivity power = open(CPEHotSpotPowerSetActivity.class);
        TextView coverage = power.findViewById(R.id.powersavesetting_textview_wificoveragesetting);
        TextView sleep = power.findViewById(R.id.powersavesetting_textview_wifisleepsetting);
        // On UFI, the router's starting values show the farwifi coverage text and sleep_mode_10.
        Device.waitFor(() -> power.getString(R.string.farwifi).equals(coverage.getText().toString())
                && power.getString(R.string.sleep_mode_10).equals(sleep.getText().toString()));

        power.settingWifiHandler(null);
        // Coverage item 0 shows the UFI near-coverage text and saves "short_mode"; sleep item 3
        // saves "20".
        shadowOf(dialog()).clickOnItem(0);
        assertEquals(power.getString(R.string.nearbywifi_ufi), coverage.getText().toString());
        power.settingWifiSleepHandler(null);
        shadowOf(dialog()).clickOnItem(3);
        power.saveBtnClickHandler(null);
        // Saving closes the screen, so the router values are checked only once it is finishing.
        Device.waitFor(power::isFinishing);
        assertEquals("short_mode", router.get("wifi_coverage"));
        assertEquals("20", router.get("sysIdleTimeToSleep"));
    }

    @Test
    public void powerSavingOnCpeSavesTheTimedWifiSchedule() {
        // On CPE the screen shows a timed Wi-Fi schedule instead, which starts out switched off
        // with a wake-up time of 06:00.
        router.set("product_type", "CPE");
        login();
        CPEHotSpotPowerSetActivity power = open(CPEHotSpotPowerSetActivity.class);
        TextView wake = power.findViewById(R.id.powersavesetting_textview_regularwakeuptime);
        Device.waitFor(() -> "06:00".equals(wake.getText().toString()));
        ToggleButton toggle = power.findViewById(R.id.powersavesetting_togglebutton);
        assertFalse(toggle.isChecked());
        // The wake-up row stays unclickable until the toggle turns the schedule on.
        assertFalse(power.findViewById(R.id.layout_weakup).isClickable());

        toggle.performClick();
        assertTrue(power.findViewById(R.id.layout_weakup).isClickable());
        power.settingWakeupTimeHandler(null);
        // The time dialog's picker starts at the shown hour. Confirming sets 07:05 on screen
        // before anything is saved.
        TimePicker picker = shadowOf(dialog()).getView().findViewById(R.id.timepicker);
        assertEquals(6, (int) picker.getCurrentHour());
        picker.setCurrentHour(7);
        picker.setCurrentMinute(5);
        confirm();
        assertEquals("07:05", wake.getText().toString());
        power.saveBtnClickHandler(null);
        Device.waitFor(power::isFinishing);
        // Saving turns the schedule on and stores the new opening time, while the closing time
        // keeps its 22:00.
        assertEquals("1", router.get("openEnable"));
        assertEquals("07:05", router.get("openTime"));
        assertEquals("22:00", router.get("closeTime"));
    }
}
