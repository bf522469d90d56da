/*
 * Holds a full contact list and four group lists. getContactList walks pbm_data once and appends
 * each contact to the list whose group name matches. Contacts in any other group stay only in
 * pbm_data.
 */
package com.talletia.android.wifimonitor.datamng.data.phone;

import java.util.ArrayList;
import java.util.List;

public class PhoneBook {
	
	private List<Contact> pbm_data = new ArrayList<Contact>();    // 联系人数组
	private List<Contact> pbm_common = new ArrayList<Contact>();  // 包含所有常用联系人
	private List<Contact> pbm_family = new ArrayList<Contact>();  // 包含所有家庭成员
	private List<Contact> pbm_friend = new ArrayList<Contact>();  // 包含所有朋友
	private List<Contact> pbm_colleague = new ArrayList<Contact>();//  包含所有同事
	
	public List<Contact> getPbm_data() {
		return pbm_data;
	}
	/**
	 * Replaces the list reference, so later getContactList calls read the new list.
	 */
	public void setPbm_data(List<Contact> pbm_data) {
		this.pbm_data = pbm_data;
	}
	public List<Contact> getPbm_common() {
		return pbm_common;
	}
	public void setPbm_common(List<Contact> pbm_common) {
		this.pbm_common = pbm_common;
	}
	public List<Contact> getPbm_family() {
		return pbm_family;
	}
	public void setPbm_family(List<Contact> pbm_family) {
		this.pbm_family = pbm_family;
	}
	public List<Contact> getPbm_friend() {
		return pbm_friend;
	}
	public void setPbm_friend(List<Contact> pbm_friend) {
		this.pbm_friend = pbm_friend;
	}
	public List<Contact> getPbm_colleague() {
		return pbm_colleague;
	}
	public void setPbm_colleague(List<Contact> pbm_colleague) {
		this.pbm_colleague = pbm_colleague;
	}
	
	/**
	 * Appends without clearing, so a second call adds every matched contact again. The match is
	 * exact and case-sensitive: "Family" is not put in pbm_family. Nothing is returned; results
	 * are read through the group getters.
	 */
	public void getContactList(){
		for (Contact contact : pbm_data) {
			if ("common".equals(contact.getPbm_group())) {
				pbm_common.add(contact);
			} else if ("family".equals(contact.getPbm_group())) {
				pbm_family.add(contact);
			} else if("friend".equals(contact.getPbm_group())){
				pbm_friend.add(contact);
			} else if("colleague".equals(contact.getPbm_group())) {
				pbm_colleague.add(contact);
			}
		}
	}
}
