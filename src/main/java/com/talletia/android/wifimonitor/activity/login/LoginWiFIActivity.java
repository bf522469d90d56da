/*
 * Shows a prompt screen when the device has no Wi-Fi connection, and moves on to LoginMainActivity
 * once Wi-Fi is connected. The saved language is applied to the application resources before the
 * layout is inflated. onResume checks the Wi-Fi state each time the screen comes back to the
 * front. The two button handlers either open the system Wi-Fi settings or go straight to the login
 * screen, and Back exits the whole app through SysApplication.
 */
package com.talletia.android.wifimonitor.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.component.SysApplication;

import java.util.Locale;

public class LoginWiFIActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView so the layout's strings resolve in the saved locale.
		loadDefaultLanguage();
		setContentView(R.layout.login_wifi);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ConnectivityManager manage = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The check runs on every resume, so returning from the Wi-Fi settings screen with a
		// connection moves straight on to the login screen.
		NetworkInfo activeNetwork = manage.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		State state = activeNetwork.getState();
		if (State.CONNECTED == state) {
			Intent intent = new Intent();
			intent.setClass(this, LoginMainActivity.class);
			// CLEAR_TOP plus NEW_TASK, followed by finish(), keeps this prompt out of the back
			// stack once Wi-Fi is up.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(intent);
			this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;
		// Only the back key is consumed; it exits the app instead of returning to the previous
		// screen, and every other key reports false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SysApplication.getInstance().exit();
			handled = true;
		}
		return handled;
	}
	/**
	 * 设置WIFI信息
	 * @param view
	 */
	public void loginWifiSet(View view){
		Intent intent =new Intent("android.settings.WIFI_SETTINGS"); 
		startActivity(intent);
	}
	/**
	 * 取消
	 * @param view
	 */
	public void loginWifiCancle(View view) {
		// Goes to the login screen whatever the Wi-Fi state is, unlike the automatic check in
		// onResume.
		Intent intent = new Intent(this,LoginMainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		this.finish();
	}
	protected void loadDefaultLanguage() {
		SharedPreferences sharePreference = getSharedPreferences("dataFile", Context.MODE_PRIVATE);
		// With no saved setting the default is "en"; any stored value other than "en" selects
		// Locale.CHINA.
		String languageSetting = sharePreference.getString("languageSetting", "en");
		Resources resources = getApplicationContext().getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		if ("en".equals(languageSetting)) {
			config.locale = Locale.ENGLISH;
		} else {
			config.locale = Locale.CHINA;
		}
		resources.updateConfiguration(config, dm);
	}
}
