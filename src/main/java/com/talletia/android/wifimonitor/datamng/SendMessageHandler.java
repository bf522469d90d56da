/*
 * Abstract ResponseHandler that makes subclasses supply their current Activity and offers an empty
 * onSendSuccess hook to override.
 */
package com.talletia.android.wifimonitor.datamng;

import android.app.Activity;

import com.talletia.android.wifimonitor.datamng.data.CommonResult;

public abstract class SendMessageHandler<T> extends ResponseHandler<T> {
	abstract public Activity getCurrentActivity();
	
	protected void onSendSuccess(CommonResult res) {
	}
}
