/*
 * Part of the stand-in router (see Router.java): the two SSIDs, attached stations and their names,
 * the MAC black list, WPS, coverage, sleep time, the timed Wi-Fi on/off and the SSIDs' QR codes.
 */
package router;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class Wifi {
    static final int WPS_SECONDS = 120;

    static void install(Router router) {
        router.set("SSID1", "MobileWiFi-3A7F");
        router.set("AuthMode", "WPA2PSK");
        router.set("EncrypType", "AES");
        router.set("WPAPSK1", "12345678");
        router.set("HideSSID", "0");
        router.set("MAX_Access_num", "8");
        router.set("NoForwarding", "0");
        router.set("m_ssid_enable", "0");
        router.set("m_SSID", "MobileWiFi-3A7F-2");
        router.set("m_AuthMode", "WPA2PSK");
        router.set("m_EncrypType", "AES");
        router.set("m_WPAPSK1", "guest1234");
        router.set("m_HideSSID", "0");
        router.set("m_MAX_Access_num", "2");
        router.set("m_NoForwarding", "0");
        router.set("WscModeOption", "0");
        router.set("wps_mode", "PBC");
        router.set("WPS_SSID", router.get("SSID1"));
        router.set("wifi_coverage", "long_mode");
        router.set("sysIdleTimeToSleep", "10");
        router.set("openEnable", "0");
        router.set("closeEnable", "0");
        router.set("openTime", "06:00");
        router.set("closeTime", "22:00");
        router.set("ACL_mode", "0");
        router.set("wifi_mac_black_list", "");
        router.set("wifi_hostname_black_list", "");

        // The stations are a fixed pair in this stub: none ever join or leave, and the list
        // changes only through the MAC black list applied below, unlike a real router, whose list
        // follows the clients actually associated.
        List<Map<String, String>> stations = new ArrayList<>();
        stations.add(Map.of("mac_addr", "02:11:22:33:44:01", "hostname", "android-phone", "ip_addr", "192.168.0.100"));
        stations.add(Map.of("mac_addr", "02:11:22:33:44:02", "hostname", "LAPTOP-01", "ip_addr", "192.168.0.101"));
        Map<String, String> hostNames = new LinkedHashMap<>();

        router.queries.put("station_list", params -> {
            List<String> blocked = "2".equals(router.get("ACL_mode"))
                    ? Arrays.asList(router.get("wifi_mac_black_list").split(";")) : List.of();
            List<Map<String, String>> attached = new ArrayList<>();
            for (Map<String, String> station : stations) {
                if (!blocked.contains(station.get("mac_addr"))) {
                    attached.add(station);
                }
            }
            return Map.of("station_list", attached);
        });
        router.queries.put("hostNameList", params -> {
            List<Map<String, String>> devices = new ArrayList<>();
            hostNames.forEach((mac, hostname) -> devices.add(Map.of("mac", mac, "hostname", hostname)));
            return Map.of("devices", devices);
        });

        router.commands.put("SET_WIFI_SSID1_SETTINGS", params -> {
            router.store(params, "SSID1", "ssid");
            router.store(params, "HideSSID", "broadcastSsidEnabled");
            router.store(params, "AuthMode", "security_mode");
            router.store(params, "MAX_Access_num", "MAX_Access_num");
            router.store(params, "NoForwarding", "NoForwarding");
            if (params.containsKey("passphrase")) {
                router.set("WPAPSK1", Auth.decode(params.get("passphrase")));
            }
            if (params.containsKey("security_shared_mode")) {
                router.set("EncrypType", "NONE".equals(params.get("security_shared_mode")) ? "NONE" : "AES");
            }
            return "success";
        });
        router.commands.put("SET_WIFI_SSID2_SETTINGS", params -> {
            router.store(params, "m_SSID", "m_SSID");
            router.store(params, "m_HideSSID", "m_HideSSID");
            router.store(params, "m_AuthMode", "m_AuthMode");
            router.store(params, "m_MAX_Access_num", "m_MAX_Access_num");
            router.store(params, "m_NoForwarding", "m_NoForwarding");
            if (params.containsKey("m_WPAPSK1")) {
                router.set("m_WPAPSK1", Auth.decode(params.get("m_WPAPSK1")));
            }
            if (params.containsKey("m_EncrypType")) {
                router.set("m_EncrypType", "NONE".equals(params.get("m_EncrypType")) ? "NONE" : "AES");
            }
            return "success";
        });
        router.commands.put("SET_WIFI_INFO", params -> {
            router.store(params, "m_ssid_enable", "m_ssid_enable");
            if (params.containsKey("wifiEnabled")) {
                router.set("RadioOff", "0".equals(params.get("wifiEnabled")) ? "1" : "0");
            }
            return "success";
        });
        // WPS here only starts a countdown and stores the chosen mode, SSID and PIN: no device can
        // join through it, whereas a real router's WPS session lets a client connect by button
        // press or PIN.
        router.commands.put("WIFI_WPS_SET", params -> {
            String hidden = params.getOrDefault("WPS_SSID", "").equals(router.get("m_SSID"))
                    ? "m_HideSSID" : "HideSSID";
            if (router.getInt("WscModeOption") == 1 || router.getInt(hidden) == 1) {
                return "failure";
            }
            router.set("WscModeOption", "1");
            router.set("wps_time_left", String.valueOf(WPS_SECONDS));
            router.store(params, "wps_mode", "wps_mode");
            router.store(params, "WPS_SSID", "WPS_SSID");
            router.store(params, "wps_pin", "wps_pin");
            return "success";
        });
        router.everySecond.add(() -> {
            int left = router.getInt("wps_time_left");
            if (left > 0) {
                router.set("wps_time_left", String.valueOf(left - 1));
                if (left == 1) {
                    router.set("WscModeOption", "0");
                }
            }
        });
        router.commands.put("SET_WIFI_COVERAGE", params -> {
            router.store(params, "wifi_coverage", "wifi_coverage");
            return "success";
        });
        router.commands.put("SET_WIFI_SLEEP_INFO", params -> {
            router.store(params, "sysIdleTimeToSleep", "sysIdleTimeToSleep");
            return "success";
        });
        router.commands.put("SAVE_TSW", params -> {
            router.storeAll(params, "openEnable", "closeEnable", "openTime", "closeTime");
            return "success";
        });
        router.commands.put("EDIT_HOSTNAME", params -> {
            hostNames.put(params.get("mac"), params.get("hostname"));
            return "success";
        });
        router.commands.put("WIFI_MAC_FILTER", params -> {
            router.storeAll(params, "ACL_mode", "wifi_mac_black_list", "wifi_hostname_black_list");
            return "success";
        });

        router.files.put("/img/qrcode_ssid_wifikey.png",
                () -> qrCode(router.get("SSID1"), router.get("AuthMode"), router.get("WPAPSK1")));
        router.files.put("/img/qrcode_multi_ssid_wifikey.png",
                () -> qrCode(router.get("m_SSID"), router.get("m_AuthMode"), router.get("m_WPAPSK1")));
    }

    /** The PNG of the QR code a phone scans to join the network. */
    static byte[] qrCode(String ssid, String authMode, String key) {
        String text = "OPEN".equals(authMode) ? "WIFI:S:" + ssid + ";T:nopass;;"
                : "WIFI:S:" + ssid + ";T:WPA;P:" + key + ";;";
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
