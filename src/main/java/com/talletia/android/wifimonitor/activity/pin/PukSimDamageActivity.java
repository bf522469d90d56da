/*
 * Shows a static page once the PUK attempts have run out. Back shows the exit dialog from
 * ZteAlertDialog, and the OK button opens the CPE main screen and finishes.
 */
package com.talletia.android.wifimonitor.activity.pin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.cpe.CPEHotSpotMainActivity;
import com.talletia.android.wifimonitor.component.ZteAlertDialog;

/**
 * do nothing，just show a page
 */
public class PukSimDamageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_sim_damage_layout);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The key is still passed to the superclass after the dialog is shown.
            ZteAlertDialog.showExitDialog(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    public void btnOk(View souce) {
        // No wan mode arrives with this screen, so OK opens the CPE screen in every case.
        Intent intent = new Intent(this, CPEHotSpotMainActivity.class);
        startActivity(intent);
        finish();
    }
}
