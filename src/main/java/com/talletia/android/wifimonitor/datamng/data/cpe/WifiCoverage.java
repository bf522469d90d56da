/*
 * Stores the coverage mode string and maps it to its index in the order short, medium, long.
 */
package com.talletia.android.wifimonitor.datamng.data.cpe;

import android.util.Log;

public class WifiCoverage {
	private String wifi_coverage;

	private String[] result = { "short_mode", "medium_mode", "long_mode" };

	public WifiCoverage() {
	}

	public String getWifi_coverage() {
		return wifi_coverage;
	}

	public void setWifi_coverage(String wifi_coverage) {
		this.wifi_coverage = wifi_coverage;
	}

	/**
	 * For example, "long_mode" gives 2, while null or an unknown string gives 0, the same as
	 * short_mode.
	 */
	public int getWifi_coverageID() {
		int ID = 0;
		for (int i = 0; i < result.length; i++) {
			if (result[i].equals(wifi_coverage)) {
				ID = i;
				Log.i("wifi_coverage", ID + "");
			}
		}
		return ID;

	}
}
