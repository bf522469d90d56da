/*
 * Robolectric tests for the settings menu: navigation to the password and PIN screens, changing
 * the login password, and restoring defaults. Tests seed the router with set, with its commands
 * table and with Sms.receive. They call activity click handlers directly with a null View and
 * check both the UI (visible error views, toasts, dialogs, started activities) and the router
 * values afterwards. The restore test pins down which settings return to defaults and which
 * SIM-side data survive.
 */
package com.talletia.android.wifimonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talletia.android.wifimonitor.activity.login.LoginMainActivity;
import com.talletia.android.wifimonitor.activity.menu.MenuLoginpassword;
import com.talletia.android.wifimonitor.activity.menu.MenuSettingActivity;
import com.talletia.android.wifimonitor.activity.pin.PinRepairManager;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import router.Device;
import router.Sms;

public class MenuSettingTest extends AppTest {

    @Test
    public void settingsOpenPasswordAndPinScreens() {
        MenuSettingActivity settings = open(MenuSettingActivity.class);
        // Each started activity is consumed by getNextStartedActivity, so the second assertion
        // sees only the PIN screen.
        settings.modifyPasswordClickHandler(null);
        assertEquals(MenuLoginpassword.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.pinManageClickHandler(null);
        assertEquals(PinRepairManager.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Fills old, new and confirm fields and saves; the fields are overwritten on every call, so
     * earlier values never carry over.
     */
    private void save(MenuLoginpassword screen, String old, String password, String confirm) {
        ((EditText) screen.findViewById(R.id.login_password)).setText(old);
        ((EditText) screen.findViewById(R.id.login_newpassword)).setText(password);
        ((EditText) screen.findViewById(R.id.login_confirm_password)).setText(confirm);
        screen.saveClickHandler(null);
    }

    /**
     * Visible text or an empty string, so hidden validation messages count as absent.
     */
    private static String shown(MenuLoginpassword screen, int id) {
        TextView view = screen.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    @Test
    public void loginPasswordChangesOnlyWithTheRightOldOneAndIsNeededAtNextLogin() {
        router.set("loginfo", "ok");
        MenuLoginpassword screen = open(MenuLoginpassword.class);
        // 'adm' has three characters, below the minimum of 4, and the confirmation differs only by
        // letter case. Both the length error and the mismatch error must show, so the comparison
        // is case-sensitive.
        save(screen, "adm", "secret", "secreT");
        assertEquals(screen.getString(R.string.minlength, 4), shown(screen, R.id.pwdlong1));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pwdinit1).getVisibility());
        assertEquals(screen.getString(R.string.password_not_same), shown(screen, R.id.pwdlong3));

        // Valid new passwords with a wrong old one: the router rejects it and a toast says so, the
        // earlier length error is cleared, the screen stays open and the stored password is still
        // admin.
        save(screen, "wrong", "secret", "secret");
        Device.waitFor(() -> screen.getString(R.string.current_password_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", shown(screen, R.id.pwdlong1));
        assertFalse(screen.isFinishing());
        assertEquals("admin", router.get("admin_password"));

        // With the right old password the screen finishes, the router stores the new password, and
        // the session stays logged in.
        save(screen, "admin", "secret", "secret");
        Device.waitFor(screen::isFinishing);
        assertEquals("secret", router.get("admin_password"));
        assertEquals("ok", router.get("loginfo"));

        // The old password now fails and drops the fail counter to 4; a login with the new one
        // brings it back to 5.
        LoginMainActivity login = loginWith("admin");
        Device.waitFor(() -> "4".equals(router.get("psw_fail_num_str")));
        ((EditText) login.findViewById(R.id.login_pwd)).setText("secret");
        login.findViewById(R.id.login_login).performClick();
        Device.waitFor(() -> "5".equals(router.get("psw_fail_num_str")));
    }

    @Test
    public void restoreResetsSettingsKeepsSimAndGoesBackToLogin() throws Exception {
        router.set("loginfo", "ok");
        router.set("admin_password", "secret");
        router.set("opms_wan_mode", "BRIDGE");
        router.set("sim_pin", "4321");
        router.set("pin_status", "1");
        router.set("pinnumber", "2");
        // Adds one contact to store 0 and one to store 1 through the router's add command, so
        // restore has contacts to keep or reset in each store.
        router.commands.get("PBM_CONTACT_ADD").apply(Map.of("location", "0", "name", "0043", "mobilephone_num", "5550199", "edit_index", "-1"));
        router.commands.get("PBM_CONTACT_ADD").apply(Map.of("location", "1", "name", "0044", "mobilephone_num", "5550198", "add_index_pc", "-1"));
        // Message storage is switched to store 0 before receiving, so this message lands on the
        // SIM side that the final check expects first.
        router.set("sms_para_mem_store", "0");
        Sms.receive("5550197", "On the SIM");
        MenuSettingActivity settings = open(MenuSettingActivity.class);
        settings.restoreClickHandler(null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.restore_title), shadowOf(dialog).getTitle().toString());
        assertEquals(settings.getString(R.string.restore_note_info), shadowOf(dialog).getMessage().toString());
        // The negative button confirms the restore in this dialog.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // The login screen is started through the application, not the settings activity, so the
        // application's shadow is read.
        Device.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(LoginMainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertEquals("no", router.get("loginfo"));
        // Login state, admin password and WAN mode return to defaults. The SIM PIN, PIN status and
        // remaining tries are kept, and with the PIN enabled the modem comes back waiting for it.
        assertEquals("admin", router.get("admin_password"));
        assertEquals("PPP", router.get("opms_wan_mode"));
        assertEquals("4321", router.get("sim_pin"));
        assertEquals("1", router.get("pin_status"));
        assertEquals("2", router.get("pinnumber"));
        assertEquals("modem_waitpin", router.get("modem_main_state"));
        // The SIM's contacts and messages are still there; the device's are back to the first ones.
        router.set("modem_main_state", "modem_init_complete");
        // Store 0 keeps its first contact plus the one added above; store 1 has lost its added
        // contact.
        assertEquals(List.of("0041006C006900630065", "0043"), names("0"));
        assertEquals(List.of("0042006F0062"), names("1"));
        // Sorted by store, the SIM message comes first, followed by the two device messages.
        assertEquals(List.of("5550197", "5550101", "5550102"), Sms.messages().stream()
                .sorted(Comparator.comparingInt(m -> m.store)).map(m -> m.number).collect(Collectors.toList()));
    }

    /** The names of the contacts in the store, as the router lists them. */
    @SuppressWarnings("unchecked")
    private List<String> names(String store) {
        // Asks for up to 100 contacts of one store and takes pbm_data, a list of maps. Each
        // pbm_name is returned as the router encodes it, without decoding.
        Object contacts = router.queries.get("pbm_data_total").apply(Map.of("mem_store", store, "data_per_page", "100")).get("pbm_data");
        return ((List<Map<String, String>>) contacts).stream().map(contact -> contact.get("pbm_name")).collect(Collectors.toList());
    }
}
