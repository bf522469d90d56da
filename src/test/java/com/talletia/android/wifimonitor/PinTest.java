/*
 * Robolectric tests drive the SIM PIN and PUK screens and the PIN management screen against values
 * held in `router`, typing into fields, pressing buttons and then checking labels, started
 * activities and stored counters. Each test seeds `modem_main_state`, `pin_status`, `pinnumber`
 * and `puknumber` before opening a screen, so the screen reads that state when it loads. The wrong
 * PIN is always 0000 and the wrong PUK 11111111. The right ones are 1234 and 12345678, and the
 * flows track the attempt counters as they fall and reset. The helpers poll with `Device.waitFor`
 * because the screens apply router answers asynchronously.
 */
package com.talletia.android.wifimonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talletia.android.wifimonitor.activity.cpe.CPEHotSpotMainActivity;
import com.talletia.android.wifimonitor.activity.pin.PinRepairManager;
import com.talletia.android.wifimonitor.activity.pin.PinSimBad;
import com.talletia.android.wifimonitor.activity.pin.PinVerficationActivity;
import com.talletia.android.wifimonitor.activity.pin.PukSimDamageActivity;
import com.talletia.android.wifimonitor.activity.pin.PukUnclockSIMActivity;
import com.talletia.android.wifimonitor.activity.ufi.UFIHotSpotMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import router.Device;

public class PinTest extends AppTest {

    /**
     * Reads a view's text as a String, so it can be compared with the formatted resource strings.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Object root, int id, String value) {
        // Accepts an Activity or an AlertDialog because the flows type into both. Any other root
        // fails with a ClassCastException.
        View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((AlertDialog) root).findViewById(id);
        ((EditText) view).setText(value);
    }

    private static String startedFrom(Activity activity) {
        // peekNextStartedActivity only looks, while getNextStartedActivity below also removes the
        // intent from the queue. A later call therefore sees the next start, not this one.
        Device.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Puts the SIM into a waiting state with PIN checking on and sets both attempt counters. For
     * example, ("modem_waitpin", 3, 10) gives three PIN tries and ten PUK tries.
     */
    private void simWaits(String state, int pinLeft, int pukLeft) {
        router.set("modem_main_state", state);
        router.set("pin_status", "1");
        router.set("pinnumber", String.valueOf(pinLeft));
        router.set("puknumber", String.valueOf(pukLeft));
    }

    /**
     * The WAN mode extra picks the main screen that a right PIN or a skip opens. Mode 0 leads to
     * UFIHotSpotMainActivity and mode 1 to CPEHotSpotMainActivity.
     */
    private PinVerficationActivity pinScreen(int wanMode) {
        Intent intent = new Intent();
        intent.putExtra(PinVerficationActivity.OPMS_WAN_MODE, wanMode);
        PinVerficationActivity pin = open(PinVerficationActivity.class, intent);
        // The screen has loaded once its label reads the attempts text plus the router's counter,
        // for example "<attempts_left> 3" when `pinnumber` is 3.
        String left = pin.getString(R.string.attempts_left) + " " + router.get("pinnumber");
        Device.waitFor(() -> left.equals(text(pin, R.id.pin_attempums)));
        return pin;
    }

    private PukUnclockSIMActivity pukScreen(int left) {
        Intent intent = new Intent();
        // The PUK count comes from the intent, not from the router, so callers pass the same
        // number that they gave `simWaits`.
        intent.putExtra(PinVerficationActivity.PUK_LEFTTIMES, Integer.valueOf(left));
        intent.putExtra(PinVerficationActivity.OPMS_WAN_MODE, Integer.valueOf(0));
        return open(PukUnclockSIMActivity.class, intent);
    }

    @Test
    public void rightPinOrSkipOpensMainScreenByWanMode() {
        simWaits("modem_waitpin", 3, 10);
        PinVerficationActivity pin = pinScreen(0);
        // 1234 is the PIN these tests treat as right. It moves the modem to `modem_init_complete`
        // and finishes the PIN screen.
        type(pin, R.id.pin_passwd, "1234");
        pin.pinBtnOk(null);
        assertEquals(UFIHotSpotMainActivity.class.getName(), startedFrom(pin));
        assertTrue(pin.isFinishing());
        assertEquals("modem_init_complete", router.get("modem_main_state"));

        PinVerficationActivity skipped = pinScreen(1);
        skipped.pinBtnSkip(null);
        assertEquals(CPEHotSpotMainActivity.class.getName(), startedFrom(skipped));
    }

    @Test
    public void wrongPinsCountDownAndTheThirdOpensPukScreen() {
        simWaits("modem_waitpin", 3, 10);
        PinVerficationActivity pin = pinScreen(0);
        String left = pin.getString(R.string.attempts_left) + " ";

        // The field is still empty here, so the label shows the incorrect-PIN text with 3 tries
        // left and `pinnumber` stays 3. No attempt was used.
        pin.pinBtnOk(null);
        assertEquals(pin.getString(R.string.pin_incorrect) + left + 3, text(pin, R.id.pin_attempums));
        assertEquals("3", router.get("pinnumber"));

        type(pin, R.id.pin_passwd, "0000");
        pin.pinBtnOk(null);
        // The first 0000 drops the counter from 3 to 2, and the label shows the error text and 2.
        Device.waitFor(() -> (pin.getString(R.string.pin_error) + left + 2).equals(text(pin, R.id.pin_attempums)));
        pin.pinBtnOk(null);
        // The second wrong PIN leaves 1 try, and the label switches to the last-attempt text
        // instead of a number.
        Device.waitFor(() -> pin.getString(R.string.last_enter_pin).equals(text(pin, R.id.pin_attempums)));
        assertEquals("1", router.get("pinnumber"));
        // The third wrong PIN opens the PUK screen. It passes the PUK count of 10 as the
        // `PUK_LEFTTIMES` extra and moves the modem to `modem_waitpuk`.
        pin.pinBtnOk(null);
        Device.waitFor(() -> shadowOf(pin).peekNextStartedActivity() != null);
        Intent puk = shadowOf(pin).getNextStartedActivity();
        assertEquals(PukUnclockSIMActivity.class.getName(), puk.getComponent().getClassName());
        assertEquals(10, puk.getSerializableExtra(PinVerficationActivity.PUK_LEFTTIMES));
        assertEquals("modem_waitpuk", router.get("modem_main_state"));
    }

    @Test
    public void pukScreenChecksNewPinThenUnlocksWithIt() {
        simWaits("modem_waitpuk", 0, 10);
        PukUnclockSIMActivity puk = pukScreen(10);
        String left = puk.getString(R.string.attempts_left) + " ";
        // With 10 PUK tries the label reads the attempts text and 10. With 1 try it reads
        // `last_enter_puk` instead, as the next test shows.
        assertEquals(left + 10, text(puk, R.id.puk_attempnums));

        type(puk, R.id.puk_passwd, "11111111");
        type(puk, R.id.pin_newpasswd, "4321");
        // The confirmation field is empty, so the screen answers locally with `pin_left_time2` and
        // the PUK count stays 10.
        puk.pukBtnOk(null);
        assertEquals(puk.getString(R.string.pin_left_time2, 10), text(puk, R.id.puk_attempnums));
        // A confirmation that differs (4322 against 4321) is caught before the router is asked, so
        // no PUK attempt is used either.
        type(puk, R.id.pin_checknewpasswd, "4322");
        puk.pukBtnOk(null);
        assertEquals(puk.getString(R.string.pin_left_time2, 10), text(puk, R.id.puk_attempnums));

        type(puk, R.id.pin_checknewpasswd, "4321");
        puk.pukBtnOk(null);
        // The new PINs now match, so the wrong PUK reaches the router and the counter drops from
        // 10 to 9.
        Device.waitFor(() -> (puk.getString(R.string.puk_error) + left + 9).equals(text(puk, R.id.puk_attempnums)));
        assertEquals("9", router.get("puknumber"));

        // The right PUK with an eight-digit new PIN sets `sim_pin` to it and resets the counters
        // to 3 and 10.
        type(puk, R.id.puk_passwd, "12345678");
        type(puk, R.id.pin_newpasswd, "43214321");
        type(puk, R.id.pin_checknewpasswd, "43214321");
        puk.pukBtnOk(null);
        assertEquals(UFIHotSpotMainActivity.class.getName(), startedFrom(puk));
        assertEquals("43214321", router.get("sim_pin"));
        assertEquals("3", router.get("pinnumber"));
        assertEquals("10", router.get("puknumber"));
        assertEquals("modem_init_complete", router.get("modem_main_state"));
    }

    @Test
    public void lastWrongPukDestroysSimAndOpensDamagePage() throws Exception {
        // One PUK try left, so the next wrong PUK is the last one.
        simWaits("modem_waitpuk", 0, 1);
        PukUnclockSIMActivity puk = pukScreen(1);
        assertEquals(puk.getString(R.string.last_enter_puk), text(puk, R.id.puk_attempnums));
        type(puk, R.id.puk_passwd, "11111111");
        type(puk, R.id.pin_newpasswd, "4321");
        type(puk, R.id.pin_checknewpasswd, "4321");
        puk.pukBtnOk(null);
        Device.waitFor(() -> shadowOf(puk).peekNextStartedActivity() != null);
        // Spending the last PUK leaves `puknumber` at 0 and moves the modem to
        // `modem_sim_destroy`.
        assertEquals("modem_sim_destroy", router.get("modem_main_state"));
        assertEquals("0", router.get("puknumber"));

        // Picks up the activity that the PUK screen started, here the damaged-SIM page.
        PukSimDamageActivity damage = Device.follow(puk);
        damage.btnOk(null);
        assertEquals(CPEHotSpotMainActivity.class.getName(), startedFrom(damage));
    }

    private PinRepairManager manager() {
        // The screen has loaded once the router's PIN status shows either the open label or the
        // closed label.
        PinRepairManager manager = open(PinRepairManager.class);
        Device.waitFor(() -> manager.findViewById(R.id.TextView_repair_pinOPEN).getVisibility() == View.VISIBLE
                || manager.findViewById(R.id.TextView_repair_pinCLOSE).getVisibility() == View.VISIBLE);
        return manager;
    }

    private AlertDialog dialogWith(int id) {
        // Checking for a view id tells the dialog kinds apart: `pin_edittext_num` for enable or
        // disable, `pin_edit_old` for change, and `pin_pinleft` for PUK. That way a dialog that is
        // still open or was just replaced is not taken by mistake.
        Device.waitFor(() -> ShadowAlertDialog.getLatestDialog() != null
                && ShadowAlertDialog.getLatestDialog().isShowing()
                && ShadowAlertDialog.getLatestDialog().findViewById(id) != null);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void confirm(AlertDialog dialog) {
        // In these dialogs the negative button submits the entry. The positive button cancels, as
        // the disable step below uses it.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void pinCheckIsSwitchedOnAndOffWithTheRightPin() {
        PinRepairManager manager = manager();
        CheckBox box = manager.findViewById(R.id.pin_start_checkBox);
        View change = manager.findViewById(R.id.LinearLayout_repair_pin);
        assertFalse(box.isChecked());
        // With PIN checking off, the change-PIN row does not react to clicks.
        assertFalse(change.isClickable());

        box.performClick();
        AlertDialog enable = dialogWith(R.id.pin_edittext_num);
        assertEquals(manager.getString(R.string.pin_enable), shadowOf(enable).getTitle().toString());
        assertEquals(manager.getString(R.string.pin_left_time3), text(enable, R.id.pin_textview_text));
        // A three-digit PIN is rejected locally with the `pin_check` toast, and the dialog stays
        // open for another try.
        type(enable, R.id.pin_edittext_num, "123");
        confirm(enable);
        assertEquals(manager.getString(R.string.pin_check), ShadowToast.getTextOfLatestToast());
        type(enable, R.id.pin_edittext_num, "1234");
        confirm(enable);
        // Enabling with 1234 closes the dialog, checks the box, makes the change row clickable and
        // sets `pin_status` to 1.
        Device.waitFor(() -> !enable.isShowing() && change.isClickable());
        assertTrue(box.isChecked());
        assertEquals("1", router.get("pin_status"));

        box.performClick();
        AlertDialog disable = dialogWith(R.id.pin_edittext_num);
        assertEquals(manager.getString(R.string.pin_disable), shadowOf(disable).getTitle().toString());
        type(disable, R.id.pin_edittext_num, "0000");
        confirm(disable);
        // A wrong PIN while disabling keeps the dialog open with the field still enabled, shows
        // `pin_pwd_error4` and drops `pinnumber` from 3 to 2.
        Device.waitFor(() -> manager.getString(R.string.pin_pwd_error4).equals(text(disable, R.id.pin_textview_text)));
        assertTrue(disable.isShowing() && disable.findViewById(R.id.pin_edittext_num).isEnabled());
        assertEquals("2", router.get("pinnumber"));
        // Cancelling leaves PIN checking on, so the box returns to checked.
        disable.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.waitFor(box::isChecked);

        box.performClick();
        AlertDialog again = dialogWith(R.id.pin_edittext_num);
        // The next dialog opens with the two-tries text because `pinnumber` is still 2.
        assertEquals(manager.getString(R.string.pin_left_2time), text(again, R.id.pin_textview_text));
        type(again, R.id.pin_edittext_num, "1234");
        confirm(again);
        // The right PIN turns checking off, makes the change row inert again, sets `pin_status` to
        // 0 and resets `pinnumber` to 3.
        Device.waitFor(() -> !again.isShowing() && !change.isClickable());
        assertFalse(box.isChecked());
        assertEquals("0", router.get("pin_status"));
        assertEquals("3", router.get("pinnumber"));
    }

    /**
     * Same lookup as the Activity overload, but inside a dialog's own views.
     */
    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void pinIsChangedAfterMismatchAndWrongOldPin() {
        router.set("pin_status", "1");
        PinRepairManager manager = manager();
        assertTrue(((CheckBox) manager.findViewById(R.id.pin_start_checkBox)).isChecked());

        manager.findViewById(R.id.LinearLayout_repair_pin).performClick();
        AlertDialog change = dialogWith(R.id.pin_edit_old);
        // The change dialog opens with the remaining PIN tries, which is 3 here.
        assertEquals(manager.getString(R.string.puk_leftt_time, 3), text(change, R.id.old_textview_errorpin));
        type(change, R.id.pin_edit_old, "0000");
        type(change, R.id.pin_Edit_new, "5678");
        type(change, R.id.pin_Edit_confirm, "5679");
        confirm(change);
        // The new and confirm PINs differ, so the dialog shows `pin_left_time2` and the router is
        // not asked; `pinnumber` stays 3 and `sim_pin` is unchanged.
        assertEquals(manager.getString(R.string.pin_left_time2, 3), text(change, R.id.old_textview_errorpin));
        assertEquals("3", router.get("pinnumber"));

        type(change, R.id.pin_Edit_confirm, "5678");
        confirm(change);
        // A wrong old PIN costs a try, so the message is the old-PIN error followed by the
        // two-tries count.
        String wrong = manager.getString(R.string.pin_old_error) + manager.getString(R.string.puk_leftt_time, 2);
        Device.waitFor(() -> wrong.equals(text(change, R.id.old_textview_errorpin)));
        assertTrue(change.isShowing() && change.findViewById(R.id.pin_edit_old).isEnabled());
        assertEquals("2", router.get("pinnumber"));
        assertEquals("1234", router.get("sim_pin"));

        // Only the old PIN is retyped; the matching new PIN 5678 is still in its fields from
        // before.
        type(change, R.id.pin_edit_old, "1234");
        confirm(change);
        Device.waitFor(() -> !change.isShowing());
        assertEquals("5678", router.get("sim_pin"));
        // A successful change also resets the PIN counter from 2 back to 3.
        assertEquals("3", router.get("pinnumber"));
    }

    @Test
    public void thirdWrongOldPinSwitchesToPukDialog() {
        router.set("pin_status", "1");
        // One PIN try left, so a single wrong old PIN uses the last one.
        router.set("pinnumber", "1");
        PinRepairManager manager = manager();
        manager.findViewById(R.id.LinearLayout_repair_pin).performClick();
        AlertDialog change = dialogWith(R.id.pin_edit_old);
        type(change, R.id.pin_edit_old, "0000");
        type(change, R.id.pin_Edit_new, "5678");
        type(change, R.id.pin_Edit_confirm, "5678");
        confirm(change);
        // The change dialog closes and a PUK dialog replaces it, showing the 10 PUK tries, and the
        // modem moves to `modem_waitpuk`.
        AlertDialog puk = dialogWith(R.id.pin_pinleft);
        assertFalse(change.isShowing());
        assertEquals(manager.getString(R.string.puk_leftt_time, 10), text(puk, R.id.pin_pinleft));
        assertEquals("modem_waitpuk", router.get("modem_main_state"));
    }

    @Test
    public void lockedPinIsUnlockedWithPukInPinManagement() {
        simWaits("modem_waitpuk", 0, 10);
        PinRepairManager manager = manager();
        // While the modem waits for a PUK, the checkbox opens the PUK dialog instead of the enable
        // or disable dialog.
        manager.findViewById(R.id.pin_start_checkBox).performClick();
        AlertDialog puk = dialogWith(R.id.pin_pinleft);
        assertEquals(manager.getString(R.string.puk_leftt_time, 10), text(puk, R.id.pin_pinleft));

        // A seven-digit PUK is rejected locally with the `puk_check` toast.
        type(puk, R.id.pin_edittext_old, "1234567");
        confirm(puk);
        assertEquals(manager.getString(R.string.puk_check), ShadowToast.getTextOfLatestToast());
        type(puk, R.id.pin_edittext_old, "11111111");
        type(puk, R.id.pin_edittext_new, "4321");
        // A three-digit confirmation is rejected with the `pin_check` toast before the two PINs
        // are compared.
        type(puk, R.id.pin_edittext_confirm, "432");
        confirm(puk);
        assertEquals(manager.getString(R.string.pin_check), ShadowToast.getTextOfLatestToast());
        // Four digits but a different value gives the mismatch text, and the PUK count stays 10.
        type(puk, R.id.pin_edittext_confirm, "4322");
        confirm(puk);
        assertEquals(manager.getString(R.string.pin_left_time2, 10), text(puk, R.id.pin_pinleft));

        type(puk, R.id.pin_edittext_confirm, "4321");
        confirm(puk);
        // A matching pair sends the wrong PUK, which drops the count to 9. The field stays enabled
        // and the modem stays in `modem_waitpuk`.
        Device.waitFor(() -> manager.getString(R.string.puk_error_time, 9).equals(text(puk, R.id.pin_pinleft)));
        assertTrue(puk.findViewById(R.id.pin_edittext_old).isEnabled());
        assertEquals("9", router.get("puknumber"));
        assertEquals("modem_waitpuk", router.get("modem_main_state"));

        type(puk, R.id.pin_edittext_old, "12345678");
        // The right PUK with the new PIN 4321 closes the dialog, leaves checking on and moves the
        // modem to `modem_init_complete`.
        confirm(puk);
        CheckBox box = manager.findViewById(R.id.pin_start_checkBox);
        Device.waitFor(() -> !puk.isShowing() && box.isChecked());
        assertEquals("4321", router.get("sim_pin"));
        assertEquals("3", router.get("pinnumber"));
        assertEquals("modem_init_complete", router.get("modem_main_state"));
    }

    @Test
    public void destroyedSimOpensBadSimPageThenMainScreen() throws Exception {
        // With no PIN or PUK tries left and the SIM marked destroyed, the checkbox starts the
        // bad-SIM page instead of opening a dialog.
        simWaits("modem_sim_destroy", 0, 0);
        PinRepairManager manager = manager();
        manager.findViewById(R.id.pin_start_checkBox).performClick();
        Device.waitFor(() -> shadowOf(manager).peekNextStartedActivity() != null);
        PinSimBad bad = Device.follow(manager);
        assertEquals(bad.getString(R.string.sim_status_destroy), text(bad, R.id.textView1));
        assertEquals(bad.getString(R.string.changesim), text(bad, R.id.sim_isBad));
        // From the bad-SIM page, OK goes to the UFI main screen.
        bad.btnOk(null);
        assertEquals(UFIHotSpotMainActivity.class.getName(), startedFrom(bad));
    }
}
