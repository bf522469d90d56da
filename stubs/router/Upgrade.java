/*
 * Part of the stand-in router (see Router.java): the firmware version, the auto-check setting, the
 * version check and the download and install of a newer package. Whether a newer package exists
 * is the state upgrade_new_version ("" for none); upgrade_server_reachable "0" makes checks fail.
 */
package router;

import java.util.LinkedHashMap;
import java.util.Map;

class Upgrade {
    static final int MIB = 1024 * 1024;
    static final int CHECK_SECONDS = 3;
    static final int SUCCESS_SECONDS = 2;
    static final int INSTALL_SECONDS = 10;

    static void install(Router router) {
        router.set("update_info", "WM_V1.0.0B01");
        router.set("upgrade_new_version", "WM_V1.0.1B02");
        router.set("upgrade_pack_size", String.valueOf(10 * MIB));
        router.set("upgrade_server_reachable", "1");
        router.set("upgrade_wait", "0");
        router.set("new_version_state", "");
        router.set("upgrade_check_reported", "1");
        router.set("current_upgrade_state", "fota_idle");
        router.set("pack_total_size", "0");
        router.set("download_size", "0");
        router.set("upgrade_result", "");
        router.set("UpgMode", "1");
        router.set("UpgIntervalDay", "15");
        router.set("UpgRoamPermission", "0");

        router.queries.put("GetUpgAutoSetting", params -> reply(router, "UpgMode", "UpgIntervalDay", "UpgRoamPermission"));
        router.queries.put("pack_size_info", params -> reply(router, "pack_total_size", "download_size"));
        // The install's result is reported once to a logged-in app, then cleared.
        router.queries.put("upgrade_result", params -> {
            Map<String, Object> reply = reply(router, "upgrade_result");
            if ("ok".equals(router.get("loginfo"))) {
                router.set("upgrade_result", "");
            }
            return reply;
        });
        // The app has no "start check" command: the check poll, asking for this name alone,
        // starts a check when none is running and the last outcome has been answered.
        router.queries.put("new_version_state", params -> {
            if ("new_version_state".equals(params.get("cmd")) && !"version_checking".equals(router.get("new_version_state"))) {
                if ("1".equals(router.get("upgrade_check_reported"))) {
                    router.set("new_version_state", "version_checking");
                    router.set("upgrade_wait", String.valueOf(CHECK_SECONDS));
                } else {
                    router.set("upgrade_check_reported", "1");
                }
            }
            return reply(router, "new_version_state");
        });

        router.commands.put("SetUpgAutoSetting", params -> {
            router.storeAll(params, "UpgMode", "UpgIntervalDay", "UpgRoamPermission");
            return "success";
        });
        router.commands.put("IF_UPGRADE", params -> {
            if ("1".equals(params.get("select_op"))) {
                if (router.get("upgrade_new_version").isEmpty()) {
                    router.set("current_upgrade_state", "download_failed");
                } else if (router.getInt("battery_vol_percent") < 20 && router.getInt("battery_charging") == 0) {
                    router.set("current_upgrade_state", "low_battery");
                } else {
                    router.set("current_upgrade_state", "downloading");
                    router.set("pack_total_size", router.get("upgrade_pack_size"));
                    router.set("download_size", "0");
                }
            } else {
                router.set("current_upgrade_state", "fota_idle");
                router.set("pack_total_size", "0");
                router.set("download_size", "0");
            }
            return "success";
        });

        router.everySecond.add(() -> {
            int wait = router.getInt("upgrade_wait") - 1;
            router.set("upgrade_wait", String.valueOf(Math.max(wait, 0)));
            if ("version_checking".equals(router.get("new_version_state")) && wait <= 0) {
                router.set("new_version_state", !"1".equals(router.get("upgrade_server_reachable")) ? "version_checking_failed"
                        : router.get("upgrade_new_version").isEmpty() ? "version_no_new_software"
                        : "version_has_new_optional_software");
                router.set("upgrade_check_reported", "0");
            }
            switch (router.get("current_upgrade_state")) {
            case "downloading":
                // Progress grows by a fixed 1 MiB on each tick in this stub, capped at the package
                // size, so a 10 MiB package always takes ten seconds; a real router's
                // download_size follows the bytes it actually fetches, at whatever rate the link
                // allows.
                int size = Math.min(router.getInt("download_size") + MIB, router.getInt("pack_total_size"));
                router.set("download_size", String.valueOf(size));
                if (size == router.getInt("pack_total_size")) {
                    router.set("current_upgrade_state", "download_success");
                    router.set("upgrade_wait", String.valueOf(SUCCESS_SECONDS));
                }
                break;
            case "download_success":
                if (wait <= 0) {
                    router.set("current_upgrade_state", "upgrade_prepare_install");
                    router.set("upgrade_wait", String.valueOf(INSTALL_SECONDS));
                }
                break;
            case "upgrade_prepare_install":
                // Installed: the router runs the new version and restarts, which ends the session.
                if (wait <= 0) {
                    // No package is fetched, written or flashed in this stub: installing only
                    // copies the offered version name into update_info after the fixed wait, where
                    // a real router rewrites its firmware.
                    router.set("update_info", router.get("upgrade_new_version"));
                    router.set("upgrade_new_version", "");
                    router.set("new_version_state", "version_no_new_software");
                    router.set("current_upgrade_state", "fota_idle");
                    router.set("pack_total_size", "0");
                    router.set("download_size", "0");
                    router.set("upgrade_result", "success");
                    router.set("loginfo", "no");
                }
                break;
            default:
                break;
            }
        });
    }

    private static Map<String, Object> reply(Router router, String... names) {
        Map<String, Object> reply = new LinkedHashMap<>();
        for (String name : names) {
            reply.put(name, router.get(name));
        }
        return reply;
    }
}
