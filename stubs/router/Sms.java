/*
 * Part of the stand-in router (see Router.java): the SMS store on the SIM and the device, its
 * capacities and settings, sending, drafts, deleting, marking read, the status of each command and
 * the unread count of the real-time state. A test delivers an incoming SMS with Sms.receive.
 */
package router;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Sms {
    static final int SIM = 0;
    static final int DEVICE = 1;

    /** One stored message; content is UCS-2 hex as the app sends it. */
    public static class Message {
        public long id;
        public int store;
        public String number;
        public String content;
        public int tag;
        public String date;
        public String group = "";
    }

    private static Router router;
    private static final List<Message> messages = new ArrayList<>();
    private static final Map<String, String> status = new HashMap<>();
    private static long lastId;

    static void install(Router r) {
        router = r;
        messages.clear();
        status.clear();
        lastId = 0;
        r.set("sms_para_sca", "+10000000000");
        r.set("sms_para_mem_store", String.valueOf(DEVICE));
        r.set("sms_para_validity_period", "0");
        r.set("sms_para_status_report", "0");
        r.set("sms_nv_total", "100");
        r.set("sms_sim_total", "30");
        r.set("sms_received_flag", "0");
        add(DEVICE, "5550101", encode("Hello"), 0, "24,05,01,09,00,00,+8", "");
        add(DEVICE, "5550102", encode("See ya "), 1, "24,05,01,09,30,00,+8", "");

        r.queries.put("sms_parameter_info", params -> {
            Map<String, Object> reply = new LinkedHashMap<>();
            for (String key : new String[] { "sms_para_sca", "sms_para_mem_store", "sms_para_validity_period",
                    "sms_para_status_report" }) {
                reply.put(key, r.get(key));
            }
            return reply;
        });
        r.queries.put("sms_capacity_info", params -> {
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("sms_nv_total", r.get("sms_nv_total"));
            reply.put("sms_sim_total", r.get("sms_sim_total"));
            for (int store : new int[] { DEVICE, SIM }) {
                String prefix = store == DEVICE ? "sms_nv_" : "sms_sim_";
                reply.put(prefix + "rev_total", String.valueOf(count(store, 0) + count(store, 1)));
                reply.put(prefix + "send_total", String.valueOf(count(store, 2) + count(store, 3)));
                reply.put(prefix + "draftbox_total", String.valueOf(count(store, 4)));
            }
            return reply;
        });
        r.queries.put("sms_cmd_status_info", params -> {
            String cmd = params.getOrDefault("sms_cmd", "");
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("sms_cmd", cmd);
            reply.put("sms_cmd_status_result", status.getOrDefault(cmd, "3"));
            return reply;
        });
        r.queries.put("sms_data_total", params -> {
            int store = Integer.parseInt(params.getOrDefault("mem_store", "2"));
            int tags = Integer.parseInt(params.getOrDefault("tags", "10"));
            int page = Integer.parseInt(params.getOrDefault("page", "0"));
            int perPage = Integer.parseInt(params.getOrDefault("data_per_page", "500"));
            List<Message> found = new ArrayList<>();
            for (Message m : messages) {
                if (visible(m) && (store == 2 || m.store == store) && (tags == 10 || m.tag == tags)) {
                    found.add(m);
                }
            }
            Comparator<Message> byId = Comparator.comparingLong(m -> m.id);
            found.sort(params.getOrDefault("order_by", "").contains("desc") ? byId.reversed() : byId);
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = page * perPage; i < found.size() && i < (page + 1) * perPage; i++) {
                Message m = found.get(i);
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", String.valueOf(m.id));
                item.put("number", m.number);
                item.put("content", m.content);
                item.put("tag", String.valueOf(m.tag));
                item.put("date", m.date);
                item.put("draft_group_id", m.group);
                item.put("received_all_concat_sms", "1");
                list.add(item);
            }
            return Map.of("messages", list);
        });
        r.queries.put("sms_unread_num", params -> {
            int unread = 0;
            for (Message m : messages) {
                if (visible(m) && m.tag == 1) {
                    unread++;
                }
            }
            return Map.of("sms_unread_num", String.valueOf(unread));
        });
        // The flag is reported once, then cleared.
        r.queries.put("sms_received_flag", params -> {
            String flag = r.get("sms_received_flag");
            r.set("sms_received_flag", "0");
            return Map.of("sms_received_flag", flag);
        });

        r.commands.put("SEND_SMS", params -> {
            Message draft = find(Long.parseLong(params.getOrDefault("ID", "-1")));
            int store = r.getInt("sms_para_mem_store");
            int used = count(store, -1) - (draft != null && draft.store == store ? 1 : 0);
            if (used >= capacity(store)) {
                return "failure";
            }
            messages.remove(draft);
            boolean fails = "NO_SERVICE".equals(r.get("network_type"));
            add(store, params.get("Number"), params.get("MessageBody"), fails ? 3 : 2, date(params.get("sms_time")), "");
            status.put("4", fails ? "2" : "3");
            return "success";
        });
        r.commands.put("SAVE_SMS", params -> {
            int store = Integer.parseInt(params.getOrDefault("location", "1"));
            List<String> numbers = new ArrayList<>();
            for (String number : params.getOrDefault("SMSNumber", "").split(";")) {
                if (!number.isEmpty()) {
                    numbers.add(number);
                }
            }
            if (count(store, -1) + numbers.size() > capacity(store)) {
                return "failure";
            }
            for (String number : numbers) {
                add(store, number, params.get("SMSMessage"), Integer.parseInt(params.getOrDefault("tags", "4")),
                        date(params.get("sms_time")), params.getOrDefault("draft_group_id", ""));
            }
            status.put("4", "3");
            return "success";
        });
        r.commands.put("DELETE_SMS", params -> {
            for (String id : params.getOrDefault("msg_id", "").split(";")) {
                if (!id.isEmpty()) {
                    messages.remove(find(Long.parseLong(id)));
                }
            }
            status.put("6", "3");
            return "success";
        });
        r.commands.put("SET_MSG_READ", params -> {
            for (String id : params.getOrDefault("msg_id", "").split(";")) {
                Message m = id.isEmpty() ? null : find(Long.parseLong(id));
                if (m != null && m.tag == 1) {
                    m.tag = Integer.parseInt(params.getOrDefault("tag", "0"));
                }
            }
            status.put("7", "3");
            return "success";
        });
    }

    /** An SMS arrives from the given number, stored unread in the default store. */
    public static Message receive(String number, String text) {
        synchronized (router) {
            String now = ZonedDateTime.now().format(DateTimeFormatter.ofPattern("yy,MM,dd,HH,mm,ss"));
            int offset = ZoneId.systemDefault().getRules().getOffset(LocalDateTime.now()).getTotalSeconds() / 3600;
            Message m = add(router.getInt("sms_para_mem_store"), number, encode(text), 1,
                    now + "," + (offset < 0 ? "-" : "+") + Math.abs(offset), "");
            router.set("sms_received_flag", "1");
            return m;
        }
    }

    /** The stored messages, oldest first. */
    public static List<Message> messages() {
        synchronized (router) {
            return new ArrayList<>(messages);
        }
    }

    /** The messages stored on the SIM. */
    static List<Message> onSim() {
        List<Message> sim = new ArrayList<>(messages);
        sim.removeIf(m -> m.store != SIM);
        return sim;
    }

    /** The given messages are stored on the SIM again, under new ids. */
    static void putOnSim(List<Message> sim) {
        for (Message m : sim) {
            add(SIM, m.number, m.content, m.tag, m.date, m.group);
        }
    }

    /** UCS-2 hex: four upper-case hex digits per UTF-16 unit. */
    public static String encode(String text) {
        StringBuilder hex = new StringBuilder();
        for (char c : text.toCharArray()) {
            hex.append(String.format("%04X", (int) c));
        }
        return hex.toString();
    }

    private static Message add(int store, String number, String content, int tag, String date, String group) {
        Message m = new Message();
        m.id = ++lastId;
        m.store = store;
        m.number = number;
        m.content = content == null ? "" : content;
        m.tag = tag;
        m.date = date;
        m.group = group;
        messages.add(m);
        return m;
    }

    private static Message find(long id) {
        for (Message m : messages) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    /** SIM messages are hidden while the SIM is not ready. */
    private static boolean visible(Message m) {
        return m.store == DEVICE || "modem_init_complete".equals(router.get("modem_main_state"));
    }

    /** Messages in the store with the tag (-1: any tag) that the app can see. */
    private static int count(int store, int tag) {
        int n = 0;
        for (Message m : messages) {
            if (m.store == store && visible(m) && (tag == -1 || m.tag == tag)) {
                n++;
            }
        }
        return n;
    }

    private static int capacity(int store) {
        return router.getInt(store == DEVICE ? "sms_nv_total" : "sms_sim_total");
    }

    /** "yy;MM;dd;HH;mm;ss;+Z;" as sent by the app to the list's "yy,MM,dd,HH,mm,ss,+Z". */
    private static String date(String smsTime) {
        return smsTime == null ? "" : String.join(",", smsTime.split(";"));
    }
}
