/*
 * Shows whether the device's APN mode is automatic or manual, and the current profile name,
 * reloaded from DataManager each time the screen resumes. loadDefaultApnValue sets checkedId from
 * the reported mode. The mode dialog uses checkedId as its preselected item and ignores picks of
 * the mode already in effect. Picking the other mode, or tapping the profile row, opens the
 * automatic or manual settings screen.
 */
package com.talletia.android.wifimonitor.activity.conn;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.AbstractActivity;
import com.talletia.android.wifimonitor.component.ZteAlertDialog;
import com.talletia.android.wifimonitor.datamng.DataManager;
import com.talletia.android.wifimonitor.datamng.ResponseHandler;
import com.talletia.android.wifimonitor.datamng.data.conn.ApnSetting;

public class ConnControlAPNActivity extends AbstractActivity {

    /**
     * Index of the current mode in the choice dialog: 0 for automatic, 1 for manual. It stays 0
     * until the settings load.
     */
    private int checkedId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conn_apn_setting);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every resume, so changes made on the auto or manual screens show on return.
        loadDefaultApnValue();
    }

    public void chooseAPNModeHandler(View view) {
        int[] items = new int[] {R.string.auto_select, R.string.manual_select};
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TextView tv = (TextView)findViewById(R.id.conn_apn_mode);

                // Picking the item already selected does nothing and leaves the dialog open.
                // checkedId is not changed here; it is set again from the device on the next
                // resume.
                if (checkedId != which) {
                    Intent intent = new Intent();
                    switch (which){
                    case 0:
                        tv.setText(R.string.auto_select);
                            // The "check" extra set to "dialog" makes the automatic screen show
                            // its confirm button.
                            intent.putExtra("check", "dialog");
                        intent.setClass(ConnControlAPNActivity.this, ConnControlAPNAutoSetActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        tv.setText(R.string.manual_select);
                        intent.setClass(ConnControlAPNActivity.this,
                                ConnControlAPNManualSetActivity.class);
                        startActivity(intent);

                        break;
                    }
                    dialog.dismiss();
                }
            }
        };
        ZteAlertDialog.showSingleChoiceDialog(this, R.string.change_mode, items, checkedId,
                onClickListener);
    }

    public void ChooseAPNSettingfile(View view) {
        TextView apnModeTextView = (TextView) findViewById(R.id.conn_apn_mode);
        Intent intent = new Intent();

        // Chooses the target screen by the label text, which loadDefaultApnValue or the mode
        // dialog set from the same string resources.
        if (apnModeTextView.getText().equals(getResources().getString(R.string.manual_select))) {
            intent.setClass(this, ConnControlAPNManualSetActivity.class);
        } else if (apnModeTextView.getText().equals(getResources().getString(R.string.auto_select))) {
            intent.setClass(this, ConnControlAPNAutoSetActivity.class);
        }

        startActivity(intent);
    }

    public void loadDefaultApnValue() {
        ResponseHandler<ApnSetting> handler = new ResponseHandler<ApnSetting>(this) {
            // These views are looked up when the handler is created, before the request is sent.
            TextView apnModeTextView = (TextView) findViewById(R.id.conn_apn_mode);
            TextView mFileNameTextView = (TextView) findViewById(R.id.conn_apn_currentSettingfile);

            @Override
            protected void onSuccess(ApnSetting data) {
                // A mode other than "manual" or "auto" leaves both the label and checkedId
                // unchanged.
                if (data.getApn_mode().equals("manual")) {
                    apnModeTextView.setText(getResources().getString(R.string.manual_select));
                    checkedId = 1;
                } else if (data.getApn_mode().equals("auto")) {
                    apnModeTextView.setText(getResources().getString(R.string.auto_select));
                    checkedId = 0;
                }

                mFileNameTextView.setText(data.getM_profile_name());
                
                Log.i("ConnControlAPNSettingfileActivity", data.getAPN_config0());
                Log.i("ConnControlAPNSettingfileActivity", data.getApn_mode());
                Log.i("ConnControlAPNSettingfileActivity", data.getM_profile_name());
            }
        };

        DataManager.getInstance().getApnSettings(handler);
    }

}
