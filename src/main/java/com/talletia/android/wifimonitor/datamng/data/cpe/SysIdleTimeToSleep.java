/*
 * Stores the idle-to-sleep setting as a string and maps it to its index in a fixed option array.
 */
package com.talletia.android.wifimonitor.datamng.data.cpe;

import android.util.Log;

public class SysIdleTimeToSleep {
	private String sysIdleTimeToSleep;

	private String[] result = { "-1", "5", "10", "20", "30", "60", "120" };

	public SysIdleTimeToSleep() {
	}

	public String getSysIdleTimeToSleep() {
		return sysIdleTimeToSleep;
	}

	public void setSysIdleTimeToSleep(String sysIdleTimeToSleep) {
		this.sysIdleTimeToSleep = sysIdleTimeToSleep;
	}

	/**
	 * Returns the matching index: "10" gives 2, while null or an unknown value gives 0, the same
	 * as "-1". Each match is logged.
	 */
	public int getSysIdleTimeToSleepID() {
		int ID = 0;
		for (int i = 0; i < result.length; i++) {
			if (result[i].equals(sysIdleTimeToSleep)) {
				ID = i;
				Log.i("SysIdleTimeToSleep3", ID + "");
			}
		}
		return ID;
	}
}
