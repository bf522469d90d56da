/*
 * Mutable phone book entry with an id, storage location, name, number, number type, extra numbers,
 * email, nickname and group name. Getters for the optional text fields (anr, anr1, email, sne,
 * group) return "" instead of null. Id, location, name, number and type are returned as stored and
 * may be null. The checked flag starts false and is independent of the other fields.
 */
package com.talletia.android.wifimonitor.datamng.data.phone;

public class Contact {
	
	private Long pbm_id;          // 联系人唯一标识符
	private Integer pbm_location; // 分配给联系人的存储位置号
	private String pbm_name;      // 联系人姓名     
	private String pbm_number;    // 联系人手机号码                   
	private Integer pbm_type;     // 号码类型
	private String pbm_anr;       // 家庭电话号码                  
	private String pbm_anr1;      // 公司电话号码                
	private String pbm_email;     // 联系人电子邮件地址                  
	private String pbm_sne;       // 昵称                  
	private String pbm_group;     // 群组名称
	/**
	 * The type is Boolean, not boolean, so setChecked(null) is accepted and getChecked then
	 * returns null.
	 */
	private Boolean checked = false;
	
	
	public Long getPbm_id() {
		return pbm_id;
	}
	public void setPbm_id(Long pbm_id) {
		this.pbm_id = pbm_id;
	}
	public Integer getPbm_location() {
		return pbm_location;
	}
	public void setPbm_location(Integer pbm_location) {
		this.pbm_location = pbm_location;
	}
	public String getPbm_name() {
		return pbm_name;
	}
	public void setPbm_name(String pbm_name) {
		this.pbm_name = pbm_name;
	}
	public String getPbm_number() {
		return pbm_number;
	}
	public void setPbm_number(String pbm_number) {
		this.pbm_number = pbm_number;
	}
	public Integer getPbm_type() {
		return pbm_type;
	}
	public void setPbm_type(Integer pbm_type) {
		this.pbm_type = pbm_type;
	}
	public String getPbm_anr() {
		return pbm_anr==null ? "" : pbm_anr;
	}
	public void setPbm_anr(String pbm_anr) {
		this.pbm_anr = pbm_anr;
	}
	public String getPbm_anr1() {
		return pbm_anr1 == null ? "" : pbm_anr1;
	}
	public void setPbm_anr1(String pbm_anr1) {
		this.pbm_anr1 = pbm_anr1;
	}
	public String getPbm_email() {
		return pbm_email == null ? "" : pbm_email;
	}
	public void setPbm_email(String pbm_email) {
		this.pbm_email = pbm_email;
	}
	public String getPbm_sne() {
		return pbm_sne == null ? "" : pbm_sne ;
	}
	public void setPbm_sne(String pbm_sne) {
		this.pbm_sne = pbm_sne;
	}
	public String getPbm_group() {
		// PhoneBook.getContactList compares this value with fixed group names; the "" fallback
		// means a contact with no group matches none of them instead of failing.
		return pbm_group == null ? "" : pbm_group;
	}
	public void setPbm_group(String pbm_group) {
		this.pbm_group = pbm_group;
	}
	public Boolean getChecked() {
		return checked;
	}
	public void setChecked(Boolean checked) {
		this.checked = checked;
	}
}
