/*
 * Holds one snapshot of the device status read from a polling response, filled by DataParse
 * through its setters. Many numeric readings are kept as the strings the device sends and
 * converted in their getters, which replace missing values with -1, 0 or an empty string. Boolean
 * helpers interpret the flag and state strings. getDataVolumeLimitSize and isOverflow combine the
 * monthly counters with the configured data or time limit to report usage as below, near or past
 * the limit, as one of the OVERFLOW_ constants.
 */
package com.talletia.android.wifimonitor.datamng.data;

import com.talletia.android.wifimonitor.utils.UIUtils;

import java.io.Serializable;
import java.util.regex.Pattern;

public class PollingState implements Serializable {
	private static final long serialVersionUID = 3624813622196477887L;
	/**
	 * Field names must match the response keys exactly, since DataParse looks up keys by field
	 * name and setters by "set" plus the capitalized name; RadioOff therefore pairs with
	 * setRadioOff.
	 */
	private String modem_main_state;
	private String RadioOff;
	private String simcard_roam;
	private String battery_vol_percent;
	private String battery_pers;
	private Integer battery_charging;

	private String network_type;
	private String network_provider;
	private String signalbar;
	private String sms_received_flag;
	private Integer sms_unread_num;
	private String ppp_status;

	private Long monthly_tx_bytes;
	private Long monthly_rx_bytes;
	private Integer monthly_time;

	private String new_version_state;
	private String loginfo;

	private String upgrade_result;

	private Integer realtime_tx_thrpt;
	
	private Integer realtime_rx_thrpt;
	
	private Integer data_volume_limit_switch;
	private String data_volume_limit_size;
	private Integer data_volume_alert_percent;
	private String data_volume_limit_unit;

	/**
	 * Absent or empty gives -1; any other text must be a decimal integer, or Integer.valueOf
	 * throws NumberFormatException.
	 */
	public Integer getSms_received_flag() {
		return sms_received_flag == null || sms_received_flag.isEmpty() ? -1
				: Integer.valueOf(sms_received_flag);
	}

	public void setSms_received_flag(String sms_received_flag) {
		this.sms_received_flag = sms_received_flag;
	}

	public String getSimcard_roam() {
		return simcard_roam == null ? "" : simcard_roam;
	}

	public void setSimcard_roam(String simcard_roam) {
		this.simcard_roam = simcard_roam;
	}

	/**
	 * Both roaming kinds count; any other value, including null, is not roaming.
	 */
	public boolean isRoam() {
		return "Internal".equals(simcard_roam)
				|| "International".equals(simcard_roam);
	}

	public Integer getSignalbar() {
		return signalbar == null || signalbar.isEmpty() ? -1 : Integer
				.valueOf(signalbar);
	}

	public void setSignalbar(String signalbar) {
		this.signalbar = signalbar;
	}

	public String getNetwork_provider() {
		return network_provider == null ? "" : network_provider;
	}

	public void setNetwork_provider(String network_provider) {
		this.network_provider = network_provider;
	}

	public String getPpp_status() {
		return ppp_status == null ? "" : ppp_status;
	}

	public void setPpp_status(String ppp_status) {
		this.ppp_status = ppp_status;
	}

	public String getModem_main_state() {
		return modem_main_state == null ? "" : modem_main_state;
	}

	public void setModem_main_state(String modem_main_state) {
		this.modem_main_state = modem_main_state;
	}

	public String getNetwork_type() {
		return network_type == null ? "" : network_type;
	}

	public void setNetwork_type(String network_type) {
		this.network_type = network_type;
	}

	/**
	 * Counters default to 0 rather than -1 when absent.
	 */
	public Integer getSms_unread_num() {
		return sms_unread_num == null ? 0 : sms_unread_num;
	}

	public void setSms_unread_num(Integer sms_unread_num) {
		this.sms_unread_num = sms_unread_num;
	}

	public Integer getRadioOff() {
		return RadioOff == null || RadioOff.isEmpty() ? -1 : Integer
				.valueOf(RadioOff);
	}

	public void setRadioOff(String radioOff) {
		RadioOff = radioOff;
	}

	public Integer getBattery_vol_percent() {
		return battery_vol_percent == null || battery_vol_percent.isEmpty() ? -1
				: Integer.valueOf(battery_vol_percent);
	}

	public void setBattery_vol_percent(String battery_vol_percent) {
		this.battery_vol_percent = battery_vol_percent;
	}

	public Integer getBattery_pers() {
		return battery_pers == null || battery_pers.isEmpty() ? -1 : Integer
				.valueOf(battery_pers);
	}

	public void setBattery_pers(String battery_pers) {
		this.battery_pers = battery_pers;
	}

	public Integer getBattery_charging() {
		return battery_charging;
	}
	
	public boolean isBatteryCharging() {
		// Only a value of exactly 1 means charging; null or any other number is false.
		return battery_charging != null && battery_charging == 1;
	}

	public void setBattery_charging(Integer battery_charging) {
		this.battery_charging = battery_charging;
	}

	public String getLoginfo() {
		return loginfo == null ? "" : loginfo;
	}

	public void setLoginfo(String loginfo) {
		this.loginfo = loginfo;
	}

	public Long getMonthly_tx_bytes() {
		return monthly_tx_bytes == null ? 0 : monthly_tx_bytes;
	}

	public void setMonthly_tx_bytes(Long monthly_tx_bytes) {
		this.monthly_tx_bytes = monthly_tx_bytes;
	}

	public Long getMonthly_rx_bytes() {
		return monthly_rx_bytes == null ? 0 : monthly_rx_bytes;
	}

	public void setMonthly_rx_bytes(Long monthly_rx_bytes) {
		this.monthly_rx_bytes = monthly_rx_bytes;
	}

	public Integer getMonthly_time() {
		return monthly_time == null ? 0 : monthly_time;
	}

	public void setMonthly_time(Integer monthly_time) {
		this.monthly_time = monthly_time;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public boolean noLogin() {
		// True unless loginfo equals "ok" ignoring case, so a missing loginfo also counts as not
		// logged in.
		return !"ok".equalsIgnoreCase(loginfo);
	}

	public String getNew_version_state() {
		return new_version_state;
	}

	public boolean hasNewVersion() {
		// Only this exact, case-sensitive state counts as a new version; null gives false.
		return "version_has_new_optional_software".equals(new_version_state);
	}

	public void setNew_version_state(String new_version_state) {
		this.new_version_state = new_version_state;
	}

	public String getUpgrade_result() {
		return upgrade_result;
	}

	public void setUpgrade_result(String upgrade_result) {
		this.upgrade_result = upgrade_result;
	}

	public boolean isUpgradeSuccess() {
		if (upgrade_result == null) {
			return false;
		}
		return "success".equalsIgnoreCase(upgrade_result);
	}

	public Integer getRealtime_tx_thrpt() {
		return realtime_tx_thrpt == null ? 0 : realtime_tx_thrpt;
	}

	public void setRealtime_tx_thrpt(Integer realtime_tx_thrpt) {
		this.realtime_tx_thrpt = realtime_tx_thrpt;
	}

	public Integer getRealtime_rx_thrpt() {
		return realtime_rx_thrpt == null ? 0 : realtime_rx_thrpt;
	}

	public void setRealtime_rx_thrpt(Integer realtime_rx_thrpt) {
		this.realtime_rx_thrpt = realtime_rx_thrpt;
	}

	public Integer getData_volume_limit_switch() {
		return data_volume_limit_switch;
	}

	public void setData_volume_limit_switch(Integer data_volume_limit_switch) {
		this.data_volume_limit_switch = data_volume_limit_switch;
	}

	public String getData_volume_limit_size() {
		return data_volume_limit_size == null ? "" : data_volume_limit_size;
	}

	public void setData_volume_limit_size(String data_volume_limit_size) {
		this.data_volume_limit_size = data_volume_limit_size;
	}

	// Limit in bytes for "data" units (size_unit, unit in MB), otherwise in seconds (size in hours)
	public long getDataVolumeLimitSize() {

		long total_Limit_Byte = 0;
		if ("data".equalsIgnoreCase(data_volume_limit_unit)) {
			String regex = "_";
			Pattern pattern = Pattern.compile(regex);
			// A size such as "2_1024" splits into amount 2 and unit 1024, giving 2 * 1024^3 =
			// 2147483648. A bare "500" has no unit part and is taken as unit 1, giving 500 * 1024
			// * 1024 = 524288000.
			String[] str = pattern.split(data_volume_limit_size);
			String unit = "1";
			if (str.length < 2) {
				unit = "1";
			} else {
				unit = str[1];
			}
			if ("1048576".equals(unit)) {
				total_Limit_Byte = (long) Integer.valueOf(str[0])
						* 1024L * 1024L
						* 1024L * 1024L;
			} else if ("1024".equals(unit)) {
				total_Limit_Byte = (long) Integer.valueOf(str[0])
						* 1024L * 1024L
						* 1024L;
			} else if ("1".equals(unit)) {
				total_Limit_Byte = (long) Integer.valueOf(str[0])
						* 1024L * 1024L;
			} else {
				// An unrecognized unit uses the amount as is, without scaling.
				total_Limit_Byte = Integer.valueOf(str[0]);
			}
		} else {
			// Time limits: "10" gives 10 * 3600 = 36000, which isOverflow compares with
			// getMonthly_time.
			total_Limit_Byte = Integer.valueOf(data_volume_limit_size)
					* 3600;
		}
		
		return total_Limit_Byte;
	}
	
	public Integer getData_volume_alert_percent() {
		return data_volume_alert_percent == null ? 0 : data_volume_alert_percent;
	}

	public void setData_volume_alert_percent(Integer data_volume_alert_percent) {
		this.data_volume_alert_percent = data_volume_alert_percent;
	}

	public String getData_volume_limit_unit() {
		return data_volume_limit_unit;
	}

	public void setData_volume_limit_unit(String data_volume_limit_unit) {
		this.data_volume_limit_unit = data_volume_limit_unit;
	}

	public int isOverflow(boolean isDashboardPage) {
		// Outside the dashboard page, usage is only checked while UIUtils.isPPPConncted accepts
		// ppp_status. When the limit switch is not 1, the result is OVERFLOW_NONE.
		if (isDashboardPage || UIUtils.isPPPConncted(ppp_status)) {
			if (data_volume_limit_switch != null
					&& data_volume_limit_switch == 1) {
				long totalTrafficAlerted = 0;
				long totalTrafficLimit = 0;
				long totalTraffic = 0;

				if ("data".equalsIgnoreCase(data_volume_limit_unit)) {					
					// Data usage is bytes sent plus bytes received this month.
					totalTraffic = getMonthly_tx_bytes() + getMonthly_rx_bytes();
					totalTrafficLimit = getDataVolumeLimitSize();
					
					// A zero alert percent puts the alert threshold at the limit itself, so only
					// OVERFLOW_BEYOND or OVERFLOW_NONE can result.
					if (getData_volume_alert_percent() == 0) {
						totalTrafficAlerted = totalTrafficLimit;						
					} else {						
						// Example: a 1 MB limit (1048576 bytes) at 80 percent gives 1048576 /
						// 100.0 * 80 = 838860.8, truncated to 838860. Usage of 900000 bytes then
						// returns OVERFLOW_LIMIT.
						totalTrafficAlerted = (long)((totalTrafficLimit / 100.0) * getData_volume_alert_percent());
					}
				} else {
					// Time mode compares the monthly time counter with the limit from
					// getDataVolumeLimitSize, which is hours * 3600.
					totalTraffic = getMonthly_time();
					totalTrafficLimit = getDataVolumeLimitSize();

					if (getData_volume_alert_percent() == 0) {
						totalTrafficAlerted = totalTrafficLimit;
					} else {						
						totalTrafficAlerted = (long)((totalTrafficLimit / 100.0) * getData_volume_alert_percent());
					}
				}

				// The limit is checked first, so usage at or past it reports BEYOND even though it
				// also passes the alert threshold.
				if (totalTraffic >= totalTrafficLimit) {
					return PollingState.OVERFLOW_BEYOND;
				} else if (totalTraffic >= totalTrafficAlerted) {
					return PollingState.OVERFLOW_LIMIT;
				}
			}
		}

		return PollingState.OVERFLOW_NONE;
	}
	
	/**
	 * Result values of isOverflow, ordered by severity.
	 */
	public static final int OVERFLOW_NONE = 0;
	public static final int OVERFLOW_LIMIT = 1;
	public static final int OVERFLOW_BEYOND = 2;
	
	public static final String NO = "no";
	public static final String OK = "ok";
}
