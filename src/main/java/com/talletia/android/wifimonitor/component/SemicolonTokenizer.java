/*
 * Splits MultiAutoCompleteTextView input into entries at one separator character chosen at
 * construction. findTokenStart and findTokenEnd bound the entry around the cursor, and
 * terminateToken turns a chosen suggestion into the inserted text plus the separator. The public
 * helpers find the start of the last entry or count separators.
 */
package com.talletia.android.wifimonitor.component;

import android.widget.MultiAutoCompleteTextView;

public class SemicolonTokenizer implements MultiAutoCompleteTextView.Tokenizer {

	private String separatorText;// 分隔符
	private char separator;

	public SemicolonTokenizer(char separator) {
		this.separator = separator;
		separatorText = String.valueOf(separator);
	}

	@Override
	public int findTokenStart(CharSequence text, int cursor) {

		// For "a; bc" with ';' and cursor 5, the backward scan stops at 2 and the space skip
		// returns 3.
		int i = cursor;
		while (i > 0 && text.charAt(i - 1) != separator) {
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
		while (i > 0 && text.charAt(i - 1) != separator) {
			i--;
		}

		return i;
	}

	public int countTokenNums(CharSequence text) {
		int i = 0;
		int k = 0;
		for (i = 0; i < text.length(); i++) {
			if (text.charAt(i) == separator) {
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
			if (text.charAt(i) == separator) {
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
		// With no ',' the slice is skipped and only the separator is returned; with no '=' the
		// slice starts at 0, so "555,x" gives "555;".
		int endPos = strBuilder.indexOf(",");
		int startPos = strBuilder.indexOf("=");
		CharSequence con;
		if (startPos + 1 <= endPos) {
			con = strBuilder.subSequence(startPos + 1, endPos);
		} else {
			con = "";
		}
		return (String.valueOf(con) + separatorText);
	}

	public String getSeparatorText() {
		return separatorText;
	}
}
