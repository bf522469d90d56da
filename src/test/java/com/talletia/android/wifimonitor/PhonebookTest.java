/*
 * Robolectric tests for the phonebook. They cover listing contacts and filtering them by store and
 * group, the detail screen, and the PIN/PUK dialog shown while the SIM is locked. They also cover
 * creating, editing, moving and deleting contacts, and starting a new message from a contact.
 * book() keeps the ActivityController in a field so tests can pause and resume the list screen to
 * make it reload. Rows are mostly read through the list adapter, and router contents are checked
 * through the pbm_data_total query. Spinner selections and dialog clicks are followed by looper
 * idling or Device.waitFor, because their effects arrive through posted callbacks or router
 * replies.
 */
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
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talletia.android.wifimonitor.activity.message.MessageNewActivity;
import com.talletia.android.wifimonitor.activity.phone.PhoneBookmainActivity;
import com.talletia.android.wifimonitor.activity.phone.PhoneEditActivity;
import com.talletia.android.wifimonitor.activity.phone.PhoneReadInfoActivity;
import com.talletia.android.wifimonitor.utils.CodeUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import router.Device;

public class PhonebookTest extends AppTest {

    /**
     * Set by book(); tests that call pause().resume() rely on it holding the current list screen.
     */
    private ActivityController<PhoneBookmainActivity> screen;

    private PhoneBookmainActivity book() {
        screen = Robolectric.buildActivity(PhoneBookmainActivity.class).setup();
        PhoneBookmainActivity book = screen.get();
        // Waits for either rows or the empty placeholder, so the helper also works for stores with
        // no contacts.
        Device.waitFor(() -> !names(book).isEmpty() || shown(book, R.id.phone_nolist));
        return book;
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Builds a fresh row from the adapter with no recycled view, so it reflects adapter data even
     * for rows that are not laid out.
     */
    private static View row(PhoneBookmainActivity book, int position) {
        ListView list = book.findViewById(R.id.phone_bookslist);
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> names(PhoneBookmainActivity book) {
        ListView list = book.findViewById(R.id.phone_bookslist);
        List<String> names = new ArrayList<>();
        // Stops at once when the list is hidden or has no adapter, so a screen showing the
        // placeholder yields an empty list.
        for (int i = 0; shown(book, R.id.phone_bookslist) && list.getAdapter() != null
                && i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) row(book, i).findViewById(R.id.phone_del_name)).getText().toString());
        }
        return names;
    }

    /** The router's contacts as "name number location group". */
    @SuppressWarnings("unchecked")
    private List<String> contacts() {
        List<String> contacts = new ArrayList<>();
        // Reads store 2 with up to 100 per page and decodes names with CodeUtils. A contact with
        // no group ends in a trailing space, e.g. 'Alice 5550101 0 '.
        for (Map<String, String> c : (List<Map<String, String>>) router.queries.get("pbm_data_total")
                .apply(Map.of("mem_store", "2", "data_per_page", "100")).get("pbm_data")) {
            contacts.add(CodeUtils.decode(c.get("pbm_name")) + " " + c.get("pbm_number") + " "
                    + c.get("pbm_location") + " " + c.get("pbm_group"));
        }
        return contacts;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void select(Activity activity, int id, int position) {
        Spinner spinner = activity.findViewById(id);
        spinner.setSelection(position);
        // Selection callbacks are posted to the main looper, so settle runs them before the caller
        // reads the screen.
        settle();
    }

    private static void settle() {
        // Idles the main looper for 200 ms of simulated time, running the tasks due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Follows the started editor, waits until both capacities fetched from the router are
     * positive, then settles so the spinner defaults are applied.
     */
    private PhoneEditActivity editor(Activity from) throws Exception {
        PhoneEditActivity edit = Device.follow(from);
        Device.waitFor(() -> loaded(edit, "simMaxRecordNum") && loaded(edit, "devMaxRecordNum"));
        settle();
        return edit;
    }

    /** True once the editor holds the capacity it asked the router for. */
    private static boolean loaded(PhoneEditActivity edit, String capacity) {
        try {
            Field field = PhoneEditActivity.class.getDeclaredField(capacity);
            field.setAccessible(true);
            return field.getInt(edit) > 0;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private PhoneReadInfoActivity readRow(PhoneBookmainActivity book, int position) throws Exception {
        // The click makes the list start the detail screen, which Device.follow returns.
        row(book, position).performClick();
        return Device.follow(book);
    }

    @Test
    public void browseByGroupAndViewSimAndDeviceContacts() throws Exception {
        PhoneBookmainActivity book = book();
        assertEquals(List.of("Alice", "Bob"), names(book));

        // Store position 3 keeps only Bob, position 2 shows the placeholder, and position 0 brings
        // back both rows for the detail checks.
        select(book, R.id.phone_store, 3);
        assertEquals(List.of("Bob"), names(book));
        select(book, R.id.phone_store, 2);
        assertTrue(shown(book, R.id.phone_nolist));
        select(book, R.id.phone_store, 0);

        PhoneReadInfoActivity alice = readRow(book, 0);
        assertEquals("5550101", text(alice, R.id.phone_read_mobile));
        assertEquals(alice.getString(R.string.save_location_0), text(alice, R.id.phone_read_location));
        // Alice has no group, so the group row stays hidden; Bob's detail shows friend.
        assertFalse(shown(alice, R.id.phone_read_group_gone));

        PhoneReadInfoActivity bob = readRow(book, 1);
        assertEquals("Bob", text(bob, R.id.phone_read_name));
        assertEquals(bob.getString(R.string.save_location_1), text(bob, R.id.phone_read_location));
        assertEquals(bob.getString(R.string.group_friend), text(bob, R.id.phone_read_group));
    }

    @Test
    public void simAskingForPinShowsDialogAndRightPinAddsSimContacts() {
        // PIN enabled with the modem waiting for it makes the list open the PIN dialog, which
        // shows three tries before any attempt.
        router.set("pin_status", "1");
        router.set("modem_main_state", "modem_waitpin");
        PhoneBookmainActivity book = open(PhoneBookmainActivity.class);
        Device.waitFor(() -> dialog() != null && dialog().isShowing());
        AlertDialog pin = dialog();
        TextView alert = pin.findViewById(R.id.pinpuk_start_alertmsg);
        // The message is the attempts label followed directly by the count, with no separator.
        assertEquals(book.getString(R.string.attempts_left) + 3, alert.getText().toString());

        ((EditText) pin.findViewById(R.id.pinpuk_start_enterkey)).setText("0000");
        // The negative button submits in this dialog. 0000 is wrong, so the count falls to 2 and
        // the error prefix is added.
        pin.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        String wrong = book.getString(R.string.pin_error) + book.getString(R.string.attempts_left) + 2;
        Device.waitFor(() -> wrong.equals(alert.getText().toString()));

        ((EditText) pin.findViewById(R.id.pinpuk_start_enterkey)).setText("1234");
        // 1234 is accepted, the dialog closes and the SIM contacts join the list, giving two
        // names.
        pin.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.waitFor(() -> names(book).size() == 2);
        assertFalse(pin.isShowing());
    }

    /** S8: with no PUK tries left the dialog says the SIM is locked; skipping lists device contacts only. */
    @Test
    public void pukLockedSimSaysLockedAndSkipShowsDeviceContacts() {
        // No PIN or PUK tries left with the modem waiting for the PUK, so the dialog only reports
        // the lock.
        router.set("pinnumber", "0");
        router.set("puknumber", "0");
        router.set("modem_main_state", "modem_waitpuk");
        PhoneBookmainActivity book = open(PhoneBookmainActivity.class);
        Device.waitFor(() -> dialog() != null && dialog().isShowing());
        assertEquals(book.getString(R.string.puk_locked),
                ((TextView) dialog().findViewById(R.id.pinpuk_start_alertmsg)).getText().toString());

        // The positive button skips, and only the device contact Bob is listed.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.waitFor(() -> !names(book).isEmpty());
        assertEquals(List.of("Bob"), names(book));
    }

    /** Using up the PIN tries in the dialog turns it into a PUK dialog that unlocks the SIM. */
    @Test
    public void lastWrongPinInDialogAsksForPukThatUnlocksSim() {
        // With one PIN try left, a wrong 0000 uses it up and the dialog then shows the new-PIN
        // field for PUK entry.
        router.set("pin_status", "1");
        router.set("pinnumber", "1");
        router.set("modem_main_state", "modem_waitpin");
        PhoneBookmainActivity book = open(PhoneBookmainActivity.class);
        Device.waitFor(() -> dialog() != null && dialog().isShowing());
        AlertDialog pin = dialog();
        ((EditText) pin.findViewById(R.id.pinpuk_start_enterkey)).setText("0000");
        pin.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.waitFor(() -> pin.findViewById(R.id.pinpuk_start_newpin).getVisibility() == View.VISIBLE);

        ((EditText) pin.findViewById(R.id.pinpuk_start_enterkey)).setText("12345678");
        ((EditText) pin.findViewById(R.id.pinpuk_start_newpin)).setText("4321");
        ((EditText) pin.findViewById(R.id.pinpuk_start_confirmpin)).setText("4321");
        pin.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.waitFor(() -> names(book).size() == 2);
        assertEquals("4321", router.get("sim_pin"));
    }

    @Test
    public void textingFromMenuOrContactOpensNewMessageWithNumber() throws Exception {
        PhoneBookmainActivity book = book();
        // Long-pressing Bob's row opens the item menu; item 2 starts a new message with Bob's
        // number in the SMS_PHONE_NUM extra.
        row(book, 1).performLongClick();
        shadowOf(dialog()).clickOnItem(2);
        Device.waitFor(() -> shadowOf(book).peekNextStartedActivity() != null);
        Intent sms = shadowOf(book).getNextStartedActivity();
        assertEquals(MessageNewActivity.class.getName(), sms.getComponent().getClassName());
        assertEquals("5550102", sms.getStringExtra("SMS_PHONE_NUM"));

        PhoneReadInfoActivity alice = readRow(book, 0);
        // The send button on the detail screen does the same for Alice.
        alice.onClickSendSMS(null);
        Device.waitFor(() -> shadowOf(alice).peekNextStartedActivity() != null);
        assertEquals("5550101", shadowOf(alice).getNextStartedActivity().getStringExtra("SMS_PHONE_NUM"));
    }

    /** S14: a long press opens the menu only, not the contact screen as well. */
    @Test
    public void longPressOnRowOpensMenuOnly() {
        PhoneBookmainActivity book = book();
        ListView list = book.findViewById(R.id.phone_bookslist);
        settle();
        // Real touch events need laid-out children, so this waits for both rows to be attached
        // instead of using the adapter.
        Device.waitFor(() -> list.getChildCount() == 2);
        View row = list.getChildAt(0);
        long down = SystemClock.uptimeMillis();
        // DOWN held for two seconds of looper time passes the long-press timeout; UP at the same
        // point must leave only the menu showing, with no detail screen started.
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(dialog().isShowing());
        assertNull(shadowOf(book).getNextStartedActivity());
    }

    @Test
    public void newContactIsSavedWithGroupAndListed() throws Exception {
        PhoneBookmainActivity book = book();
        // Store position 2 starts empty, so the new contact ends up the only one listed. The
        // editor opens with group position 1 preselected.
        select(book, R.id.phone_store, 2);
        book.onClickNewPhone(null);
        PhoneEditActivity edit = editor(book);
        assertEquals(1, ((Spinner) edit.findViewById(R.id.phone_create_group)).getSelectedItemPosition());

        type(edit, R.id.phone_create_name, "Carol");
        type(edit, R.id.phone_create_mobile_num, "5550103");
        type(edit, R.id.phone_create_mail, "carol@example.com");
        edit.onClickOK(null);
        Device.waitFor(edit::isFinishing);
        // Saved with location 1 and group family, in the 'name number location group' form of
        // contacts().
        assertTrue(contacts().contains("Carol 5550103 1 family"));

        // Pausing and resuming the list screen makes it reload from the router.
        screen.pause().resume();
        Device.waitFor(() -> names(book).equals(List.of("Carol")));
    }

    @Test
    public void editorChecksRequiredFieldsMailSimLimitsAndFullStores() throws Exception {
        // A capacity of one per store, which the existing SIM and device contacts already fill.
        router.set("pbm_sim_max_record_num", "1");
        router.set("pbm_dev_max_record_num", "1");
        PhoneBookmainActivity book = book();
        book.onClickNewPhone(null);
        PhoneEditActivity edit = editor(book);
        // An empty form shows both the name and the mobile error.
        edit.onClickOK(null);
        assertTrue(shown(edit, R.id.phone_create_nameerror));
        assertTrue(shown(edit, R.id.phone_create_mobileerror));

        type(edit, R.id.phone_create_name, "Dave");
        type(edit, R.id.phone_create_mobile_num, "5550104");
        // A malformed mail shows the mail error, and the name error clears now that a name is
        // given.
        type(edit, R.id.phone_create_mail, "not-a-mail");
        edit.onClickOK(null);
        assertTrue(shown(edit, R.id.phone_create_mailerror));
        assertFalse(shown(edit, R.id.phone_create_nameerror));

        // At save location 0 a 15-character name exceeds the limit of 14 named in the error, while
        // a mail with dots, a hyphen and mixed case passes.
        select(edit, R.id.phone_create_savelocation, 0);
        type(edit, R.id.phone_create_name, "Abcdefghijklmno");
        type(edit, R.id.phone_create_mail, "dave.o-neil@Example.COM");
        edit.onClickOK(null);
        assertEquals(edit.getString(R.string.phone_sim_name_len, 14), text(edit, R.id.phone_create_nameerror));
        assertFalse(shown(edit, R.id.phone_create_mailerror));

        type(edit, R.id.phone_create_name, "Dave");
        type(edit, R.id.phone_create_mail, "");
        select(edit, R.id.phone_create_savelocation, 0);
        // Valid input meets full stores: a toast for each location, and the router still holds
        // just two contacts.
        edit.onClickOK(null);
        assertEquals(edit.getString(R.string.sim_full), ShadowToast.getTextOfLatestToast());
        select(edit, R.id.phone_create_savelocation, 1);
        edit.onClickOK(null);
        assertEquals(edit.getString(R.string.device_full), ShadowToast.getTextOfLatestToast());
        assertEquals(2, contacts().size());
    }

    private PhoneEditActivity editFromDetail(PhoneReadInfoActivity read) throws Exception {
        read.onClickEditPhone(null);
        return editor(read);
    }

    /**
     * Waits for the editor to finish, then hands its result code and intent to the detail screen
     * by hand, since Robolectric does not deliver results between activities on its own.
     */
    private void returnResult(PhoneReadInfoActivity read, PhoneEditActivity edit) {
        Device.waitFor(edit::isFinishing);
        shadowOf(read).receiveResult(new Intent(read, PhoneEditActivity.class),
                shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    @Test
    public void editedContactIsSavedAndReadBack() throws Exception {
        PhoneReadInfoActivity bob = readRow(book(), 1);
        PhoneEditActivity edit = editFromDetail(bob);
        assertEquals("5550102", text(edit, R.id.phone_create_mobile_num));
        type(edit, R.id.phone_create_mobile_num, "5550199");
        type(edit, R.id.phone_create_office_num, "5550200");
        // The editor is paused and resumed before saving, and the typed numbers must still be
        // saved afterwards.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(edit);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(edit);
        edit.onClickOK(null);
        returnResult(bob, edit);
        // Bob keeps location 1 and group friend with the new mobile; the detail screen shows both
        // updated numbers and stays open.
        assertEquals(List.of("Alice 5550101 0 ", "Bob 5550199 1 friend"), contacts());
        assertEquals("5550199", text(bob, R.id.phone_read_mobile));
        assertEquals("5550200", text(bob, R.id.phone_read_office));
        assertFalse(bob.isFinishing());
    }

    @Test
    public void movingDeviceContactToSimAsksAndSavesItOnSim() throws Exception {
        PhoneReadInfoActivity bob = readRow(book(), 1);
        PhoneEditActivity edit = editFromDetail(bob);
        // Switching Bob to location 0 asks for confirmation. Confirming adds a copy with no group
        // at location 0, keeps the location 1 entry, and closes the detail screen.
        select(edit, R.id.phone_create_savelocation, 0);
        edit.onClickOK(null);
        assertEquals(edit.getString(R.string.change_device_to_sim_confirm),
                shadowOf(dialog()).getMessage().toString());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        returnResult(bob, edit);
        assertTrue(contacts().contains("Bob 5550102 0 "));
        assertTrue(contacts().contains("Bob 5550102 1 friend"));
        assertTrue(bob.isFinishing());
    }

    @Test
    public void deleteOneFromDetailScreen() throws Exception {
        PhoneReadInfoActivity alice = readRow(book(), 0);
        alice.onClickDelete(null);
        // The negative button confirms the delete, leaving only Bob in the router.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.waitFor(alice::isFinishing);
        assertEquals(List.of("Bob 5550102 1 friend"), contacts());
    }

    /** Without a SIM, deleting the last contact leaves the placeholder on return. */
    @Test
    public void deletingLastContactWithoutSimShowsPlaceholder() throws Exception {
        // With no SIM detected only Bob is listed, at row 0; after he is deleted, the reload shows
        // the placeholder.
        router.set("modem_main_state", "modem_sim_undetected");
        PhoneBookmainActivity book = book();
        PhoneReadInfoActivity bob = readRow(book, 0);
        bob.onClickDelete(null);
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.waitFor(bob::isFinishing);
        screen.pause().resume();
        Device.waitFor(() -> shown(book, R.id.phone_nolist));
    }

    @Test
    public void deleteSeveralSelectedThenAll() {
        PhoneBookmainActivity book = book();
        // Enters delete mode and checks row 0, which is Alice.
        book.onClickPhoneDelete(null);
        View first = row(book, 0);
        ((CheckBox) first.findViewById(R.id.phone_del_switch)).setChecked(true);
        // Scrolling hands the checked row's view to another row.
        ListView list = book.findViewById(R.id.phone_bookslist);
        // Rebinding the view to row 1 must keep the selection with Alice: the count stays at one
        // and Bob survives the delete.
        list.getAdapter().getView(1, first, list);
        assertEquals(book.getString(R.string.delete) + " (1)", text(book, R.id.phone_del_btn_del));
        book.onClickDel(null);
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.waitFor(() -> names(book).equals(List.of("Bob")));
        // After deleting, delete mode is left and the new-contact button is shown again.
        assertTrue(shown(book, R.id.phone_btn_new));

        book.onClickPhoneDelete(null);
        // Select-all toggles. The first press selects all and offers select none, the second
        // clears all and disables delete, and the third selects all again for the final delete.
        book.onClickDelSwitchALL(null);
        assertEquals(book.getString(R.string.select_none), text(book, R.id.message_deleteall));
        book.onClickDelSwitchALL(null);
        assertFalse(book.findViewById(R.id.phone_del_btn_del).isEnabled());
        book.onClickDelSwitchALL(null);
        book.onClickDel(null);
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.waitFor(() -> shown(book, R.id.phone_nolist));
        assertEquals(List.of(), contacts());
    }

    @Test
    public void selectingWholeGroupDeletesThatGroupOnly() {
        PhoneBookmainActivity book = book();
        // With the filter at position 3, select-all covers only Bob; deleting hides the list and
        // leaves Alice in the router.
        select(book, R.id.phone_store, 3);
        book.onClickPhoneDelete(null);
        book.onClickDelSwitchALL(null);
        book.onClickDel(null);
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.waitFor(() -> !shown(book, R.id.phone_bookslist));
        assertEquals(List.of("Alice 5550101 0 "), contacts());
    }
}
