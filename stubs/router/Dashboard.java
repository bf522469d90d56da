/*
 * Part of the stand-in router (see Router.java): the real-time state the app polls.
 */
package router;

class Dashboard {
    static void install(Router router) {
        router.set("modem_main_state", "modem_init_complete");
        router.set("pinnumber", "3");
        router.set("pin_status", "0");
        router.set("puknumber", "10");
        router.set("sms_received_flag", "0");
        router.set("simcard_roam", "Home");
        router.set("signalbar", "4");
        router.set("network_type", "LTE");
        router.set("network_provider", "DemoTel");
        router.set("ppp_status", "ppp_connected");
        router.set("sms_unread_num", "0");
        router.set("RadioOff", "0");
        router.set("battery_vol_percent", "85");
        router.set("battery_pers", "4");
        router.set("battery_charging", "0");
        for (String counter : new String[] { "monthly_tx_bytes", "monthly_rx_bytes", "monthly_time",
                "realtime_tx_bytes", "realtime_rx_bytes", "realtime_time", "realtime_tx_thrpt",
                "realtime_rx_thrpt" }) {
            router.set(counter, "0");
        }
        router.set("data_volume_limit_switch", "0");
    }
}
