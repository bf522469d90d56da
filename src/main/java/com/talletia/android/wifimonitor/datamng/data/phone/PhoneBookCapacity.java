/*
 * Holds SIM and device (NV) phone book capacity figures: SIM card type, record limits and usage,
 * name and number length limits, and device record limits and usage. No field has a default, so
 * each getter returns null until its setter is called.
 */
package com.talletia.android.wifimonitor.datamng.data.phone;

public class PhoneBookCapacity {

	private Integer pbm_sim_type;            // sim卡类型
	/**
	 * The SIM limit and usage form a pair. Comparing used with max, such as 40 used of 250,
	 * unboxes both values and throws NullPointerException if either was never set.
	 */
	private Integer pbm_sim_max_record_num;  // sim卡最大容量
	private Integer pbm_sim_used_record_num; // sim卡当前已使用容量
	private Integer pbm_sim_max_name_len;    // sim卡上联系人姓名字段记录的最大长度
	private Integer pbm_sim_max_number_len;  // sim卡上电话号码字段记录的最大长度
	/**
	 * The device pair mirrors the SIM pair above but has no type or field length limits.
	 */
	private Integer pbm_dev_max_record_num;  // NV最大容量
	private Integer pbm_dev_used_record_num; // NV当前已使用容量
	
	public Integer getPbm_sim_type() {
		return pbm_sim_type;
	}
	public void setPbm_sim_type(Integer pbm_sim_type) {
		this.pbm_sim_type = pbm_sim_type;
	}
	public Integer getPbm_sim_max_record_num() {
		return pbm_sim_max_record_num;
	}
	public void setPbm_sim_max_record_num(Integer pbm_sim_max_record_num) {
		this.pbm_sim_max_record_num = pbm_sim_max_record_num;
	}
	public Integer getPbm_sim_used_record_num() {
		return pbm_sim_used_record_num;
	}
	public void setPbm_sim_used_record_num(Integer pbm_sim_used_record_num) {
		this.pbm_sim_used_record_num = pbm_sim_used_record_num;
	}
	public Integer getPbm_sim_max_name_len() {
		return pbm_sim_max_name_len;
	}
	public void setPbm_sim_max_name_len(Integer pbm_sim_max_name_len) {
		this.pbm_sim_max_name_len = pbm_sim_max_name_len;
	}
	public Integer getPbm_sim_max_number_len() {
		return pbm_sim_max_number_len;
	}
	public void setPbm_sim_max_number_len(Integer pbm_sim_max_number_len) {
		this.pbm_sim_max_number_len = pbm_sim_max_number_len;
	}
	public Integer getPbm_dev_max_record_num() {
		return pbm_dev_max_record_num;
	}
	public void setPbm_dev_max_record_num(Integer pbm_dev_max_record_num) {
		this.pbm_dev_max_record_num = pbm_dev_max_record_num;
	}
	public Integer getPbm_dev_used_record_num() {
		return pbm_dev_used_record_num;
	}
	public void setPbm_dev_used_record_num(Integer pbm_dev_used_record_num) {
		this.pbm_dev_used_record_num = pbm_dev_used_record_num;
	}
	
}
