/*
 * Holds one phone book write flag, which is null until setPbm_write_flag is called.
 */
package com.talletia.android.wifimonitor.datamng.data.phone;

public class PhoneBookState {
	private Integer pbm_write_flag;
	
	public PhoneBookState() {
	}

	public Integer getPbm_write_flag() {
		return pbm_write_flag;
	}

	public void setPbm_write_flag(Integer pbm_write_flag) {
		this.pbm_write_flag = pbm_write_flag;
	}

	
}
