package com.talletia.android.wifimonitor.component;

import android.app.Activity;
import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class SysApplication extends Application {

	private Map<String, Activity> activities = new HashMap<String, Activity>();
	/**
	 * Set only in onCreate. The static helpers fail before that.
	 */
	private static SysApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public synchronized static SysApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		// Keyed by class name, so a second instance of the same class replaces the first in the
		// map.
		activities.put(activity.getClass().getName(), activity);
	}

	public void removeActivity(Activity activity) {
		// Finishes the given activity, then removes whichever entry shares its class name.
		activity.finish();
		activities.remove(activity.getClass().getName());
	}

	public void removeAllActivity() {
		for (Activity activity : activities.values()) {
			if (null != activity) {
				activity.finish();
			}
		}
		activities.clear();
	}

	public void exit() {
		removeAllActivity();
		activities.clear();
		System.exit(0);
	}

	/**
	 * 根据指定分辨率的手机转换成像素尺寸
	 */
	public static int dipTopx(float dipValue) {
		float scale = instance.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest: 10 dp at density 1.5 gives 15.5, then 15
		// px.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 根据指定分辨率的手机转换成dp尺寸
	 */
	public static int pxTodip(float pxValue) {
		float scale = instance.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

}
