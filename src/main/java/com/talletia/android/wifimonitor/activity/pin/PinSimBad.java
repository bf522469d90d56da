/*
 * Shows a SIM problem screen whose text is chosen by the "check" extra of the starting intent:
 * noSIM, badSIM or notSupport. PinRepairManager sends the first two.
 */
package com.talletia.android.wifimonitor.activity.pin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.AbstractActivity;
import com.talletia.android.wifimonitor.activity.ufi.UFIHotSpotMainActivity;

/**
 * SIM卡异常提示页面（无卡、坏卡、不支持）.
 * 
 */
public class PinSimBad extends AbstractActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_simbad);
        // A missing extra gives null, which matches none of the checks below and leaves the
        // layout's own texts in place.
        String checkString = this.getIntent().getStringExtra("check");
        Log.i("checkString", "" + checkString);

        if ("noSIM".equals(checkString)) {
            TextView simTextView = (TextView) findViewById(R.id.textView1);
            simTextView.setText(R.string.pin_nosim);
        }
        if ("badSIM".equals(checkString)) {// 坏卡
            TextView moreSimTextView = (TextView) findViewById(R.id.textView1);
            moreSimTextView.setText(R.string.sim_status_destroy);
            TextView simIsBad = (TextView) findViewById(R.id.sim_isBad);
            simIsBad.setText(R.string.changesim);
        }
        if ("notSupport".equals(checkString)) {// 不支持
            TextView moreSimTextView = (TextView) findViewById(R.id.textView1);
            moreSimTextView.setText(R.string.traffic_not_support);
        }

    }

    /**
     * OK finishes this screen only for notSupport. For any other value, including a missing extra,
     * it starts UFIHotSpotMainActivity without finishing this screen.
     */
    public void btnOk(View v) {
        String checkString = this.getIntent().getStringExtra("check");
        Intent intent = new Intent();
        if ("notSupport".equals(checkString)) {
            finish();
        } else {
            intent.setClass(PinSimBad.this, UFIHotSpotMainActivity.class);
            startActivity(intent);
        }
    }
}
