/*
 * Robolectric tests for the login flow. They cover the Wi-Fi check that forwards to the login
 * screen, password checks and the lock after repeated failures, the screen chosen after a good
 * login, language switching and the exit prompt on back. Each test seeds values through the
 * inherited router field before opening an activity. It then drives the activity's views or
 * handlers and asserts on the activity it starts or on the router's stored values. Results that
 * arrive asynchronously are checked inside Device.waitFor, so assertions only run once the polled
 * condition holds.
 */
package com.talletia.android.wifimonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talletia.android.wifimonitor.activity.cpe.CPEHotSpotMainActivity;
import com.talletia.android.wifimonitor.activity.login.LoginLanguageActivity;
import com.talletia.android.wifimonitor.activity.login.LoginMainActivity;
import com.talletia.android.wifimonitor.activity.login.LoginWiFIActivity;
import com.talletia.android.wifimonitor.activity.pin.PinVerficationActivity;
import com.talletia.android.wifimonitor.activity.ufi.UFIHotSpotMainActivity;
import com.talletia.android.wifimonitor.services.MonitorService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import router.Device;

public class LoginTest extends AppTest {

    @Test
    public void startGoesToLoginWhenWifiIsConnected() {
        // No network info is set here, so the test expects the environment's default connectivity
        // to count as connected: the Wi-Fi page finishes at once and forwards to login.
        LoginWiFIActivity wifi = open(LoginWiFIActivity.class);
        assertTrue(wifi.isFinishing());
        assertEquals(LoginMainActivity.class.getName(),
                shadowOf(wifi).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startWithoutWifiShowsWifiPageAndCancelGoesToLogin() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replacing the Wi-Fi entry with a disconnected NetworkInfo keeps the Wi-Fi page open, and
        // cancel, called with a null View, still forwards to login.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        LoginWiFIActivity wifi = open(LoginWiFIActivity.class);
        assertFalse(wifi.isFinishing());
        wifi.loginWifiCancle(null);
        assertEquals(LoginMainActivity.class.getName(),
                shadowOf(wifi).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns the error text only while the view is visible, else an empty string, so leftover
     * text in a hidden view compares as no error.
     */
    private String error(Activity login) {
        TextView error = login.findViewById(R.id.login_pwderror);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : "";
    }

    @Test
    public void shortPasswordShowsLengthError() {
        // No wait is used before asserting, so the length error for three characters has to be set
        // synchronously during loginWith.
        LoginMainActivity login = loginWith("abc");
        assertEquals(login.getString(R.string.login_password_length_check), error(login));
    }

    @Test
    public void wrongPasswordShowsAttemptsLeftThenLocksUntilLockTimeRunsOut() {
        // Tries left count down one per failure: the first gives 4, then 3, 2 and 1, and the fifth
        // failure shows the lock message and disables both the field and the button.
        LoginMainActivity login = loginWith("wrong1");
        String fourLeft = login.getString(R.string.password_error_left, 4);
        Device.waitFor(() -> fourLeft.equals(error(login)));
        for (int i = 3; i >= 1; i--) {
            String left = login.getString(R.string.password_error_left, i);
            login.findViewById(R.id.login_login).performClick();
            Device.waitFor(() -> left.equals(error(login)));
        }
        login.findViewById(R.id.login_login).performClick();
        String locked = login.getString(R.string.password_error_five_times);
        Device.waitFor(() -> locked.equals(error(login)));
        assertFalse(login.findViewById(R.id.login_pwd).isEnabled());
        assertFalse(login.findViewById(R.id.login_login).isEnabled());

        // Advancing the router clock by 300, the same value used as login_lock_time below, ends
        // the lock; the button is waited on, and the field must be enabled by then too.
        router.advance(300);
        Device.waitFor(() -> login.findViewById(R.id.login_login).isEnabled());
        assertTrue(login.findViewById(R.id.login_pwd).isEnabled());
    }

    /**
     * Uses Device.waitFor as a wall-clock delay: its condition only becomes true once the given
     * milliseconds have passed.
     */
    private static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        Device.waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void lockIsPolledOnlyWhileTheLoginScreenIsShown() {
        // Zero tries left and a lock time of 300 make the screen start already locked, which the
        // wait for a disabled button confirms.
        router.set("psw_fail_num_str", "0");
        router.set("login_lock_time", "300");
        ActivityController<LoginMainActivity> login = Robolectric.buildActivity(LoginMainActivity.class).setup();
        View button = login.get().findViewById(R.id.login_login);
        Device.waitFor(() -> !button.isEnabled());
        // Away from the screen nothing polls: the end of the lock shows once it is back.
        login.pause();
        // The 500 ms idle separates the pause from the unlock, and the 2000 ms after it gives a
        // poll time to re-enable the button if one were still running.
        idle(500);
        router.advance(300);
        idle(2000);
        assertFalse(button.isEnabled());
        login.resume();
        Device.waitFor(button::isEnabled);
    }

    /**
     * Shared path for the success tests. It logs in as admin, waits for a started activity, checks
     * that loginfo became ok and that MonitorService was started, then returns the activity's
     * class name. Each caller only varies router state.
     */
    private String screenAfterLogin() {
        LoginMainActivity login = loginWith("admin");
        Device.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("ok", router.get("loginfo"));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(service);
        assertEquals(MonitorService.class.getName(), service.getComponent().getClassName());
        return shadowOf(login).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void rightPasswordOpensUfiMainScreen() {
        assertEquals(UFIHotSpotMainActivity.class.getName(), screenAfterLogin());
    }

    @Test
    public void bridgeModeOpensCpeMainScreen() {
        // BRIDGE WAN mode selects the CPE main screen instead of the UFI one.
        router.set("opms_wan_mode", "BRIDGE");
        assertEquals(CPEHotSpotMainActivity.class.getName(), screenAfterLogin());
    }

    @Test
    public void simWaitingForPinOpensPinScreen() {
        // A modem waiting for a PIN sends the user to PIN verification after login.
        router.set("modem_main_state", "modem_waitpin");
        assertEquals(PinVerficationActivity.class.getName(), screenAfterLogin());
    }

    @Test
    public void choosingChineseOrEnglishReopensLoginInThatLanguage() throws Exception {
        LoginLanguageActivity language = open(LoginLanguageActivity.class);
        ((RadioButton) language.findViewById(R.id.login_radio_chinese)).setChecked(true);
        // Device.follow returns the login screen started by the language screen, and its button
        // label shows the chosen language.
        Activity login = Device.follow(language);
        assertEquals("登录", ((TextView) login.findViewById(R.id.login_login)).getText().toString());

        language = open(LoginLanguageActivity.class);
        ((RadioButton) language.findViewById(R.id.login_radio_english)).setChecked(true);
        login = Device.follow(language);
        assertEquals("Log in", ((TextView) login.findViewById(R.id.login_login)).getText().toString());
    }

    @Test
    public void backOnLoginAsksToExit() {
        LoginMainActivity login = open(LoginMainActivity.class);
        // Calls onKeyDown directly instead of dispatching the event, then expects the latest
        // dialog to be the exit confirmation.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(login.getString(R.string.confirm_exit),
                shadowOf(dialog).getMessage().toString());
    }
}
