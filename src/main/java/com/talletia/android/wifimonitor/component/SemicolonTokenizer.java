package com.talletia.android.wifimonitor.component;

import android.widget.MultiAutoCompleteTextView;

/**
 * Splits input on the separator character given to the constructor, which need not be a semicolon.
 */
public class SemicolonTokenizer implements MultiAutoCompleteTextView.Tokenizer {

	private String mSTring;// 分隔符
	private char charS;

	public SemicolonTokenizer(char s) {
		charS = s;
		mSTring = String.valueOf(charS);
	}

	@Override
	public int findTokenStart(CharSequence text, int cursor) {

		int i = cursor;
		// Walk back to just after the previous separator, then skip leading spaces without passing
		// the cursor.
		while (i > 0 && text.charAt(i - 1) != charS) {
			i--;
		}
		while (i < cursor && text.charAt(i) == ' ') {
			i++;
		}

		return i;
	}

	/**
	 * 找到最后一个分隔符
	 * 
	 * */
	public int findLastTokenPos(CharSequence text, int cursor) {

		int i = cursor;
		while (i > 0 && text.charAt(i - 1) != charS) {
			i--;
		}

		return i;
	}

	/**
	 * Counts separator characters, not tokens: "a;b;" gives 2.
	 */
	public int countTokenNums(CharSequence text) {
		int i = 0;
		int k = 0;
		for (i = 0; i < text.length(); i++) {
			if (text.charAt(i) == charS) {
				k++;
			}
		}
		return k;
	}

	@Override
	public int findTokenEnd(CharSequence text, int cursor) {
		int len = text.length();
		int i = cursor;

		while (i < len) {
			if (text.charAt(i) == charS) {
				return i;
			} else {
				i++;
			}
		}

		return len;
	}

	@Override
	public CharSequence terminateToken(CharSequence text) {
		StringBuilder strBuilder = new StringBuilder(text.toString());
		int EndPos = strBuilder.indexOf(",");
		int startPos = strBuilder.indexOf("=");
		CharSequence con;
		if (startPos + 1 <= EndPos) {
			con = strBuilder.subSequence(startPos + 1, EndPos);
		} else {
			con = "";
		}
		return (String.valueOf(con) + mSTring);
	}

	public String getmSTring() {
		return mSTring;
	}
}
