/*
 * Gates entry to the hotspot main screens behind SIM PIN entry. Each time the screen resumes, it
 * reads the wan mode from the launching intent, shows the remembered PIN attempt count, and asks
 * DataManager for fresh PIN and PUK counts. A PIN of 1 to 8 characters goes to
 * DataManager.enterPIN. Success, Skip and Back (when not busy) open the CPE main screen when wan
 * mode is 1 and the UFI one otherwise, then finish. Failures count the PIN attempts down locally
 * until they run out, when the PUK count and wan mode are handed to the PUK unlock screen.
 */
package com.talletia.android.wifimonitor.activity.pin;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.talletia.android.wifimonitor.datamng.data.pin.PinState;

public class PinVerficationActivity extends AbstractActivity {
	/**
	 * puk left times
	 */
	public static final String PUK_LEFTTIMES = "PukLeftTimes";

	/**
	 * wan mode key
	 */
	public static final String OPMS_WAN_MODE = "opms_wan_mode";

	/**
	 * pin attemp left times
	 */
	private int attempLeftTimes = 0;

	/**
	 * puk attemp left times
	 */
	private int puk_attempLeftTimes = 0;

	/**
	 * wanMode
	 */
	private int wanMode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pin_verfication_layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// loadDefaultValue runs on every resume, so the counts and the wan mode are refreshed
		// whenever the user returns to this screen.
		loadDefaultValue();
	}

	@Override
	protected void loadDefaultValue() {
	    Bundle bundle = getIntent().getExtras();
	    // getInt yields 0 when the key is absent, which routes to the UFI screen everywhere
	    // wanMode is checked.
	    wanMode = bundle.getInt(OPMS_WAN_MODE);

		final TextView attempMessage = (TextView) findViewById(R.id.pin_attempums);

		// Before the first response arrives, this shows the count kept in the field: 0 on a fresh
		// instance, or the last known value on a later resume.
		attempMessage.setText(getString(R.string.attempts_left) + " " + attempLeftTimes);

		// The handler closes over attempMessage so the reply can update the same view once the
		// request completes. The PUK count is only stored here, to be handed on to the PUK screen.
		ResponseHandler<PinState> handler = new ResponseHandler<PinState>(this) {
			@Override
			public void onSuccess(PinState data) {
				attempLeftTimes = data.getPinnumber();
				puk_attempLeftTimes = data.getPuknumber();
				attempMessage.setText(getString(R.string.attempts_left) + " " + attempLeftTimes);
			}
		};

		DataManager.getInstance().getPinData(handler);
	}

	public void pinBtnOk(View souce) {
		final EditText passwd = (EditText) findViewById(R.id.pin_passwd);
		String passwdString = passwd.getText().toString();

		ResponseHandler<CommonResult> handler = new ResponseHandler<CommonResult>(
				this) {
			@Override
			public void onSuccess(CommonResult data) {
				// A rejected PIN does not fetch a new count from the device; changeShowMessage
				// lowers the local one instead.
				if (data.isSuccess()) {
				    // for wanmode judge
				    if(wanMode == 1){
				        Intent intent = new Intent(PinVerficationActivity.this,
				        CPEHotSpotMainActivity.class);
				        startActivity(intent);
				    }else{
				        Intent intent = new Intent(PinVerficationActivity.this,
				        UFIHotSpotMainActivity.class);
				        startActivity(intent);
				    }
					finish();
				} else {
					changeShowMessage();
				}
			}
		};

		// check password
		if (passwdString.isEmpty() || passwdString.length() > 8) {
			// Empty input or input longer than 8 characters is rejected locally without spending
			// an attempt, so the displayed count stays unchanged.
			showInCorrectMessage();
		} else {
			// Only input of 1 to 8 characters reaches the device, and the handler above decides
			// where to go from its result.
			DataManager.getInstance().enterPIN(passwdString, handler);
		}
	}

	private void showInCorrectMessage() {
		TextView attempMessage = (TextView) findViewById(R.id.pin_attempums);
		EditText passwd = (EditText) findViewById(R.id.pin_passwd);
		attempMessage.setVisibility(View.VISIBLE);
		// The message is the incorrect text followed directly by the attempts text and count, and
		// then the field is cleared for a new try.
		attempMessage.setText(getString(R.string.pin_incorrect)
				+ getString(R.string.attempts_left) + " " + attempLeftTimes);
		passwd.setText("");
	}

	private void changeShowMessage() {
		TextView attempMessage = (TextView) findViewById(R.id.pin_attempums);
		attempMessage.setVisibility(View.VISIBLE);

		// Each failed try uses one up before the count is shown. Starting from 3, the messages are
		// the error text plus "attempts left 2", then last_enter_pin. The third failure moves to
		// PUK entry.
		attempLeftTimes--;
		// With a starting count of 5, the first failure leaves 4, which is shown without the
		// pin_error prefix because only counts below 3 get it.
		if (attempLeftTimes > 1) {
			StringBuilder myBuilder = new StringBuilder();
			if (attempLeftTimes < 3) {
				myBuilder.append(getString(R.string.pin_error));
			}
			myBuilder.append(getString(R.string.attempts_left));
			myBuilder.append(" ");
			myBuilder.append(attempLeftTimes);
			attempMessage.setText(myBuilder);
		} else if (attempLeftTimes == 1) {
			attempMessage.setGravity(Gravity.LEFT);
			attempMessage.setText(R.string.last_enter_pin);
		} else {
			// pin is locked, so the puk has to be entered
			Bundle dataBundle = new Bundle();
			// Both values are put as Serializable, so they arrive as boxed Integer values, which
			// PukUnclockSIMActivity reads back with getSerializableExtra and casts to Integer.
			dataBundle.putSerializable(PUK_LEFTTIMES, puk_attempLeftTimes);
			dataBundle.putSerializable(OPMS_WAN_MODE, wanMode);
			Intent intent = new Intent(this, PukUnclockSIMActivity.class);
			intent.putExtras(dataBundle);
			startActivity(intent);
			// Finishing removes the PIN screen from the back stack, so it is not returned to from
			// the PUK screen.
			finish();
		}
	}

	public void pinBtnSkip(View souce) {
	    // Skipping leaves the SIM locked and goes straight to the main screen chosen by wan mode.
	    if(wanMode == 1){
	        Intent intent = new Intent(PinVerficationActivity.this,
	        CPEHotSpotMainActivity.class);
	        startActivity(intent);
	    }else{
	        Intent intent = new Intent(PinVerficationActivity.this,
	        UFIHotSpotMainActivity.class);
	        startActivity(intent);
	    }
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While isBusy() reports true, every key, Back included, is consumed by returning true and
		// nothing else happens.
		if (!isBusy()) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
			    if(wanMode == 1){
			        Intent intent = new Intent(this, CPEHotSpotMainActivity.class);
			        startActivity(intent);
			    }else{
			        Intent intent = new Intent(this, UFIHotSpotMainActivity.class);
			        startActivity(intent);
			    }
				finish();
			}
			// Back and every other key still reach the superclass handler after the routing above.
			return super.onKeyDown(keyCode, event);
		} else {
			return true;
		}
	}
}
