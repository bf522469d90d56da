/*
 * Serializable set of SMS counters, split by device storage (nv) and SIM, with counts for
 * received, sent and draft messages. Every getter turns a null counter into 0, so the summing
 * methods never unbox null. getSms_total adds the six per-box counters, while getCurNv_total and
 * getCurSim_total add the three counters for one store.
 */
package com.talletia.android.wifimonitor.datamng.data.message;

import java.io.Serializable;

public class MessageTotal implements Serializable {
	private static final long serialVersionUID = -4305945544513074124L;
	private Integer sms_nv_total = 0;
	private Integer sms_sim_total = 0;
	private Integer sms_nv_rev_total = 0;
	private Integer sms_nv_send_total = 0;
	private Integer sms_nv_draftbox_total = 0;
	private Integer sms_sim_rev_total = 0;
	private Integer sms_sim_send_total = 0;
	private Integer sms_sim_draftbox_total = 0;
	
	public Integer getSms_nv_total() {
		// The setters accept null, which is why each getter maps null to 0 instead of relying on
		// the field defaults.
		return sms_nv_total == null ? 0: sms_nv_total;
	}
	public void setSms_nv_total(Integer sms_nv_total) {
		this.sms_nv_total = sms_nv_total;
	}
	public Integer getSms_sim_total() {
		return sms_sim_total == null ? 0 : sms_sim_total;
	}
	public void setSms_sim_total(Integer sms_sim_total) {
		this.sms_sim_total = sms_sim_total;
	}
	public Integer getSms_nv_rev_total() {
		return sms_nv_rev_total == null ? 0 : sms_nv_rev_total;
	}
	public void setSms_nv_rev_total(Integer sms_nv_rev_total) {
		this.sms_nv_rev_total = sms_nv_rev_total;
	}
	public Integer getSms_nv_send_total() {
		return sms_nv_send_total == null ? 0 : sms_nv_send_total;
	}
	public void setSms_nv_send_total(Integer sms_nv_send_total) {
		this.sms_nv_send_total = sms_nv_send_total;
	}
	public Integer getSms_nv_draftbox_total() {
		return sms_nv_draftbox_total == null ? 0 : sms_nv_draftbox_total;
	}
	public void setSms_nv_draftbox_total(Integer sms_nv_draftbox_total) {
		this.sms_nv_draftbox_total = sms_nv_draftbox_total;
	}
	public Integer getSms_sim_rev_total() {
		return sms_sim_rev_total == null ? 0 : sms_sim_rev_total;
	}
	public void setSms_sim_rev_total(Integer sms_sim_rev_total) {
		this.sms_sim_rev_total = sms_sim_rev_total;
	}
	public Integer getSms_sim_send_total() {
		return sms_sim_send_total ==null ? 0 : sms_sim_send_total;
	}
	public void setSms_sim_send_total(Integer sms_sim_send_total) {
		this.sms_sim_send_total = sms_sim_send_total;
	}
	public Integer getSms_sim_draftbox_total() {
		return sms_sim_draftbox_total == null ? 0 : sms_sim_draftbox_total;
	}
	public void setSms_sim_draftbox_total(Integer sms_sim_draftbox_total) {
		this.sms_sim_draftbox_total = sms_sim_draftbox_total;
	}
	
	/**
	 * Uses only the per-box counters, not sms_nv_total or sms_sim_total, so the result can differ
	 * from those two. Example: nv with 3 received, 2 sent and 1 draft, plus SIM with 4 received,
	 * gives 10.
	 */
	public Integer getSms_total(){
		return getSms_nv_rev_total() + getSms_nv_send_total() +
				getSms_nv_draftbox_total() + getSms_sim_rev_total() + 
				getSms_sim_send_total() + getSms_sim_draftbox_total();
	}
	
	/**
	 * 获取设备(NV)中短信的总数
	 * @return
	 */
	public Integer getCurNv_total() {
		// With the example above this gives 1 + 3 + 2 = 6.
		return getSms_nv_draftbox_total() + getSms_nv_rev_total() + getSms_nv_send_total();
	}
	/**
	 * 获取SIM卡中短信的总数
	 * @return
	 */
	public Integer getCurSim_total() {
		// With the same example this gives 4, since the SIM draft and sent counters are 0.
		return getSms_sim_draftbox_total() + getSms_sim_rev_total() + getSms_sim_send_total();
	}
	
}
