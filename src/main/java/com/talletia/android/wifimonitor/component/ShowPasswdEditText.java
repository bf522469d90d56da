/*
 * Password field with a right-hand eye icon that switches the text between masked and plain. init
 * picks the two icons and sets a masked input type, keeping numeric fields numeric where the
 * platform allows it. onTouchEvent calls showPassword when a touch ends on the icon area, and
 * showPassword swaps input type and icon together. On levels up to GINGERBREAD_MR1 numeric fields
 * become text passwords and NumberWather strips every non-digit as the user types.
 */
package com.talletia.android.wifimonitor.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.talletia.android.wifimonitor.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ShowPasswdEditText extends EditText {

	Drawable hideButton; // 隐藏密码时的图标
	Drawable showButton; // 显示密码时的图标

	// 密码是否明文显示
	private boolean isPasswdShow = false;

	public ShowPasswdEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ShowPasswdEditText(Context context) {
		this(context, null);
	}

	public ShowPasswdEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	@SuppressLint("InlinedApi")
	private void init() {
		// Index 2 is the right-hand compound drawable; one set in the layout is kept as the masked
		// icon, otherwise see_off is loaded.
		hideButton = getCompoundDrawables()[2];
		if (hideButton == null) {
			hideButton = getResources().getDrawable(R.drawable.see_off);
		}
		// Bounds are set by hand because the icons are later applied with setCompoundDrawables,
		// which draws them at the bounds they already have.
		hideButton.setBounds(0, 0, hideButton.getIntrinsicWidth(), hideButton.getIntrinsicHeight());
		showButton = getResources().getDrawable(R.drawable.see_on);
		showButton.setBounds(0, 0, showButton.getIntrinsicWidth(), showButton.getIntrinsicHeight());
		// TYPE_NUMBER_VARIATION_PASSWORD is only available above GINGERBREAD_MR1, hence the
		// text-password type plus digit filter for older levels.
		if((this.getInputType()&InputType.TYPE_CLASS_NUMBER)!=0 &&  Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
		    this.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		}else if((this.getInputType()&InputType.TYPE_CLASS_NUMBER)!=0){
		    this.addTextChangedListener(new NumberWather(this));
		    this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}else{
		    this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}

		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_UP) {
			// The hit area runs from the start of the right compound padding to the inner padding
			// edge; with width 300, total right padding 60 and padding 10, x must lie strictly
			// between 240 and 290.
			if (getCompoundDrawables()[2] != null) {
				// 是否触发事件
				boolean isClean = (event.getX() > (getWidth() - getTotalPaddingRight()))
						&& (event.getX() < (getWidth() - getPaddingRight()));

				if (isClean) {
					showPassword((!isPasswdShow));
				}
			}
		}
		return super.onTouchEvent(event);
	}

	@SuppressLint("InlinedApi")
	public void showPassword(boolean showPassword) {
		isPasswdShow = showPassword;
		if (isPasswdShow) {
	         // The class bit is read from the current type, so a numeric field set to text on
	         // older levels takes the text branches here.
	         if((this.getInputType()&InputType.TYPE_CLASS_NUMBER)!=0 ){
	             this.setInputType(InputType.TYPE_CLASS_NUMBER);
	         }else{
	             this.setInputType(InputType.TYPE_CLASS_TEXT
	                     | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
	         }

			// Both branches put the cursor after the last character once the type has changed.
			setSelection(getText().toString().length());
			setCompoundDrawables(null, null, showButton, null);
		} else {
		     if((this.getInputType()&InputType.TYPE_CLASS_NUMBER)!=0 ){
		         this.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
             }else{
                 this.setInputType(InputType.TYPE_CLASS_TEXT
                         | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	     }

			setSelection(getText().toString().length());
			setCompoundDrawables(null, null, hideButton, null);
		}

	}
	
     class NumberWather  implements TextWatcher{
        private EditText editText;

        public NumberWather(EditText editText) {
            this.editText = editText;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            String str = editText.getText().toString();
            String str2 = stringFilter(str); // 执行过滤操作
            // Text is rewritten only when filtering changed it; setText re-enters this watcher,
            // the second pass finds nothing to strip and the loop ends. For "12a3" the field
            // becomes "123" with the cursor at 3.
            if (!str.equals(str2)) {
                editText.setText(str2);
                editText.setSelection(str2.length());
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
        }

        private String stringFilter(String str) throws PatternSyntaxException {
            String regEx = "[^0-9]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(str);
            return m.replaceAll("").trim();
        }       
    }
}
