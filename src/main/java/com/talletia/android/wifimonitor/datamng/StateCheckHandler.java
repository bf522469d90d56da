/*
 * Abstract ResponseHandler whose constructors pass straight to the three parent forms. It adds a
 * required getCurrentActivity and an empty onSendSuccess hook for subclasses to override.
 */
package com.talletia.android.wifimonitor.datamng;

import android.app.Activity;

import com.talletia.android.wifimonitor.activity.AbstractActivity;
import com.talletia.android.wifimonitor.datamng.data.CommonResult;

public abstract class StateCheckHandler<T> extends ResponseHandler<T> {

	public StateCheckHandler() {
		super();
	}

	public StateCheckHandler(AbstractActivity activity) {
		super(activity);
	}
	
	public StateCheckHandler(AbstractActivity activity, boolean isBusy) {
		super(activity, isBusy);
	}

	abstract public Activity getCurrentActivity();
	
	protected void onSendSuccess(CommonResult res) {
	}
}
