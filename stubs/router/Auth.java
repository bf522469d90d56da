/*
 * Part of the stand-in router (see Router.java): device config, login, logout and the login lock.
 */
package router;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

class Auth {
    static final int MAX_TRIES = 5;
    static final int LOCK_SECONDS = 300;

    static void install(Router router) {
        router.set("admin_password", "admin");
        router.set("loginfo", "no");
        router.set("psw_fail_num_str", String.valueOf(MAX_TRIES));
        router.set("login_lock_time", "0");
        router.set("opms_wan_mode", "PPP");

        router.set("wifi_attr_support_multi_ssid", "1");
        router.set("wifi_attr_max_station_number", "10");
        router.set("wifi_attr_support_qr_code", "1");
        router.set("wifi_attr_support_manual_switch", "1");
        router.set("pppd_attr_ipv6_support", "ipv4v6");
        router.set("mc_attr_battery_status", "1");
        router.set("apn_attr_default_apn_size", "1");
        router.set("apn_attr_max_apn_size", "10");
        router.set("product_type", "UFI");

        router.commands.put("LOGIN", params -> {
            if (router.getInt("login_lock_time") > 0) {
                return "3";
            }
            if (router.get("admin_password").equals(decode(params.get("password")))) {
                router.set("loginfo", "ok");
                router.set("psw_fail_num_str", String.valueOf(MAX_TRIES));
                return "0";
            }
            int left = router.getInt("psw_fail_num_str") - 1;
            router.set("psw_fail_num_str", String.valueOf(left));
            if (left <= 0) {
                router.set("login_lock_time", String.valueOf(LOCK_SECONDS));
            }
            return "3";
        });
        router.commands.put("LOGOUT", params -> {
            router.set("loginfo", "no");
            return "success";
        });
        router.everySecond.add(() -> {
            int lock = router.getInt("login_lock_time");
            if (lock > 0) {
                router.set("login_lock_time", String.valueOf(lock - 1));
                if (lock == 1) {
                    router.set("psw_fail_num_str", String.valueOf(MAX_TRIES));
                }
            }
        });
    }

    /** Passwords travel Base64-encoded, with a trailing newline. */
    static String decode(String value) {
        return value == null ? null
                : new String(Base64.getMimeDecoder().decode(value.trim()), StandardCharsets.UTF_8);
    }
}
