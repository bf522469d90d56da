/*
 * Robolectric tests that drive the traffic screens against a simulated router whose settings are
 * plain string keys, then check both the views and the values written back. Each test first seeds
 * the router, often through plan(), which turns the limit switch on. It then opens or follows
 * activities, runs the main looper through waitFor until the screen reflects the router, and acts
 * through the activity's click handlers or its views. The last test bypasses the screens and reads
 * the overflow level straight from the polled real-time state.
 */
package com.talletia.android.wifimonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talletia.android.wifimonitor.activity.traffic.RoundProgressBar;
import com.talletia.android.wifimonitor.activity.traffic.TrafficMonitorActivity;
import com.talletia.android.wifimonitor.activity.traffic.TrafficProofreadingActivity;
import com.talletia.android.wifimonitor.activity.traffic.TrafficSettingActivity;
import com.talletia.android.wifimonitor.activity.ufi.UFIHotSpotMainActivity;
import com.talletia.android.wifimonitor.datamng.DataManager;
import com.talletia.android.wifimonitor.datamng.ResponseHandler;
import com.talletia.android.wifimonitor.datamng.data.PollingState;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import router.Device;

public class TrafficTest extends AppTest {
    /**
     * 2^20 bytes. MB and GB build the byte counts that are written as router strings, so 768 * MB
     * is stored as "805306368".
     */
    private static final long MB = 1048576L;
    private static final long GB = 1024 * MB;

    /** Spinners report a selection on layout as on a device, not on every setSelection call. */
    @Before
    public void realSpinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void defaultSpinners() {
        // Clearing the property after each test stops later tests in the same JVM from inheriting
        // the real spinner behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Runs the main looper, layout frames included, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        // Each poll runs 50 ms of main-looper time before testing the condition, so posted and
        // delayed callbacks due in that window, layout frames included, have run.
        Device.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * All four values are raw router strings. A data size carries a multiplier in megabytes, as in
     * "2_1024" for 2 × 1024 MB, while a time size is a plain number of hours.
     */
    private void plan(String unit, String size, String percent) {
        router.set("data_volume_limit_switch", "1");
        router.set("data_volume_limit_unit", unit);
        router.set("data_volume_limit_size", size);
        router.set("data_volume_alert_percent", percent);
    }

    /**
     * Builds the launch intent for the monitor screen, telling it whether a plan is set and
     * whether monitoring is on.
     */
    private static Intent monitor(boolean set, boolean on) {
        return new Intent().putExtra("trafficSet", set).putExtra("trafficSwitch", on);
    }

    @Test
    public void firstUseFromMainScreenSetsDataPlanThenMonitorShowsIt() throws Exception {
        UFIHotSpotMainActivity ufi = open(UFIHotSpotMainActivity.class);
        ufi.ufiClickTraffic(null);
        // On first use the monitor screen finishes itself and forwards to the settings screen,
        // which is why two activities are followed in turn.
        waitFor(() -> shadowOf(ufi).peekNextStartedActivity() != null);
        TrafficMonitorActivity first = Device.follow(ufi);
        assertTrue(first.isFinishing());
        TrafficSettingActivity setting = Device.follow(first);
        // The plan field showing "0" means the empty plan has been read from the router.
        waitFor(() -> "0".equals(text(setting, R.id.traffic_edittext_menu)));

        type(setting, R.id.traffic_edittext_menu, "2");
        ((Spinner) setting.findViewById(R.id.traffic_spinner_mb)).setSelection(1);
        type(setting, R.id.traffic_edittext_alert, "80");
        // Spinner position 1 selects GB, so a 2 GB plan with an 80 percent alert previews as 2 ×
        // 0.8 = 1.6 GB.
        String preview = setting.getString(R.string.traffic_limit_msg, "1.6", "GB");
        waitFor(() -> preview.equals(text(setting, R.id.traffic_alertmsg)));

        setting.onClickSvaeSetting(null);
        waitFor(setting::isFinishing);
        assertEquals("1", router.get("data_volume_limit_switch"));
        assertEquals("data", router.get("data_volume_limit_unit"));
        // The size is stored as the number typed times the unit in megabytes: 2 GB becomes
        // "2_1024".
        assertEquals("2_1024", router.get("data_volume_limit_size"));
        assertEquals("80", router.get("data_volume_alert_percent"));

        // 768 MB received counts as 0.75 GB used, leaving 2 − 0.75 = 1.25 GB, which the next lines
        // check.
        router.set("monthly_rx_bytes", String.valueOf(768 * MB));
        TrafficMonitorActivity monitor = Device.follow(setting);
        waitFor(() -> "2GB".equals(text(monitor, R.id.traffic_dd)));
        assertEquals("0.75GB", text(monitor, R.id.traffic_TextView_used));
        assertEquals("1.25GB", text(monitor, R.id.traffic_nb));
        RoundProgressBar ring = monitor.findViewById(R.id.traffic_roundProgressBar);
        assertTrue(shown(monitor, R.id.traffic_roundProgressBar));
        assertEquals(80, ring.getAlertLine());
        assertTrue(((ToggleButton) monitor.findViewById(R.id.traffic_switch)).isChecked());
        // A ring whose maximum is zero draws an empty arc.
        ring.setMax(0);
        ring.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void switchingMonitoringOffAndOnKeepsThePlan() {
        plan("data", "500_1", "90");
        // The plan is stored but the switch is off, so the screen opens showing the off panel
        // traffic_ll and hiding the on panel taffic_on1.
        router.set("data_volume_limit_switch", "0");
        TrafficMonitorActivity monitor = open(TrafficMonitorActivity.class, monitor(true, false));
        assertTrue(shown(monitor, R.id.traffic_ll));
        assertFalse(shown(monitor, R.id.taffic_on1));

        monitor.findViewById(R.id.traffic_switch).performClick();
        waitFor(() -> shown(monitor, R.id.taffic_on1));
        assertEquals("1", router.get("data_volume_limit_switch"));
        // "500_1" is 500 × 1 MB, so the limit shows as "500MB".
        assertEquals("500MB", text(monitor, R.id.traffic_dd));
        assertFalse(shown(monitor, R.id.traffic_ll));

        monitor.findViewById(R.id.traffic_switch).performClick();
        waitFor(() -> shown(monitor, R.id.traffic_closemanager));
        assertEquals("0", router.get("data_volume_limit_switch"));
        // Switching off writes only the switch value and leaves the stored size and alert percent
        // untouched.
        assertEquals("500_1", router.get("data_volume_limit_size"));
        assertEquals("90", router.get("data_volume_alert_percent"));
        assertFalse(shown(monitor, R.id.taffic_on1));

        // Makes the router answer the limit command with "failure": the toggle must fall back to
        // unchecked, the closed panel stays and the stored switch stays "0".
        router.commands.put("DATA_LIMIT_SETTING", params -> "failure");
        ToggleButton toggle = monitor.findViewById(R.id.traffic_switch);
        toggle.performClick();
        waitFor(() -> !toggle.isChecked());
        assertTrue(shown(monitor, R.id.traffic_closemanager));
        assertEquals("0", router.get("data_volume_limit_switch"));
    }

    @Test
    public void calibratingUsedTimeShowsOnMonitor() throws Exception {
        plan("time", "10", "50");
        // monthly_time is in seconds: 5400 s is 1.5 h used out of 10 h, leaving 8.5 h.
        router.set("monthly_time", "5400");
        ActivityController<TrafficMonitorActivity> controller = Robolectric
                .buildActivity(TrafficMonitorActivity.class, monitor(true, true)).setup();
        TrafficMonitorActivity monitor = controller.get();
        waitFor(() -> "10h".equals(text(monitor, R.id.traffic_dd)));
        assertEquals("1.5h", text(monitor, R.id.traffic_TextView_used));
        assertEquals("8.5h", text(monitor, R.id.traffic_nb));

        monitor.trafficProofreadingClikHandler(null);
        TrafficProofreadingActivity proof = Device.follow(monitor);
        assertEquals(proof.getString(R.string.traffic_used_time), text(proof, R.id.traffic_used_title));
        // The calibration field shows whole hours, so 1.5 h appears as "1".
        assertEquals("1", text(proof, R.id.traffic_beyond_value));
        assertTrue(shown(proof, R.id.traffic_used_unit));

        type(proof, R.id.traffic_beyond_value, "3");
        proof.okButtonClickHandler(null);
        waitFor(proof::isFinishing);
        // The 3 hours entered are stored as 3 × 3600 = 10800 seconds, and the screen returns
        // RESULT_OK.
        assertEquals("10800", router.get("monthly_time"));
        assertEquals(Activity.RESULT_OK, shadowOf(proof).getResultCode());

        // Pausing and resuming makes the monitor read the router again: 3.0 h used leaves 10 − 3 =
        // 7.0 h.
        controller.pause().resume();
        waitFor(() -> "3.0h".equals(text(monitor, R.id.traffic_TextView_used)));
        assertEquals("7.0h", text(monitor, R.id.traffic_nb));
    }

    @Test
    public void calibratingUsedDataConvertsUnitsAndChecksTheValue() {
        router.set("monthly_tx_bytes", "5");
        // The value is 1.5 GB in bytes. The screen shows it as "2" with the unit spinner on
        // position 1, GB.
        Intent intent = new Intent().putExtra("type", "data").putExtra("value", 3 * GB / 2);
        TrafficProofreadingActivity proof = open(TrafficProofreadingActivity.class, intent);
        Spinner unit = proof.findViewById(R.id.traffic_beyond_data);
        assertEquals(proof.getString(R.string.traffic_used_data), text(proof, R.id.traffic_used_title));
        assertEquals("2", text(proof, R.id.traffic_beyond_value));
        assertEquals(1, unit.getSelectedItemPosition());
        assertTrue(shown(proof, R.id.traffic_beyond_data));

        // An empty field only shows the "no value" toast, and the screen stays open.
        type(proof, R.id.traffic_beyond_value, "");
        proof.okButtonClickHandler(null);
        assertEquals(proof.getString(R.string.traffic_null_used), ShadowToast.getTextOfLatestToast());
        // Too long to be a whole number: the field keeps it parseable and the range check answers.
        type(proof, R.id.traffic_beyond_value, "12345678901");
        proof.okButtonClickHandler(null);
        assertEquals(proof.getString(R.string.traffic_range), ShadowToast.getTextOfLatestToast());
        assertFalse(proof.isFinishing());

        type(proof, R.id.traffic_beyond_value, "1024");
        proof.okButtonClickHandler(null);
        waitFor(proof::isFinishing);
        // 1024 GB is 1099511627776 bytes, beyond int range. The received counter takes the whole
        // value and the sent counter is reset, so their sum equals the figure entered.
        assertEquals(String.valueOf(1024 * GB), router.get("monthly_rx_bytes"));
        assertEquals("0", router.get("monthly_tx_bytes"));
    }

    @Test
    public void timePlanIsReadBackAndWrongValuesAreRefused() {
        // A time plan stores its size as plain hours ("10") with no multiplier, and the settings
        // screen switches to the hours label and hides the MB/GB spinner.
        plan("time", "10", "85");
        TrafficSettingActivity setting = open(TrafficSettingActivity.class);
        waitFor(() -> "10".equals(text(setting, R.id.traffic_edittext_menu)));
        assertEquals("85", text(setting, R.id.traffic_edittext_alert));
        assertEquals(setting.getString(R.string.traffic_time),
                ((Spinner) setting.findViewById(R.id.traffic_spinner_style)).getSelectedItem());
        assertTrue(shown(setting, R.id.traffic_textview_hh));
        assertFalse(shown(setting, R.id.traffic_spinner_mb));

        // Each refusal only toasts a message: empty gives traffic_null, 0 and an over-long number
        // give traffic_range, and an over-long alert gives traffic_alert_num. The router keeps
        // "10" throughout.
        type(setting, R.id.traffic_edittext_menu, "");
        setting.onClickSvaeSetting(null);
        assertEquals(setting.getString(R.string.traffic_null), ShadowToast.getTextOfLatestToast());
        type(setting, R.id.traffic_edittext_menu, "0");
        setting.onClickSvaeSetting(null);
        assertEquals(setting.getString(R.string.traffic_range), ShadowToast.getTextOfLatestToast());
        type(setting, R.id.traffic_edittext_menu, "12345678901");
        setting.onClickSvaeSetting(null);
        assertEquals(setting.getString(R.string.traffic_range), ShadowToast.getTextOfLatestToast());
        type(setting, R.id.traffic_edittext_menu, "20");
        type(setting, R.id.traffic_edittext_alert, "12345678901");
        setting.onClickSvaeSetting(null);
        assertEquals(setting.getString(R.string.traffic_alert_num), ShadowToast.getTextOfLatestToast());
        assertEquals("10", router.get("data_volume_limit_size"));

        // An alert of 100 percent is accepted, and the new size 20 is saved with the unit "time".
        type(setting, R.id.traffic_edittext_alert, "100");
        setting.onClickSvaeSetting(null);
        waitFor(setting::isFinishing);
        assertEquals("20", router.get("data_volume_limit_size"));
        assertEquals("time", router.get("data_volume_limit_unit"));
        assertEquals("100", router.get("data_volume_alert_percent"));
    }

    /**
     * Asks the DataManager singleton for the real-time state and captures it in a one-element
     * array, since the anonymous handler cannot assign a local. It polls until the callback has
     * fired, then returns the overflow level for the dashboard or non-dashboard case.
     */
    private int overflow(boolean dashboard) {
        PollingState[] state = new PollingState[1];
        DataManager.getInstance().getRealTimeState(new ResponseHandler<PollingState>() {
            @Override
            protected void onSuccess(PollingState data) {
                state[0] = data;
            }
        });
        waitFor(() -> state[0] != null);
        return state[0].isOverflow(dashboard);
    }

    @Test
    public void overflowLevelsFollowThePlanUnitsAndSwitch() {
        plan("data", "2_1024", "80");
        // The alert line is 80 percent of 2048 MB, or 1638.4 MB. So 1638 MB is below it and 1639
        // MB reaches it.
        router.set("monthly_rx_bytes", String.valueOf(1638 * MB));
        assertEquals(PollingState.OVERFLOW_NONE, overflow(false));
        router.set("monthly_rx_bytes", String.valueOf(1639 * MB));
        assertEquals(PollingState.OVERFLOW_LIMIT, overflow(false));
        // Sent and received are added: 1639 + 409 = 2048 MB, the whole plan, which counts as
        // beyond.
        router.set("monthly_tx_bytes", String.valueOf(409 * MB));
        assertEquals(PollingState.OVERFLOW_BEYOND, overflow(false));

        // With the link down the non-dashboard check reports nothing while the dashboard check
        // still reports beyond. Turning the limit switch off clears both.
        router.set("ppp_status", "ppp_disconnected");
        assertEquals(PollingState.OVERFLOW_NONE, overflow(false));
        assertEquals(PollingState.OVERFLOW_BEYOND, overflow(true));
        router.set("data_volume_limit_switch", "0");
        assertEquals(PollingState.OVERFLOW_NONE, overflow(true));

        // plan() switches the limit back on. "1_1048576" is 1048576 MB, so the 2048 MB used is far
        // below 50 percent.
        plan("data", "1_1048576", "50");
        assertEquals(PollingState.OVERFLOW_NONE, overflow(true));
        // A 2 h plan is 7200 s. At 50 percent the limit is 3600 s, so 3599 s reports nothing, 3600
        // s reports the limit and 7200 s reports beyond.
        plan("time", "2", "50");
        router.set("monthly_time", "3599");
        assertEquals(PollingState.OVERFLOW_NONE, overflow(true));
        router.set("monthly_time", "3600");
        assertEquals(PollingState.OVERFLOW_LIMIT, overflow(true));
        router.set("monthly_time", "7200");
        assertEquals(PollingState.OVERFLOW_BEYOND, overflow(true));
    }
}
