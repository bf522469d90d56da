/*
 * Holds one snapshot of a device's WAN connection settings as plain strings: a mode field, then
 * PPPoE credentials and dial mode, static addressing, and a status string for each mode. No method
 * reads another field, checks a value or fills in a default, so the object is only as consistent
 * as the code that sets it. Changing the mode leaves the other modes' fields as they were.
 */
package com.talletia.android.wifimonitor.datamng.data.conn;

public class PppoeParams
{
    //PPPOE 参数
    //opms_wan_mode：PPPOE、DHCP、STATIC被封装在一个字段中
    private String opms_wan_mode;
    /**
     * PPPoE group: the user name, password and dial mode are returned exactly as set, and are null
     * when never set.
     */
    private String pppoe_username;
    private String pppoe_password;
    private String pppoe_dial_mode;
    /**
     * Connection status for PPPoE. Static and DHCP each keep their own status field below, so a
     * caller must pick the one that matches opms_wan_mode.
     */
    private String ppp_status;
    //STATIC 参数
    private String static_wan_ipaddr;
    /**
     * The netmask, gateway and both DNS servers are free-form strings; nothing here checks their
     * format or that they fit the address in static_wan_ipaddr.
     */
    private String static_wan_netmask;
    private String static_wan_gateway;
    private String static_wan_primary_dns;
    private String static_wan_secondary_dns;
    private String static_wan_status;
    //DHCP 参数
    private String dhcp_wan_status;
    
    
    /**
     * Each accessor is a bare read or write of one field, so getters may return null, unlike the
     * Wi-Fi classes, whose getters map null to 0 or an empty string.
     */
    public String getOpms_wan_mode()
    {
        return opms_wan_mode;
    }
    public void setOpms_wan_mode(String opms_wan_mode)
    {
        this.opms_wan_mode = opms_wan_mode;
    }
    public String getPppoe_username()
    {
        return pppoe_username;
    }
    public void setPppoe_username(String pppoe_username)
    {
        this.pppoe_username = pppoe_username;
    }
    public String getPppoe_password()
    {
        return pppoe_password;
    }
    public void setPppoe_password(String pppoe_password)
    {
        this.pppoe_password = pppoe_password;
    }
    public String getPppoe_dial_mode()
    {
        return pppoe_dial_mode;
    }
    public void setPppoe_dial_mode(String pppoe_dial_mode)
    {
        this.pppoe_dial_mode = pppoe_dial_mode;
    }
    public String getPpp_status()
    {
        return ppp_status;
    }
    public void setPpp_status(String ppp_status)
    {
        this.ppp_status = ppp_status;
    }
    public String getStatic_wan_ipaddr()
    {
        return static_wan_ipaddr;
    }
    public void setStatic_wan_ipaddr(String static_wan_ipaddr)
    {
        this.static_wan_ipaddr = static_wan_ipaddr;
    }
    public String getStatic_wan_netmask()
    {
        return static_wan_netmask;
    }
    public void setStatic_wan_netmask(String static_wan_netmask)
    {
        this.static_wan_netmask = static_wan_netmask;
    }
    public String getStatic_wan_gateway()
    {
        return static_wan_gateway;
    }
    public void setStatic_wan_gateway(String static_wan_gateway)
    {
        this.static_wan_gateway = static_wan_gateway;
    }
    public String getStatic_wan_primary_dns()
    {
        return static_wan_primary_dns;
    }
    public void setStatic_wan_primary_dns(String static_wan_primary_dns)
    {
        this.static_wan_primary_dns = static_wan_primary_dns;
    }
    public String getStatic_wan_secondary_dns()
    {
        return static_wan_secondary_dns;
    }
    public void setStatic_wan_secondary_dns(String static_wan_secondary_dns)
    {
        this.static_wan_secondary_dns = static_wan_secondary_dns;
    }
    public String getDhcp_wan_status()
    {
        return dhcp_wan_status;
    }
    public void setDhcp_wan_status(String dhcp_wan_status)
    {
        this.dhcp_wan_status = dhcp_wan_status;
    }
    public String getStatic_wan_status()
    {
        return static_wan_status;
    }
    public void setStatic_wan_status(String static_wan_status)
    {
        this.static_wan_status = static_wan_status;
    }
    
    
    
}
