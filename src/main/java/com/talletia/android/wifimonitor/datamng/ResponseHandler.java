/*
 * Base callback for JSON HTTP requests made with the loopj async client. parseResponse turns the
 * body into the subclass's type argument through DataParse. onSuccess forwards a parsed object to
 * the abstract onSuccess(T) or reports a conversion error, and every transport failure becomes
 * ERROR_CODE_NETWORK. When an activity is attached and isBusy is set, onStart and onFinish bracket
 * the request with busy and unbusy. onFailure shows a localized message for the error code.
 */
package com.talletia.android.wifimonitor.datamng;

import android.util.Log;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.AbstractActivity;
import com.talletia.android.wifimonitor.component.SysApplication;
import com.talletia.android.wifimonitor.utils.UIUtils;

import java.lang.reflect.ParameterizedType;

import org.apache.http.Header;

public abstract class ResponseHandler<T> extends BaseJsonHttpResponseHandler<T> {

	public static final int ERROR_CODE_TIMEOUT        = -1;
	public static final int ERROR_CODE_NOLOGIN        = -2;
	public static final int ERROR_CODE_CONVERT        = -3;
	public static final int ERROR_CODE_NETWORK        = -4;
	public static final int ERROR_CODE_UNKNOW         = -100;	

	private static final String TAG = "ResponseHandler";
	private boolean isBusy = false;
	private AbstractActivity activity = null;

	private Class clazz = null;
	
	@SuppressWarnings("rawtypes")
	public ResponseHandler() {
		super();
		
		// Reads T from the runtime class's generic superclass. The handler must therefore be
		// created as a subclass that names a concrete type, e.g. new
		// StateCheckHandler<PollingState>(activity) {}; a raw subclass fails this cast.
		ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
		clazz = (Class) type.getActualTypeArguments()[0];
		
		isBusy = false;
	}

	@SuppressWarnings("rawtypes")
	public ResponseHandler(AbstractActivity activity) {
		super();
		
		ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
		clazz = (Class) type.getActualTypeArguments()[0];
		
		this.activity = activity;
		// With an activity the busy indicator is on by default; the three-argument form lets
		// callers turn it off.
		isBusy = (this.activity != null ? true : false);
	}
	
	@SuppressWarnings("rawtypes")
	public ResponseHandler(AbstractActivity activity, boolean isBusy) {
		super();
		ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
		clazz = (Class) type.getActualTypeArguments()[0];
		
		this.activity = activity;
		this.isBusy = isBusy;
	}

	public void onStart() {
		super.onStart();

		if (isBusy && activity != null) {
			activity.busy();
		}
	}

	public void onFinish() {
		super.onFinish();
		
		if (isBusy && activity != null) {
			activity.unbusy();
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, T response) {
		// parseResponse yields null when DataParse cannot build the object, so such bodies end up
		// here as ERROR_CODE_CONVERT.
		if (response != null) {
			onSuccess(response);
		} else {
			onFailure(ERROR_CODE_CONVERT);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, T errorResponse) {
		onFailure(ERROR_CODE_NETWORK);
	}

	protected abstract void onSuccess(T t);

	public AbstractActivity getActivity() {
		return activity;
	}
	
	protected void onFailure(int errorCode) {
		// Without an activity there is no context for the string resources, so the failure is only
		// logged.
		if (activity == null) {
			Log.e(TAG, "Failure.");
			
			return;
		}
		
		switch (errorCode) {
		case ERROR_CODE_TIMEOUT:
			showUpdateErrorMessage(activity.getString(R.string.error_timeout));
			break;
			
		case ERROR_CODE_NOLOGIN:
			showUpdateErrorMessage(activity.getString(R.string.error_nologin));
			break;
			
		case ERROR_CODE_CONVERT:
			showUpdateErrorMessage(activity.getString(R.string.error_convert));
			break;
			
		case ERROR_CODE_NETWORK :
			showUpdateErrorMessage(activity.getString(R.string.error_network));
			break;
      
		case ERROR_CODE_UNKNOW:
			showUpdateErrorMessage(activity.getString(R.string.error_network));
			break;

		default:
			showUpdateErrorMessage("error_software");
			break;
		}
	}

	@Override
	protected T parseResponse(String rawJsonData, boolean isFailure)
			throws Throwable {
		// Bodies of failed requests are not parsed, so the failure callback receives null.
		T t = null;
		if (!isFailure) {
			t = (T) DataParse.string2Object(rawJsonData, clazz);
		}
		return t;
	}
	
	protected void showUpdateErrorMessage(String message) {
		// Null or empty messages are logged instead of shown; others are shown with the
		// application instance as the context rather than the activity.
		if (message == null || message.equals("")) {
			Log.e(TAG, "showAdditionMessage Parameters is wrong");
		} else {
			UIUtils.showErrorMessage(message, SysApplication.getInstance());
		}
	}
	
	protected void showUssdFailMessage() {
		UIUtils.showErrorMessage(R.string.ussd_fail, 
				SysApplication.getInstance());		
	}
}
