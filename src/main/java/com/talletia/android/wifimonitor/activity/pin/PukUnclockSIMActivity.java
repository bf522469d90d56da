/*
 * Lets the user unlock a PIN-locked SIM with a PUK and a new PIN. onCreate reads the remaining PUK
 * attempts and the wan mode handed over by PinVerficationActivity and shows the count. OK checks
 * the new PIN against its confirmation before calling DataManager.enterPUK with the PUK and the
 * new PIN. Success, Skip and Back open the CPE main screen for wan mode 1 and the UFI one
 * otherwise, then finish. Each failure shows the next lower count, and once none are left the SIM
 * damage page opens instead.
 */
package com.talletia.android.wifimonitor.activity.pin;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.AbstractActivity;
import com.talletia.android.wifimonitor.activity.cpe.CPEHotSpotMainActivity;
import com.talletia.android.wifimonitor.activity.ufi.UFIHotSpotMainActivity;
import com.talletia.android.wifimonitor.datamng.DataManager;
import com.talletia.android.wifimonitor.datamng.ResponseHandler;
import com.talletia.android.wifimonitor.datamng.data.CommonResult;

public class PukUnclockSIMActivity extends AbstractActivity {
	/**
	 * puk attempleft times
	 */
	private Integer attempLeftTimes = 0;
	/**
	 * defaultLeftTimes
	 */
	private Integer defaultLeftTimes = 0;

	/**
	 * wanMode
	 */
	private Integer wanMode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.puk_unclock_sim_layout);

		// Loading happens only in onCreate, so the count kept in attempLeftTimes survives pauses
		// and resumes of this screen.
		loadDefaultValue();
	}

	@Override
	protected void loadDefaultValue() {
		Intent intent = getIntent();
		// The casts need the extras to have been stored as Integer, as PinVerficationActivity does
		// with putSerializable.
		attempLeftTimes = (Integer) intent
				.getSerializableExtra(PinVerficationActivity.PUK_LEFTTIMES);
		// defaultLeftTimes keeps the starting count so showPukLeftTimes can tell a first display
		// from one after a failure.
		defaultLeftTimes = attempLeftTimes;
		wanMode = (Integer) intent
				.getSerializableExtra(PinVerficationActivity.OPMS_WAN_MODE);
		showPukLeftTimes();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.puk_unclock_sim, menu);
		return true;
	}

	private void checkPasswd(String... passwd) {
		// passwd[0] is the PUK, passwd[1] the new PIN and passwd[2] its confirmation. An empty new
		// PIN, an empty confirmation or a mismatch stops here.
		if ("".equals(passwd[1]) || "".equals(passwd[2])
				|| (passwd.length == 3 && !passwd[1].equals(passwd[2]))) {
			showPinInconsistent();
		} else {
			// The request goes ahead when at least one of the three strings has 8 characters or
			// fewer, since the checks are joined with ||.
			if (passwd[0].length() <= 8 || passwd[1].length() <= 8
					|| passwd[2].length() <= 8) {
				IsAccessAble(passwd);
			}
		}
	}

	private void IsAccessAble(String... passwd) {
		// check whether unclock sim is scuess or not
		ResponseHandler<CommonResult> handler = new ResponseHandler<CommonResult>(
				this) {

			@Override
			protected void onSuccess(CommonResult data) {
				if (data.isSuccess()) {
				    if(wanMode == 1){
				        Intent intent = new Intent(PukUnclockSIMActivity.this,
				        CPEHotSpotMainActivity.class);
				          startActivity(intent);
				    }else{
				       Intent intent = new Intent(PukUnclockSIMActivity.this,
				        UFIHotSpotMainActivity.class);
				         startActivity(intent);
				    }

					finish();
				} else {
					// if fail
					// the left times is decrease by one
					showPukLeftTimes();
				}
			}
		};
		// Only the PUK and the new PIN are sent; the confirmation is used just for the local
		// comparison.
		DataManager.getInstance().enterPUK(passwd[0], passwd[1], handler);
	}

	public void pukBtnOk(View souce) {
		final EditText pukPasswd = (EditText) findViewById(R.id.puk_passwd);
		EditText newPinPasswd = (EditText) findViewById(R.id.pin_newpasswd);
		EditText checkPinPasswd = (EditText) findViewById(R.id.pin_checknewpasswd);

		checkPasswd(pukPasswd.getText().toString(), newPinPasswd.getText()
				.toString(), checkPinPasswd.getText().toString());
	}

	public void pukBtnSkip(View souce) {
        if(wanMode == 1){
            Intent intent = new Intent(PukUnclockSIMActivity.this,
            CPEHotSpotMainActivity.class);
              startActivity(intent);
        }else{
           Intent intent = new Intent(PukUnclockSIMActivity.this,
            UFIHotSpotMainActivity.class);
             startActivity(intent);
        }

        finish();
	}

	private void showPukLeftTimes() {
		TextView attempMessage = (TextView) findViewById(R.id.puk_attempnums);
		attempMessage.setVisibility(View.VISIBLE);
		// The count is post-decremented after each display, so the field then holds one less than
		// the number on screen. Starting from 10, onCreate shows attempts left 10 with no error
		// text and stores 9; after a failed PUK it shows puk_error plus attempts left 9 and stores
		// 8.
		if(attempLeftTimes > 1){
		    StringBuilder mBuilder = new StringBuilder();
            if(attempLeftTimes < defaultLeftTimes){
                mBuilder.append(getString(R.string.puk_error));
            }
            mBuilder.append(getString(R.string.attempts_left));
            mBuilder.append(" ");
            mBuilder.append(attempLeftTimes--);
            attempMessage.setText(mBuilder);
        }else if(attempLeftTimes == 1){
            attempMessage.setGravity(Gravity.LEFT);
            // After this last-attempt message the field reaches 0, so the next failure opens the
            // damage page.
            attempMessage.setText(R.string.last_enter_puk);
            attempLeftTimes--;
        }else{
		    // This branch is reached when the count is already 0. That includes a starting count
		    // of 0 from the intent, which opens the damage page straight from onCreate.
		    Intent intent = new Intent(PukUnclockSIMActivity.this,
	                	PukSimDamageActivity.class);
	              startActivity(intent);
	        finish();
		}
	}

	private void showPinInconsistent() {
		TextView attempMessage = (TextView) findViewById(R.id.puk_attempnums);
		// Adding 1 undoes the post-decrement in showPukLeftTimes, so the number matches the one
		// last shown. A local mismatch does not change the count itself.
		attempMessage.setText(getString(R.string.pin_left_time2,
				attempLeftTimes + 1));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back key
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    // Back leaves to the main screen for the wan mode and finishes, and the key also
		    // reaches the superclass afterwards.
		    if(wanMode == 1){
                Intent intent = new Intent(PukUnclockSIMActivity.this,
                CPEHotSpotMainActivity.class);
                  startActivity(intent);
            }else{
               Intent intent = new Intent(PukUnclockSIMActivity.this,
                UFIHotSpotMainActivity.class);
                 startActivity(intent);
            }

            finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
