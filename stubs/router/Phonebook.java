/*
 * Part of the stand-in router (see Router.java): the phone book, a contact table in two stores
 * (0 = SIM, 1 = device) with capacities, the readiness and write flags, adding, editing and
 * deleting. SIM contacts are hidden while the SIM is not ready.
 */
package router;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Phonebook {
    /** Both stores; the SIM's contacts survive a factory restore (Pin). */
    private static final List<Map<String, String>> contacts = new ArrayList<>();

    static void install(Router router) {
        router.set("pbm_init_flag", "0");
        router.set("pbm_write_flag", "0");
        router.set("pbm_sim_type", "0");
        router.set("pbm_sim_max_record_num", "50");
        router.set("pbm_sim_max_name_len", "14");
        router.set("pbm_sim_max_number_len", "20");
        router.set("pbm_dev_max_record_num", "200");
        router.set("pbm_next_id", "1");

        contacts.clear();
        add(router, contacts, "0", "0041006C006900630065", "5550101", "", "", "", "");
        add(router, contacts, "1", "0042006F0062", "5550102", "", "", "", "friend");

        router.queries.put("pbm_data_total", params -> {
            List<Map<String, String>> list = new ArrayList<>();
            for (Map<String, String> contact : contacts) {
                if (visible(router, contact) && ("2".equals(params.get("mem_store"))
                        || contact.get("pbm_location").equals(params.get("mem_store")))) {
                    list.add(contact);
                }
            }
            list.sort(Comparator.comparing(contact -> contact.get("pbm_name")));
            int count = Integer.parseInt(params.getOrDefault("data_per_page", "0"));
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("pbm_data", new ArrayList<>(list.subList(0, Math.min(count, list.size()))));
            return reply;
        });
        router.queries.put("pbm_capacity_info", params -> {
            Map<String, Object> reply = new LinkedHashMap<>();
            boolean sim = simReady(router);
            reply.put("pbm_sim_type", router.get("pbm_sim_type"));
            reply.put("pbm_sim_max_record_num", sim ? router.get("pbm_sim_max_record_num") : "0");
            reply.put("pbm_sim_used_record_num", String.valueOf(sim ? used(contacts, "0") : 0));
            reply.put("pbm_sim_max_name_len", router.get("pbm_sim_max_name_len"));
            reply.put("pbm_sim_max_number_len", router.get("pbm_sim_max_number_len"));
            reply.put("pbm_dev_max_record_num", router.get("pbm_dev_max_record_num"));
            reply.put("pbm_dev_used_record_num", String.valueOf(used(contacts, "1")));
            return reply;
        });

        router.commands.put("PBM_CONTACT_ADD", params -> {
            String location = params.get("location");
            String name = params.getOrDefault("name", "");
            String number = params.getOrDefault("mobilephone_num", "");
            boolean sim = "0".equals(location);
            String index = params.get(sim ? "edit_index" : "add_index_pc");
            if (sim && (!simReady(router) || name.length() / 4 > router.getInt("pbm_sim_max_name_len")
                    || number.length() > router.getInt("pbm_sim_max_number_len"))) {
                return "failure";
            }
            String home = sim ? "" : params.getOrDefault("homephone_num", "");
            String office = sim ? "" : params.getOrDefault("officephone_num", "");
            String email = sim ? "" : params.getOrDefault("email", "");
            String group = sim ? "" : params.getOrDefault("groupchoose", "");
            if ("-1".equals(index)) {
                String max = sim ? "pbm_sim_max_record_num" : "pbm_dev_max_record_num";
                if (used(contacts, location) >= router.getInt(max)) {
                    return "failure";
                }
                add(router, contacts, location, name, number, home, office, email, group);
            } else {
                Map<String, String> contact = find(contacts, index);
                if (contact == null) {
                    return "failure";
                }
                fill(contact, location, name, number, home, office, email, group);
            }
            router.set("pbm_write_flag", "1");
            return "success";
        });
        router.commands.put("PBM_CONTACT_DEL", params -> {
            String option = params.get("del_option");
            if ("delete_num".equals(option)) {
                List<String> ids = Arrays.asList(params.getOrDefault("delete_id", "").split(","));
                contacts.removeIf(contact -> ids.contains(contact.get("pbm_id")));
            } else if ("delete_all".equals(option)) {
                String location = params.get("del_all_location");
                contacts.removeIf(contact -> visible(router, contact)
                        && ("2".equals(location) || contact.get("pbm_location").equals(location)));
            } else if ("delete_all_by_group".equals(option)) {
                String group = params.get("del_group");
                contacts.removeIf(contact -> "1".equals(contact.get("pbm_location"))
                        && contact.get("pbm_group").equals(group));
            } else {
                return "failure";
            }
            router.set("pbm_write_flag", "1");
            return "success";
        });
        // A write completes about a second after the request.
        router.everySecond.add(() -> {
            if (router.getInt("pbm_write_flag") == 1) {
                router.set("pbm_write_flag", "0");
            }
        });
    }

    /** The contacts stored on the SIM. */
    static List<Map<String, String>> onSim() {
        List<Map<String, String>> sim = new ArrayList<>(contacts);
        sim.removeIf(contact -> !"0".equals(contact.get("pbm_location")));
        return sim;
    }

    /** The given contacts take the place of those on the SIM, under new ids. */
    static void putOnSim(Router router, List<Map<String, String>> sim) {
        contacts.removeIf(contact -> "0".equals(contact.get("pbm_location")));
        for (Map<String, String> contact : sim) {
            add(router, contacts, "0", contact.get("pbm_name"), contact.get("pbm_number"), "", "", "", "");
        }
    }

    static boolean simReady(Router router) {
        return "modem_init_complete".equals(router.get("modem_main_state"));
    }

    static boolean visible(Router router, Map<String, String> contact) {
        return "1".equals(contact.get("pbm_location")) || simReady(router);
    }

    static int used(List<Map<String, String>> contacts, String location) {
        return (int) contacts.stream().filter(contact -> contact.get("pbm_location").equals(location)).count();
    }

    static Map<String, String> find(List<Map<String, String>> contacts, String id) {
        for (Map<String, String> contact : contacts) {
            if (contact.get("pbm_id").equals(id)) {
                return contact;
            }
        }
        return null;
    }

    static void add(Router router, List<Map<String, String>> contacts, String location, String name,
            String number, String home, String office, String email, String group) {
        Map<String, String> contact = new LinkedHashMap<>();
        int id = router.getInt("pbm_next_id");
        router.set("pbm_next_id", String.valueOf(id + 1));
        contact.put("pbm_id", String.valueOf(id));
        fill(contact, location, name, number, home, office, email, group);
        contacts.add(contact);
    }

    static void fill(Map<String, String> contact, String location, String name, String number,
            String home, String office, String email, String group) {
        contact.put("pbm_location", location);
        contact.put("pbm_name", name);
        contact.put("pbm_number", number);
        contact.put("pbm_type", "0");
        contact.put("pbm_anr", home);
        contact.put("pbm_anr1", office);
        contact.put("pbm_email", email);
        contact.put("pbm_sne", "");
        contact.put("pbm_group", group);
    }
}
