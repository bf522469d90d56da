/*
 * Part of the stand-in router (see Router.java): dial mode, operating mode, wired WAN mode
 * (PPPoE, static, DHCP) and the APN profile table.
 */
package router;

import java.util.Map;

class Connection {
    static final int SLOTS = 20;
    static final String SEP = "($)";

    static void install(Router router) {
        router.set("connectionMode", "auto_dial");
        router.set("autoConnectWhenRoaming", "off");
        for (String key : new String[] { "pppoe_username", "pppoe_password", "static_wan_ipaddr",
                "static_wan_netmask", "static_wan_gateway", "static_wan_primary_dns",
                "static_wan_secondary_dns", "dhcp_wan_status", "static_wan_status" }) {
            router.set(key, "");
        }
        router.set("pppoe_dial_mode", "auto_dial");

        router.set("APN_config0", block("Default", "internet", "*99#", "manual", "NONE", "", "", "IP"));
        router.set("ipv6_APN_config0", block("Default", "", "*99#", "manual", "NONE", "", "", "IP"));
        router.set("apn_auto_config",
                block("DemoTel Internet", "internet.demotel", "*99#", "auto", "NONE", "", "", "IP"));
        router.set("ipv6_apn_auto_config", "");
        router.set("apn_mode", "auto");
        router.set("m_profile_name", "DemoTel Internet");
        router.set("wan_apn", "internet.demotel");
        router.set("pdp_type", "IP");
        router.set("Current_index", "0");
        router.set("ipv6_wan_apn", "");
        router.set("ipv6_pdp_type", "");

        // The reply keys are the field names of ConnectionMode, not the cmd name.
        router.queries.put("ConnectionMode", params -> Map.of(
                "connectionMode", router.get("connectionMode"),
                "autoConnectWhenRoaming", router.get("autoConnectWhenRoaming")));

        router.commands.put("SET_CONNECTION_MODE", params -> {
            if (!"ppp_disconnected".equals(router.get("ppp_status"))) {
                return "failure";
            }
            router.store(params, "connectionMode", "ConnectionMode");
            router.store(params, "autoConnectWhenRoaming", "roam_setting_option");
            return "success";
        });
        router.commands.put("OPERATION_MODE", params -> {
            router.store(params, "opms_wan_mode", "opMode");
            return "success";
        });
        router.commands.put("WAN_GATEWAYMODE_PPPOE", params -> {
            router.set("opms_wan_mode", "PPPOE");
            router.store(params, "pppoe_username", "pppoe_username");
            router.store(params, "pppoe_password", "pppoe_password");
            router.store(params, "pppoe_dial_mode", "dial_mode");
            return "success";
        });
        router.commands.put("WAN_GATEWAYMODE_STATIC", params -> {
            router.set("opms_wan_mode", "STATIC");
            router.storeAll(params, "static_wan_ipaddr", "static_wan_netmask", "static_wan_gateway",
                    "static_wan_primary_dns", "static_wan_secondary_dns");
            return "success";
        });
        router.commands.put("WAN_GATEWAYMODE_DHCP", params -> {
            router.set("opms_wan_mode", "DHCP");
            return "success";
        });
        router.commands.put("APN_PROC_EX", params -> {
            String action = params.get("apn_action");
            if ("save".equals(action)) {
                return save(router, params);
            } else if ("set_default".equals(action)) {
                return setDefault(router, params);
            } else if ("delete".equals(action)) {
                return delete(router, params);
            } else if ("auto".equals(params.get("apn_mode"))) {
                String[] auto = router.get("apn_auto_config").split("\\|\\|")[0].split("\\(\\$\\)", -1);
                router.set("apn_mode", "auto");
                router.set("m_profile_name", auto[0]);
                router.set("wan_apn", auto[1]);
                router.set("pdp_type", auto[7]);
                router.set("ipv6_wan_apn", "");
                router.set("ipv6_pdp_type", "");
                return "success";
            }
            return "failure";
        });
    }

    /** A profile block: eight fields and four empty ones, each followed by the separator. */
    static String block(String... fields) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            text.append(i < fields.length ? fields[i] : "").append(SEP);
        }
        return text.toString();
    }

    static String[] fields(Router router, String key) {
        return router.get(key).split("\\(\\$\\)", -1);
    }

    /** Profiles fill the slots from 0 without gaps. */
    static int count(Router router) {
        int count = 0;
        while (count < SLOTS && !router.get("APN_config" + count).isEmpty()) {
            count++;
        }
        return count;
    }

    static int index(Map<String, String> params) {
        try {
            return Integer.parseInt(params.getOrDefault("index", ""));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static boolean isCurrent(Router router, int index) {
        return "manual".equals(router.get("apn_mode")) && router.getInt("Current_index") == index;
    }

    static String save(Router router, Map<String, String> params) {
        int index = index(params);
        int count = count(router);
        String name = params.getOrDefault("profile_name", "");
        if (index < 0 || index > count || index >= router.getInt("apn_attr_max_apn_size")
                || name.isEmpty() || name.matches("IP|IPv6|IPv4v6")) {
            return "failure";
        }
        for (int i = 0; i < count; i++) {
            if (i != index && name.equals(fields(router, "APN_config" + i)[0])) {
                return "failure";
            }
        }
        String dial = params.getOrDefault("wan_dial", "*99#");
        String select = params.getOrDefault("apn_select", "manual");
        String pdp = params.getOrDefault("pdp_type", "IP");
        router.set("APN_config" + index, block(name, params.getOrDefault("wan_apn", ""), dial, select,
                params.getOrDefault("ppp_auth_mode", ""), params.getOrDefault("ppp_username", ""),
                params.getOrDefault("ppp_passwd", ""), pdp));
        router.set("ipv6_APN_config" + index, block(name, params.getOrDefault("ipv6_wan_apn", ""), dial,
                select, params.getOrDefault("ipv6_ppp_auth_mode", ""),
                params.getOrDefault("ipv6_ppp_username", ""), params.getOrDefault("ipv6_ppp_passwd", ""),
                pdp));
        if (isCurrent(router, index)) {
            makeCurrent(router, index);
        }
        return "success";
    }

    static String setDefault(Router router, Map<String, String> params) {
        int index = index(params);
        String ppp = router.get("ppp_status");
        if (index < 0 || index >= count(router) || ppp.matches("(?i)ppp_connected|ipv6_connected|ipv4_ipv6_connected")) {
            return "failure";
        }
        router.set("apn_mode", "manual");
        router.set("Current_index", String.valueOf(index));
        makeCurrent(router, index);
        return "success";
    }

    static void makeCurrent(Router router, int index) {
        String[] v4 = fields(router, "APN_config" + index);
        String[] v6 = fields(router, "ipv6_APN_config" + index);
        router.set("m_profile_name", v4[0]);
        router.set("wan_apn", v4[1]);
        router.set("pdp_type", v4[7]);
        router.set("ipv6_wan_apn", v6[1]);
        router.set("ipv6_pdp_type", v6[7]);
    }

    static String delete(Router router, Map<String, String> params) {
        int index = index(params);
        int count = count(router);
        if (index < router.getInt("apn_attr_default_apn_size") || index >= count || isCurrent(router, index)) {
            return "failure";
        }
        for (int i = index; i < count - 1; i++) {
            router.set("APN_config" + i, router.get("APN_config" + (i + 1)));
            router.set("ipv6_APN_config" + i, router.get("ipv6_APN_config" + (i + 1)));
        }
        router.set("APN_config" + (count - 1), "");
        router.set("ipv6_APN_config" + (count - 1), "");
        if ("manual".equals(router.get("apn_mode")) && router.getInt("Current_index") > index) {
            router.set("Current_index", String.valueOf(router.getInt("Current_index") - 1));
        }
        return "success";
    }
}
