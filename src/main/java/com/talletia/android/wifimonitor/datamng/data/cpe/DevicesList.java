/*
 * Wraps the list of connected stations and derives a count plus two lists, host names and MAC
 * addresses. Both lists are built in station order, so index i in each refers to the same
 * DeviceInfo.
 */
package com.talletia.android.wifimonitor.datamng.data.cpe;

import java.util.ArrayList;
import java.util.List;

public class DevicesList {

	private List<DeviceInfo> station_list = new ArrayList<DeviceInfo>();

	public DevicesList() {
	}

	public List<DeviceInfo> getStation_list() {
		return station_list;
	}

	public void setStation_list(List<DeviceInfo> station_list) {
		this.station_list = station_list;
	}
	
	public int getDeviceCount() {
		if (station_list == null) {
			return 0;
		}
		return station_list.size();
	}
	
	public List<String> getDeviceNameList() {
		List<String> list = new ArrayList<String>();
		// Unlike getDeviceCount, this loop has no null check, so station_list must not be set to
		// null before calling.
		for (DeviceInfo info : this.station_list) {
			list.add(info.getHostname());
		}
		return list;
	}
	
	public List<String> getDeviceMacList() {
		List<String> list = new ArrayList<String>();
		for (DeviceInfo info : this.station_list) {
			list.add(info.getMac_addr());
		}
		return list;
	}
}
