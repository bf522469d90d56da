/*
 * Holds settings as strings: twenty numbered config slots, twenty matching ipv6_ slots, and single
 * values such as mode, profile name and state. Each slot is filled through its setter.
 * getManualProfileName and getProfileHashMap then read the slots in order 0 to 19, skip any whose
 * plain slot is empty, append the same-numbered ipv6_ string with no separator, and split the
 * result on the literal "($)". The two derivation methods read only current field values and keep
 * no state between calls, so they reflect whatever the setters stored last.
 */
package com.talletia.android.wifimonitor.datamng.data.conn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApnSetting {
	/**
	 * Twenty independent slots, numbered 0 to 19; an empty string marks a slot as unused, and both
	 * derivation methods test only these plain slots for emptiness. Nothing iterates over them
	 * generically, so adding a slot means a new field, a new accessor pair and a new branch in
	 * each derivation method.
	 */
	private String APN_config0 = "";
	private String APN_config1 = "";
	private String APN_config2 = "";
	private String APN_config3 = "";
	private String APN_config4 = "";
	private String APN_config5 = "";
	private String APN_config6 = "";
	private String APN_config7 = "";
	private String APN_config8 = "";
	private String APN_config9 = "";
	private String APN_config10 = "";
	private String APN_config11 = "";
	private String APN_config12 = "";
	private String APN_config13 = "";
	private String APN_config14 = "";
	private String APN_config15 = "";
	private String APN_config16 = "";
	private String APN_config17 = "";
	private String APN_config18 = "";
	private String APN_config19 = "";
	
	/**
	 * Each ipv6_ slot is appended directly after the plain slot of the same number before
	 * splitting, so its text joins the last field of the plain slot unless the plain slot ends
	 * with "($)". Its own emptiness is never tested: a filled ipv6_ slot behind an empty plain
	 * slot is ignored by the derivation methods.
	 */
	private String ipv6_APN_config0 = "";
	private String ipv6_APN_config1 = "";
	private String ipv6_APN_config2 = "";
	private String ipv6_APN_config3 = "";
	private String ipv6_APN_config4 = "";
	private String ipv6_APN_config5 = "";
	private String ipv6_APN_config6 = "";
	private String ipv6_APN_config7 = "";
	private String ipv6_APN_config8 = "";
	private String ipv6_APN_config9 = "";
	private String ipv6_APN_config10 = "";
	private String ipv6_APN_config11 = "";
	private String ipv6_APN_config12 = "";
	private String ipv6_APN_config13 = "";
	private String ipv6_APN_config14 = "";
	private String ipv6_APN_config15 = "";
	private String ipv6_APN_config16 = "";
	private String ipv6_APN_config17 = "";
	private String ipv6_APN_config18 = "";
	private String ipv6_APN_config19 = "";

	/**
	 * Single settings outside the slots; each starts as the empty string except pdp_type, which
	 * starts as null, so getPdp_type returns null until it is set.
	 */
	private String apn_mode = "";
	private String m_profile_name = "";
	private String wan_apn = "";
	private String pdp_type;
	private String Current_index = "";
	private String ipv6_wan_apn = "";
	private String ipv6_pdp_type = "";
	/**
	 * Stored as one string and split by getApn_auto_config on "||"; the ipv6_ variant below is
	 * kept and returned unsplit.
	 */
	private String apn_auto_config = "";
	private String ipv6_apn_auto_config = "";
	private String modem_main_state = "";

    /**
     * Returns the slot as stored; before any set it is the empty string, which the derivation
     * methods treat as an unused slot.
     */
    public String getAPN_config0() {
        return APN_config0;
    }

    /**
     * Storing an empty string here removes slot 0 from both getManualProfileName and
     * getProfileHashMap results, even if ipv6_APN_config0 is set.
     */
    public void setAPN_config0(String aPN_config0) {
        APN_config0 = aPN_config0;
    }

    public String getAPN_config1() {
        return APN_config1;
    }

    public void setAPN_config1(String aPN_config1) {
        APN_config1 = aPN_config1;
    }

    public String getAPN_config2() {
        return APN_config2;
    }

    public void setAPN_config2(String aPN_config2) {
        APN_config2 = aPN_config2;
    }

    public String getAPN_config3() {
        return APN_config3;
    }

    public void setAPN_config3(String aPN_config3) {
        APN_config3 = aPN_config3;
    }

    public String getAPN_config4() {
        return APN_config4;
    }

    public void setAPN_config4(String aPN_config4) {
        APN_config4 = aPN_config4;
    }

    public String getAPN_config5() {
        return APN_config5;
    }

    public void setAPN_config5(String aPN_config5) {
        APN_config5 = aPN_config5;
    }

    public String getAPN_config6() {
        return APN_config6;
    }

    public void setAPN_config6(String aPN_config6) {
        APN_config6 = aPN_config6;
    }

    public String getAPN_config7() {
        return APN_config7;
    }

    public void setAPN_config7(String aPN_config7) {
        APN_config7 = aPN_config7;
    }

    public String getAPN_config8() {
        return APN_config8;
    }

    public void setAPN_config8(String aPN_config8) {
        APN_config8 = aPN_config8;
    }

    public String getAPN_config9() {
        return APN_config9;
    }

    public void setAPN_config9(String aPN_config9) {
        APN_config9 = aPN_config9;
    }

    /**
     * Read by the derivation methods only when APN_config0 is non-empty, and then appended to it
     * unchanged.
     */
    public String getIpv6_APN_config0() {
        return ipv6_APN_config0;
    }

    public void setIpv6_APN_config0(String ipv6_APN_config0) {
        this.ipv6_APN_config0 = ipv6_APN_config0;
    }

    public String getIpv6_APN_config1() {
        return ipv6_APN_config1;
    }

    public void setIpv6_APN_config1(String ipv6_APN_config1) {
        this.ipv6_APN_config1 = ipv6_APN_config1;
    }

    public String getIpv6_APN_config2() {
        return ipv6_APN_config2;
    }

    public void setIpv6_APN_config2(String ipv6_APN_config2) {
        this.ipv6_APN_config2 = ipv6_APN_config2;
    }

    public String getIpv6_APN_config3() {
        return ipv6_APN_config3;
    }

    public void setIpv6_APN_config3(String ipv6_APN_config3) {
        this.ipv6_APN_config3 = ipv6_APN_config3;
    }

    public String getIpv6_APN_config4() {
        return ipv6_APN_config4;
    }

    public void setIpv6_APN_config4(String ipv6_APN_config4) {
        this.ipv6_APN_config4 = ipv6_APN_config4;
    }

    public String getIpv6_APN_config5() {
        return ipv6_APN_config5;
    }

    public void setIpv6_APN_config5(String ipv6_APN_config5) {
        this.ipv6_APN_config5 = ipv6_APN_config5;
    }

    public String getIpv6_APN_config6() {
        return ipv6_APN_config6;
    }

    public void setIpv6_APN_config6(String ipv6_APN_config6) {
        this.ipv6_APN_config6 = ipv6_APN_config6;
    }

    public String getIpv6_APN_config7() {
        return ipv6_APN_config7;
    }

    public void setIpv6_APN_config7(String ipv6_APN_config7) {
        this.ipv6_APN_config7 = ipv6_APN_config7;
    }

    public String getIpv6_APN_config8() {
        return ipv6_APN_config8;
    }

    public void setIpv6_APN_config8(String ipv6_APN_config8) {
        this.ipv6_APN_config8 = ipv6_APN_config8;
    }

    public String getIpv6_APN_config9() {
        return ipv6_APN_config9;
    }

    public void setIpv6_APN_config9(String ipv6_APN_config9) {
        this.ipv6_APN_config9 = ipv6_APN_config9;
    }

    public String getApn_mode() {
        return apn_mode;
    }

    public void setApn_mode(String apn_mode) {
        this.apn_mode = apn_mode;
    }

    public String getM_profile_name() {
        return m_profile_name;
    }

    public void setM_profile_name(String m_profile_name) {
        this.m_profile_name = m_profile_name;
    }

    public String getWan_apn() {
        return wan_apn;
    }

    public void setWan_apn(String wan_apn) {
        this.wan_apn = wan_apn;
    }

    public String getPdp_type() {
        return pdp_type;
    }

    public void setPdp_type(String pdp_type) {
        this.pdp_type = pdp_type;
    }

    public String getCurrent_index() {
        return Current_index;
    }

    public void setCurrent_index(String current_index) {
        Current_index = current_index;
    }

    public String getIpv6_wan_apn() {
        return ipv6_wan_apn;
    }

    public void setIpv6_wan_apn(String ipv6_wan_apn) {
        this.ipv6_wan_apn = ipv6_wan_apn;
    }

    public String getIpv6_pdp_type() {
        return ipv6_pdp_type;
    }

    public void setIpv6_pdp_type(String ipv6_pdp_type) {
        this.ipv6_pdp_type = ipv6_pdp_type;
    }

    /**
     * Splits on the literal two-character "||" (the regex escapes both bars), so a single "|" is
     * not a separator and "a|b" stays whole. Trailing empty pieces are dropped: "a||b||" gives
     * ["a", "b"], while the default empty string gives a one-element array holding "". A new array
     * is built on each call, so changes to it do not reach the stored string. Requires a non-null
     * stored value, because split is called on it directly.
     */
    public String[] getApn_auto_config() {
        return apn_auto_config.split("\\|\\|");
    }

    public void setApn_auto_config(String apn_auto_config) {
        this.apn_auto_config = apn_auto_config;
    }

    /**
     * Unlike getApn_auto_config, this returns the stored string unsplit, so callers wanting its
     * parts must split it themselves.
     */
    public String getIpv6_apn_auto_config() {
        return ipv6_apn_auto_config;
    }

    public void setIpv6_apn_auto_config(String ipv6_apn_auto_config) {
        this.ipv6_apn_auto_config = ipv6_apn_auto_config;
    }

    public String getAPN_config10() {
        return APN_config10;
    }

    public void setAPN_config10(String aPN_config10) {
        APN_config10 = aPN_config10;
    }

    public String getAPN_config11() {
        return APN_config11;
    }

    public void setAPN_config11(String aPN_config11) {
        APN_config11 = aPN_config11;
    }

    public String getAPN_config12() {
        return APN_config12;
    }

    public void setAPN_config12(String aPN_config12) {
        APN_config12 = aPN_config12;
    }

    public String getAPN_config13() {
        return APN_config13;
    }

    public void setAPN_config13(String aPN_config13) {
        APN_config13 = aPN_config13;
    }

    public String getAPN_config14() {
        return APN_config14;
    }

    public void setAPN_config14(String aPN_config14) {
        APN_config14 = aPN_config14;
    }

    public String getAPN_config15() {
        return APN_config15;
    }

    public void setAPN_config15(String aPN_config15) {
        APN_config15 = aPN_config15;
    }

    public String getAPN_config16() {
        return APN_config16;
    }

    public void setAPN_config16(String aPN_config16) {
        APN_config16 = aPN_config16;
    }

    public String getAPN_config17() {
        return APN_config17;
    }

    public void setAPN_config17(String aPN_config17) {
        APN_config17 = aPN_config17;
    }

    public String getAPN_config18() {
        return APN_config18;
    }

    public void setAPN_config18(String aPN_config18) {
        APN_config18 = aPN_config18;
    }

    public String getAPN_config19() {
        return APN_config19;
    }

    public void setAPN_config19(String aPN_config19) {
        APN_config19 = aPN_config19;
    }

    public String getIpv6_APN_config10() {
        return ipv6_APN_config10;
    }

    public void setIpv6_APN_config10(String ipv6_APN_config10) {
        this.ipv6_APN_config10 = ipv6_APN_config10;
    }

    public String getIpv6_APN_config11() {
        return ipv6_APN_config11;
    }

    public void setIpv6_APN_config11(String ipv6_APN_config11) {
        this.ipv6_APN_config11 = ipv6_APN_config11;
    }

    public String getIpv6_APN_config12() {
        return ipv6_APN_config12;
    }

    public void setIpv6_APN_config12(String ipv6_APN_config12) {
        this.ipv6_APN_config12 = ipv6_APN_config12;
    }

    public String getIpv6_APN_config13() {
        return ipv6_APN_config13;
    }

    public void setIpv6_APN_config13(String ipv6_APN_config13) {
        this.ipv6_APN_config13 = ipv6_APN_config13;
    }

    public String getIpv6_APN_config14() {
        return ipv6_APN_config14;
    }

    public void setIpv6_APN_config14(String ipv6_APN_config14) {
        this.ipv6_APN_config14 = ipv6_APN_config14;
    }

    public String getIpv6_APN_config15() {
        return ipv6_APN_config15;
    }

    public void setIpv6_APN_config15(String ipv6_APN_config15) {
        this.ipv6_APN_config15 = ipv6_APN_config15;
    }

    public String getIpv6_APN_config16() {
        return ipv6_APN_config16;
    }

    public void setIpv6_APN_config16(String ipv6_APN_config16) {
        this.ipv6_APN_config16 = ipv6_APN_config16;
    }

    public String getIpv6_APN_config17() {
        return ipv6_APN_config17;
    }

    public void setIpv6_APN_config17(String ipv6_APN_config17) {
        this.ipv6_APN_config17 = ipv6_APN_config17;
    }

    public String getIpv6_APN_config18() {
        return ipv6_APN_config18;
    }

    public void setIpv6_APN_config18(String ipv6_APN_config18) {
        this.ipv6_APN_config18 = ipv6_APN_config18;
    }

    public String getIpv6_APN_config19() {
        return ipv6_APN_config19;
    }

    public void setIpv6_APN_config19(String ipv6_APN_config19) {
        this.ipv6_APN_config19 = ipv6_APN_config19;
    }

    // Profile name is the first "($)"-separated field of each non-empty config
    public List<String> getManualProfileName() {

		// A new list is built on each call; names appear in slot order 0 to 19, and duplicate
		// names from different slots are all kept.
		List<String> data = new ArrayList<String>();
        // With a limit of 25, split returns at most 25 elements: the 25th keeps the rest of the
        // text unsplit, including any further "($)". A positive limit also keeps trailing empty
        // fields, so "a($)b($)" yields ["a", "b", ""]. Only element 0 is used here, so the limit
        // does not change the name.
        int splitLimit = 25;

		String[] tempString = null;

		// An empty plain slot is skipped entirely, so the list can hold fewer than twenty names
		// and index i of the result need not match slot i: with only slots 3 and 7 set, slot 7's
		// name is at index 1.
		if (!"".equals(APN_config0)) {
			// Worked example: "Home($)apn.net($)" plus "x($)y" becomes "Home($)apn.net($)x($)y"
			// and splits to ["Home", "apn.net", "x", "y"]. A slot with no "($)" at all, such as
			// "Home" with an empty ipv6_ slot, splits to ["Home"], so the whole text becomes the
			// name.
			tempString = (APN_config0 + ipv6_APN_config0).split("\\(\\$\\)", splitLimit);
			// split returns at least one element for non-empty input, so index 0 always exists; if
			// the text starts with "($)", the name added is the empty string.
			data.add(tempString[0]);
		}
		// Slots 1 to 19 repeat the slot 0 steps with their own same-numbered ipv6_ field; any
		// change to the parsing must be made in every branch here and in getProfileHashMap.
		if (APN_config1.length() != 0) {
			tempString = (APN_config1 + ipv6_APN_config1).split("\\(\\$\\)", splitLimit);
			data.add(tempString[0]);
		}
		if (APN_config2.length() != 0) {
			tempString = (APN_config2 + ipv6_APN_config2).split("\\(\\$\\)", splitLimit);
			data.add(tempString[0]);
		}
		if (APN_config3.length() != 0) {
			tempString = (APN_config3 + ipv6_APN_config3).split("\\(\\$\\)", splitLimit);
			data.add(tempString[0]);
		}
		if (APN_config4.length() != 0) {
			tempString = (APN_config4 + ipv6_APN_config4).split("\\(\\$\\)", splitLimit);
			data.add(tempString[0]);
		}
		if (APN_config5.length() != 0) {
			tempString = (APN_config5 + ipv6_APN_config5).split("\\(\\$\\)", splitLimit);
			data.add(tempString[0]);
		}
		if (APN_config6.length() != 0) {
			tempString = (APN_config6 + ipv6_APN_config6).split("\\(\\$\\)", splitLimit);
			data.add(tempString[0]);
		}
		if (APN_config7.length() != 0) {
			tempString = (APN_config7 + ipv6_APN_config7).split("\\(\\$\\)", splitLimit);
			data.add(tempString[0]);
		}
		if (APN_config8.length() != 0) {
			tempString = (APN_config8 + ipv6_APN_config8).split("\\(\\$\\)", splitLimit);
			data.add(tempString[0]);
		}
		if (APN_config9.length() != 0) {
			tempString = (APN_config9 + ipv6_APN_config9).split("\\(\\$\\)", splitLimit);
			data.add(tempString[0]);
		}
		if (APN_config10.length() != 0) {
			tempString = (APN_config10 + ipv6_APN_config10).split("\\(\\$\\)", splitLimit);
			data.add(tempString[0]);
		}
		if (APN_config11.length() != 0) {
			tempString = (APN_config11 + ipv6_APN_config11).split("\\(\\$\\)", splitLimit);
			data.add(tempString[0]);
		}
		if (APN_config12.length() != 0) {
			tempString = (APN_config12 + ipv6_APN_config12).split("\\(\\$\\)", splitLimit);
			data.add(tempString[0]);
		}
		if (APN_config13.length() != 0) {
			tempString = (APN_config13 + ipv6_APN_config13).split("\\(\\$\\)", splitLimit);
			data.add(tempString[0]);
		}
		if (APN_config14.length() != 0) {
			tempString = (APN_config14 + ipv6_APN_config14).split("\\(\\$\\)", splitLimit);
			data.add(tempString[0]);
		}
		if (APN_config15.length() != 0) {
			tempString = (APN_config15 + ipv6_APN_config15).split("\\(\\$\\)", splitLimit);
			data.add(tempString[0]);
		}
		if (APN_config16.length() != 0) {
			tempString = (APN_config16 + ipv6_APN_config16).split("\\(\\$\\)", splitLimit);
			data.add(tempString[0]);
		}
		if (APN_config17.length() != 0) {
			tempString = (APN_config17 + ipv6_APN_config17).split("\\(\\$\\)", splitLimit);
			data.add(tempString[0]);
		}
		if (APN_config18.length() != 0) {
			tempString = (APN_config18 + ipv6_APN_config18).split("\\(\\$\\)", splitLimit);
			data.add(tempString[0]);
		}
		if (APN_config19.length() != 0) {
			tempString = (APN_config19 + ipv6_APN_config19).split("\\(\\$\\)", splitLimit);
			data.add(tempString[0]);
		}

		// The list is returned even when empty and is never null, so callers can iterate without a
		// check.
		return data ;
	}

	// Maps each profile name to all "($)"-separated fields of its config
	public HashMap<String,String[]> getProfileHashMap() {

		// One map gathers every slot. A name seen again in a later slot overwrites the earlier
		// entry, so "Home" in slots 2 and 5 maps to slot 5's fields, and the map can hold fewer
		// entries than there are non-empty slots. HashMap iteration order is not slot order.
		HashMap<String,String[]> item = new HashMap<String,String[]>();
		List<HashMap<String,String[]>> data = new ArrayList<HashMap<String,String[]>>();
		String[] tempString = null;
        // Same limit as in getManualProfileName, so each stored array has at most 25 elements and
        // keeps trailing empty fields; element 0 serves as both the key and the first array entry.
        int splitLimit = 25;

		if (!"".equals(APN_config0)) {

			// Example: "Work($)a($)b" plus an empty ipv6_ slot stores key "Work" with value
			// ["Work", "a", "b"], so index 0 of each value repeats its key and the remaining
			// fields start at index 1.
			tempString = (APN_config0 + ipv6_APN_config0).split("\\(\\$\\)", splitLimit);
			// The array from split is stored as is; each call builds new arrays, so edits to a
			// returned value affect only that result.
			item.put(tempString[0], tempString);
			data.add(item);
		}
		// Slots 1 to 19 follow the same steps; as in getManualProfileName, emptiness is judged by
		// the plain slot only.
		if (APN_config1.length() != 0) {

			tempString = (APN_config1 + ipv6_APN_config1).split("\\(\\$\\)", splitLimit);
			item.put(tempString[0], tempString);
			data.add(item);
		}
		if (APN_config2.length() != 0) {
			tempString = (APN_config2 + ipv6_APN_config2).split("\\(\\$\\)", splitLimit);
			item.put(tempString[0], tempString);
			data.add(item);
		}
		if (APN_config3.length() != 0) {
			tempString = (APN_config3 + ipv6_APN_config3).split("\\(\\$\\)", splitLimit);
			item.put(tempString[0], tempString);
			data.add(item);
		}
		if (APN_config4.length() != 0) {

			tempString = (APN_config4 + ipv6_APN_config4).split("\\(\\$\\)", splitLimit);
			item.put(tempString[0], tempString);
			data.add(item);
		}
		if (APN_config5.length() != 0) {

			tempString = (APN_config5 + ipv6_APN_config5).split("\\(\\$\\)", splitLimit);
			item.put(tempString[0], tempString);
			data.add(item);
		}
		if (APN_config6.length() != 0) {

			tempString = (APN_config6 + ipv6_APN_config6).split("\\(\\$\\)", splitLimit);
			item.put(tempString[0], tempString);
			data.add(item);
		}
		if (APN_config7.length() != 0) {

			tempString = (APN_config7 + ipv6_APN_config7).split("\\(\\$\\)", splitLimit);
			item.put(tempString[0], tempString);
			data.add(item);
		}
		if (APN_config8.length() != 0) {

			tempString = (APN_config8 + ipv6_APN_config8).split("\\(\\$\\)", splitLimit);
			item.put(tempString[0], tempString);
			data.add(item);
		}
		if (APN_config9.length() != 0) {

			tempString = (APN_config9 + ipv6_APN_config9).split("\\(\\$\\)", splitLimit);
			item.put(tempString[0], tempString);
			data.add(item);
		}
		if (APN_config10.length() != 0) {

			tempString = (APN_config10 + ipv6_APN_config10).split("\\(\\$\\)", splitLimit);
			item.put(tempString[0], tempString);
			data.add(item);
		}
		if (APN_config11.length() != 0) {

			tempString = (APN_config11 + ipv6_APN_config11).split("\\(\\$\\)", splitLimit);
			item.put(tempString[0], tempString);
			data.add(item);
		}
		if (APN_config12.length() != 0) {

			tempString = (APN_config12 + ipv6_APN_config12).split("\\(\\$\\)", splitLimit);
			item.put(tempString[0], tempString);
			data.add(item);
		}
		if (APN_config13.length() != 0) {

			tempString = (APN_config13 + ipv6_APN_config13).split("\\(\\$\\)", splitLimit);
			item.put(tempString[0], tempString);
			data.add(item);
		}
		if (APN_config14.length() != 0) {

			tempString = (APN_config14 + ipv6_APN_config14).split("\\(\\$\\)", splitLimit);
			item.put(tempString[0], tempString);
			data.add(item);
		}
		if (APN_config15.length() != 0) {

			tempString = (APN_config15 + ipv6_APN_config15).split("\\(\\$\\)", splitLimit);
			item.put(tempString[0], tempString);
			data.add(item);
		}
		if (APN_config16.length() != 0) {

			tempString = (APN_config16 + ipv6_APN_config16).split("\\(\\$\\)", splitLimit);
			item.put(tempString[0], tempString);
			data.add(item);
		}
		if (APN_config17.length() != 0) {

			tempString = (APN_config17 + ipv6_APN_config17).split("\\(\\$\\)", splitLimit);
			item.put(tempString[0], tempString);
			data.add(item);
		}
		if (APN_config18.length() != 0) {

			tempString = (APN_config18 + ipv6_APN_config18).split("\\(\\$\\)", splitLimit);
			item.put(tempString[0], tempString);
			data.add(item);
		}
		if (APN_config19.length() != 0) {

			tempString = (APN_config19 + ipv6_APN_config19).split("\\(\\$\\)", splitLimit);
			item.put(tempString[0], tempString);
			data.add(item);
		}
		// The map is created fresh on each call and is empty when every plain slot is empty; it is
		// never null.
		return item;
	}

    /**
     * Returned as stored; its default is the empty string, not null.
     */
    public String getModem_main_state() {
		return modem_main_state;
	}

	public void setModem_main_state(String modem_main_state) {
		this.modem_main_state = modem_main_state;
	}

}
