/*
 * Holds device capability settings read from a configuration response, with the field initializers
 * as defaults. DataParse leaves a field untouched when its key is absent, null or empty, so those
 * defaults stay in effect. All values are boxed types or String, so DataParse finds each setter by
 * the runtime class of the parsed value. getProductType reduces product_type to one of the
 * DataManager device constants.
 */
package com.talletia.android.wifimonitor.datamng.data;

import com.talletia.android.wifimonitor.datamng.DataManager;

public class WifiMonitorConfig {
	/**
	 * Each initial value is kept when the response omits its key, e.g.
	 * wifi_attr_max_station_number stays 10.
	 */
	private Integer wifi_attr_support_multi_ssid = 0;
	private Integer wifi_attr_max_station_number = 10;
	private Integer wifi_attr_support_qr_code = 0;
	private Integer wifi_attr_support_manual_switch = 0;
	private String pppd_attr_ipv6_support = "ipv4";
	private Integer mc_attr_battery_status = 0;
	private Integer apn_attr_default_apn_size = 1;
	private Integer apn_attr_max_apn_size = 10;
	private String product_type = "DRIVER_UFI";
	
	public Integer getWifi_attr_support_multi_ssid() {
		return wifi_attr_support_multi_ssid;
	}
	public void setWifi_attr_support_multi_ssid(Integer wifi_attr_support_multi_ssid) {
		this.wifi_attr_support_multi_ssid = wifi_attr_support_multi_ssid;
	}
	public Integer getWifi_attr_max_station_number() {
		return wifi_attr_max_station_number;
	}
	public void setWifi_attr_max_station_number(Integer wifi_attr_max_station_number) {
		this.wifi_attr_max_station_number = wifi_attr_max_station_number;
	}
	public Integer getWifi_attr_support_qr_code() {
		return wifi_attr_support_qr_code;
	}
	public void setWifi_attr_support_qr_code(Integer wifi_attr_support_qr_code) {
		this.wifi_attr_support_qr_code = wifi_attr_support_qr_code;
	}
	public Integer getWifi_attr_support_manual_switch() {
		return wifi_attr_support_manual_switch;
	}
	public void setWifi_attr_support_manual_switch(Integer wifi_attr_support_manual_switch) {
		this.wifi_attr_support_manual_switch = wifi_attr_support_manual_switch;
	}
	public String getPppd_attr_ipv6_support() {
		return pppd_attr_ipv6_support;
	}
	public void setPppd_attr_ipv6_support(String pppd_attr_ipv6_support) {
		this.pppd_attr_ipv6_support = pppd_attr_ipv6_support;
	}
	public Integer getMc_attr_battery_status() {
		return mc_attr_battery_status;
	}
	public void setMc_attr_battery_status(Integer mc_attr_battery_status) {
		this.mc_attr_battery_status = mc_attr_battery_status;
	}
	public Integer getApn_attr_default_apn_size() {
		return apn_attr_default_apn_size;
	}
	public void setApn_attr_default_apn_size(Integer apn_attr_default_apn_size) {
		this.apn_attr_default_apn_size = apn_attr_default_apn_size;
	}
	public Integer getApn_attr_max_apn_size() {
		return apn_attr_max_apn_size;
	}
	public void setApn_attr_max_apn_size(Integer apn_attr_max_apn_size) {
		this.apn_attr_max_apn_size = apn_attr_max_apn_size;
	}
	
	public void setProduct_type(String product_type) {
		this.product_type = product_type;
	}
	
	public String getProduct_type() {
		return product_type;
	}
	
	// 0 for CPE, 1 for any other product
	public int getProductType() {
		// The match is exact and case-sensitive, so "cpe" gives DEVICE_UFI, as does the default
		// "DRIVER_UFI".
		return "CPE".equals(product_type) ? DataManager.DEVICE_CPE : DataManager.DEVICE_UFI;
	}
}
