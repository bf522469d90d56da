/*
 * Application subclass that stores itself in a static field on creation and keeps a list of
 * registered activities so they can be finished one by one, all at once, or before exit ends the
 * process. The static dip and pixel converters read display density through that instance, so they
 * need onCreate to have run.
 */
package com.talletia.android.wifimonitor.component;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class SysApplication extends Application {

	private List<Activity> activities = new ArrayList<Activity>();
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
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		// Finishes the given activity, then removes it from the list.
		activity.finish();
		activities.remove(activity);
	}

	public void removeAllActivity() {
		for (Activity activity : activities) {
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
		// Adding 0.5 before truncating rounds positive results to the nearest integer: 11 dip at
		// density 1.5 is 16.5, plus 0.5 gives 17.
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
