/*
 * Robolectric tests run the SMS screens (the conversation list, a chat and the new-message form)
 * against the messages held by `Sms` and the values in `router`. The helpers read list contents
 * straight from each ListView's adapter, find a conversation's row by phone number and count
 * stored messages by number and tag. Most checks poll with `until` because loading, sending and
 * deleting complete asynchronously. The tests use these tags: 1 unread, 0 read, 2 sent, 3 failed
 * and 4 draft. They also cover time zone, locale, PIN prompts and the monitor service.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talletia.android.wifimonitor.activity.message.CacheManager;
import com.talletia.android.wifimonitor.activity.message.MessageChatActivity;
import com.talletia.android.wifimonitor.activity.message.MessageNewActivity;
import com.talletia.android.wifimonitor.activity.message.MessageSessionActivity;
import com.talletia.android.wifimonitor.component.ChatMessage;
import com.talletia.android.wifimonitor.component.MessageSession;
import com.talletia.android.wifimonitor.services.MonitorService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import router.Device;
import router.Sms;

public class SmsTest extends AppTest {

    /** Waits for the router's answers, letting the loading overlay's delayed hide run too. */
    private static void until(java.util.function.BooleanSupplier condition) {
        // Each poll advances the main looper by 200 ms before testing the condition, so work
        // posted with a delay has run by the time it is checked.
        Device.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    private MessageSessionActivity sessions() {
        MessageSessionActivity list = open(MessageSessionActivity.class);
        ListView rows = list.findViewById(R.id.session_listview);
        // The list has loaded once it is no longer busy and shows either rows or the empty-list
        // layout. The second case lets an empty store load without waiting forever.
        until(() -> !list.isBusy() && (rows.getAdapter().getCount() > 0
                || list.findViewById(R.id.session_listnullLayout).getVisibility() == View.VISIBLE));
        return list;
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> items(Activity screen, int id) {
        ListView view = screen.findViewById(id);
        List<T> items = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            items.add((T) view.getAdapter().getItem(i));
        }
        return items;
    }

    private static List<MessageSession> rows(Activity list) {
        return items(list, R.id.session_listview);
    }

    private static List<ChatMessage> bubbles(Activity chat) {
        return items(chat, R.id.message_chatview);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Returns the row's index in adapter order, or -1 when no conversation has that phone number.
     */
    private int row(MessageSessionActivity list, String phone) {
        List<MessageSession> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getPhone().equals(phone)) {
                return i;
            }
        }
        return -1;
    }

    private MessageChatActivity openChat(MessageSessionActivity list, String phone) throws Exception {
        ListView view = list.findViewById(R.id.session_listview);
        int position = row(list, phone);
        // Builds the row's view through the adapter and clicks it as a tap would, so the list's
        // own click handler starts the chat.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
        MessageChatActivity chat = Device.follow(list);
        // Opening marks the conversation read; the cache follows once the router has done it.
        until(() -> !chat.isBusy() && CacheManager.getInstance().getMessageSessions().get(phone).values()
                .stream().noneMatch(m -> m.getTag() == 1));
        return chat;
    }

    private long stored(String number, int tag) {
        // Counts the messages held for one number under one tag, for example tag 2 for sent
        // messages.
        return Sms.messages().stream().filter(m -> m.number.equals(number) && m.tag == tag).count();
    }

    private void back(Activity screen) {
        // Delivers only the key-down event, directly to the activity's handler.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button carries the confirming action in these dialogs.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void conversationsShowCountsAndOpeningOneMarksItRead() throws Exception {
        MessageSessionActivity list = sessions();
        List<MessageSession> rows = rows(list);
        // The seeded store holds two conversations. The first, 5550102, has one unread message
        // whose text is "See ya".
        assertEquals(2, rows.size());
        assertEquals("5550102", rows.get(0).getPhone());
        assertEquals(1, rows.get(0).getUnreadNums());
        assertEquals("See ya", rows.get(0).getContent());
        assertEquals(0, rows.get(1).getUnreadNums());

        MessageChatActivity chat = openChat(list, "5550102");
        // Opening the chat turns that message from tag 1 to tag 0, so exactly one read message
        // remains stored for the number.
        until(() -> stored("5550102", 0) == 1);
        assertEquals("See ya ", bubbles(chat).get(0).getContent());
        assertEquals(CacheManager.getInstance().findNameByNumber("5550102"), text(chat, R.id.message_chattitle));
    }

    @Test
    public void sendStoresSentMessageWithCounterAndHourZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Set to a fixed UTC+8 zone so the stored date ends in ",+8". The finally block restores
        // the old zone for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            MessageChatActivity chat = openChat(sessions(), "5550101");
            type(chat, R.id.message_messagebox, "Hi there");
            // The counter shows characters left and message parts: "Hi there" has 8 characters, so
            // 160 − 8 = 152 in 1 part.
            assertEquals("152/1", text(chat, R.id.message_showcounts));
            chat.findViewById(R.id.message_sendmessage).performClick();
            until(() -> stored("5550101", 2) == 1);
            Sms.Message sent = Sms.messages().get(Sms.messages().size() - 1);
            // Stored content is the `Sms.encode` form of the typed text, not the raw text.
            assertEquals(Sms.encode("Hi there"), sent.content);
            assertTrue(sent.date, sent.date.endsWith(",+8"));
            // The new bubble is type 2, sent, after the one received bubble.
            until(() -> bubbles(chat).size() == 2 && bubbles(chat).get(1).getType() == 2);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void conversationsLoadInATurkishLocale() {
        Locale locale = Locale.getDefault();
        // A Turkish default locale changes how the letter i maps between upper and lower case, so
        // case conversions that depend on the default locale give other results. The list must
        // still load both conversations.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals(2, rows(sessions()).size());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void failedSendShowsResendWhichSendsAgain() throws Exception {
        MessageChatActivity chat = openChat(sessions(), "5550101");
        // Used with a finger, as a phone is: the list keeps no selection in touch mode.
        java.lang.reflect.Method touch = android.view.ViewRootImpl.class
                .getDeclaredMethod("ensureTouchModeLocally", boolean.class);
        touch.setAccessible(true);
        touch.invoke(chat.getWindow().getDecorView().getViewRootImpl(), true);
        // With no network service the send fails. The bubble becomes type 3 and one message is
        // stored with tag 3.
        router.set("network_type", "NO_SERVICE");
        type(chat, R.id.message_messagebox, "Later");
        chat.findViewById(R.id.message_sendmessage).performClick();
        until(() -> bubbles(chat).size() == 2 && bubbles(chat).get(1).getType() == 3);
        assertEquals(1, stored("5550101", 3));

        router.set("network_type", "LTE");
        ListView view = chat.findViewById(R.id.message_chatview);
        // Builds row 1's view through the adapter and clicks its send-state icon, which resends
        // the message once the network is back.
        view.getAdapter().getView(1, null, view).findViewById(R.id.chat_sendmessagestate).performClick();
        // The resend turns the failed copy into a sent one, leaving one tag 2 message and no tag 3
        // message.
        until(() -> stored("5550101", 2) == 1 && stored("5550101", 3) == 0);
        until(() -> bubbles(chat).size() == 2 && bubbles(chat).get(1).getType() == 2);
    }

    @Test
    public void fullStoreRefusesToSend() throws Exception {
        // The store already holds the two seeded messages, so a total of 2 leaves no room and the
        // count stays at 2.
        router.set("sms_nv_total", "2");
        MessageChatActivity chat = openChat(sessions(), "5550101");
        type(chat, R.id.message_messagebox, "No room");
        // Clearing old toasts makes the assertion below see only the toast from this send.
        ShadowToast.reset();
        chat.findViewById(R.id.message_sendmessage).performClick();
        assertEquals(chat.getString(R.string.sms_capacity_is_full), ShadowToast.getTextOfLatestToast());
        assertEquals(2, Sms.messages().size());
    }

    @Test
    public void newMessageToTwoNumbersSendsEachOnceOnly() throws Exception {
        MessageSessionActivity list = sessions();
        list.newButtonClickHandler(null);
        MessageNewActivity compose = Device.follow(list);
        until(() -> !compose.isBusy());
        // Recipients are separated by semicolons, and the trailing one ends the last number.
        type(compose, R.id.Message_EditText_PhoneNum, "5550101;5550199;");
        type(compose, R.id.Message_EditText_MessageBox, "Party");
        compose.onSend(null);
        Intent intent = shadowOf(compose).getNextStartedActivity();
        assertEquals("Party", intent.getStringExtra("SMS_MESSAGE_CONTENT"));

        // The compose screen only records the intent to start the chat, so the chat is built by
        // hand from that intent to run its sending.
        ActivityController<MessageChatActivity> controller = Robolectric.buildActivity(MessageChatActivity.class,
                intent).setup();
        MessageChatActivity chat = controller.get();
        until(() -> stored("5550199", 2) == 1 && stored("5550101", 2) == 1 && bubbles(chat).size() == 2);
        assertEquals(CacheManager.getInstance().findNameByNumber("5550101;5550199"), text(chat, R.id.message_chattitle));

        // Pausing and resuming the chat, then waiting, must not send again: each number keeps
        // exactly one sent message.
        controller.pause().resume();
        Thread.sleep(500);
        until(() -> !chat.isBusy());
        assertEquals(1, stored("5550101", 2));
        assertEquals(1, stored("5550199", 2));
    }

    @Test
    public void recipientPickedFromContactsBecomesItsNumber() throws Exception {
        MessageSessionActivity list = sessions();
        list.newButtonClickHandler(null);
        MessageNewActivity compose = Device.follow(list);
        MultiAutoCompleteTextView recipients = compose.findViewById(R.id.Message_EditText_PhoneNum);
        recipients.requestFocus();
        recipients.getText().insert(0, "Ali");
        ListAdapter suggestions = recipients.getAdapter();
        until(() -> suggestions.getCount() == 1);
        // replaceText is protected, so reflection calls it with the suggestion's converted text,
        // just as picking from the drop-down would.
        java.lang.reflect.Method pick = MultiAutoCompleteTextView.class.getDeclaredMethod("replaceText",
                CharSequence.class);
        pick.setAccessible(true);
        pick.invoke(recipients, ((Filterable) suggestions).getFilter().convertResultToString(suggestions.getItem(0)));
        // The picked contact is entered with a trailing semicolon, ready for the next recipient.
        assertTrue(recipients.getText().toString(), recipients.getText().toString().endsWith(";"));

        type(compose, R.id.Message_EditText_MessageBox, "Hello Alice");
        compose.onSend(null);
        Intent intent = shadowOf(compose).getNextStartedActivity();
        // The name typed as "Ali" reaches the chat as the contact's number alone.
        assertEquals(Arrays.asList("5550101"), intent.getStringArrayListExtra("SMS_PHONE_NUM"));
    }

    @Test
    public void newMessageChecksRecipients() {
        MessageNewActivity compose = open(MessageNewActivity.class);
        type(compose, R.id.Message_EditText_MessageBox, "Hi");
        compose.onSend(null);
        // With no recipient, the send does nothing and no chat is started.
        assertNull(shadowOf(compose).getNextStartedActivity());

        type(compose, R.id.Message_EditText_PhoneNum, "1;2;3;4;5");
        compose.onSend(null);
        // Five numbers exceed the allowed recipient count, so a toast explains why nothing is
        // sent.
        assertEquals(compose.getString(R.string.max_send_number), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(compose).getNextStartedActivity());

        type(compose, R.id.Message_EditText_PhoneNum, "5550101;");
        type(compose, R.id.Message_EditText_MessageBox, "");
        compose.onSend(null);
        // An empty body with a valid recipient is refused too.
        assertNull(shadowOf(compose).getNextStartedActivity());

        type(compose, R.id.Message_EditText_PhoneNum, "5550101;101;");
        // The recipient field keeps a short number such as 101 exactly as typed.
        assertEquals("5550101;101;", text(compose, R.id.Message_EditText_PhoneNum));
    }

    @Test
    public void leavingChatSavesDraftShownInListAndReopened() throws Exception {
        MessageSessionActivity list = sessions();
        MessageChatActivity chat = openChat(list, "5550101");
        type(chat, R.id.message_messagebox, "Unfinished");
        back(chat);
        until(chat::isFinishing);
        assertEquals(chat.getString(R.string.sms_save_draft_success), ShadowToast.getTextOfLatestToast());
        // Going back with unsent text stores it once as a tag 4 draft and shows the saved-draft
        // toast.
        assertEquals(1, stored("5550101", 4));

        list = sessions();
        MessageSession draft = rows(list).get(row(list, "5550101"));
        assertTrue(draft.isDraft());
        assertEquals("Unfinished", draft.getContent());

        MessageChatActivity again = openChat(list, "5550101");
        // Reopening the chat puts the draft back into the message box.
        assertEquals("Unfinished", text(again, R.id.message_messagebox));
        type(again, R.id.message_messagebox, "");
        back(again);
        until(again::isFinishing);
        // Going back with the box now empty removes the stored draft.
        assertEquals(0, stored("5550101", 4));
    }

    @Test
    public void leavingNewMessageToTwoNumbersSavesGroupDraft() throws Exception {
        MessageSessionActivity list = sessions();
        list.newButtonClickHandler(null);
        MessageNewActivity compose = Device.follow(list);
        type(compose, R.id.Message_EditText_PhoneNum, "5550101;5550102;");
        type(compose, R.id.Message_EditText_MessageBox, "Both of you");
        back(compose);
        until(compose::isFinishing);
        List<Sms.Message> drafts = new ArrayList<>();
        Sms.messages().stream().filter(m -> m.tag == 4).forEach(drafts::add);
        assertEquals(2, drafts.size());
        // A draft to several numbers is stored once per number. Both copies share the same
        // non-empty group value, which ties them into one conversation.
        assertFalse(drafts.get(0).group.isEmpty());
        assertEquals(drafts.get(0).group, drafts.get(1).group);

        MessageSessionActivity after = sessions();
        MessageSession group = rows(after).get(0);
        assertTrue(group.isDraft());
        // The group draft is the first row, and its contacts are the names for both numbers.
        assertEquals(CacheManager.getInstance().findNameByNumber("5550101;5550102;"), group.getContacts());

        MessageChatActivity chat = openChat(after, group.getPhone());
        assertEquals(group.getContacts(), text(chat, R.id.message_chattitle));
        assertEquals("Both of you", text(chat, R.id.message_messagebox));
        chat.findViewById(R.id.message_sendmessage).performClick();
        until(() -> stored("5550101", 2) == 1 && stored("5550102", 2) == 1 && bubbles(chat).size() == 2);
        // Sending from the group draft reaches both numbers and removes both tag 4 copies.
        assertEquals(0, stored("5550101", 4) + stored("5550102", 4));
    }

    @Test
    public void longPressDeletesConversationAndSelectAllDeletesTheRest() {
        MessageSessionActivity list = sessions();
        ListView view = list.findViewById(R.id.session_listview);
        int position = row(list, "5550101");
        // Calls the long-click listener directly with a freshly built row view. Dialog item 0 is
        // delete, and confirming it removes that conversation's messages.
        view.getOnItemLongClickListener().onItemLongClick(view,
                view.getAdapter().getView(position, null, view), position, position);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        confirm();
        until(() -> stored("5550101", 0) == 0 && rows(list).size() == 1);

        list.deleteButtonClickHandler(null);
        list.findViewById(R.id.message_deleteall).performClick();
        // Select-all toggles its own label to select-none and counts the one remaining
        // conversation on the delete button.
        assertEquals(list.getString(R.string.select_none), text(list, R.id.message_deleteall));
        assertEquals(list.getString(R.string.delete) + "(1)", text(list, R.id.message_deletebtn));
        list.sureButtonClickHandler(null);
        confirm();
        // Deleting the last conversation empties the store and shows the empty-list layout.
        until(() -> list.findViewById(R.id.session_listnullLayout).getVisibility() == View.VISIBLE);
        assertTrue(Sms.messages().isEmpty());
    }

    @Test
    public void chatMessagesAreDeletedByLongPressAndBySelection() throws Exception {
        // Adds a second message to 5550101, so its chat shows two bubbles.
        Sms.receive("5550101", "Second");
        MessageChatActivity chat = openChat(sessions(), "5550101");
        assertEquals(2, bubbles(chat).size());
        ListView view = chat.findViewById(R.id.message_chatview);
        // Long-pressing bubble 1's text opens the menu. Deleting through it leaves one bubble and
        // one stored message.
        view.getAdapter().getView(1, null, view).findViewById(R.id.chat_showmessage).performLongClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        confirm();
        until(() -> bubbles(chat).size() == 1);
        assertEquals(1, stored("5550101", 0));

        chat.deleteMessage(null);
        chat.findViewById(R.id.message_deleteall).performClick();
        assertEquals(chat.getString(R.string.delete) + "(1)", text(chat, R.id.message_deletebtn));
        chat.onSureDelete(null);
        confirm();
        until(() -> bubbles(chat).isEmpty());
        assertEquals(0, stored("5550101", 0));
        // When the chat has no messages left, the bottom bar is hidden.
        assertEquals(View.GONE, chat.findViewById(R.id.message_linearlayout_bottom).getVisibility());
    }

    @Test
    public void storeFilterShowsDeviceOrSimMessages() {
        // The message is received while `sms_para_mem_store` is 0, and the setting goes back to 1
        // before the list loads.
        router.set("sms_para_mem_store", "0");
        Sms.receive("5550177", "On the SIM");
        router.set("sms_para_mem_store", "1");
        MessageSessionActivity list = sessions();
        // Spinner position 0, the default, lists all three conversations.
        assertEquals(3, rows(list).size());
        Spinner spinner = list.findViewById(R.id.message_spinner);

        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 1, 1);
        // Position 1 hides the conversation received under the other store setting, leaving the
        // two seeded conversations.
        until(() -> !list.isBusy() && rows(list).size() == 2);
        assertEquals(-1, row(list, "5550177"));

        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 2, 2);
        // Position 2 shows only that conversation.
        until(() -> !list.isBusy() && rows(list).size() == 1);
        assertEquals(0, row(list, "5550177"));
    }

    @Test
    public void simWaitingForPinAsksForItThenLoads() {
        router.set("pin_status", "1");
        // With PIN checking on and the modem waiting for a PIN, the list asks for it in a dialog
        // before loading.
        router.set("modem_main_state", "modem_waitpin");
        MessageSessionActivity list = open(MessageSessionActivity.class);
        until(() -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pinpuk_start_enterkey)).setText("1234");
        confirm();
        // The right PIN closes the dialog, moves the modem to `modem_init_complete` and lets both
        // conversations load.
        until(() -> !dialog.isShowing() && rows(list).size() == 2);
        assertEquals("modem_init_complete", router.get("modem_main_state"));
    }

    @Test
    public void lastWrongPinInTheDialogAsksForPukThenLoads() {
        router.set("pin_status", "1");
        // With one PIN try left, a wrong PIN uses the last one.
        router.set("pinnumber", "1");
        router.set("modem_main_state", "modem_waitpin");
        MessageSessionActivity list = open(MessageSessionActivity.class);
        until(() -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pinpuk_start_enterkey)).setText("0000");
        confirm();
        // The same dialog switches to PUK entry. The new-PIN field appears, and the submit button
        // is enabled again once the router has answered.
        until(() -> dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled()
                && dialog.findViewById(R.id.pinpuk_start_newpin).getVisibility() == View.VISIBLE);
        ((EditText) dialog.findViewById(R.id.pinpuk_start_enterkey)).setText("12345678");
        ((EditText) dialog.findViewById(R.id.pinpuk_start_newpin)).setText("4321");
        ((EditText) dialog.findViewById(R.id.pinpuk_start_confirmpin)).setText("4321");
        confirm();
        until(() -> !dialog.isShowing() && rows(list).size() == 2);
        // The right PUK sets `sim_pin` to the new PIN, and the list then loads.
        assertEquals("4321", router.get("sim_pin"));
    }

    @Test
    public void pukLockedTextStays() {
        router.set("modem_main_state", "modem_waitpuk");
        router.set("pinnumber", "0");
        // With no PIN or PUK tries left, the dialog's message is the PUK-locked text.
        router.set("puknumber", "0");
        open(MessageSessionActivity.class);
        until(() -> ShadowAlertDialog.getLatestDialog() != null);
        TextView message = ShadowAlertDialog.getLatestDialog().findViewById(R.id.pinpuk_start_alertmsg);
        assertEquals(message.getContext().getString(R.string.puk_locked), message.getText().toString());
    }

    @Test
    public void receivedMessageAppearsThroughTheMonitorService() {
        // Sets `loginfo` before the service starts, then starts `MonitorService` by hand because
        // Robolectric does not start services on its own.
        router.set("loginfo", "ok");
        MessageSessionActivity list = sessions();
        ServiceController<MonitorService> service = Robolectric.buildService(MonitorService.class).create()
                .startCommand(0, 1);
        try {
            Sms.receive("5550188", "Ping");
            // The received message becomes the top row with one unread message, and
            // `sms_received_flag` is reset to 0.
            until(() -> row(list, "5550188") == 0);
            assertEquals(1, rows(list).get(0).getUnreadNums());
            assertEquals("0", router.get("sms_received_flag"));
        } finally {
            // Destroyed in finally so the running service does not carry over into other tests.
            service.destroy();
        }
    }
}
