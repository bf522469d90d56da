/*
 * Read-only field with a right-hand arrow that opens a drop-down list of the strings given to
 * setInputArray; picking one replaces the field's text and closes the list. Only the two-argument
 * constructor runs init, which installs the arrow and disables the field, so the other
 * constructors leave both undone. The popup and its adapter are built on the first open from the
 * array held then, so a later setInputArray does not change a list already built.
 */
package com.talletia.android.wifimonitor.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talletia.android.wifimonitor.R;

public class SpinnerEditText extends EditText {
	private static final String TAG = "SpinnerEditText";
	private Drawable spinnerButton; // 显示的图标
	private PopupWindow popupWindow;
	private String[] inputArray;

	public SpinnerEditText(Context context) {
		super(context);
	}

	public SpinnerEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SpinnerEditText(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.editTextStyle);
		init();
	}

	public String[] getInputArray() {
		return inputArray;
	}

	public void setInputArray(String[] inputArray) {
		// A null array is logged and ignored, keeping the previous one.
		if (inputArray == null) {
			Log.e(TAG, "inputArray is null!");
		} else {
			this.inputArray = inputArray;
		}

	}

	private void init() {
		// The popup opens from this right-hand drawable: the layout's, otherwise the fallback arrow.
		spinnerButton = getCompoundDrawables()[2];
		if (spinnerButton == null) {
			spinnerButton = getResources().getDrawable(R.drawable.arrow_down);
		}
		spinnerButton.setBounds(0, 0, spinnerButton.getIntrinsicWidth(), spinnerButton.getIntrinsicHeight());
		// The other three compound drawables are passed back unchanged, so only the right one is
		// replaced.
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], spinnerButton, getCompoundDrawables()[3]);
		// Disabled, the field cannot take focus for typing; its text changes through update.
		this.setEnabled(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {

			// Same hit test as the password field: x must fall between the start of the right
			// compound padding and the inner padding edge.
			if (getCompoundDrawables()[2] != null) {

				// 开始位置：(getWidth() -getTotalPaddingRight())
				// 结束位置：(getWidth() - getPaddingRight())

				boolean isSpinner = (event.getX() > (getWidth() - getTotalPaddingRight()))
						&& (event.getX() < (getWidth() - getPaddingRight()));

				if (isSpinner) {
					showWindow(this);
				}

			}

		}

		return super.onTouchEvent(event);
	}

	private void showWindow(View parent) {

		if (null == popupWindow) {
			LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
			View view = layoutInflater.inflate(R.layout.popup_listview, null);

			ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(parent.getContext(),
					android.R.layout.simple_spinner_item, inputArray);
			ListView listView = (ListView) view.findViewById(R.id.listView);
			listView.setAdapter(listAdapter);
			listView.setOnItemClickListener(new ClickListener());

			popupWindow = new PopupWindow(view);
		}

		// measure(0, 0) measures with UNSPECIFIED specs, so the popup width is this field's
		// natural content width rather than its laid-out width.
		parent.measure(0, 0);
		// 设置PopupWindow的宽
		popupWindow.setWidth(parent.getMeasuredWidth());
		// 设置PopupWindow的高
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		popupWindow.setOutsideTouchable(true);
		// 设置PopupWindow出现和消失的动画
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		// 更新PopupWindow的状态
		popupWindow.update();

		popupWindow.setFocusable(true);

		PaintDrawable bg = new PaintDrawable(Color.WHITE);
		// The white background is set again on every open, just before the list is shown directly
		// under this field with no offset.
		popupWindow.setBackgroundDrawable(bg);
		popupWindow.showAsDropDown(parent, 0, 0);
	}

	class ClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The adapter holds Strings, so the cast yields the chosen entry, which becomes the
			// field's text before the popup is dismissed.
			String result = (String) parent.getItemAtPosition(position);
			update(result);
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
		}
	}

	private void update(String result) {
		assert (result != null);
		this.setText(result);
	}

}
