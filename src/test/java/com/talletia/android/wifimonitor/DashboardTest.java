/*
 * Exercises the dashboard screens, the monitoring service and the polling state's overflow rule
 * under Robolectric, against a router fixture held by the parent test class. Each test first sets
 * router keys, then opens a screen with open or ufi, then polls with await, which moves the main
 * looper 50 ms per check so that posted and delayed UI work runs. The dialog helpers find the
 * latest AlertDialog, match its message and press a button, and started reads the next activity
 * launched from the activity or from the application. Before each test the static alert days are
 * cleared and PPP is set to disconnected; after each test any running service is destroyed.
 */
package com.talletia.android.wifimonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talletia.android.wifimonitor.activity.AbstractActivity;
import com.talletia.android.wifimonitor.activity.conn.ConnControlActivity;
import com.talletia.android.wifimonitor.activity.cpe.CPEHotSpotMainActivity;
import com.talletia.android.wifimonitor.activity.cpe.CPEHotSpotWifiActivity;
import com.talletia.android.wifimonitor.activity.cpe.ZTEMainActivity;
import com.talletia.android.wifimonitor.activity.login.LoginMainActivity;
import com.talletia.android.wifimonitor.activity.menu.MenuSettingActivity;
import com.talletia.android.wifimonitor.activity.message.MessageSessionActivity;
import com.talletia.android.wifimonitor.activity.phone.PhoneBookmainActivity;
import com.talletia.android.wifimonitor.activity.pin.PinSimBad;
import com.talletia.android.wifimonitor.activity.pin.PinVerficationActivity;
import com.talletia.android.wifimonitor.activity.traffic.TrafficMonitorActivity;
import com.talletia.android.wifimonitor.activity.ufi.UFIHotSpotMainActivity;
import com.talletia.android.wifimonitor.activity.update.Update;
import com.talletia.android.wifimonitor.datamng.data.PollingState;
import com.talletia.android.wifimonitor.services.MonitorService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import router.Device;

public class DashboardTest extends AppTest {
    private ServiceController<MonitorService> service;

    @Before
    public void forgetAlertDays() throws Exception {
        // The once-a-day alerts compare calendar days: give the device a clock at today's date.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // They keep their last day in static fields, which outlive one test.
        for (String name : new String[] { "alarmLimitTime", "alarmBeyondTime", "newVersionTime" }) {
            // Clearing each field to null drops the remembered day, so an alert shown in one test
            // cannot hold back the same alert in the next.
            Field field = AbstractActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Every test starts disconnected; a test that needs a live link sets ppp_status in its own
        // body, which runs after this.
        router.set("ppp_status", "ppp_disconnected");
    }

    @After
    public void stopService() {
        // Stays null in tests that only drive activities, since only startService assigns it.
        if (service != null) {
            service.destroy();
        }
    }

    private void startService() {
        // Runs onCreate and then onStartCommand with flags 0 and start id 1; a later startCommand
        // call on the same controller uses the next id.
        service = Robolectric.buildService(MonitorService.class).create().startCommand(0, 1);
    }

    private UFIHotSpotMainActivity ufi() {
        UFIHotSpotMainActivity ufi = open(UFIHotSpotMainActivity.class);
        // A filled receive-rate line is taken as the sign that the first answer reached the
        // screen; a test that checks other views may still need its own await, as the connection
        // message does.
        await(() -> text(ufi, R.id.main_rxmsg).length() > 0);
        return ufi;
    }

    /** Device.waitFor letting main-looper time pass: the busy overlay goes 100 ms after an answer. */
    private static void await(BooleanSupplier condition) {
        // Every check first idles the main looper, so the delayed runnables due in that window run
        // before the condition is read; without this, the overlays and dialogs posted with delays
        // would never appear while the test thread polls.
        Device.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    private static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The end is measured on the wall clock, but each check still idles the looper 50 ms, so
        // looper time also moves forward during the pause.
        await(() -> System.currentTimeMillis() > end);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int image(android.app.Activity activity, int id) {
        // Returns the resource id the drawable was inflated from, for comparison with R.drawable
        // ids; animated icons are checked with instanceof instead.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static AlertDialog dialog() {
        // Only the most recent dialog is seen, so an older dialog that is still open is never
        // checked.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void waitForDialog(String message) {
        // The dialog must be showing and its message must match exactly, so a stale dialog with
        // other text keeps the wait going.
        await(() -> dialog() != null && dialog().isShowing()
                && message.equals(shadowOf(dialog()).getMessage().toString()));
    }

    private static void confirm() {
        // In these dialogs the negative button goes ahead (update, login, dialling, disconnecting)
        // and the positive button cancels, as the tests below show.
        click(AlertDialog.BUTTON_NEGATIVE);
    }

    private static void click(int button) {
        dialog().getButton(button).performClick();
        // A condition that is always true still idles the looper once, so work posted by the click
        // runs before the caller asserts.
        await(() -> true);
    }

    private void moreMenu(ZTEMainActivity main, int item) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        // The More button is found by its visible text and the first match is clicked.
        main.getWindow().getDecorView().findViewsWithText(found, "More", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // The popup is read from the private menu field, because its items are only reachable
        // through its content view.
        Field menu = ZTEMainActivity.class.getDeclaredField("menu");
        menu.setAccessible(true);
        PopupWindow popup = (PopupWindow) menu.get(main);
        assertTrue(popup.isShowing());
        // The asserts around this click check that the popup opened on the More click and closed
        // once an item was chosen.
        popup.getContentView().findViewById(item).performClick();
        assertFalse(popup.isShowing());
    }

    private String started(android.app.Activity from) {
        // Each call consumes the intent it returns, so two calls in a row report two different
        // launches.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            // Falls back to the application's queue for screens that start activities through the
            // application context; returns null when neither queue has a start.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void ufiDashboardShowsTheRouterState() {
        router.set("signalbar", "2");
        router.set("simcard_roam", "Internal");
        router.set("battery_vol_percent", "55");
        // Rates are shown per 1024: 51200 gives 50.00Kb/s and 2048 gives 2.00Kb/s, and 3145728
        // monthly bytes is 3 × 1048576, shown as 3.00MB.
        router.set("realtime_rx_thrpt", "51200");
        router.set("realtime_tx_thrpt", "2048");
        router.set("monthly_rx_bytes", "3145728");
        UFIHotSpotMainActivity ufi = ufi();
        await(() -> text(ufi, R.id.main_connmessage).length() > 0);

        assertEquals(R.drawable.sig2, image(ufi, R.id.main_signalbar));
        assertEquals("DemoTel LTE " + ufi.getString(R.string.internal), text(ufi, R.id.main_textview_provider));
        assertEquals("55%", text(ufi, R.id.main_cellpercent));
        assertEquals(R.drawable.bat6, image(ufi, R.id.main_cell));
        assertEquals("50.00Kb/s", text(ufi, R.id.main_rxmsg));
        assertEquals(",2.00Kb/s", text(ufi, R.id.main_txmsg));
        assertEquals(ufi.getString(R.string.traffic_used_val, "3.00MB"), text(ufi, R.id.main_trafficmsg));
        assertEquals(ufi.getString(R.string.connect), text(ufi, R.id.main_connbtn));
        assertEquals(R.drawable.disconnected, image(ufi, R.id.main_connview));
        ViewGroup badgeHolder = (ViewGroup) ufi.findViewById(R.id.main_imge_message).getParent();
        // The unread badge is the second child of the message icon's parent; its count comes from
        // the fixture's messages.
        TextView badge = (TextView) badgeHolder.getChildAt(1);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        // Each ufi() call opens a fresh activity, so the changed keys are read on the first load
        // with no service running.
        router.set("battery_charging", "1");
        router.set("ppp_status", "ppp_connected");
        // With no provider name the provider line is left empty rather than showing the roaming
        // suffix alone.
        router.set("network_provider", null);
        UFIHotSpotMainActivity charging = ufi();
        assertEquals("", text(charging, R.id.main_textview_provider));
        assertTrue(((ImageView) charging.findViewById(R.id.main_cell)).getDrawable() instanceof AnimationDrawable);
        assertEquals(charging.getString(R.string.disconnectstr), text(charging, R.id.main_connbtn));
        assertEquals(R.drawable.connected_icon, image(charging, R.id.main_connview));

        // An empty battery percent together with an undetected SIM hides the battery and the
        // connect button and shows the no-SIM text.
        router.set("battery_vol_percent", "");
        router.set("modem_main_state", "modem_sim_undetected");
        UFIHotSpotMainActivity noSim = ufi();
        await(() -> noSim.findViewById(R.id.main_sim_error).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, noSim.findViewById(R.id.main_cell).getVisibility());
        assertEquals(View.GONE, noSim.findViewById(R.id.main_connbtn).getVisibility());
        assertEquals(noSim.getString(R.string.nosim), text(noSim, R.id.main_sim_error));
    }

    @Test
    public void cpeDashboardShowsProviderOrSimProblem() {
        CPEHotSpotMainActivity cpe = open(CPEHotSpotMainActivity.class);
        // With no SIM problem the SIM line shows the provider name and the replace-SIM hint stays
        // hidden.
        await(() -> "DemoTel".equals(text(cpe, R.id.main_simmsg)));
        assertEquals(View.GONE, cpe.findViewById(R.id.main_replace_sim).getVisibility());

        // A destroyed SIM swaps the SIM line for the destroyed text and shows the replace-SIM
        // hint.
        router.set("modem_main_state", "modem_sim_destroy");
        CPEHotSpotMainActivity destroyed = open(CPEHotSpotMainActivity.class);
        String text = destroyed.getString(R.string.sim_status_destroy);
        await(() -> text.equals(text(destroyed, R.id.main_simmsg)));
        assertEquals(View.VISIBLE, destroyed.findViewById(R.id.main_replace_sim).getVisibility());
    }

    @Test
    public void serviceKeepsTheDashboardLiveAndSendsFirmwareNotices() {
        // A valid login keeps the service polling; without it the service asks for a new login, as
        // lostSessionAsksToLogInAgain shows.
        router.set("loginfo", "ok");
        UFIHotSpotMainActivity ufi = ufi();
        startService();
        // The signal changes after the screen has loaded, so the new icon can only arrive through
        // the service's polling.
        router.set("signalbar", "1");
        await(() -> image(ufi, R.id.main_signalbar) == R.drawable.sig1);
        String total = ufi.getString(R.string.message_total) + ":";
        await(() -> text(ufi, R.id.main_messagetotal).matches(total + "\\d+"));

        // An optional new version brings the new-version dialog, and confirming it opens the
        // update screen.
        router.set("new_version_state", "version_has_new_optional_software");
        waitForDialog(ufi.getString(R.string.ota_new_version));
        confirm();
        assertEquals(Update.class.getName(), started(ufi));

        router.set("new_version_state", "version_no_new_software");
        // Once no new version is reported, a successful upgrade result brings its own notice
        // dialog.
        router.set("upgrade_result", "success");
        waitForDialog(ufi.getString(R.string.upgrade_pack_fix_success));
    }

    @Test
    public void serviceIsQuietInTheBackgroundAndStopsWhenDestroyed() throws Exception {
        router.set("loginfo", "ok");
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array, so that the anonymous receiver can change the count.
        int[] polls = { 0 };
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                polls[0]++;
            }
        }, new IntentFilter("POLLING_STATE"));
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        // The process is reported as cached, so the service sees the app as being in the
        // background.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(manager).setProcesses(List.of(process));

        startService();
        // A second start command while in the background still sends no polling broadcast.
        service.startCommand(0, 2);
        pause(1000);
        assertEquals(0, polls[0]);

        // The shadow holds this same object, so changing its importance moves the app to the
        // foreground without calling setProcesses again.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        await(() -> polls[0] > 0);

        // Destroyed here so its effect can be checked, and nulled so that stopService skips it;
        // 2.5 s with no new broadcast shows polling has ended.
        service.destroy();
        service = null;
        int before = polls[0];
        pause(2500);
        assertEquals(before, polls[0]);
    }

    @Test
    public void lostSessionAsksToLogInAgain() {
        // loginfo is left unset, so the service finds the session lost, stops itself and asks for
        // a new login.
        UFIHotSpotMainActivity ufi = ufi();
        startService();
        waitForDialog(ufi.getString(R.string.need_login_again));
        assertEquals(MonitorService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        confirm();
        assertEquals(LoginMainActivity.class.getName(), started(ufi));
        // Confirming opens the login screen and finishes the dashboard.
        assertTrue(ufi.isFinishing());
    }

    @Test
    public void logoutFromMoreMenuEndsTheSession() throws Exception {
        router.set("loginfo", "ok");
        UFIHotSpotMainActivity ufi = ufi();
        moreMenu(ufi, R.id.menu_logout);
        waitForDialog(ufi.getString(R.string.confirm_logout));
        confirm();
        await(() -> LoginMainActivity.class.getName().equals(started(ufi)));
        // Confirmed logout opens the login screen and leaves the router's login state at no.
        assertEquals("no", router.get("loginfo"));
    }

    /** Confirms More > Reboot on the main screen; the app goes back to the login screen. */
    private void rebootFromMoreMenu() throws Exception {
        CPEHotSpotMainActivity cpe = open(CPEHotSpotMainActivity.class);
        moreMenu(cpe, R.id.menu_reboot);
        waitForDialog(cpe.getString(R.string.confirm_reboot));
        confirm();
        await(() -> LoginMainActivity.class.getName().equals(started(cpe)));
    }

    @Test
    public void rebootFromMoreMenuRestartsTheRouterAndRedials() throws Exception {
        router.set("loginfo", "ok");
        router.set("ppp_status", "ppp_connected");
        router.set("realtime_rx_bytes", "1000");
        rebootFromMoreMenu();
        // The reboot ends the session, resets the received-byte counter and starts redialling, and
        // three advance steps later the link is up.
        assertEquals("no", router.get("loginfo"));
        assertEquals("ppp_connecting", router.get("ppp_status"));
        assertEquals("0", router.get("realtime_rx_bytes"));
        router.advance(3);
        assertEquals("ppp_connected", router.get("ppp_status"));
    }

    @Test
    public void rebootWithPinOnAsksForThePinAtLoginAndDialsOnlyAfterIt() throws Exception {
        router.set("loginfo", "ok");
        router.set("pin_status", "1");
        rebootFromMoreMenu();
        // With the PIN enabled, five advance steps after the reboot still leave the link down:
        // dialling waits for the PIN.
        router.advance(5);
        assertEquals("ppp_disconnected", router.get("ppp_status"));

        LoginMainActivity login = loginWith("admin");
        // Login goes to the PIN screen asynchronously, so the test waits for the start before
        // following it.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        PinVerficationActivity pin = Device.follow(login);
        ((EditText) pin.findViewById(R.id.pin_passwd)).setText("1234");
        // Once the PIN is accepted the modem is ready; one advance step starts dialling and three
        // more complete it.
        pin.pinBtnOk(null);
        await(() -> "modem_init_complete".equals(router.get("modem_main_state")));
        router.advance(1);
        assertEquals("ppp_connecting", router.get("ppp_status"));
        router.advance(3);
        assertEquals("ppp_connected", router.get("ppp_status"));
    }

    @Test
    public void buttonsAndMoreMenuOpenTheirScreensAndExitAsks() throws Exception {
        UFIHotSpotMainActivity ufi = ufi();
        // Each click consumes its start, so the checks that follow each one see only that click's
        // screen.
        ufi.ufiClickConn(null);
        assertEquals(ConnControlActivity.class.getName(), started(ufi));
        ufi.ufiClickWifi(null);
        assertEquals(CPEHotSpotWifiActivity.class.getName(), started(ufi));
        ufi.ufiClickMessage(null);
        assertEquals(MessageSessionActivity.class.getName(), started(ufi));
        ufi.ufiClickTraffic(null);
        // The traffic button launches only after an answer, hence the wait before reading the
        // start.
        await(() -> shadowOf(ufi).peekNextStartedActivity() != null);
        assertEquals(TrafficMonitorActivity.class.getName(), started(ufi));
        // In PPPOE WAN mode the traffic button opens PinSimBad instead of the traffic monitor.
        router.set("opms_wan_mode", "PPPOE");
        ufi.ufiClickTraffic(null);
        await(() -> shadowOf(ufi).peekNextStartedActivity() != null);
        assertEquals(PinSimBad.class.getName(), started(ufi));

        moreMenu(ufi, R.id.menu_update);
        assertEquals(Update.class.getName(), started(ufi));
        moreMenu(ufi, R.id.menu_phone);
        assertEquals(PhoneBookmainActivity.class.getName(), started(ufi));
        moreMenu(ufi, R.id.menu_setting);
        assertEquals(MenuSettingActivity.class.getName(), started(ufi));

        moreMenu(ufi, R.id.menu_exit);
        waitForDialog(ufi.getString(R.string.confirm_exit));
        // The positive button cancels the exit; the back key then brings the same dialog again and
        // the activity keeps running.
        click(AlertDialog.BUTTON_POSITIVE);
        ufi.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitForDialog(ufi.getString(R.string.confirm_exit));
        assertFalse(ufi.isFinishing());
    }

    @Test
    public void connectAndDisconnectFollowThePppState() {
        UFIHotSpotMainActivity ufi = ufi();
        View button = ufi.findViewById(R.id.main_connbtn);
        button.performClick();
        await(() -> "ppp_connecting".equals(router.get("ppp_status")));
        // While dialling, the link icon is animated and the button stays disabled until the state
        // settles.
        assertTrue(((ImageView) ufi.findViewById(R.id.main_connview)).getDrawable() instanceof AnimationDrawable);
        assertFalse(button.isEnabled());
        router.advance(3);
        String disconnect = ufi.getString(R.string.disconnectstr);
        await(() -> disconnect.equals(text(ufi, R.id.main_connbtn)) && button.isEnabled());
        assertEquals(R.drawable.connected_icon, image(ufi, R.id.main_connview));

        button.performClick();
        await(() -> "ppp_disconnecting".equals(router.get("ppp_status")));
        router.advance(1);
        String connect = ufi.getString(R.string.connect);
        await(() -> connect.equals(text(ufi, R.id.main_connbtn)) && button.isEnabled());
        assertEquals(R.drawable.disconnected, image(ufi, R.id.main_connview));
        // Disconnecting also resets the receive throughput to 0.
        assertEquals("0", router.get("realtime_rx_thrpt"));
    }

    @Test
    public void connectButtonWaitsForThePinAndComesBack() {
        router.set("loginfo", "ok");
        router.set("modem_main_state", "modem_waitpin");
        UFIHotSpotMainActivity ufi = ufi();
        View button = ufi.findViewById(R.id.main_connbtn);
        // While the modem waits for the PIN the connect button is disabled; the service's polling
        // sees the ready modem and enables it again.
        assertFalse(button.isEnabled());
        startService();
        router.set("modem_main_state", "modem_init_complete");
        await(button::isEnabled);
    }

    @Test
    public void roamingAsksBeforeConnecting() {
        // An international roaming state makes connecting ask first: the positive button cancels
        // and leaves the link down, the negative button dials.
        router.set("simcard_roam", "International");
        UFIHotSpotMainActivity ufi = ufi();
        ufi.findViewById(R.id.main_connbtn).performClick();
        waitForDialog(ufi.getString(R.string.roaming_conn));
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("ppp_disconnected", router.get("ppp_status"));

        ufi.findViewById(R.id.main_connbtn).performClick();
        waitForDialog(ufi.getString(R.string.roaming_conn));
        confirm();
        await(() -> "ppp_connecting".equals(router.get("ppp_status")));
    }

    private void plan(String unit, String size, String percent) {
        // Turns the data plan on and sets its unit, size and alert percent as the router keys hold
        // them.
        router.set("data_volume_limit_switch", "1");
        router.set("data_volume_limit_unit", unit);
        router.set("data_volume_limit_size", size);
        router.set("data_volume_alert_percent", percent);
    }

    @Test
    public void planAlertAndOverLimitAskBeforeConnecting() {
        // Under this plan 600000 received bytes are past the 50% alert, and 2000000 are past the
        // limit itself.
        plan("data", "1_1", "50");
        router.set("monthly_rx_bytes", "600000");
        UFIHotSpotMainActivity ufi = ufi();
        ufi.findViewById(R.id.main_connbtn).performClick();
        waitForDialog(ufi.getString(R.string.traffic_limit_connect_msg, 50));
        click(AlertDialog.BUTTON_POSITIVE);
        // Cancelling the alert stores a time under OverflowLimit in the alarm preferences.
        assertTrue(ufi.getSharedPreferences("alarm", Context.MODE_PRIVATE).getLong("OverflowLimit", 0) > 0);

        router.set("monthly_rx_bytes", "2000000");
        UFIHotSpotMainActivity beyond = ufi();
        beyond.findViewById(R.id.main_connbtn).performClick();
        waitForDialog(beyond.getString(R.string.traffic_beyond_connect_msg));
        confirm();
        await(() -> "ppp_connecting".equals(router.get("ppp_status")));
    }

    @Test
    public void planAlertWhileConnectedOffersToDisconnectOnceADay() {
        router.set("loginfo", "ok");
        router.set("ppp_status", "ppp_connected");
        plan("data", "1_1024", "50");
        router.set("monthly_rx_bytes", "600000000");
        UFIHotSpotMainActivity ufi = ufi();
        startService();
        // While connected, the alert offers to disconnect, and confirming starts the disconnect.
        waitForDialog(ufi.getString(R.string.traffic_limit_disconnect_msg, 50));
        AlertDialog first = dialog();
        confirm();
        await(() -> "ppp_disconnecting".equals(router.get("ppp_status")));
        router.advance(1);
        pause(1500); // the alert is skipped while busy: let the connection-state polling end
        await(() -> !ufi.isBusy());

        // A second alert broadcast on the same day shows no new dialog, because the latest dialog
        // is still the first one; the beyond broadcast still shows its own dialog.
        PollingState state = new PollingState();
        state.setData_volume_alert_percent(50);
        ufi.sendBroadcast(new Intent("OVERFLOW_LIMIT").putExtra("data", state));
        await(() -> true);
        assertSame(first, dialog());
        ufi.sendBroadcast(new Intent("OVERFLOW_BEYOND").putExtra("data", state));
        waitForDialog(ufi.getString(R.string.traffic_beyond_disconnect_msg));
    }

    @Test
    public void overflowRuleCountsOnlyWhileConnectedOrOnTheDashboard() {
        PollingState state = new PollingState();
        state.setData_volume_limit_switch(1);
        state.setData_volume_limit_unit("data");
        state.setData_volume_limit_size("1_1024");
        state.setData_volume_alert_percent(80);
        state.setMonthly_rx_bytes(900L * 1024 * 1024);
        state.setPpp_status("ppp_disconnected");
        // While disconnected the usage counts only when the argument is true; while connected it
        // always counts.
        assertEquals(PollingState.OVERFLOW_NONE, state.isOverflow(false));
        assertEquals(PollingState.OVERFLOW_LIMIT, state.isOverflow(true));
        state.setPpp_status("ppp_connected");
        assertEquals(PollingState.OVERFLOW_LIMIT, state.isOverflow(false));
        // An alert percent of 0 turns off the limit warning, though sent bytes still add to the
        // usage checked against the plan size.
        state.setData_volume_alert_percent(0);
        assertEquals(PollingState.OVERFLOW_NONE, state.isOverflow(false));
        state.setMonthly_tx_bytes(124L * 1024 * 1024);
        assertEquals(PollingState.OVERFLOW_BEYOND, state.isOverflow(false));
        // With the plan switch off, no usage is reported as an overflow.
        state.setData_volume_limit_switch(0);
        assertEquals(PollingState.OVERFLOW_NONE, state.isOverflow(false));

        state.setData_volume_limit_switch(1);
        state.setData_volume_limit_unit("time");
        state.setData_volume_limit_size("2");
        // Time plans count seconds against hours: 7200 s is 2 h, which reaches the size of 2 and
        // gives beyond.
        state.setMonthly_time(7200);
        assertEquals(PollingState.OVERFLOW_BEYOND, state.isOverflow(false));
    }

    @Test
    public void timePlanUnderAMinuteShowsMinutesNotNull() {
        // Thirty seconds is 0.5 minutes, formatted with %.1f in the default locale; the size of 10
        // is shown in hours.
        plan("time", "10", "80");
        router.set("monthly_time", "30");
        UFIHotSpotMainActivity ufi = ufi();
        String expected = ufi.getString(R.string.traffic_set_meal,
                String.format("%.1f", 0.5f) + ufi.getString(R.string.minute),
                "10" + ufi.getString(R.string.traffic_hours));
        await(() -> expected.equals(text(ufi, R.id.main_trafficmsg)));
    }
}
