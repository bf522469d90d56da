/*
 * Same shape as DevicesList, but over HostNameInfo entries: a null-safe count, and host-name and
 * MAC lists built in list order, so the two lists line up by index.
 */
package com.talletia.android.wifimonitor.datamng.data.cpe;

import java.util.ArrayList;
import java.util.List;

public class HostNameList
{

	private List<HostNameInfo> devices = new ArrayList<HostNameInfo>();

	public HostNameList(){
	}

	public List<HostNameInfo> getDevices() {
		return devices;
	}

	public void setDevices(List<HostNameInfo> devices) {
		this.devices = devices;
	}
	
	public int getDeviceCount() {
		if (devices == null) {
			return 0;
		}
		
		return devices.size();
	}
	
	public List<String> getDeviceNameList() {
		List<String> list = new ArrayList<String>();
		// Needs devices to be non-null; only getDeviceCount tolerates null.
		for (HostNameInfo info : this.devices) {
			list.add(info.getHostname());
		}
		return list;
	}
	
	public List<String> getDeviceMacList() {
		List<String> list = new ArrayList<String>();
		for (HostNameInfo info : this.devices) {
			list.add(info.getMac());
		}
		return list;
	}
}
