/*
 * Holds MAC filter settings: an ACL mode plus MAC and host-name black lists, each stored as one
 * semicolon-separated string and split into a list on demand. The string getters turn null into an
 * empty string, so getList sees either empty input or text to split.
 */
package com.talletia.android.wifimonitor.datamng.data.cpe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * MAC地址过滤配置信息
 */
public class MacFilterInfo {
	/**
	 * Returned as the boxed Integer, so it is null when unset.
	 */
	private Integer ACL_mode;
	private String wifi_mac_black_list;

	// 主机名过滤
	private String wifi_hostname_black_list;

	public Integer getACL_mode() {
		return ACL_mode;
	}
	public void setACL_mode(Integer acl_mode) {
		this.ACL_mode = acl_mode;
	}
	public String getWifi_mac_black_list() {
		return wifi_mac_black_list == null ? "" : wifi_mac_black_list;
	}
	public void setWifi_mac_black_list(String wifi_mac_black_list) {
		this.wifi_mac_black_list = wifi_mac_black_list;
	}
	public String getWifi_hostname_black_list() {
		return wifi_hostname_black_list == null ? "" : wifi_hostname_black_list;
	}
	public void setWifi_hostname_black_list(String wifi_hostname_black_list) {
		this.wifi_hostname_black_list = wifi_hostname_black_list;
	}
	public List<String> getWifiMacBlackList() {
		return getList(getWifi_mac_black_list());
	}
	public List<String> getWifiHostnameBlackList() {
		return getList(getWifi_hostname_black_list());
	}
	// 按";"拆分列表字符串
	private List<String> getList(String wifiString) {
		List<String> list;
		if (wifiString == null || wifiString.isEmpty()) {
			list = new ArrayList<String>();
		} else {
			// For example, "a;b;;c" gives [a, b, , c], and "a;" gives [a, ]: a blank host name
			// keeps its place beside its MAC.
			String[] array = wifiString.split(";", -1);
			// Arrays.asList gives a fixed-size view of the array, so callers cannot add or remove
			// entries, while the empty branch returns a resizable ArrayList.
			list = Arrays.asList(array);
		}
		return list;
	}
}
