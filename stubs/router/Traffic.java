/*
 * Part of the stand-in router (see Router.java): the data plan (limit switch, unit, size, alert
 * percent) and the manual calibration of the monthly used counters the dashboard reads.
 */
package router;

class Traffic {
    static final String[] PLAN = { "data_volume_limit_switch", "data_volume_limit_unit",
            "data_volume_limit_size", "data_volume_alert_percent" };

    static void install(Router router) {
        // No plan yet: the traffic screen opens in first-setup mode.
        router.set("data_volume_limit_switch", "0");
        router.set("data_volume_limit_size", "");
        router.set("data_volume_alert_percent", "");
        router.set("data_volume_limit_unit", "");

        router.commands.put("DATA_LIMIT_SETTING", params -> {
            // A missing parameter (the app sends none for a null value) leaves the value unchanged.
            router.storeAll(params, PLAN);
            return "success";
        });
        router.commands.put("FLOW_CALIBRATION_MANUAL", params -> {
            if ("time".equals(params.get("calibration_way"))) {
                router.set("monthly_time", String.valueOf(Long.parseLong(params.get("time")) * 3600));
            } else {
                // Used data arrives in MB; it is all counted as received.
                router.set("monthly_rx_bytes", String.valueOf(Long.parseLong(params.get("data")) * 1048576));
                router.set("monthly_tx_bytes", "0");
            }
            return "success";
        });
    }
}
