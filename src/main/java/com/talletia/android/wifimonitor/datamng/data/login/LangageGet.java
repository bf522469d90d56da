/*
 * Mutable holder for a single language string, with a plain getter and setter.
 */
package com.talletia.android.wifimonitor.datamng.data.login;

public class LangageGet {
	private String Language;

	public String getLanguage() {
		return Language;
	}

	public void setLanguage(String language) {
		Language = language;
	}

}
