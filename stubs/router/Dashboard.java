/*
 * Part of the stand-in router (see Router.java): the real-time state the app polls, the mobile
 * data connection (connect, disconnect, the dial after a reboot) and the counters that grow while
 * connected.
 */
package router;

class Dashboard {
    static final int CONNECT_SECONDS = 3;
    static final int DISCONNECT_SECONDS = 1;
    static final int RX_THRPT = 50000;
    static final int TX_THRPT = 5000;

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

        // Seconds left until ppp_connecting or ppp_disconnecting settles.
        int[] pppWait = { 0 };
        // After a reboot in automatic dial mode the router dials as soon as the SIM is ready.
        boolean[] dialWhenReady = { false };
        Runnable dialIfReady = () -> {
            if (dialWhenReady[0] && Phonebook.simReady(router)) {
                dialWhenReady[0] = false;
                router.set("ppp_status", "ppp_connecting");
                pppWait[0] = CONNECT_SECONDS;
            }
        };
        router.commands.put("CONNECT_NETWORK", params -> {
            if (!"modem_init_complete".equals(router.get("modem_main_state"))) {
                return "failure";
            }
            if ("ppp_disconnected".equals(router.get("ppp_status"))) {
                router.set("ppp_status", "ppp_connecting");
                pppWait[0] = CONNECT_SECONDS;
            }
            return "success";
        });
        router.commands.put("DISCONNECT_NETWORK", params -> {
            if (!"ppp_disconnected".equals(router.get("ppp_status"))) {
                router.set("ppp_status", "ppp_disconnecting");
                pppWait[0] = DISCONNECT_SECONDS;
            }
            return "success";
        });
        // The router restarts: the session ends, with the PIN check on the SIM waits for its PIN,
        // and it dials again once the SIM is ready unless the dial mode is manual.
        router.commands.put("REBOOT_DEVICE", params -> {
            router.set("loginfo", "no");
            resetRealtime(router);
            Pin.waitForPin(router);
            router.set("ppp_status", "ppp_disconnected");
            dialWhenReady[0] = !"manual_dial".equals(router.get("connectionMode"));
            dialIfReady.run();
            return "success";
        });
        router.everySecond.add(() -> {
            dialIfReady.run();
            String ppp = router.get("ppp_status");
            if (pppWait[0] > 0 && --pppWait[0] == 0) {
                if ("ppp_connecting".equals(ppp)) {
                    router.set("ppp_status", "ppp_connected");
                } else if ("ppp_disconnecting".equals(ppp)) {
                    router.set("ppp_status", "ppp_disconnected");
                    resetRealtime(router);
                }
            } else if ("ppp_connected".equals(ppp)) {
                router.set("realtime_rx_thrpt", String.valueOf(RX_THRPT));
                router.set("realtime_tx_thrpt", String.valueOf(TX_THRPT));
                for (String prefix : new String[] { "realtime_", "monthly_" }) {
                    add(router, prefix + "rx_bytes", RX_THRPT);
                    add(router, prefix + "tx_bytes", TX_THRPT);
                    add(router, prefix + "time", 1);
                }
            }
        });
    }

    /** Throughput 0 and the counters of the current connection back to 0. */
    static void resetRealtime(Router router) {
        for (String counter : new String[] { "realtime_tx_bytes", "realtime_rx_bytes", "realtime_time",
                "realtime_tx_thrpt", "realtime_rx_thrpt" }) {
            router.set(counter, "0");
        }
    }

    static void add(Router router, String counter, long amount) {
        String value = router.get(counter);
        router.set(counter, String.valueOf((value.isEmpty() ? 0 : Long.parseLong(value)) + amount));
    }
}
