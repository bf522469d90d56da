/*
 * Part of the stand-in router (see Router.java): the SIM's PIN and PUK with their counters, the
 * PIN check switch and the modem state they lead to; the login password change and the factory
 * restore.
 */
package router;

import java.util.List;
import java.util.Map;

class Pin {
    static final int PIN_TRIES = 3;
    static final int PUK_TRIES = 10;
    /** What the SIM keeps over a factory restore. */
    static final String[] SIM = { "sim_pin", "sim_puk", "pinnumber", "puknumber", "pin_status", "modem_main_state" };

    static void install(Router router) {
        router.set("sim_pin", "1234");
        router.set("sim_puk", "12345678");
        router.set("pin_status", "0");
        router.set("pinnumber", String.valueOf(PIN_TRIES));
        router.set("puknumber", String.valueOf(PUK_TRIES));
        router.set("modem_main_state", "modem_init_complete");

        router.commands.put("ENTER_PIN", params -> {
            if (!"modem_waitpin".equals(router.get("modem_main_state"))) {
                return "failure";
            }
            if (!checkPin(router, params.get("PinNumber"))) {
                return "failure";
            }
            router.set("modem_main_state", "modem_init_complete");
            return "success";
        });
        router.commands.put("ENTER_PUK", params -> {
            if (router.getInt("pinnumber") != 0 || router.getInt("puknumber") == 0) {
                return "failure";
            }
            if (!router.get("sim_puk").equals(params.get("PUKNumber"))) {
                int left = router.getInt("puknumber") - 1;
                router.set("puknumber", String.valueOf(left));
                if (left == 0) {
                    router.set("modem_main_state", "modem_sim_destroy");
                }
                return "failure";
            }
            router.set("sim_pin", params.get("PinNumber"));
            router.set("pinnumber", String.valueOf(PIN_TRIES));
            router.set("puknumber", String.valueOf(PUK_TRIES));
            router.set("pin_status", "1");
            router.set("modem_main_state", "modem_init_complete");
            return "success";
        });
        // With NewPinNumber it changes the PIN (check on), without it switches the check on.
        router.commands.put("ENABLE_PIN", params -> {
            String newPin = params.get("NewPinNumber");
            if (router.getInt("pin_status") != (newPin == null ? 0 : 1)
                    || !checkPin(router, params.get("OldPinNumber"))) {
                return "failure";
            }
            if (newPin == null) {
                router.set("pin_status", "1");
            } else {
                router.set("sim_pin", newPin);
            }
            return "success";
        });
        router.commands.put("DISABLE_PIN", params -> {
            if (router.getInt("pin_status") != 1 || !checkPin(router, params.get("OldPinNumber"))) {
                return "failure";
            }
            router.set("pin_status", "0");
            return "success";
        });

        router.commands.put("CHANGE_PASSWORD", params -> {
            if (!router.get("admin_password").equals(Auth.decode(params.get("oldPassword")))) {
                return "failure";
            }
            router.set("admin_password", Auth.decode(params.get("newPassword")));
            return "success";
        });
        // Every setting back to its first value, then a reboot; the SIM keeps its PIN and PUK
        // state, its contacts and its messages.
        router.commands.put("RESTORE_FACTORY_SETTINGS", params -> {
            String[] sim = new String[SIM.length];
            for (int i = 0; i < SIM.length; i++) {
                sim[i] = router.get(SIM[i]);
            }
            List<Map<String, String>> contacts = Phonebook.onSim();
            List<Sms.Message> messages = Sms.onSim();
            router.reset();
            for (int i = 0; i < SIM.length; i++) {
                router.set(SIM[i], sim[i]);
            }
            Phonebook.putOnSim(router, contacts);
            Sms.putOnSim(messages);
            waitForPin(router);
            return "success";
        });
    }

    /** At start-up with the PIN check on, a ready SIM waits for its PIN again. */
    static void waitForPin(Router router) {
        if ("modem_init_complete".equals(router.get("modem_main_state")) && router.getInt("pin_status") == 1) {
            router.set("modem_main_state", "modem_waitpin");
        }
    }

    /**
     * A right PIN gives back all tries; a wrong one uses one up, and the last one locks the SIM
     * until the PUK is entered.
     */
    static boolean checkPin(Router router, String pin) {
        if (router.getInt("pinnumber") == 0) {
            return false;
        }
        if (router.get("sim_pin").equals(pin)) {
            router.set("pinnumber", String.valueOf(PIN_TRIES));
            return true;
        }
        int left = router.getInt("pinnumber") - 1;
        router.set("pinnumber", String.valueOf(left));
        if (left == 0) {
            router.set("modem_main_state", "modem_waitpuk");
        }
        return false;
    }
}
