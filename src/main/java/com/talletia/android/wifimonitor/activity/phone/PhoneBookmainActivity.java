/*
 * Shows the phone book as a list filtered by a store spinner (position 0 shows all contacts, 1 to
 * 4 show the common, family, friend and colleague groups), checks SIM readiness and PIN/PUK,
 * deletes contacts, and opens the view, edit and new-message screens. Loading is a chain of
 * asynchronous calls: loadDefaultValue, then getPhoneBookReady (first time only), then
 * phoneBookCapacity for the SIM count, then getPhoneBookNativeCapacity for the device count, then
 * getPhoneBooks, which fills the five list fields and draws the selected one. Every handler reads
 * and writes the shared fields, so totalUsedRecord must be set or reset before the native step
 * adds to it. Delete mode is switched by onClickPhoneDelete and movePhoneMain through optionFlag,
 * which the adapter reads when it builds rows; check marks live on the Contact objects, and
 * selectedNum counts them.
 */
package com.talletia.android.wifimonitor.activity.phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestHandle;
import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.AbstractActivity;
import com.talletia.android.wifimonitor.activity.message.CacheManager;
import com.talletia.android.wifimonitor.activity.message.MessageNewActivity;
import com.talletia.android.wifimonitor.component.ShowPasswdEditText;
import com.talletia.android.wifimonitor.component.ZteAlertDialog;
import com.talletia.android.wifimonitor.datamng.DataManager;
import com.talletia.android.wifimonitor.datamng.ResponseHandler;
import com.talletia.android.wifimonitor.datamng.StateCheckHandler;
import com.talletia.android.wifimonitor.datamng.data.CommonResult;
import com.talletia.android.wifimonitor.datamng.data.phone.Contact;
import com.talletia.android.wifimonitor.datamng.data.phone.PhoneBook;
import com.talletia.android.wifimonitor.datamng.data.phone.PhoneBookCapacity;
import com.talletia.android.wifimonitor.datamng.data.phone.PhoneBookReady;
import com.talletia.android.wifimonitor.datamng.data.phone.PhoneBookState;
import com.talletia.android.wifimonitor.datamng.data.pin.PinState;
import com.talletia.android.wifimonitor.utils.CodeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhoneBookmainActivity extends AbstractActivity {

    /**
     * Log tag used only by the fallback branch of getPhoneBooks; onResume logs under its own
     * literal tag.
     */
    private static final String TAG = "PhoneEditActivity";
    /**
     * Every contact returned by the last getPhoneBooks call, shown when phoneStore is 0. It stays
     * null until the first successful fetch, and each fetch replaces it with the list from the new
     * response.
     */
    private List<Contact> PhoneBookList_All;
    /**
     * The four group lists for spinner positions 1 to 4. Like PhoneBookList_All, each fetch
     * replaces them, and the delete and select methods iterate them directly.
     */
    private List<Contact> pbm_common;
    private List<Contact> pbm_family;
    private List<Contact> pbm_friend;
    private List<Contact> pbm_colleague;
    /**
     * Spinner position that picks which of the five lists is shown, selected, deleted or cleared;
     * ChangeSave updates it. The default 0 means the full list.
     */
    private int phoneStore = 0;
    /**
     * totalUsedRecord is the SIM count plus the device count and is passed to getPhoneBooks as the
     * number of records to fetch; for example, 12 SIM records and 30 device records give 42.
     */
    private int totalSimNum;
    private int totalNativeNum;
    private int totalUsedRecord;
    /**
     * Chooses how an empty result is drawn. getPhoneBookNativeCapacity and getPhoneBooks branch on
     * it. deletePhoneBooks sets it to true after a successful delete, and movePhoneMain sets it
     * back to false.
     */
    boolean listGoneFlag;
    /**
     * True only from onCreate until the first loadDefaultValue, so the readiness and PIN/PUK check
     * runs once per activity instance and later resumes only refresh the counts.
     */
    boolean checkPhoneBookReady;
    /**
     * Whether the SIM phone book is counted in loads. It is passed to the edit, read and new
     * screens so they know whether SIM storage is in use.
     */
    boolean getSIMPhoneFlag;
    boolean showDialogFlag;
    /**
     * 1 while the list is in multi-delete mode and 0 otherwise; getView reads it to decide between
     * a checkbox row and a clickable row.
     */
    private int optionFlag = 0;
    /**
     * Count of contacts currently checked in the shown list. The checkbox listener raises or
     * lowers it by one, select-all sets it to the list size, and cancel, select-none and a
     * successful delete reset it to 0.
     */
    private int selectedNum ;
    /**
     * Becomes 1 when the SIM is reported undetected and is passed as the SMS_NEWSENDSTATE extra to
     * the message and read screens.
     */
    private int initState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_main);
        // Arms the one-time readiness check that the first loadDefaultValue consumes.
        checkPhoneBookReady = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Spinner phoneStoreSpinner = (Spinner) findViewById(R.id.phone_store);
        Log.e("PHONEBOOK", "SELECT ITEM ID: " + phoneStoreSpinner.getSelectedItemPosition());
        // Reloading on every resume means that returning from the edit, new or read screen shows
        // the updated counts and list.
        loadDefaultValue();
    }

    @Override
    protected void loadDefaultValue() {
        // On the first call the flag is cleared before the request is sent, so a second resume
        // before the reply arrives takes the count path instead of checking readiness again.
        if (checkPhoneBookReady) {
            checkPhoneBookReady = false;
            getPhoneBookReady();
        } else {
            if (getSIMPhoneFlag) {
                phoneBookCapacity();
            } else {
                // Without the SIM step nothing overwrites the previous total, so it is zeroed
                // here; otherwise the native step would add the device count onto the total from
                // the last load.
                totalUsedRecord = 0;
                getPhoneBookNativeCapacity();
            }
        }
    }

    /**
     * Sends the code the user entered: keyType 0 sends a PIN, keyType 1 sends a PUK together with
     * the new PIN, and any other value sends nothing. On success it calls checkPinPuk again with
     * the same dialog, so the dialog reflects the new modem state: an error with the attempts
     * left, a switch to PUK entry, or dismissal when the SIM is ready.
     */
    protected void unlockPinPuk(final int keyType, String enterKey, String newPin,
            final AlertDialog dialog, final View view) {
        ResponseHandler<CommonResult> handler = new ResponseHandler<CommonResult>(this) {
            @Override
            protected void onSuccess(CommonResult data) {
                checkPinPuk(view, dialog);
            }
        };
        if (keyType == 0) {
            DataManager.getInstance().enterPIN(enterKey, handler);
        } else if (keyType == 1) {
            DataManager.getInstance().enterPUK(enterKey, newPin, handler);
        }

    }

    /**
     * Queries the PIN state and fills the given dialog layout to match. A null alert means this is
     * the first display, so it creates the dialog and wires its buttons, and its messages carry no
     * error prefix. A non-null alert means an unlock attempt was just sent, so the messages start
     * with the PIN or PUK error text. Every outcome other than a waiting state moves loading on:
     * destroyed or undetected SIMs fall back to device-only storage.
     */
    protected void checkPinPuk(View view, AlertDialog alert) {
        String pin_error = getResources().getString(R.string.pin_error);
        String attempts_left = getResources().getString(R.string.attempts_left);
        String last_enter_pin = getResources().getString(R.string.last_enter_pin);
        String puk_error = getResources().getString(R.string.puk_error);
        String last_enter_puk = getResources().getString(R.string.last_enter_puk);
        String puk_locked = getResources().getString(R.string.puk_locked);
        final TextView titleMsg = (TextView) view.findViewById(R.id.pinpuk_start_msg);
        final TextView alertMsg = (TextView) view.findViewById(R.id.pinpuk_start_alertmsg);
        final TextView enterKeyMsg = (TextView) view.findViewById(R.id.pinpuk_start_enterkeymsg);
        final ShowPasswdEditText enterKey = (ShowPasswdEditText) view
                .findViewById(R.id.pinpuk_start_enterkey);
        final TextView newPinMsg = (TextView) view.findViewById(R.id.pinpuk_start_newpinmsg);
        final ShowPasswdEditText newPin = (ShowPasswdEditText) view
                .findViewById(R.id.pinpuk_start_newpin);
        final TextView confirmPinMsg = (TextView) view
                .findViewById(R.id.pinpuk_start_confirmpinmsg);
        final ShowPasswdEditText confirmPin = (ShowPasswdEditText) view
                .findViewById(R.id.pinpuk_start_confirmpin);
        ResponseHandler<PinState> handler = new ResponseHandler<PinState>(this) {
            @Override
            protected void onSuccess(final PinState data) {
                // PIN attempts left pick the message. With 3 it shows only the count. With 2 it
                // shows the count, prefixed with the error when an attempt was just made. With 1
                // it shows the last-attempt warning. For example, a wrong PIN that leaves 2 shows
                // pin_error + attempts_left + "2".
                if ("modem_waitpin".equals(data.getModem_main_state())) {
                    if (alert != null) {
                        // The submit button was disabled while the attempt was in flight, so it is
                        // enabled again before the user can retry.
                        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
                    }
                    titleMsg.setText(R.string.enter_pin);
                    switch (data.getPinnumber()) {
                    case 1:
                        if (alert == null) {
                            alertMsg.setText(last_enter_pin);
                        } else {
                            alertMsg.setText(pin_error + last_enter_pin);
                        }
                        break;
                    case 2:
                        if (alert == null) {
                            alertMsg.setText(attempts_left + data.getPinnumber());
                        } else {
                            alertMsg.setText(pin_error + attempts_left + data.getPinnumber());
                        }
                        break;
                    case 3:
                        alertMsg.setText(attempts_left + data.getPinnumber());
                        break;
                    default:
                        break;
                    }

                    enterKeyMsg.setText(R.string.pin);
                    enterKey.setText("");
                    enterKey.setEnabled(true);

                    // Only the first call creates the dialog. Later calls reuse the passed dialog,
                    // whose listeners from this call stay in place.
                    if (alert == null) {
                        final AlertDialog dialog = ZteAlertDialog.showConfirmDialog(
                                PhoneBookmainActivity.this, R.string.pin, view, null);

                        // Listeners are set on the buttons themselves, which replaces the dialog's
                        // own click handling, so a click does not close the dialog; it closes only
                        // where dismiss is called. The positive button gives up on the SIM and
                        // loads only the device phone book.
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getSIMPhoneFlag = false;
                                        dialog.dismiss();
                                        getPhoneBookNativeCapacity();
                                    }
                                });

                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(
                                new View.OnClickListener() {
                                    public void onClick(View v) {

                                        // A PIN of 4 to 8 characters is sent. Button and field
                                        // stay disabled until checkPinPuk reports the result and
                                        // enables them again; a PIN of any other length only shows
                                        // a hint.
                                        if (enterKey.getText().toString().length() >= 4
                                                && enterKey.getText().toString().length() <= 8) {
                                            unlockPinPuk(0, enterKey.getText().toString(),
                                                    "", dialog, view);
                                            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                                                    .setEnabled(false);
                                            enterKey.setEnabled(false);
                                        } else {
                                            Toast.makeText(PhoneBookmainActivity.this,
                                                    R.string.pin_check, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                    }
                } else if ("modem_waitpuk".equals(data.getModem_main_state())) {
                    if (alert != null) {
                        alert.setTitle(R.string.puk);
                        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
                    }
                    titleMsg.setText(R.string.enter_puk);
                    enterKey.setText("");
                    enterKey.setEnabled(true);

                    // Java matches case labels whatever their order, so 1 and 10 reach their own
                    // branches even though default is written before them. 0 means no PUK attempts
                    // remain, 10 shows only the count, 1 shows the last-attempt warning, and any
                    // other count shows the count, prefixed with the PUK error after an attempt;
                    // for example, 7 left after a wrong PUK gives puk_error + attempts_left + "7".
                    switch (data.getPuknumber()) {
                    case 0:
                        alertMsg.setText(puk_locked);
                        break;
                    default:

                        if (alert == null) {

                            alertMsg.setText(attempts_left + data.getPuknumber());
                        } else {
                            alertMsg.setText(puk_error + attempts_left + data.getPuknumber());
                        }
                        break;
                    case 1:

                        if (alert == null) {
                            alertMsg.setText(last_enter_puk);
                        } else {
                            alertMsg.setText(puk_error + last_enter_puk);
                        }
                        break;
                    case 10:
                        alertMsg.setText(attempts_left + data.getPuknumber());
                        break;
                    }

                    enterKeyMsg.setText(R.string.puk_old);
                    enterKey.setHint(R.string.puk_check);
                    newPinMsg.setVisibility(View.VISIBLE);
                    newPin.setVisibility(View.VISIBLE);
                    newPin.setText("");
                    newPin.setEnabled(true);
                    confirmPinMsg.setVisibility(View.VISIBLE);
                    confirmPin.setVisibility(View.VISIBLE);
                    confirmPin.setText("");
                    confirmPin.setEnabled(true);

                    // A dialog that asked for the PIN is reused, and its buttons get the PUK
                    // listeners as well.
                    final AlertDialog dialog = alert != null ? alert : ZteAlertDialog.showConfirmDialog(
                            PhoneBookmainActivity.this, R.string.puk, view, null);
                    // Enabled on both the reused and the new dialog, because a failed PIN or PUK
                    // attempt leaves the button disabled.
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);

                    // Same skip behaviour as in the PIN branch: the SIM is dropped from loading
                    // and only the device count is fetched.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getSIMPhoneFlag = false;
                                    dialog.dismiss();
                                    getPhoneBookNativeCapacity();
                                }
                            });

                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The PUK must be 4 to 8 characters, and the new PIN must
                                    // equal its confirmation. On a mismatch both PIN fields are
                                    // cleared and nothing is sent. Otherwise the confirmation is
                                    // sent as the new PIN, and every input is locked until the
                                    // reply comes back.
                                    if (enterKey.getText().toString().length() >= 4
                                            && enterKey.getText().toString().length() <= 8) {
                                        if (!newPin
                                                .getText()
                                                .toString()
                                                .equals(confirmPin.getText().toString())) {
                                            Toast.makeText(PhoneBookmainActivity.this,
                                                    R.string.pin_inconsistent,
                                                    Toast.LENGTH_LONG).show();
                                            newPin.setText("");
                                            confirmPin.setText("");
                                        } else {
                                            unlockPinPuk(1, enterKey.getText().toString(),
                                                    confirmPin.getText().toString(), dialog,
                                                    view);
                                            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                                                    .setEnabled(false);
                                            enterKey.setEnabled(false);
                                            newPin.setEnabled(false);
                                            confirmPin.setEnabled(false);
                                        }
                                    } else {
                                        Toast.makeText(PhoneBookmainActivity.this,
                                                R.string.puk_check, Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                } else if ("modem_sim_destroy".equals(data.getModem_main_state())) {
                    // A destroyed SIM cannot supply contacts, so loading goes on with device
                    // storage alone.
                    getSIMPhoneFlag = false;
                    Toast.makeText(PhoneBookmainActivity.this, R.string.sim_status_destroy,
                            Toast.LENGTH_LONG).show();
                    getPhoneBookNativeCapacity();
                } else if ("modem_sim_undetected".equals(data.getModem_main_state())) {
                    getSIMPhoneFlag = false;
                    Toast.makeText(PhoneBookmainActivity.this, R.string.nosim, Toast.LENGTH_LONG)
                            .show();
                    getPhoneBookNativeCapacity();
                    // Recorded so the new-message and read screens receive SMS_NEWSENDSTATE 1 when
                    // they are opened from this list.
                    initState = 1;
                } else if("modem_init_complete".equals(data.getModem_main_state())){//sim is ready and enter pin code
                    // The SIM path resumes only when a dialog exists, that is after an unlock
                    // attempt succeeded: the dialog is closed and the SIM count starts the load
                    // chain. On a first call with no dialog this branch does nothing.
                    if(alert !=null) {
                        alert.dismiss();
                        getSIMPhoneFlag = true;
                        phoneBookCapacity();
                    }
                }
            }
        };
        DataManager.getInstance().getPinData(handler);
    }

    protected void getPhoneBookReady() {
        // The PIN/PUK layout is inflated before the request so checkPinPuk can fill it and show it
        // if the SIM turns out to be locked.
        final View mydialogview = LayoutInflater.from(this).inflate(R.layout.pinpuk_start_dialog,
                null);
        final Button phone_btn_del = (Button) findViewById(R.id.phone_btn_del);
        final Button phone_btn_new = (Button) findViewById(R.id.phone_btn_new);

        ResponseHandler<PhoneBookReady> handler = new ResponseHandler<PhoneBookReady>(this) {
            @Override
            protected void onSuccess(PhoneBookReady data) {
                // A nonzero init flag means the phone book could not be initialised. The new and
                // delete buttons are made unclickable and nothing is loaded. With flag 0 a fully
                // initialised modem goes straight to the SIM count, and any other modem state goes
                // to the PIN/PUK check.
                if (data.getPbm_init_flag() != 0) {
                    phone_btn_del.setClickable(false);
                    phone_btn_new.setClickable(false);
                    Toast.makeText(PhoneBookmainActivity.this, R.string.phonebook_init_fail,
                            Toast.LENGTH_LONG).show();
                } else {
                    // sim is ready
                    if ("modem_init_complete".equals(data.getModem_main_state())) {
                        getSIMPhoneFlag = true;
                        phoneBookCapacity();
                    } else {
                        checkPinPuk(mydialogview, null);
                    }
                }
            }
        };
        DataManager.getInstance().getPhoneBookReady(handler);
    }

    /**
     * Fetches the SIM record count, assigns it to totalUsedRecord (replacing, not adding, so this
     * also resets the total), and then chains to the device count. movePhoneMain and the single
     * delete also call it to rerun the whole load chain.
     */
    protected void phoneBookCapacity() { 
        ResponseHandler<PhoneBookCapacity> handlerSIM = new ResponseHandler<PhoneBookCapacity>(
                this) {
            @Override
            protected void onSuccess(PhoneBookCapacity data) {
                totalSimNum = data.getPbm_sim_used_record_num();
                totalUsedRecord = totalSimNum;
                getPhoneBookNativeCapacity();
            }
        };
        DataManager.getInstance().getPhoneBookCapacity("pbm_sim", handlerSIM);        
    }

    /**
     * Adds the device record count to whatever totalUsedRecord already holds and fetches the
     * contacts when the sum is nonzero. For example, 5 SIM and 0 device records give 5 and trigger
     * getPhoneBooks; 0 and 0 leave the list empty.
     */
    protected void getPhoneBookNativeCapacity() {
        // get phone book
        final ListView phone_booklist = (ListView) findViewById(R.id.phone_bookslist);
        final LinearLayout phone_noList = (LinearLayout) findViewById(R.id.phone_nolist);
        final Button phone_btn_del = (Button) findViewById(R.id.phone_btn_del);
        
        ResponseHandler<PhoneBookCapacity> handlerNative = new ResponseHandler<PhoneBookCapacity>(
                this) {
            @Override
            protected void onSuccess(PhoneBookCapacity data) {
                totalNativeNum = data.getPbm_dev_used_record_num();
                totalUsedRecord = totalUsedRecord + totalNativeNum;
                
                if (totalUsedRecord != 0) {
                    getPhoneBooks();                 
                } else {   
                    // With listGoneFlag false an empty phone book shows the placeholder and
                    // disables delete. With it true the cached lists are emptied in place and the
                    // list view gets an empty adapter.
                    if(!listGoneFlag) {
                        phone_booklist.setVisibility(View.GONE);
                        phone_noList.setVisibility(View.VISIBLE);
                        phone_btn_del.setEnabled(false);
                       }else {
                           switch (phoneStore) {
                             case 0:
                               // removeAll with the list itself as argument empties that same
                               // object, so any adapter still holding it also sees no rows. The
                               // full view clears all five lists because each group list holds a
                               // subset of the contacts.
                               PhoneBookList_All.removeAll(PhoneBookList_All);
                               pbm_common.removeAll(pbm_common);
                               pbm_family.removeAll(pbm_family);
                               pbm_friend.removeAll(pbm_friend);
                               pbm_colleague.removeAll(pbm_colleague);
                               PhoneBookListAdapter allAdapter = new PhoneBookListAdapter(PhoneBookmainActivity.this,PhoneBookList_All);
                               phone_booklist.setAdapter(allAdapter);
                               break;
                             case 1:
                               pbm_common.removeAll(pbm_common);
                               PhoneBookListAdapter commonAdapter = new PhoneBookListAdapter(PhoneBookmainActivity.this,pbm_common);
                                phone_booklist.setAdapter(commonAdapter);
                               break;
                             case 2:
                                 pbm_family.removeAll(pbm_family);
                                 PhoneBookListAdapter familyAdapter = new PhoneBookListAdapter(PhoneBookmainActivity.this,pbm_family);
                                 phone_booklist.setAdapter(familyAdapter);
                                 break;
                             case 3:
                                 pbm_friend.removeAll(pbm_friend);
                                 PhoneBookListAdapter friendAdapter = new PhoneBookListAdapter(PhoneBookmainActivity.this,pbm_friend);
                                  phone_booklist.setAdapter(friendAdapter);
                                 break;
                             case 4:
                                 pbm_colleague.removeAll(pbm_colleague);
                                 PhoneBookListAdapter colleagueAdapter = new PhoneBookListAdapter(PhoneBookmainActivity.this,pbm_colleague);
                                  phone_booklist.setAdapter(colleagueAdapter);
                                 break;
                           }
                       }  
                }
            }
        };
        DataManager.getInstance().getPhoneBookCapacity("pbm_native", handlerNative);
    }

    /**
     * Fetches totalUsedRecord contacts, replaces all five list fields with the response's lists,
     * and draws the one chosen by phoneStore. The total must already include both stores, because
     * it sets how many records are requested.
     */
    protected void getPhoneBooks() {
        final ListView phone_booklist = (ListView) findViewById(R.id.phone_bookslist);
        final Spinner phoneStoreSpinner = (Spinner) findViewById(R.id.phone_store);
        final LinearLayout phone_noList = (LinearLayout) findViewById(R.id.phone_nolist);
        final Button phone_btn_del = (Button) findViewById(R.id.phone_btn_del);
        ResponseHandler<PhoneBook> handler = new ResponseHandler<PhoneBook>(this) {
            @Override
            protected void onSuccess(PhoneBook data) {
                data.getContactList();
                PhoneBookList_All = data.getPbm_data();
                pbm_common = data.getPbm_common();
                pbm_family = data.getPbm_family();
                pbm_friend = data.getPbm_friend();
                pbm_colleague = data.getPbm_colleague();
                // ChangeSave reads the list fields, so it is attached only after they are
                // assigned. A fresh instance is attached on every fetch.
                phoneStoreSpinner.setOnItemSelectedListener(new ChangeSave());
                switch (phoneStore) {
                case 0:
                    // The full view tests the fetched total; the group views test their own list
                    // size. When the selected list is empty and listGoneFlag is false, only the
                    // list is hidden. When listGoneFlag is true, the placeholder is also shown and
                    // delete is disabled.
                    if (totalUsedRecord != 0) { 
                        phone_booklist.setVisibility(View.VISIBLE);
                        phone_noList.setVisibility(View.GONE);
                        phone_btn_del.setEnabled(true);
                        PhoneBookListAdapter adapter = new PhoneBookListAdapter(
                                PhoneBookmainActivity.this, PhoneBookList_All);
                        phone_booklist.setAdapter(adapter);
                    } else {
                        if(!listGoneFlag) {
                           phone_booklist.setVisibility(View.GONE);
                           break;
                         }
                        phone_booklist.setVisibility(View.GONE);
                        phone_noList.setVisibility(View.VISIBLE);
                        phone_btn_del.setEnabled(false);
                    }
                    break;
                case 1:
                    if (pbm_common.size() != 0) {
                        phone_booklist.setVisibility(View.VISIBLE);
                        phone_noList.setVisibility(View.GONE);
                        phone_btn_del.setEnabled(true);
                        PhoneBookListAdapter adapter = new PhoneBookListAdapter(
                                PhoneBookmainActivity.this, pbm_common);
                        phone_booklist.setAdapter(adapter);

                    } else {
                        if(!listGoneFlag) {
                            phone_booklist.setVisibility(View.GONE);
                            break;
                         }
                        phone_booklist.setVisibility(View.GONE);
                        phone_noList.setVisibility(View.VISIBLE);
                        phone_btn_del.setEnabled(false);
                    }
                    break;
                case 2:
                    if (pbm_family.size() != 0) {
                        phone_booklist.setVisibility(View.VISIBLE);
                        phone_noList.setVisibility(View.GONE);
                        phone_btn_del.setEnabled(true);
                        PhoneBookListAdapter adapter = new PhoneBookListAdapter(
                                PhoneBookmainActivity.this, pbm_family);
                        phone_booklist.setAdapter(adapter);
                    } else {
                        if(!listGoneFlag) {
                            phone_booklist.setVisibility(View.GONE);
                            break;
                         }
                        phone_booklist.setVisibility(View.GONE);
                        phone_noList.setVisibility(View.VISIBLE);
                        phone_btn_del.setEnabled(false);
                    }
                    break;
                case 3:
                    if (pbm_friend.size() != 0) {
                        phone_booklist.setVisibility(View.VISIBLE);
                        phone_noList.setVisibility(View.GONE);
                        phone_btn_del.setEnabled(true);
                        PhoneBookListAdapter adapter = new PhoneBookListAdapter(
                                PhoneBookmainActivity.this, pbm_friend);
                        phone_booklist.setAdapter(adapter);
                    } else {
                        if(!listGoneFlag) {
                            phone_booklist.setVisibility(View.GONE);
                            break;
                         }
                        phone_booklist.setVisibility(View.GONE);
                        phone_noList.setVisibility(View.VISIBLE);
                        phone_btn_del.setEnabled(false);
                    }
                    break;
                case 4:
                    if (pbm_colleague.size() != 0) {
                        phone_booklist.setVisibility(View.VISIBLE);
                        phone_noList.setVisibility(View.GONE);
                        phone_btn_del.setEnabled(true);
                        PhoneBookListAdapter adapter = new PhoneBookListAdapter(
                                PhoneBookmainActivity.this, pbm_colleague);
                        phone_booklist.setAdapter(adapter);
                    } else {
                        if(!listGoneFlag) {
                            phone_booklist.setVisibility(View.GONE);
                            break;
                         }
                        phone_booklist.setVisibility(View.GONE);
                        phone_noList.setVisibility(View.VISIBLE);
                        phone_btn_del.setEnabled(false);
                    }
                    break;
                default:
                    // Reached only when phoneStore is outside 0 to 4; it logs the counts instead
                    // of drawing anything.
                    Log.e(TAG, "totalUsedRecord:" + Integer.toString(totalUsedRecord)
                            + " commonRecord:" + Integer.toString(pbm_common.size())
                            + " familyRecord:" + Integer.toString(pbm_family.size())
                            + " friendRecord:" + Integer.toString(pbm_friend.size())
                            + " colleagueRecord:" + Integer.toString(pbm_colleague.size()));
                }
            }
        };
        DataManager.getInstance().getPhoneBooks(totalUsedRecord, handler);
    }

    /**
     * Fetches up to 1000 contacts, hands them to the message cache so the new-message screen can
     * show names, and then opens that screen with the number filled in and the SIM state flag.
     */
    protected void getMoboleName(final String mobile) {
        ResponseHandler<PhoneBook> handler = new ResponseHandler<PhoneBook>() {

            @Override
            protected void onSuccess(PhoneBook data) {
                CacheManager.getInstance().updatePhoneBook(data.getPbm_data());
                Intent intent = new Intent(PhoneBookmainActivity.this, MessageNewActivity.class);
                intent.putExtra("SMS_PHONE_NUM", mobile);
                intent.putExtra("SMS_NEWSENDSTATE", initState);
                startActivity(intent);
            }
        };
        DataManager.getInstance().getPhoneBooks(1000, handler);
    }

    /**
     * Asks for confirmation, then deletes the single contact with this id; cancelling sends
     * nothing.
     */
    protected void deleteOnePhoneDialog(final long pbm_id) {
        ZteAlertDialog.showConfirmDialog(this, R.string.delete, R.string.delete_thisphone,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteOnePhoneBooks(pbm_id);
                    }
                });
    }

    /**
     * Deletes one contact by id. A rejected send is turned into a network failure. On success the
     * load chain is restarted and the current store's list is rebound at once to the in-memory
     * list, which the fetch at the end of the chain replaces.
     */
    protected void deleteOnePhoneBooks(final long pbm_id) {
        StateCheckHandler<PhoneBookState> handler = new StateCheckHandler<PhoneBookState>() {

            @Override
            public Activity getCurrentActivity() {
                return PhoneBookmainActivity.this;
            }

            @Override
            protected void onSendSuccess(CommonResult data) {
                // A rejected request is passed to onFailure with code ERROR_CODE_NETWORK.
                if (!data.isSuccess()) {
                    onFailure(ERROR_CODE_NETWORK);
                }
            }

            @Override
            protected void onSuccess(PhoneBookState data) {
                final ListView phone_booklist = (ListView) findViewById(R.id.phone_bookslist);
                phoneBookCapacity();
                switch (phoneStore) {
                case 0:
                    PhoneBookListAdapter allAdapter = new PhoneBookListAdapter(
                            PhoneBookmainActivity.this, PhoneBookList_All);
                    phone_booklist.setAdapter(allAdapter);
                    break;
                case 1:
                    PhoneBookListAdapter commonAdapter = new PhoneBookListAdapter(
                            PhoneBookmainActivity.this, pbm_common);
                    phone_booklist.setAdapter(commonAdapter);
                    break;
                case 2:
                    PhoneBookListAdapter familyAdapter = new PhoneBookListAdapter(
                            PhoneBookmainActivity.this, pbm_family);
                    phone_booklist.setAdapter(familyAdapter);
                    break;
                case 3:
                    PhoneBookListAdapter friendAdapter = new PhoneBookListAdapter(
                            PhoneBookmainActivity.this, pbm_friend);
                    phone_booklist.setAdapter(friendAdapter);
                    break;
                case 4:
                    PhoneBookListAdapter colleagueAdapter = new PhoneBookListAdapter(
                            PhoneBookmainActivity.this, pbm_colleague);
                    phone_booklist.setAdapter(colleagueAdapter);
                    break;
                }
            }
        };
        // The id-list delete call serves single deletes too, so the one id is wrapped in a list.
        List<Long> ids = new ArrayList<Long>();
        ids.add(pbm_id);
        DataManager.getInstance().deletePhoneBooks(ids, handler);
    }

    /**
     * Enters multi-delete mode. optionFlag is set first because getView reads it when it builds
     * rows. The header swaps the spinner and the new and delete buttons for the select bar, cancel
     * and confirm-delete, and confirm-delete stays disabled until something is checked.
     */
    public void onClickPhoneDelete(View target) {
        optionFlag = 1;
        String clickchoose = getResources().getString(R.string.sms_clickchoose);
        TextView phone_main_titlemsg = (TextView) findViewById(R.id.phone_main_titlemsg);
        final LinearLayout phone_del_check = (LinearLayout) findViewById(R.id.phone_del_check);
        final Spinner phone_store = (Spinner) findViewById(R.id.phone_store);
        final Button phone_btn_del = (Button) findViewById(R.id.phone_btn_del);
        final Button phone_btn_new = (Button) findViewById(R.id.phone_btn_new);
        final Button phone_del_btn_cancel = (Button) findViewById(R.id.phone_del_btn_cancel);
        final Button phone_del_btn_del = (Button) findViewById(R.id.phone_del_btn_del);

        phone_main_titlemsg.setText(clickchoose);
        phone_del_btn_del.setEnabled(false);
        phone_store.setVisibility(View.GONE);
        phone_btn_del.setVisibility(View.GONE);
        phone_btn_new.setVisibility(View.GONE);

        phone_del_check.setVisibility(View.VISIBLE);
        phone_del_btn_cancel.setVisibility(View.VISIBLE);
        phone_del_btn_del.setVisibility(View.VISIBLE);
        ListView phone_booklist = (ListView) findViewById(R.id.phone_bookslist);

        // A new adapter makes the list build its rows again, and getView sets the checkbox
        // visibility only when it inflates a row, so without this the rows would keep their old
        // layout.
        switch (phoneStore) {
        case 0:
            PhoneBookListAdapter allAdapter = new PhoneBookListAdapter(PhoneBookmainActivity.this,
                    PhoneBookList_All);
            phone_booklist.setAdapter(allAdapter);
            break;
        case 1:
            PhoneBookListAdapter commonAdapter = new PhoneBookListAdapter(this, pbm_common);
            phone_booklist.setAdapter(commonAdapter);
            break;
        case 2:
            PhoneBookListAdapter familyAdapter = new PhoneBookListAdapter(this, pbm_family);
            phone_booklist.setAdapter(familyAdapter);
            break;
        case 3:
            PhoneBookListAdapter friendAdapter = new PhoneBookListAdapter(this, pbm_friend);
            phone_booklist.setAdapter(friendAdapter);
            break;
        case 4:
            PhoneBookListAdapter colleagueAdapter = new PhoneBookListAdapter(this, pbm_colleague);
            phone_booklist.setAdapter(colleagueAdapter);
            break;
        }
    }

    public void onClickNewPhone(View target) {
        Intent intent = new Intent();
        Bundle newBundle = new Bundle();
        // An id of -1 tells the edit screen to create a contact. The current store and the SIM
        // flag go with it so the screen starts in the matching group and storage.
        newBundle.putLong("pbm_id", -1L);
        newBundle.putInt("phoneStore", phoneStore);
        newBundle.putBoolean("getSIMPhoneFlag", getSIMPhoneFlag);
        intent.putExtras(newBundle);
        intent.setClass(this, PhoneEditActivity.class);
        startActivity(intent);
    }

    /**
     * Leaves delete mode: optionFlag goes back to 0, listGoneFlag is cleared, the normal header
     * returns and the select toggle reads "select all". It then reruns the load chain so the list
     * is fetched again and rebuilt with normal rows. Check marks on contacts are not cleared here.
     */
    protected void movePhoneMain() {
        optionFlag = 0;
        listGoneFlag = false;
        String phonebook = getResources().getString(R.string.phonebook);
        final TextView phone_main_titlemsg = (TextView) findViewById(R.id.phone_main_titlemsg);
        final LinearLayout phone_del_check = (LinearLayout) findViewById(R.id.phone_del_check);
        final Spinner phone_store = (Spinner) findViewById(R.id.phone_store);
        final Button phone_btn_del = (Button) findViewById(R.id.phone_btn_del);
        final Button phone_btn_new = (Button) findViewById(R.id.phone_btn_new);
        final Button phone_del_btn_cancel = (Button) findViewById(R.id.phone_del_btn_cancel);
        final Button phone_del_btn_del = (Button) findViewById(R.id.phone_del_btn_del);
        
        final Button phoneDelwitch = (Button) findViewById(R.id.message_deleteall);
        phone_main_titlemsg.setText(phonebook);
        phone_store.setVisibility(View.VISIBLE);
        phone_btn_del.setVisibility(View.VISIBLE);
        phone_btn_new.setVisibility(View.VISIBLE);
        phone_del_check.setVisibility(View.GONE);
        phone_del_btn_cancel.setVisibility(View.GONE);
        phone_del_btn_del.setText(R.string.delete);
        phone_del_btn_del.setVisibility(View.GONE);
        phoneDelwitch.setText(getString(R.string.select_all));
        phoneBookCapacity();
    }

    public void onClickCancel(View target) {
        // movePhoneMain runs first so optionFlag is already 0 when the adapter below is rebuilt,
        // which gives rows without checkboxes.
        movePhoneMain();
        ListView phone_bookslist = (ListView) findViewById(R.id.phone_bookslist);
        switch (phoneStore) {
        case 0:
            // Only the list of the current store is unchecked; contacts shared with other lists
            // are the same objects, so their marks are cleared as well.
            for (int j = 0; j < PhoneBookList_All.size(); j++) {
                PhoneBookList_All.get(j).setChecked(false);
            }
            PhoneBookListAdapter allAdapter = new PhoneBookListAdapter(this, PhoneBookList_All);
            phone_bookslist.setAdapter(allAdapter);

            selectedNum = 0;
            break;
        case 1:
            for (int j = 0; j < pbm_common.size(); j++) {
                pbm_common.get(j).setChecked(false);
            }
            PhoneBookListAdapter commonAdapter = new PhoneBookListAdapter(this, pbm_common);
            phone_bookslist.setAdapter(commonAdapter);
            selectedNum = 0;
            break;
        case 2:
            for (int j = 0; j < pbm_family.size(); j++) {
                pbm_family.get(j).setChecked(false);
            }
            PhoneBookListAdapter familyAdapter = new PhoneBookListAdapter(this, pbm_family);
            phone_bookslist.setAdapter(familyAdapter);
            selectedNum = 0;
            break;
        case 3:
            for (int j = 0; j < pbm_friend.size(); j++) {
                pbm_friend.get(j).setChecked(false);
            }
            PhoneBookListAdapter friendAdapter = new PhoneBookListAdapter(this, pbm_friend);
            phone_bookslist.setAdapter(friendAdapter);
            selectedNum = 0;
            break;
        case 4:
            for (int j = 0; j < pbm_colleague.size(); j++) {
                pbm_colleague.get(j).setChecked(false);
            }
            PhoneBookListAdapter colleagueAdapter = new PhoneBookListAdapter(this, pbm_colleague);
            phone_bookslist.setAdapter(colleagueAdapter);
            selectedNum = 0;
            break;
        }
    }

    public void onClickDel(View target) {
        // The confirm button is enabled only while something is checked, and this guard also skips
        // the dialog when the count is 0.
        if (selectedNum > 0) {
            deletePhoneDialog();
        }
    }

    protected void deletePhoneDialog() {
        String msg = getString(R.string.delete_selectmorephone);
        ZteAlertDialog.showConfirmDialog(this, R.string.delete, msg,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deletePhoneBooks();
                    }
                });
    }

    /**
     * Collects the ids of the checked contacts in the current list and picks the request: when
     * every contact is checked it sends one bulk delete, for all contacts (argument 2) or for the
     * group by name; otherwise it sends the id list. For example, a family list of 4 with all 4
     * checked sends the "family" group delete, and 3 of 4 sends three ids. busy is shown only when
     * a request handle came back, and every reply path calls unbusy.
     */
    protected void deletePhoneBooks() {
        StateCheckHandler<PhoneBookState> handler = new StateCheckHandler<PhoneBookState>() {

            @Override
            public Activity getCurrentActivity() {
                return PhoneBookmainActivity.this;
            }

            @Override
            protected void onSendSuccess(CommonResult data) {
                // A rejected send is turned into the network-error failure path, and the busy
                // indicator is cleared here as well.
                if (!data.isSuccess()) {
                    onFailure(ERROR_CODE_NETWORK);
                    PhoneBookmainActivity.this.unbusy();
                }
            }

            @Override
            protected void onSuccess(PhoneBookState data) {
                // Write flag 0 means the delete went through: the selection state and labels are
                // reset and movePhoneMain leaves delete mode and reloads. Flags 8, 3, 4 and 5 each
                // show their own error message and keep delete mode. Any other value only clears
                // the busy state.
                switch (data.getPbm_write_flag()) {
                case 0:
                    listGoneFlag = true;
                    selectedNum = 0;
                    
                    Button phoneDelwitch = (Button) findViewById(R.id.message_deleteall);
                    String delMsg = getResources().getString(R.string.delete);
                    String clickchoose = getResources().getString(R.string.sms_clickchoose);
                    TextView selceteNumTitle = (TextView) findViewById(R.id.phone_main_titlemsg);
                    Button delbtn = (Button) findViewById(R.id.phone_del_btn_del);
                    selceteNumTitle.setText(clickchoose);
                    delbtn.setText(delMsg);
                    phoneDelwitch.setText(getString(R.string.select_all));                   
                    movePhoneMain();
                    break;
                case 8:
                    showUpdateErrorMessage(getString(R.string.phone_del_fail));
                    break;
                case 3:
                    showUpdateErrorMessage(getString(R.string.phone_onedel));
                    break;
                case 4:
                    showUpdateErrorMessage(getString(R.string.phone_twodel));
                    break;
                case 5:
                    showUpdateErrorMessage(getString(R.string.phone_alldel));
                    break;
                }
                PhoneBookmainActivity.this.unbusy();
            }

            @Override
            protected void onFailure(int errCode) {
                super.onFailure(errCode);
                PhoneBookmainActivity.this.unbusy();
            }
        };

        List<Long> ids = new ArrayList<Long>();
        RequestHandle reqHandler;
        switch (phoneStore) {
        case 0:
            for (int i = 0; i < PhoneBookList_All.size(); i++) {
                if (PhoneBookList_All.get(i).getChecked()) {
                    ids.add(PhoneBookList_All.get(i).getPbm_id());
                }
            }
            if (ids.size() == PhoneBookList_All.size()) {
                reqHandler = DataManager.getInstance().deleteAllPhoneBooks(2, handler);
            } else {
                reqHandler = DataManager.getInstance().deletePhoneBooks(ids, handler);
            }
            if (reqHandler != null) {
                busy();
            }
            break;
        case 1:
            for (int i = 0; i < pbm_common.size(); i++) {
                if (pbm_common.get(i).getChecked()) {
                    ids.add(pbm_common.get(i).getPbm_id());
                }
            }
            if (ids.size() == pbm_common.size()) {
                reqHandler = DataManager.getInstance().deleteAllPhoneBooksByGroup("common", handler);
            } else {
                reqHandler = DataManager.getInstance().deletePhoneBooks(ids, handler);
            }
            if (reqHandler != null) {
                busy();
            }
            break;
        case 2:
            for (int i = 0; i < pbm_family.size(); i++) {
                if (pbm_family.get(i).getChecked()) {
                    ids.add(pbm_family.get(i).getPbm_id());
                }
            }
            if (ids.size() == pbm_family.size()) {
                reqHandler = DataManager.getInstance().deleteAllPhoneBooksByGroup("family", handler);
            } else {
                reqHandler = DataManager.getInstance().deletePhoneBooks(ids, handler);
            }

            if (reqHandler != null) {
                busy();
            }
            break;
        case 3:
            for (int i = 0; i < pbm_friend.size(); i++) {
                if (pbm_friend.get(i).getChecked()) {
                    ids.add(pbm_friend.get(i).getPbm_id());
                }
            }
            if (ids.size() == pbm_friend.size()) {
                reqHandler = DataManager.getInstance().deleteAllPhoneBooksByGroup("friend", handler);
            } else {
                reqHandler = DataManager.getInstance().deletePhoneBooks(ids, handler);
            }

            if (reqHandler != null) {
                busy();
            }
            break;
        case 4:
            for (int i = 0; i < pbm_colleague.size(); i++) {
                if (pbm_colleague.get(i).getChecked()) {
                    ids.add(pbm_colleague.get(i).getPbm_id());
                }
            }
            if (ids.size() == pbm_colleague.size()) {
                reqHandler = DataManager.getInstance().deleteAllPhoneBooksByGroup("colleague",
                        handler);
            } else {
                reqHandler = DataManager.getInstance().deletePhoneBooks(ids, handler);
            }

            if (reqHandler != null) {
                busy();
            }
            break;
        }
    }
    
    /**
     * Toggles between checking and unchecking every contact in the current list, choosing the
     * direction by comparing the button's displayed text with the select-all string. Selecting all
     * sets selectedNum to the list size and shows it in the title and on the delete button, for
     * example "Delete (7)" for 7 contacts. An empty list leaves the count at 0 and the title
     * unchanged, although the label still flips.
     */
    public void onClickDelSwitchALL(View souce){
          ListView phone_bookslist = (ListView) findViewById(R.id.phone_bookslist);
          Button phoneDelwitch = (Button) findViewById(R.id.message_deleteall);
          String selceteNumMsg = getResources().getString(R.string.sms_haschoose);
          String delMsg = getResources().getString(R.string.delete);
          String clickchoose = getResources().getString(R.string.sms_clickchoose);
          TextView selceteNumTitle = (TextView) this.findViewById(R.id.phone_main_titlemsg);
          Button delbtn = (Button) this.findViewById(R.id.phone_del_btn_del);
          selectedNum =0;
          if (phoneDelwitch.getText().toString().equals(getString(R.string.select_all))) {
            switch (phoneStore) {
            case 0:
                for (int i = 0; i < PhoneBookList_All.size(); i++) {
                    PhoneBookList_All.get(i).setChecked(true);
                }
                PhoneBookListAdapter allAdapter = new PhoneBookListAdapter(this, PhoneBookList_All);
                phone_bookslist.setAdapter(allAdapter);
                selectedNum = PhoneBookList_All.size();
                if(selectedNum > 0) {                 
                    selceteNumTitle.setText(selectedNum+selceteNumMsg);
                    delbtn.setText(delMsg+" ("+selectedNum+")");
                    delbtn.setEnabled(true);
                }
                break;
            case 1:
                for (int i = 0; i < pbm_common.size(); i++) {
                    pbm_common.get(i).setChecked(true);
                }
                PhoneBookListAdapter commonAdapter = new PhoneBookListAdapter(this, pbm_common);
                phone_bookslist.setAdapter(commonAdapter);
                selectedNum = pbm_common.size();
                if(selectedNum > 0) {                 
                    selceteNumTitle.setText(selectedNum+selceteNumMsg);
                    delbtn.setText(delMsg+" ("+selectedNum+")");
                    delbtn.setEnabled(true);
                }
                break;
            case 2:
                for (int i = 0; i < pbm_family.size(); i++) {
                    pbm_family.get(i).setChecked(true);
                }
                PhoneBookListAdapter familyAdapter = new PhoneBookListAdapter(this, pbm_family);
                phone_bookslist.setAdapter(familyAdapter);
                selectedNum = pbm_family.size();
                if(selectedNum > 0) {                 
                    selceteNumTitle.setText(selectedNum+selceteNumMsg);
                    delbtn.setText(delMsg+" ("+selectedNum+")");
                    delbtn.setEnabled(true);
                }
                break;
            case 3:
                for (int i = 0; i < pbm_friend.size(); i++) {
                    pbm_friend.get(i).setChecked(true);
                }
                PhoneBookListAdapter friendAdapter = new PhoneBookListAdapter(this, pbm_friend);
                phone_bookslist.setAdapter(friendAdapter);
                selectedNum = pbm_friend.size();
                if(selectedNum > 0) {                 
                    selceteNumTitle.setText(selectedNum+selceteNumMsg);
                    delbtn.setText(delMsg+" ("+selectedNum+")");
                    delbtn.setEnabled(true);
                }
                break;
            case 4:
                for (int i = 0; i < pbm_colleague.size(); i++) {
                    pbm_colleague.get(i).setChecked(true);
                }
                PhoneBookListAdapter colleagueAdapter = new PhoneBookListAdapter(this,
                        pbm_colleague);
                phone_bookslist.setAdapter(colleagueAdapter);
                selectedNum = pbm_colleague.size();
                if(selectedNum > 0) {                 
                    selceteNumTitle.setText(selectedNum+selceteNumMsg);
                    delbtn.setText(delMsg+" ("+selectedNum+")");
                    delbtn.setEnabled(true);
                }
                break;
            }
            phoneDelwitch.setText(getString(R.string.select_none));
        } else {
            // Unchecking restores the initial prompt, the plain delete label and the disabled
            // delete button, then the label switches back to select all.
            switch (phoneStore) {
            case 0:
                for (int j = 0; j < PhoneBookList_All.size(); j++) {
                    PhoneBookList_All.get(j).setChecked(false);
                }
                PhoneBookListAdapter allAdapter = new PhoneBookListAdapter(this, PhoneBookList_All);
                phone_bookslist.setAdapter(allAdapter);
                selectedNum = 0;  
                selceteNumTitle.setText(clickchoose);
                delbtn.setText(delMsg);
                delbtn.setEnabled(false);
                break;
            case 1:
                for (int j = 0; j < pbm_common.size(); j++) {
                    pbm_common.get(j).setChecked(false);
                }
                PhoneBookListAdapter commonAdapter = new PhoneBookListAdapter(this, pbm_common);
                phone_bookslist.setAdapter(commonAdapter);
                selectedNum = 0;
                selceteNumTitle.setText(clickchoose);
                delbtn.setText(delMsg);
                delbtn.setEnabled(false);
                break;
            case 2:
                for (int j = 0; j < pbm_family.size(); j++) {
                    pbm_family.get(j).setChecked(false);
                }
                PhoneBookListAdapter familyAdapter = new PhoneBookListAdapter(this, pbm_family);
                phone_bookslist.setAdapter(familyAdapter);
                selectedNum = 0;
                selceteNumTitle.setText(clickchoose);
                delbtn.setText(delMsg);
                delbtn.setEnabled(false);
                break;
            case 3:
                for (int j = 0; j < pbm_friend.size(); j++) {
                    pbm_friend.get(j).setChecked(false);
                }
                PhoneBookListAdapter friendAdapter = new PhoneBookListAdapter(this, pbm_friend);
                phone_bookslist.setAdapter(friendAdapter);
                selectedNum = 0;
                selceteNumTitle.setText(clickchoose);
                delbtn.setText(delMsg);
                delbtn.setEnabled(false);
                break;
            case 4:
                for (int j = 0; j < pbm_colleague.size(); j++) {
                    pbm_colleague.get(j).setChecked(false);
                }
                PhoneBookListAdapter colleagueAdapter = new PhoneBookListAdapter(this, pbm_colleague);
                phone_bookslist.setAdapter(colleagueAdapter);
                selectedNum = 0;
                selceteNumTitle.setText(clickchoose);
                delbtn.setText(delMsg);
                delbtn.setEnabled(false);
                break;
            }
            phoneDelwitch.setText(getString(R.string.select_all));
        }
    }

    /**
     * Spinner listener that redraws the list for the newly chosen store. The views are looked up
     * once, when getPhoneBooks creates the listener after the content view is set.
     */
    class ChangeSave implements AdapterView.OnItemSelectedListener {

        final ListView phone_booklist = (ListView) findViewById(R.id.phone_bookslist);
        final LinearLayout phone_noList = (LinearLayout) findViewById(R.id.phone_nolist);
        final Button phone_btn_del = (Button) findViewById(R.id.phone_btn_del);

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // phoneStore is stored first because every later delete, select and reload call uses
            // it to pick the list.
            phoneStore = position;
            switch (phoneStore) {
            case 0:
                // Unlike getPhoneBooks, an empty selection here always shows the placeholder and
                // disables delete, whatever listGoneFlag holds. The full view again uses the
                // fetched total rather than the list size.
                if (totalUsedRecord != 0) {
                    PhoneBookListAdapter adapter = new PhoneBookListAdapter(
                            PhoneBookmainActivity.this, PhoneBookList_All);
                    phone_booklist.setAdapter(adapter);
                    phone_booklist.setVisibility(View.VISIBLE);
                    phone_noList.setVisibility(View.GONE);
                    phone_btn_del.setEnabled(true);
                } else {                  
                    phone_booklist.setVisibility(View.GONE);
                    phone_noList.setVisibility(View.VISIBLE);
                    phone_btn_del.setEnabled(false);
                }
                break;
            case 1:
                if (pbm_common.size() != 0) {
                    PhoneBookListAdapter adapter = new PhoneBookListAdapter(
                            PhoneBookmainActivity.this, pbm_common);
                    phone_booklist.setAdapter(adapter);
                    phone_booklist.setVisibility(View.VISIBLE);
                    phone_noList.setVisibility(View.GONE);
                    phone_btn_del.setEnabled(true);
                } else {
                    phone_booklist.setVisibility(View.GONE);
                    phone_noList.setVisibility(View.VISIBLE);
                    phone_btn_del.setEnabled(false);
                }
                break;
            case 2:
                if (pbm_family.size() != 0) {
                    PhoneBookListAdapter adapter = new PhoneBookListAdapter(
                            PhoneBookmainActivity.this, pbm_family);
                    phone_booklist.setAdapter(adapter);
                    phone_booklist.setVisibility(View.VISIBLE);
                    phone_noList.setVisibility(View.GONE);
                    phone_btn_del.setEnabled(true);
                } else {
                    phone_booklist.setVisibility(View.GONE);
                    phone_noList.setVisibility(View.VISIBLE);
                    phone_btn_del.setEnabled(false);
                }
                break;
            case 3:
                if (pbm_friend.size() != 0) {
                    PhoneBookListAdapter adapter = new PhoneBookListAdapter(
                            PhoneBookmainActivity.this, pbm_friend);
                    phone_booklist.setAdapter(adapter);
                    phone_booklist.setVisibility(View.VISIBLE);
                    phone_noList.setVisibility(View.GONE);
                    phone_btn_del.setEnabled(true);
                } else {
                    phone_booklist.setVisibility(View.GONE);
                    phone_noList.setVisibility(View.VISIBLE);
                    phone_btn_del.setEnabled(false);
                }
                break;
            case 4:
                if (pbm_colleague.size() != 0) {
                    PhoneBookListAdapter adapter = new PhoneBookListAdapter(
                            PhoneBookmainActivity.this, pbm_colleague);
                    phone_booklist.setAdapter(adapter);
                    phone_booklist.setVisibility(View.VISIBLE);
                    phone_noList.setVisibility(View.GONE);
                    phone_btn_del.setEnabled(true);
                } else {
                    phone_booklist.setVisibility(View.GONE);
                    phone_noList.setVisibility(View.VISIBLE);
                    phone_btn_del.setEnabled(false);
                }
                break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Row adapter over one of the contact lists. It keeps the given list object itself, so check
     * marks set by its rows are the ones that the delete and select-all code reads.
     */
    public class PhoneBookListAdapter extends BaseAdapter {
        private List<Contact> list;

        private LayoutInflater mInflater;

        public PhoneBookListAdapter(Context context, List<Contact> list) {
            // A null list (before the first fetch) is shown as an empty list rather than failing
            // in getCount.
            if (list == null) {
                this.list = new ArrayList<Contact>();
            } else {
                this.list = list;
            }
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * getItem and getItemId return fixed values; rows react through listeners set in getView,
         * not through item lookups.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses rows through a map of child views kept in the row's tag. The checkbox visibility
         * is set only when a row is inflated, from optionFlag at that moment. Names are passed
         * through CodeUtils.decode and numbers are shown as stored. In delete mode each row gets a
         * checkbox listener; otherwise it gets click and long-click listeners.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HashMap<String, View> holder = null;
            if (convertView == null) {
                holder = new HashMap<String, View>();
                convertView = mInflater.inflate(R.layout.phone_item, null);
                holder.put("booklist", convertView.findViewById(R.id.phone_dellist));
                convertView.setTag(holder);
                holder.put("name", convertView.findViewById(R.id.phone_del_name));
                holder.put("number", convertView.findViewById(R.id.phone_del_number));
                holder.put("del_switch", convertView.findViewById(R.id.phone_del_switch));
                convertView.setTag(holder);

                if (optionFlag == 1) {
                    holder.get("del_switch").setVisibility(View.VISIBLE);
                } else {
                    holder.get("del_switch").setVisibility(View.GONE);
                }

            } else {
                holder = (HashMap<String, View>) convertView.getTag();
            }
            final int index = position;
            ((TextView) holder.get("name")).setText(CodeUtils.decode(list.get(index).getPbm_name()));
            ((TextView) holder.get("number")).setText(list.get(index).getPbm_number());
            // The listener is detached before setChecked so that restoring a recycled row's state
            // does not fire the counting logic below.
            if (optionFlag == 1) {              
                // A recycled row still carries the listener of the row it showed before.
                ((CheckBox) holder.get("del_switch")).setOnCheckedChangeListener(null);
                ((CheckBox) holder.get("del_switch")).setChecked(list.get(index).getChecked());
                ((CheckBox) holder.get("del_switch")).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                  
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Keeps the Contact flag, selectedNum and the header in step. For example,
                        // with a list of 3 and 2 already checked, checking the third makes the
                        // count 3, equal to the size, so the toggle reads "select none".
                        // Unchecking one drops it to 2, shows "Delete (2)" and resets the toggle
                        // to select all; reaching 0 restores the prompt and disables delete.
                        String selceteNumMsg = getResources().getString(R.string.sms_haschoose);
                        String delMsg = getResources().getString(R.string.delete);
                        TextView selceteNumTitle = (TextView) findViewById(R.id.phone_main_titlemsg);
                        Button phoneDelwitch = (Button) findViewById(R.id.message_deleteall);
                        Button delbtn = (Button) findViewById(R.id.phone_del_btn_del);
                        String clickchoose = getResources().getString(R.string.sms_clickchoose);
                        if(isChecked){
                            list.get(index).setChecked(true);
                            selectedNum++;
                            selceteNumTitle.setText(selectedNum+selceteNumMsg);
                            delbtn.setText(delMsg+" ("+selectedNum+")");
                            delbtn.setEnabled(true);
                            if((phoneDelwitch.getText().toString().equals(getString(R.string.select_all)))&&(selectedNum == list.size())) {
                               phoneDelwitch.setText(getString(R.string.select_none));
                            }
                        }else{
                            list.get(index).setChecked(false);
                            selectedNum--;
                            selceteNumTitle.setText(selectedNum+selceteNumMsg);
                            delbtn.setText(delMsg+" ("+selectedNum+")");
                            delbtn.setEnabled(true);
                            if((phoneDelwitch.getText().toString().equals(getString(R.string.select_none)))) {
                            phoneDelwitch.setText(getString(R.string.select_all));
                            }
                            if(selectedNum == 0) {
                               selceteNumTitle.setText(clickchoose);
                                delbtn.setText(delMsg);
                                delbtn.setEnabled(false);
                            }
                        }
                    }
                });
            } else {
                // A tap opens the read screen with the contact's basic fields. Only contacts whose
                // location is 1 also send home, office, mail and group.
                holder.get("booklist").setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent allIntent = new Intent();
                        Bundle allBundle = new Bundle();
                        allBundle.putBoolean("getSIMPhoneFlag", getSIMPhoneFlag);
                        allBundle.putLong("pbm_id", list.get(index).getPbm_id());
                        allBundle.putInt("location", list.get(index).getPbm_location());
                        allBundle.putString("name", CodeUtils.decode(list.get(index).getPbm_name()));
                        allBundle.putString("mobile", list.get(index).getPbm_number());

                        if (1 == list.get(index).getPbm_location()) {
                            allBundle.putString("home", list.get(index).getPbm_anr());
                            allBundle.putString("office", list.get(index).getPbm_anr1());
                            allBundle.putString("mail", CodeUtils.decode(list.get(index).getPbm_email()));
                            allBundle.putString("group", list.get(index).getPbm_group());
                        }
                        allIntent.putExtras(allBundle);
                        allIntent.setClass(PhoneBookmainActivity.this, PhoneReadInfoActivity.class);
                        allIntent.putExtra("SMS_NEWSENDSTATE", initState);
                        startActivity(allIntent);
                    }
                });
                // A long press opens the options menu for the contact at this position in this
                // list.
                holder.get("booklist").setOnLongClickListener(new PhoneEditOption(
                        list, index));
            }
            return convertView;
        }
    }

    /**
     * Long-press menu for one row, holding the list and position captured when the row was bound.
     * Item 0 asks to delete the contact, item 1 opens the edit screen with all fields, and item 2
     * opens a new message to its number. The indexes must match the order of the phone_longclick
     * array resource.
     */
    class PhoneEditOption implements View.OnLongClickListener {
        private List<Contact> list;

        private int position;

        public PhoneEditOption(List<Contact> list, int position) {
            this.list = list;
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            new AlertDialog.Builder(PhoneBookmainActivity.this).setTitle(
                    CodeUtils.decode(list.get(position).getPbm_name())).setItems(
                    R.array.phone_longclick, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case 0:
                                deleteOnePhoneDialog(list.get(position).getPbm_id());
                                break;
                            case 1:
                                Intent editIntent = new Intent();
                                Bundle phoneBundle = new Bundle();
                                phoneBundle.putBoolean("getSIMPhoneFlag", getSIMPhoneFlag);
                                phoneBundle.putLong("pbm_id", list.get(position).getPbm_id());
                                phoneBundle.putString("name", CodeUtils.decode(list.get(position).getPbm_name()));
                                phoneBundle.putString("mobile", list.get(position).getPbm_number());
                                phoneBundle.putString("home", list.get(position).getPbm_anr());
                                phoneBundle.putString("office", list.get(position).getPbm_anr1());
                                phoneBundle.putString("mail", CodeUtils.decode(list.get(position)
                                        .getPbm_email()));
                                phoneBundle.putString("group", list.get(position).getPbm_group());
                                phoneBundle.putInt("location", list.get(position).getPbm_location());
                                editIntent.putExtras(phoneBundle);
                                editIntent.setClass(PhoneBookmainActivity.this,
                                        PhoneEditActivity.class);
                                startActivity(editIntent);
                                break;
                            case 2:
                                getMoboleName(list.get(position).getPbm_number());
                                break;
                            }
                        }
                    }).show();
            // Returning true consumes the long press, so the row's tap listener does not also open
            // the read screen.
            return true;
        }
    }

}
