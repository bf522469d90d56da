/*
 * Edits or creates one phonebook contact stored either on the SIM (location 0, name and mobile
 * only) or on the device (location 1, with home, office, mail and group). onCreate reads the
 * launching intent's extras into fields, fills the form and starts two capacity requests. Their
 * replies set the SIM length limits and both stores' record counts. onClickOK validates the form,
 * copies it into the same fields and calls savePhoneData, either directly or after a confirm
 * dialog when an existing record moves to the SIM. savePhoneData picks the SIM or device save
 * call, and a successful write returns the edited values to the caller and closes the screen.
 */
package com.talletia.android.wifimonitor.activity.phone;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestHandle;
import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.AbstractActivity;
import com.talletia.android.wifimonitor.component.ZteAlertDialog;
import com.talletia.android.wifimonitor.datamng.DataManager;
import com.talletia.android.wifimonitor.datamng.ResponseHandler;
import com.talletia.android.wifimonitor.datamng.StateCheckHandler;
import com.talletia.android.wifimonitor.datamng.data.CommonResult;
import com.talletia.android.wifimonitor.datamng.data.phone.PhoneBookCapacity;
import com.talletia.android.wifimonitor.datamng.data.phone.PhoneBookState;
import com.talletia.android.wifimonitor.utils.CodeUtils;
import com.talletia.android.wifimonitor.utils.UIUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneEditActivity extends AbstractActivity {
    private static final String TAG = "PhoneEditActivity";

    /**
     * -1 marks a new contact; any other value is the record being edited, and it is also returned
     * in the result bundle.
     */
    private long pbm_id;

    /**
     * name and mail hold encoded text once onClickOK accepts them, and onSuccess decodes them
     * again before returning them.
     */
    private String name;
    private String mobile;
    private String home;
    private String office;
    private String mail;
    private String group;
    /**
     * Group key sent by the device save and returned to the caller. Only the group spinner
     * listener sets it, and a label matching none of the four strings leaves the previous value.
     */
    private String groupChoose;

    private int phoneStore;
    /**
     * Read from the extras; decides whether the save-location spinner can be changed.
     */
    boolean getSIMPhoneFlag;
    /**
     * Store chosen on screen, 0 for SIM and 1 for device, kept current by the save-location
     * listener. locationchange keeps the store the record started in, so on an existing record
     * location != locationchange means it is being moved.
     */
    private int location;
    private int locationchange;

    /**
     * Used counts from the capacity replies, compared with the max counts below before a new or
     * moved record is saved. All stay 0 until the replies arrive, and a max of 0 against 0 used
     * already counts as full.
     */
    private int totalSimNum = 0;
    private int totalNativeNum = 0;

    /**
     * SIM limits from the SIM capacity reply, checked in onClickOK only when location is 0. Before
     * that reply both are 0, so any non-empty SIM name or number is rejected as too long.
     */
    private int nameLength = 0;
    private int numberLength = 0;
    private int simMaxRecordNum = 0;
    private int devMaxRecordNum = 0;

    /**
     * Group spinner index taken from phoneStore or from the stored group key.
     */
    private int choosedGroup = 0;

    /**
     * Height last given to the filler view; loadHeightDefaultValue feeds it back into its next
     * calculation.
     */
    private int goneHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.phone_create);

        UIUtils.setAppendRedStar((TextView)findViewById(R.id.phone_create_namestr));
        // Name and mobile are the two fields onClickOK rejects when empty.
        UIUtils.setAppendRedStar((TextView)findViewById(R.id.phone_create_mobilenumberstr));
        // The extras, the listeners and both capacity requests are loaded once, so a return to
        // this screen keeps the user's unsaved edits.
        loadDefaultValue();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the soft keyboard hidden each time the screen returns, then refits the filler
        // because the screen or content height may differ.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        loadHeightDefaultValue();
    }

    @Override
    protected void loadDefaultValue() {
        getPhoneInfo();
        getPhoneBookSIMInfo();
        getPhoneBookNativeInfo();
    }

    /**
     * Fills the form and the fields from the extras and registers both spinner listeners. Labels
     * are read from resources up front so the listeners can compare the selected item's text
     * rather than its position.
     */
    protected void getPhoneInfo() {

        final String str_native = getResources().getString(R.string.save_location_1);

        final String group_common = getResources().getString(R.string.group_common);
        final String group_family = getResources().getString(R.string.group_family);
        final String group_friend = getResources().getString(R.string.group_friend);
        final String group_colleague = getResources().getString(R.string.group_colleague);

        final EditText phone_create_name = (EditText)findViewById(R.id.phone_create_name);
        final EditText phone_create_mobile_num = (EditText)findViewById(R.id.phone_create_mobile_num);
        final EditText phone_create_home_num = (EditText)findViewById(R.id.phone_create_home_num);
        final EditText phone_create_office_num = (EditText)findViewById(R.id.phone_create_office_num);
        final EditText phone_create_mail = (EditText)findViewById(R.id.phone_create_mail);

        Spinner phone_group = (Spinner)findViewById(R.id.phone_create_group);
        String[] groupList = getResources().getStringArray(R.array.phone_group);

        ArrayAdapter<String> phoneGroupAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, groupList);

        phoneGroupAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        phone_group.setAdapter(phoneGroupAdapter);

        final LinearLayout phone_gone = (LinearLayout)findViewById(R.id.phone_gone);

        Spinner phone_create_savelocation = (Spinner)findViewById(R.id.phone_create_savelocation);
        String[] locationList = getResources().getStringArray(R.array.phone_location);

        ArrayAdapter<String> saveLocationAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, locationList);

        saveLocationAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        phone_create_savelocation.setAdapter(saveLocationAdapter);

        // getExtras returns null when the intent has no extras, so the reads below need the caller
        // to supply them; a missing key reads as false, 0 or null.
        Bundle phoneIfo = this.getIntent().getExtras();

        getSIMPhoneFlag = phoneIfo.getBoolean("getSIMPhoneFlag");
        pbm_id = phoneIfo.getLong("pbm_id");
        phoneStore = phoneIfo.getInt("phoneStore");
        location = phoneIfo.getInt("location");
        name = phoneIfo.getString("name");
        mobile = phoneIfo.getString("mobile");
        home = phoneIfo.getString("home");
        office = phoneIfo.getString("office");
        mail = phoneIfo.getString("mail");
        group = phoneIfo.getString("group");

        // New contact: both cases start on the device store (location 1). phoneStore 0 presets no
        // group and sets the spinner's enabled state from getSIMPhoneFlag. Any other value presets
        // group index phoneStore - 1, so phoneStore 3 selects index 2.
        if (pbm_id == -1) {
            switch (phoneStore) {
                case 0:
                    location = 1;
                    locationchange = 1;
                    choosedGroup = 0;
                    if (getSIMPhoneFlag) {
                        phone_create_savelocation.setEnabled(true);
                    } else {
                        phone_create_savelocation.setEnabled(false);
                    }
                    break;
                default:
                    location = 1;
                    locationchange = 1;
                    choosedGroup = phoneStore - 1;
                    phone_group.setSelection(choosedGroup);
                    Log.e(TAG, "choosedGroup" + Integer.toString(phoneStore - 1));
                    break;
            }
            // The save-location listener registered below recomputes location from the label at
            // whatever position ends up selected.
            phone_create_savelocation.setSelection(location);
        } else {
            if (getSIMPhoneFlag) {
                phone_create_savelocation.setEnabled(true);
            } else {
                phone_create_savelocation.setEnabled(false);
            }
            // Existing contact: SIM records fill only name and mobile and hide phone_gone, while
            // device records fill every field. Any other location leaves the form empty, with
            // locationchange still at 0.
            if (location == 0) {
                locationchange = 0;
                phone_create_savelocation.setSelection(location);
                phone_create_name.setText(name);
                // Puts the cursor after the filled-in name.
                phone_create_name.setSelection(phone_create_name.length());
                phone_create_mobile_num.setText(mobile);
                phone_gone.setVisibility(View.GONE);
                // Refits the filler now that phone_gone is hidden.
                loadHeightDefaultValue();
            } else if (location == 1) {
                locationchange = 1;
                phone_create_savelocation.setSelection(location);
                phone_create_name.setText(name);
                phone_create_name.setSelection(phone_create_name.length());
                phone_create_mobile_num.setText(mobile);
                phone_create_home_num.setText(home);
                phone_create_office_num.setText(office);
                phone_create_mail.setText(mail);

                // Maps the stored key to spinner index 0-3. Calling equals on the literal keeps a
                // null group from throwing, and an unknown or null key leaves the spinner
                // unchanged.
                if ("common".equals(group)) {
                    choosedGroup = 0;
                    phone_group.setSelection(choosedGroup);
                } else if ("family".equals(group)) {
                    choosedGroup = 1;
                    phone_group.setSelection(choosedGroup);
                } else if ("friend".equals(group)) {
                    choosedGroup = 2;
                    phone_group.setSelection(choosedGroup);
                } else if ("colleague".equals(group)) {
                    choosedGroup = 3;
                    phone_group.setSelection(choosedGroup);
                }
            }
        }

        // Compares the chosen label with save_location_1: that label means device (1) and shows
        // phone_gone, any other means SIM (0) and hides it. locationchange is untouched, so a
        // switch here is what marks an existing record as moved.
        phone_create_savelocation.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getItemAtPosition(position).toString().equals(str_native)) {
                    location = 1;
                    phone_create_name.setSelection(phone_create_name.length());
                    phone_gone.setVisibility(View.VISIBLE);
                } else {
                    location = 0;
                    phone_create_name.setSelection(phone_create_name.length());
                    phone_gone.setVisibility(View.GONE);
                }
                // phone_gone changes the form's height, so the filler is refitted after every
                // switch.
                loadHeightDefaultValue();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Turns the displayed label back into the group key that savePhoneData sends.
        phone_group.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getItemAtPosition(position).toString().equals(group_common)) {
                    groupChoose = "common";
                } else if (parent.getItemAtPosition(position).toString().equals(group_family)) {
                    groupChoose = "family";
                } else if (parent.getItemAtPosition(position).toString().equals(group_friend)) {
                    groupChoose = "friend";
                } else if (parent.getItemAtPosition(position).toString().equals(group_colleague)) {
                    groupChoose = "colleague";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Closes without setResult, so the caller gets RESULT_CANCELED and no data.
     */
    public void onClickCancel(View arg0) {
        finish();
    }

    /**
     * Only the confirm listener passed here calls savePhoneData; nothing is saved otherwise.
     */
    protected void changeLocationDialog() {
        ZteAlertDialog.showConfirmDialog(this, R.string.change_device_to_sim_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                savePhoneData();
            }
        });
    };

    /**
     * Each store has three cases. A new record sends pbm_id (-1), a moved record sends -1L like a
     * new one, and an in-place edit sends pbm_id. Only the first two check capacity, showing
     * sim_full or device_full when max <= used, in which case no request goes out.
     */
    protected void savePhoneData() {
        // The state-check handler reports the send through onSendSuccess and the write outcome
        // through onSuccess with the phonebook state.
        final StateCheckHandler<PhoneBookState> handler = new StateCheckHandler<PhoneBookState>(this) {

            @Override
            public Activity getCurrentActivity() {
                return PhoneEditActivity.this;
            }

            @Override
            protected void onSendSuccess(CommonResult data) {
                // A failed send ends the attempt as failure ERROR_CODE_NETWORK and clears the busy
                // state. A successful send waits for the state check to reach onSuccess.
                if (!data.isSuccess()) {
                    this.onFailure(ERROR_CODE_NETWORK);
                    unbusy();
                }
            }

            @Override
            protected void onSuccess(PhoneBookState data) {
                // Only pbm_write_flag 0 returns the result and closes the screen; any other value
                // just clears the busy state and keeps the form open.
                if (data.getPbm_write_flag() == 0) {
                    Intent backIntent = new Intent();
                    Bundle stringBundle = new Bundle();
                    stringBundle.putLong("pbm_id", pbm_id);

                    // backmain is 1 only for an existing record that changed store. For example,
                    // pbm_id 5 that started on the device (locationchange 1) and was saved to the
                    // SIM (location 0) gives 1. New records and in-place edits give 0.
                    if(location != locationchange && pbm_id != -1){
                        stringBundle.putInt("backmain", 1);
                    } else {
                        stringBundle.putInt("backmain", 0);
                    }

                    stringBundle.putInt("location", location);
                    // onClickOK encoded name and mail, so they are decoded here; mobile, home and
                    // office were never encoded.
                    stringBundle.putString("name", CodeUtils.decode(name));
                    stringBundle.putString("mobile", mobile);
                    stringBundle.putString("home", home);
                    stringBundle.putString("office", office);
                    stringBundle.putString("mail", CodeUtils.decode(mail));
                    // Returned for SIM records too, though only the device save sends it.
                    stringBundle.putString("group", groupChoose);
                    backIntent.putExtras(stringBundle);
                    setResult(RESULT_OK, backIntent);
                    finish();
                }
                unbusy();
            }
        };

        RequestHandle reqHandler = null;
        if (0 == location) {
            if ((-1 == pbm_id)) {
                if (simMaxRecordNum <= totalSimNum) {
                    Toast.makeText(PhoneEditActivity.this, R.string.sim_full, Toast.LENGTH_LONG).show();
                } else {
                    reqHandler = DataManager.getInstance().saveSIMPhoneBook(location, name, mobile, pbm_id, handler);
                }
            } else if (location != locationchange) {
                if (simMaxRecordNum <= totalSimNum) {
                    Toast.makeText(PhoneEditActivity.this, R.string.sim_full, Toast.LENGTH_LONG).show();
                } else {
                    reqHandler = DataManager.getInstance().saveSIMPhoneBook(location, name, mobile, -1L, handler);
                }
            } else {
                reqHandler = DataManager.getInstance().saveSIMPhoneBook(location, name, mobile, pbm_id, handler);
            }
        } else if (1 == location) {
            if ((-1 == pbm_id)) {
                if (devMaxRecordNum <= totalNativeNum) {
                    Toast.makeText(PhoneEditActivity.this, R.string.device_full, Toast.LENGTH_LONG).show();
                } else {
                    // The device save passes location as the literal 1, which equals location in
                    // this branch.
                    reqHandler = DataManager.getInstance().saveNativePhoneBook(1, name, mobile, pbm_id, home, office, mail, groupChoose, handler);
                }
            } else if (location != locationchange) {
                if (devMaxRecordNum <= totalNativeNum) {
                    Toast.makeText(PhoneEditActivity.this, R.string.device_full, Toast.LENGTH_LONG).show();
                } else {
                    reqHandler = DataManager.getInstance().saveNativePhoneBook(1, name, mobile, -1L, home, office, mail, groupChoose, handler);
                }
            } else {
                reqHandler = DataManager.getInstance().saveNativePhoneBook(1, name, mobile, pbm_id, home, office, mail, groupChoose, handler);
            }
        }
        // Marks the screen busy only when a request actually went out; the full-store paths leave
        // it usable, and the handler's unbusy calls clear it later.
        if (null != reqHandler) {
            this.busy();
        }
    }

    /**
     * Runs every check without stopping at the first failure, so all error views update at once.
     * Each click overwrites name, mobile and mail from the form, and name and mail are encoded
     * only when they pass.
     */
    public void onClickOK(View arg0) {

        String invalid_name_len = getResources().getString(R.string.phone_sim_name_len, nameLength);
        String invalid_num_len = getResources().getString(R.string.phone_sim_num_len, numberLength);

        final EditText phone_create_name = (EditText)findViewById(R.id.phone_create_name);
        final TextView nameerror = (TextView)findViewById(R.id.phone_create_nameerror);
        final EditText phone_create_mobile_num = (EditText)findViewById(R.id.phone_create_mobile_num);
        final TextView mobileerror = (TextView)findViewById(R.id.phone_create_mobileerror);
        final EditText phone_create_home_num = (EditText)findViewById(R.id.phone_create_home_num);
        final EditText phone_create_office_num = (EditText)findViewById(R.id.phone_create_office_num);
        final EditText phone_create_mail = (EditText)findViewById(R.id.phone_create_mail);
        final TextView phone_create_mailerror = (TextView)findViewById(R.id.phone_create_mailerror);
        boolean nameFlag = true;
        boolean mobileFlag = true;
        boolean mailFlag = true;

        name = phone_create_name.getText().toString();
        // Length limits apply only on the SIM; a device name only has to be non-empty. Focus is
        // requested here and again for a bad mobile, so the later request wins.
        if (name.isEmpty()) {
            phone_create_name.requestFocus();
            nameerror.setVisibility(View.VISIBLE);
            nameFlag = false;
        } else if ((name.length() > nameLength) && (location == 0)) {
            phone_create_name.requestFocus();
            nameerror.setVisibility(View.VISIBLE);
            nameerror.setText(invalid_name_len);
            nameFlag = false;
        } else {
            name = CodeUtils.encode(name);
            nameerror.setVisibility(View.GONE);
        }

        mobile = phone_create_mobile_num.getText().toString();
        if (mobile.isEmpty()) {
            phone_create_mobile_num.requestFocus();
            mobileerror.setVisibility(View.VISIBLE);
            mobileFlag = false;
        } else if ((mobile.length() > numberLength) && (location == 0)) {
            phone_create_mobile_num.requestFocus();
            mobileerror.setVisibility(View.VISIBLE);
            mobileerror.setText(invalid_num_len);
            mobileFlag = false;
        } else {
            mobileerror.setVisibility(View.GONE);
        }

        mail = phone_create_mail.getText().toString();
        // The whole string must match: word characters, dots or hyphens, then @, one or more
        // domain labels each ending in a dot, and a final label of two or more letters. An empty
        // mail is allowed and hides the error.
        String expression = "[\\w.-]+@([\\w-]+\\.)+[a-zA-Z]{2,}";
        if (!mail.isEmpty()) {
            Pattern pattern = Pattern.compile(expression);
            Matcher matcher = pattern.matcher(mail);
            if (matcher.matches()) {
                mail = CodeUtils.encode(mail);
                phone_create_mailerror.setVisibility(View.GONE);
            } else {
                phone_create_mailerror.setVisibility(View.VISIBLE);
                mailFlag = false;
            }
        } else {
            phone_create_mailerror.setVisibility(View.GONE);
        }

        // Error views shown or hidden above change the form height, so the filler is refitted.
        loadHeightDefaultValue();

        if (nameFlag && mobileFlag && mailFlag) {
            // Home and office are read only once the form is valid, and they are sent without
            // encoding.
            home = phone_create_home_num.getText().toString();
            office = phone_create_office_num.getText().toString();

            // Moving an existing record to the SIM asks for confirmation first. Saving goes on
            // only from the dialog's confirm button.
            if ((-1 != pbm_id) && (0 == location) && (location != locationchange)) {
                changeLocationDialog();
            } else {
                if (phone_create_mailerror.getVisibility() != View.VISIBLE) {
                    savePhoneData();
                }
            }
        }
    }

    /**
     * Starts the SIM capacity request. Its reply sets the SIM length limits and record counts, and
     * onClickOK does not wait for it.
     */
    protected void getPhoneBookSIMInfo() {
        ResponseHandler<PhoneBookCapacity> handler = new ResponseHandler<PhoneBookCapacity>(this) {

            @Override
            protected void onSuccess(PhoneBookCapacity data) {
                nameLength = data.getPbm_sim_max_name_len();
                numberLength = data.getPbm_sim_max_number_len();
                simMaxRecordNum = data.getPbm_sim_max_record_num();
                totalSimNum = data.getPbm_sim_used_record_num();
            }
        };

        DataManager.getInstance().getPhoneBookCapacity("pbm_sim", handler);
    }

    /**
     * Same for the device store, setting only its max and used record counts.
     */
    protected void getPhoneBookNativeInfo() {

        ResponseHandler<PhoneBookCapacity> handler = new ResponseHandler<PhoneBookCapacity>(this) {

            @Override
            protected void onSuccess(PhoneBookCapacity data) {
                devMaxRecordNum = data.getPbm_dev_max_record_num();
                totalNativeNum = data.getPbm_dev_used_record_num();
            }
        };
        DataManager.getInstance().getPhoneBookCapacity("pbm_native", handler);
    }

    /**
     * Sizes the filler view phone_create_textview_gone so that content plus filler spans the
     * screen height. Measuring with UNSPECIFIED specs gives the info layout's natural height, free
     * of the parent's limits.
     */
    public void loadHeightDefaultValue() {

        LinearLayout layoutinfo = (LinearLayout)findViewById(R.id.phone_create_info);

        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        layoutinfo.measure(w, h);

        int contentHeight = layoutinfo.getMeasuredHeight();

        Point point = getScreenSize();

        View otherlayout = findViewById(R.id.phone_create_textview_gone);

        // Adding the previous goneHeight back keeps the result steady when the measured content
        // includes the filler. Screen 1920, content 1500 and goneHeight 0 give 420; if the next
        // measure returns 1920, then 1920 - 1920 + 420 gives 420 again. A result of 0 or less
        // leaves both the filler and goneHeight unchanged.
        if (point.y - contentHeight + goneHeight > 0) {

            // The filler takes the full width from getScreenSize and the computed height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    point.x, point.y - contentHeight + goneHeight);
            goneHeight = point.y - contentHeight + goneHeight;

            otherlayout.setLayoutParams(params);
        }

    }

}
