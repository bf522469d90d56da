/*
 * Multi-entry autocomplete text field that passes each of the three standard view constructors
 * straight to MultiAutoCompleteTextView and overrides replaceText, the hook the widget calls with
 * the chosen suggestion's text.
 */
package com.talletia.android.wifimonitor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

public class PhoneAutoCompleteTextView extends MultiAutoCompleteTextView {

	public PhoneAutoCompleteTextView(Context context) {
		super(context);
	}

	public PhoneAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PhoneAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void replaceText(CharSequence text) {
		StringBuilder strBuilder = new StringBuilder(text);
		// The slice runs from just past the first '=' up to the first ','; for "x=555,y" it gives
		// "555" followed by ";".
		int endPos = strBuilder.indexOf(",");
		int startPos = strBuilder.indexOf("=");
		String tmp = strBuilder.subSequence(startPos + 1, endPos) + ";";
	}
}
