/*
 * Registers routes on the ApiServer for a project's contracts, centers, critical times, progress
 * reports, schedule and hours summaries, work content groups, workload records and approval; each
 * handler reads a Req and answers with a Reply built from JsonObject rows in the Store's tables.
 * The add, update, save and approve handlers change those rows in place, and the delete handlers
 * remove them from their table. Contract payments are the sum of the refund points' fact_money,
 * and a contract's receivable is its unit price times the hours in the daily reports, less those
 * payments. Critical times and progress reports keep their values by the keys of the field tables.
 * Hours summaries add the plan months of the work content groups and compare them with the hours
 * of the daily reports' work items.
 */
package cn.galvavex.mymedbanks.server;

import static cn.galvavex.mymedbanks.server.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * A project's modules: contracts, centers ("cores"), critical times, progress reports, the schedule
 * pages and hours, work content groups, workload records and the approval of a project (its trail in
 * the project row, as ProjectApi keeps it).
 * Contract money is kept as decimal text ("0" when not filled), times as epoch seconds in text ("0"
 * when not filled). Critical times and progress reports keep their filled fields in "values" by key;
 * the fields come from the tables critical_time_fields and progress_fields. Hours actually worked come
 * from the daily reports (DailyApi's table), planned hours from the work content groups' "plan" by month.
 */
final class ModuleApi {
    static final int CRITICAL_TIME_REFUSED = 41005;
    static final int DELETE_REFUSED = 41011;
    static final int PAGE_SIZE = 10;

    private ModuleApi() {
    }

    static void register(ApiServer server) {
        Store store = server.store;
        registerContracts(server, store);
        registerCores(server, store);
        registerCriticalTimes(server, store);
        registerProgress(server, store);
        registerSchedule(server, store);
        registerWork(server, store);
    }

    private static void registerContracts(ApiServer server, Store store) {
        server.route("contract/list", req -> {
            List<JsonObject> rows = store.where("contracts", "project_id", req.get("project_id", ""));
            int from = Math.min((req.getInt("page", 1) - 1) * PAGE_SIZE, rows.size());
            JsonArray list = new JsonArray();
            for (JsonObject contract : rows.subList(from, Math.min(from + PAGE_SIZE, rows.size()))) {
                JsonObject item = pick(contract, "id", "core_id", "contract_number", "hospital_name", "contract_price");
                item.addProperty("payed_money", payed(contract).toPlainString());
                list.add(item);
            }
            return Reply.ok(list);
        });
        server.route("contract/partners", req -> {
            int projectId = req.getInt("project_id", 0);
            JsonArray list = new JsonArray();
            for (JsonObject core : store.where("cores", "project_id", String.valueOf(projectId))) {
                list.add(partner(store, projectId, "", core.get("id").getAsString(), text(core, "new_hospital_id"),
                        text(core, "hospital_name"), abbr(core, "C")));
            }
            for (JsonObject sponsor : store.where("partners", "project_id", String.valueOf(projectId))) {
                list.add(partner(store, projectId, sponsor.get("id").getAsString(), "", "",
                        text(sponsor, "hospital_name"), abbr(sponsor, "S")));
            }
            return Reply.ok(list);
        });
        server.route("contract/detail", req -> {
            JsonObject contract = store.byId("contracts", req.getInt("id", 0));
            if (contract == null) {
                return Reply.fail(0, "合同不存在");
            }
            JsonObject data = pick(contract, "id", "project_id", "core_id", "new_hospital_id", "hospital_name",
                    "contract_number", "contract_mode", "pay_mode", "unit_price", "contract_price", "contract_node");
            BigDecimal payed = payed(contract);
            data.addProperty("payed_money", payed.toPlainString());
            // Receivable so far: unit price times the hours worked for the partner, less what was paid.
            double hours = 0;
            for (JsonObject daily : dailies(store, contract.get("project_id").getAsInt())) {
                if (text(contract, "core_id").isEmpty() || text(contract, "core_id").equals(text(daily, "core_id"))) {
                    hours += number(daily, "hours");
                }
            }
            data.addProperty("current_money", new BigDecimal(text(contract, "unit_price")).multiply(BigDecimal.valueOf(hours))
                    .subtract(payed).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
            data.addProperty("show_update_title", updateTitle(store, contract));
            return Reply.ok(data);
        });
        server.route("contract/save", req -> {
            JsonObject contract = new JsonObject();
            contract.addProperty("project_id", req.getInt("project_id", 0));
            for (String field : new String[]{"bid_id", "core_id", "new_hospital_id", "hospital_name", "contract_number"}) {
                contract.addProperty(field, req.get(field, ""));
            }
            contract.add("contract_node", new JsonArray());
            store.insert("contracts", contract);
            setTerms(store, contract, req);
            return Reply.ok("保存成功", null);
        });
        server.route("contract/update", req -> {
            JsonObject contract = store.byId("contracts", req.getInt("id", 0));
            if (contract == null) {
                return Reply.fail(0, "合同不存在");
            }
            setTerms(store, contract, req);
            return Reply.ok("修改成功", null);
        });
        server.route("contract/delete", req -> {
            JsonObject contract = store.byId("contracts", req.getInt("id", 0));
            if (contract == null) {
                return Reply.fail(DELETE_REFUSED, "合同不存在");
            }
            if (payed(contract).signum() > 0) {
                return Reply.fail(DELETE_REFUSED, "该合同已有回款，不能删除");
            }
            store.table("contracts").remove(contract);
            return Reply.ok("删除成功", null);
        });
    }

    /** A partner to pick: a center or a sponsor, with the number its next contract gets. */
    private static JsonObject partner(Store store, int projectId, String bidId, String coreId, String hospitalId,
                                      String name, String abbr) {
        int count = 1;
        for (JsonObject contract : store.where("contracts", "project_id", String.valueOf(projectId))) {
            if (bidId.equals(text(contract, "bid_id")) && coreId.equals(text(contract, "core_id"))) {
                count++;
            }
        }
        JsonObject project = store.byId("projects", projectId);
        JsonObject partner = new JsonObject();
        partner.addProperty("bid_id", bidId);
        partner.addProperty("core_id", coreId);
        partner.addProperty("new_hospital_id", hospitalId);
        partner.addProperty("hospital_name", name);
        partner.addProperty("contract_number", (project == null ? "" : text(project, "bid_name") + "-") + abbr + count);
        return partner;
    }

    private static String abbr(JsonObject row, String prefix) {
        return text(row, "abbr").isEmpty() ? prefix + row.get("id").getAsString() : text(row, "abbr");
    }

    /**
     * Sets the modes, prices and refund points sent by an add or an update. Points of an update carry
     * handle_type 1 new, 2 changed (with their id) or 3 deleted (with their id).
     */
    private static void setTerms(Store store, JsonObject contract, Req req) {
        contract.addProperty("contract_mode", req.get("contract_mode", "0"));
        contract.addProperty("pay_mode", req.get("pay_mode", "0"));
        contract.addProperty("unit_price", money(req.get("unit_price", "")));
        contract.addProperty("contract_price", money(req.get("contract_price", "")));
        JsonArray nodes = contract.getAsJsonArray("contract_node");
        for (JsonElement element : new JsonParser().parse(req.get("contract_node", "[]")).getAsJsonArray()) {
            JsonObject sent = element.getAsJsonObject();
            int type = sent.has("handle_type") ? sent.get("handle_type").getAsInt() : 1;
            JsonObject node = null;
            for (JsonElement old : nodes) {
                if (sent.has("id") && old.getAsJsonObject().get("id").getAsString().equals(sent.get("id").getAsString())) {
                    node = old.getAsJsonObject();
                }
            }
            if (type == 3) {
                nodes.remove(node);
                continue;
            }
            if (node == null) {
                node = new JsonObject();
                node.addProperty("id", nextNodeId(store));
                nodes.add(node);
            }
            node.addProperty("title", text(sent, "title"));
            node.addProperty("remark", text(sent, "remark"));
            for (String field : new String[]{"hope_money", "fact_money"}) {
                node.addProperty(field, money(text(sent, field)));
            }
            for (String field : new String[]{"plan_time", "fact_time", "get_money_time"}) {
                node.addProperty(field, text(sent, field).isEmpty() ? "0" : text(sent, field));
            }
        }
        contract.addProperty("update_time", System.currentTimeMillis() / 1000);
        contract.addProperty("update_phone", req.get("username", ""));
    }

    private static int nextNodeId(Store store) {
        int max = 0;
        for (JsonObject contract : store.table("contracts")) {
            for (JsonElement node : contract.getAsJsonArray("contract_node")) {
                max = Math.max(max, node.getAsJsonObject().get("id").getAsInt());
            }
        }
        return max + 1;
    }

    private static BigDecimal payed(JsonObject contract) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonElement node : contract.getAsJsonArray("contract_node")) {
            sum = sum.add(new BigDecimal(text(node.getAsJsonObject(), "fact_money")));
        }
        return sum;
    }

    private static String money(String text) {
        return text.trim().isEmpty() ? "0" : text.trim();
    }

    private static void registerCores(ApiServer server, Store store) {
        server.route("core/list", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject core : store.where("cores", "project_id", req.get("project_id", ""))) {
                JsonObject item = pick(core, "hospital_name", "hospital_class", "pi_name", "dept_name", "post_name");
                item.add("core_id", core.get("id"));
                JsonArray people = new JsonArray();
                for (String staff : new String[]{"crc", "pa"}) {
                    if (!names(core, staff).isEmpty()) {
                        JsonObject group = new JsonObject();
                        group.addProperty("title", staff.equals("crc") ? staffTitle(store, req) : "PA");
                        group.add("list", ApiServer.GSON.toJsonTree(names(core, staff)));
                        people.add(group);
                    }
                }
                item.add("people_list", people);
                list.add(item);
            }
            return Reply.ok(list);
        });
        server.route("core/staff", req -> {
            JsonObject data = new JsonObject();
            data.addProperty("core_staff", staffTitle(store, req));
            return Reply.ok(data);
        });
        server.route("core/detail", req -> {
            JsonObject core = store.byId("cores", req.getInt("core_id", 0));
            if (core == null) {
                return Reply.fail(0, "中心不存在");
            }
            JsonObject list = pick(core, "hospital_name", "new_hospital_id", "pi_name", "patients_num", "project_cycle",
                    "work_start_time", "project_start_time", "fte_estimate", "person_claim", "core_number",
                    "project_referee", "pt_price");
            list.addProperty("subject_name", text(core, "dept_name"));
            for (String staff : new String[]{"crc", "pa"}) {
                JsonArray people = new JsonArray();
                for (JsonElement person : staff(core, staff)) {
                    people.add(person(store, text(person.getAsJsonObject(), "name"), text(person.getAsJsonObject(), "phone")));
                }
                list.add(staff, people);
            }
            JsonObject project = store.byId("projects", core.get("project_id").getAsInt());
            JsonObject user = req.user();
            int pm = project != null && user != null && ProjectApi.isPm(project, user) ? 1 : 0;
            JsonObject data = new JsonObject();
            data.addProperty("show_update_title", updateTitle(store, core));
            data.addProperty("isEdit", pm);
            data.addProperty("isDele", pm);
            data.add("list", list);
            return Reply.ok(data);
        });
        server.route("core/add", req -> {
            JsonObject core = new JsonObject();
            core.addProperty("project_id", req.getInt("project_id", 0));
            setCore(core, req);
            store.insert("cores", core);
            return Reply.ok("添加成功", null);
        });
        server.route("core/save", req -> {
            JsonObject core = store.byId("cores", req.getInt("core_id", 0));
            if (core == null) {
                return Reply.fail(0, "中心不存在");
            }
            setCore(core, req);
            JsonObject data = new JsonObject();
            data.add("core_id", core.get("id"));
            return Reply.ok("修改成功", data);
        });
        server.route("core/delete", req -> {
            JsonObject core = store.byId("cores", req.getInt("core_id", 0));
            if (core == null) {
                return Reply.fail(DELETE_REFUSED, "中心不存在");
            }
            store.table("cores").remove(core);
            return Reply.ok("删除成功", null);
        });
    }

    /** Copies the form the app sends as "data"; the department stays until a new hospital is picked. */
    private static void setCore(JsonObject core, Req req) {
        JsonObject data = new JsonParser().parse(req.get("data", "{}")).getAsJsonObject();
        for (String field : new String[]{"new_hospital_id", "pi_name", "patients_num", "project_cycle", "work_start_time",
                "project_start_time", "fte_estimate", "person_claim", "core_number", "project_referee", "pt_price",
                "department_id"}) {
            if (data.has(field)) {
                core.addProperty(field, text(data, field));
            }
        }
        core.addProperty("hospital_name", text(data, "hospital_name"));
        if (data.has("subject_name")) {
            core.addProperty("dept_name", text(data, "subject_name"));
        }
        core.add("crc", data.has("crc") ? data.get("crc") : new JsonArray());
        core.add("pa", data.has("pa") ? data.get("pa") : new JsonArray());
        core.addProperty("update_time", System.currentTimeMillis() / 1000);
        core.addProperty("update_phone", req.get("username", ""));
    }

    /** What the company calls the center staff (CRC unless set in core_staff). */
    private static String staffTitle(Store store, Req req) {
        JsonObject user = req.user();
        JsonObject title = user == null ? null : store.first("core_staff", "company_id", text(user, "company_id"));
        return title == null ? "CRC" : text(title, "core_staff");
    }

    private static JsonArray staff(JsonObject core, String field) {
        return core.has(field) ? core.getAsJsonArray(field) : new JsonArray();
    }

    private static List<String> names(JsonObject core, String field) {
        List<String> names = new ArrayList<>();
        for (JsonElement person : staff(core, field)) {
            names.add(text(person.getAsJsonObject(), "name"));
        }
        return names;
    }

    /** A person as the app draws one: name, phone, and the avatar and colour of the user with that phone. */
    private static JsonObject person(Store store, String name, String phone) {
        JsonObject user = store.userByPhone(phone);
        JsonObject person = new JsonObject();
        person.addProperty("name", name);
        person.addProperty("phone", phone);
        person.addProperty("headimg", user == null ? "" : text(user, "headimg"));
        person.addProperty("bgColor", user == null ? "#4A90E2" : text(user, "bgColor"));
        return person;
    }

    private static void registerCriticalTimes(ApiServer server, Store store) {
        server.route("critical_time/list", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject entry : store.where("critical_times", "project_id", req.get("project_id", ""))) {
                JsonObject core = store.byId("cores", entry.get("core_id").getAsInt());
                JsonObject reached = reached(store, entry);
                JsonObject item = new JsonObject();
                item.add("id", entry.get("id"));
                item.addProperty("finish_time", reached == null ? 0 : Integer.parseInt(value(entry, text(reached, "key"))));
                item.addProperty("currentProgress", reached == null ? "未开始" : text(reached, "name"));
                item.addProperty("core_content", core == null ? "" : text(core, "hospital_name"));
                item.addProperty("core_crc", core == null ? "" : String.join("、", names(core, "crc")));
                list.add(item);
            }
            return Reply.ok(list);
        });
        server.route("critical_time/detail", req -> {
            JsonObject entry = store.byId("critical_times", req.getInt("criticalTime_id", 0));
            JsonArray data = new JsonArray();
            data.add(centers(store, req.getInt("project_id", 0), entry));
            for (JsonObject field : store.table("critical_time_fields")) {
                JsonObject row = pick(field, "key", "name");
                row.addProperty("type", 1);
                row.addProperty("value", entry == null ? "0" : value(entry, text(field, "key")));
                data.add(row);
            }
            data.add(commentRow("备注", entry));
            return Reply.ok(data);
        });
        server.route("critical_time/save", req -> {
            JsonObject sent = new JsonParser().parse(req.get("criticalTime_data", "{}")).getAsJsonObject();
            JsonObject entry = store.byId("critical_times", req.getInt("criticalTime_id", 0));
            for (JsonObject other : store.where("critical_times", "project_id", req.get("project_id", ""))) {
                if (other != entry && text(other, "core_id").equals(text(sent, "core_id"))) {
                    return Reply.fail(CRITICAL_TIME_REFUSED, "该中心已填写关键时间");
                }
            }
            if (entry == null) {
                entry = new JsonObject();
                entry.addProperty("project_id", req.getInt("project_id", 0));
                entry.add("values", new JsonObject());
                store.insert("critical_times", entry);
            }
            saveValues(store, entry, sent, "critical_time_fields");
            return Reply.ok("保存成功", null);
        });
        server.route("critical_time/delete", req -> delete(store, "critical_times", req.getInt("criticalTime_id", 0)));
    }

    /** The last field, in the fields' order, that the entry has a date for; null if none. */
    private static JsonObject reached(Store store, JsonObject entry) {
        JsonObject reached = null;
        for (JsonObject field : store.table("critical_time_fields")) {
            if (!value(entry, text(field, "key")).equals("0")) {
                reached = field;
            }
        }
        return reached;
    }

    /** The type-6 row: the project's centers, the entry's own one selected. */
    private static JsonObject centers(Store store, int projectId, JsonObject entry) {
        JsonArray items = new JsonArray();
        for (JsonObject core : store.where("cores", "project_id", String.valueOf(projectId))) {
            items.add(coreItem(core, entry == null ? 0 : entry.get("core_id").getAsInt()));
        }
        JsonObject row = new JsonObject();
        row.addProperty("type", 6);
        row.addProperty("name", "中心");
        row.add("item", items);
        return row;
    }

    /** A center as the center pickers list it, selected ("1") when it is the chosen one. */
    static JsonObject coreItem(JsonObject core, int chosen) {
        JsonObject item = new JsonObject();
        item.add("core_id", core.get("id"));
        item.add("name", core.get("hospital_name"));
        item.addProperty("select", core.get("id").getAsInt() == chosen ? "1" : "0");
        return item;
    }

    /** The type-3 row under that name: the entry's comment, empty for a new entry. */
    private static JsonObject commentRow(String name, JsonObject entry) {
        JsonObject row = new JsonObject();
        row.addProperty("type", 3);
        row.addProperty("name", name);
        row.addProperty("value", entry == null ? "" : text(entry, "comment"));
        return row;
    }

    /** Keeps the sent center, comment and the values of the known fields; fields not sent keep theirs. */
    private static void saveValues(Store store, JsonObject entry, JsonObject sent, String fields) {
        entry.addProperty("core_id", sent.get("core_id").getAsInt());
        entry.addProperty("comment", text(sent, "comment"));
        for (JsonObject field : store.table(fields)) {
            if (sent.has(text(field, "key"))) {
                entry.getAsJsonObject("values").addProperty(text(field, "key"), text(sent, text(field, "key")));
            }
        }
    }

    private static String value(JsonObject entry, String key) {
        JsonObject values = entry.getAsJsonObject("values");
        return values.has(key) ? values.get(key).getAsString() : "0";
    }

    private static Reply delete(Store store, String table, int id) {
        JsonObject row = store.byId(table, id);
        if (row == null) {
            return Reply.fail(DELETE_REFUSED, "记录不存在");
        }
        store.table(table).remove(row);
        return Reply.ok("删除成功", null);
    }

    private static void registerProgress(ApiServer server, Store store) {
        server.route("progress/list", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject report : store.where("progress", "project_id", req.get("project_id", ""))) {
                JsonObject core = store.byId("cores", report.get("core_id").getAsInt());
                JsonObject item = new JsonObject();
                item.add("id", report.get("id"));
                item.addProperty("core_content", core == null ? "" : text(core, "hospital_name"));
                item.addProperty("core_crc", core == null ? "" : String.join("、", names(core, "crc")));
                item.addProperty("week", new SimpleDateFormat("yyyy年第w周", Locale.CHINA)
                        .format(new Date(report.get("time").getAsLong() * 1000)));
                item.addProperty("day_time", text(report, "time"));
                for (String key : new String[]{"screening_num", "random_num", "sae_num"}) {
                    item.addProperty(key, report.getAsJsonObject("values").has(key) ? value(report, key) : "");
                }
                list.add(item);
            }
            return Reply.ok(list);
        });
        server.route("progress/detail", req -> {
            JsonObject report = store.byId("progress", req.getInt("projectDebrief_id", 0));
            JsonArray data = new JsonArray();
            data.add(centers(store, req.getInt("project_id", 0), report));
            JsonObject time = new JsonObject();
            time.addProperty("type", 4);
            time.addProperty("key", "time");
            time.addProperty("name", "进展日期");
            time.addProperty("value", report == null ? "0" : text(report, "time"));
            data.add(time);
            for (JsonObject field : store.table("progress_fields")) {
                JsonObject row = pick(field, "key", "name", "is_required");
                row.addProperty("type", 2);
                row.addProperty("value", report == null ? "" : value(report, text(field, "key")));
                data.add(row);
            }
            data.add(commentRow("进展说明", report));
            return Reply.ok(data);
        });
        server.route("progress/save", req -> {
            JsonObject sent = new JsonParser().parse(req.get("projectDebrief_data", "{}")).getAsJsonObject();
            JsonObject report = store.byId("progress", req.getInt("projectDebrief_id", 0));
            if (report == null) {
                report = new JsonObject();
                report.addProperty("project_id", req.getInt("project_id", 0));
                report.add("values", new JsonObject());
                store.insert("progress", report);
            }
            report.addProperty("time", sent.get("time").getAsLong());
            saveValues(store, report, sent, "progress_fields");
            return Reply.ok("保存成功", null);
        });
        server.route("progress/delete", req -> delete(store, "progress", req.getInt("projectDebrief_id", 0)));
    }

    private static void registerSchedule(ApiServer server, Store store) {
        server.route("schedule/before_start", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject core : store.where("cores", "project_id", req.get("project_id", ""))) {
                JsonObject entry = store.first("critical_times", "core_id", core.get("id").getAsString());
                JsonObject item = scheduleCore(core);
                JsonObject reached = entry == null ? null : reached(store, entry);
                item.add("show_type", keyValue(reached == null ? "未开始" : text(reached, "name"),
                        reached == null ? "" : day(value(entry, text(reached, "key")))));
                JsonArray events = new JsonArray();
                for (JsonObject field : store.table("critical_time_fields")) {
                    events.add(keyValue(text(field, "name"), entry == null ? "" : day(value(entry, text(field, "key")))));
                }
                events.add(keyValue("备注", entry == null ? "" : text(entry, "comment")));
                item.add("list", events);
                list.add(item);
            }
            return Reply.ok(list);
        });
        server.route("schedule/execute", req -> {
            JsonArray list = new JsonArray();
            Map<String, Integer> totals = new LinkedHashMap<>();
            for (JsonObject core : store.where("cores", "project_id", req.get("project_id", ""))) {
                JsonObject latest = null;
                for (JsonObject report : store.where("progress", "core_id", core.get("id").getAsString())) {
                    if (latest == null || report.get("time").getAsLong() >= latest.get("time").getAsLong()) {
                        latest = report;
                    }
                }
                Map<String, Integer> numbers = new LinkedHashMap<>();
                numbers.put("计划例数", (int) number(core, "patients_num"));
                for (JsonObject field : store.table("progress_fields")) {
                    numbers.put(text(field, "name"), latest == null ? 0 : (int) number(latest.getAsJsonObject("values"), text(field, "key")));
                }
                JsonArray numList = new JsonArray();
                for (Map.Entry<String, Integer> number : numbers.entrySet()) {
                    numList.add(keyValue(number.getKey(), number.getValue()));
                    totals.merge(number.getKey(), number.getValue(), Integer::sum);
                }
                JsonObject item = scheduleCore(core);
                item.add("num_list", numList);
                list.add(item);
            }
            if (list.size() == 0) {
                return Reply.ok(null);
            }
            JsonArray total = new JsonArray();
            totals.forEach((key, value) -> total.add(keyValue(key, value)));
            JsonObject data = new JsonObject();
            data.add("total", total);
            data.add("list", list);
            return Reply.ok(data);
        });
        server.route("hours/total", req -> {
            int projectId = req.getInt("project_id", 0);
            JsonArray list = new JsonArray();
            int contractHours = 0;
            int planHours = 0;
            double actual = 0;
            for (JsonObject group : store.where("work_content_groups", "project_id", String.valueOf(projectId))) {
                int plan = 0;
                for (Map.Entry<String, JsonElement> month : group.getAsJsonObject("plan").entrySet()) {
                    plan += month.getValue().getAsInt();
                }
                double worked = 0;
                JsonArray heads = new JsonArray();
                for (JsonObject daily : dailies(store, projectId)) {
                    double hours = groupHours(daily, group.get("id").getAsInt());
                    JsonObject user = store.userByPhone(text(daily, "user"));
                    if (hours > 0 && user != null && !heads.contains(person(store, text(user, "realname"), text(user, "phone")))) {
                        heads.add(person(store, text(user, "realname"), text(user, "phone")));
                    }
                    worked += hours;
                }
                JsonObject items = new JsonObject();
                items.addProperty("sub_name", "参与人员");
                items.add("list", heads);
                JsonObject item = hours(group.get("contract_hours").getAsInt(), plan, worked);
                item.add("key", group.get("id"));
                item.add("name", group.get("content_name"));
                item.add("items", items);
                list.add(item);
                contractHours += group.get("contract_hours").getAsInt();
                planHours += plan;
                actual += worked;
            }
            JsonObject data = new JsonObject();
            data.addProperty("is_contract_hours", contractHours > 0 ? 1 : 0);
            data.add("total_item", hours(contractHours, planHours, actual));
            data.add("list", list);
            return Reply.ok(data);
        });
        server.route("hours/core", req -> {
            Map<String, Map<String, Double>> months = new TreeMap<>((a, b) -> b.compareTo(a));
            for (JsonObject daily : dailies(store, req.getInt("project_id", 0))) {
                JsonObject core = store.byId("cores", (int) number(daily, "core_id"));
                months.computeIfAbsent(text(daily, "start_time").substring(0, 7), k -> new LinkedHashMap<>())
                        .merge(core == null ? "" : text(core, "hospital_name"), number(daily, "hours"), Double::sum);
            }
            JsonArray data = new JsonArray();
            months.forEach((month, centers) -> {
                double total = centers.values().stream().mapToDouble(Double::doubleValue).sum();
                JsonArray list = new JsonArray();
                centers.forEach((name, hours) -> {
                    JsonObject center = new JsonObject();
                    center.addProperty("hospital_name", name);
                    center.addProperty("hours", hours(hours));
                    center.addProperty("percent", total == 0 ? 0 : hours / total);
                    list.add(center);
                });
                JsonObject group = new JsonObject();
                group.addProperty("year", month.substring(0, 4));
                group.addProperty("month", Integer.parseInt(month.substring(5)) + "月");
                group.addProperty("total", hours(total));
                group.add("list", list);
                data.add(group);
            });
            return Reply.ok(data);
        });
        server.route("hours/detail", req -> {
            int projectId = req.getInt("project_id", 0);
            JsonObject group = store.byId("work_content_groups", req.getInt("work_content_id", 0));
            Map<String, double[]> months = new TreeMap<>();
            if (group != null) {
                for (Map.Entry<String, JsonElement> month : group.getAsJsonObject("plan").entrySet()) {
                    months.computeIfAbsent(month.getKey(), k -> new double[2])[0] = month.getValue().getAsInt();
                }
                for (JsonObject daily : dailies(store, projectId)) {
                    double hours = groupHours(daily, group.get("id").getAsInt());
                    if (hours > 0) {
                        months.computeIfAbsent(text(daily, "start_time").substring(0, 7), k -> new double[2])[1] += hours;
                    }
                }
            }
            JsonArray data = new JsonArray();
            months.forEach((month, hours) -> {
                JsonObject row = new JsonObject();
                row.addProperty("date_time", month);
                row.addProperty("plan_hours", (int) hours[0]);
                row.addProperty("actual", hours[1]);
                data.add(row);
            });
            return Reply.ok(data);
        });
    }

    private static JsonObject scheduleCore(JsonObject core) {
        JsonObject item = new JsonObject();
        item.addProperty("core", text(core, "hospital_name"));
        item.addProperty("pi_name", text(core, "pi_name"));
        item.add("crc_list", ApiServer.GSON.toJsonTree(names(core, "crc")));
        return item;
    }

    private static JsonObject keyValue(String key, Object value) {
        JsonObject pair = new JsonObject();
        pair.addProperty("key", key);
        pair.add("value", ApiServer.GSON.toJsonTree(value));
        return pair;
    }

    /** Contract, planned and actual hours with their health: how far the actual hours run over the plan. */
    private static JsonObject hours(int contract, int plan, double actual) {
        double ratio = plan == 0 ? 0 : actual / plan;
        JsonObject item = new JsonObject();
        item.addProperty("contract_hours", contract);
        item.addProperty("plan_hours", plan);
        item.addProperty("actual", actual);
        item.addProperty("health_degree", ratio > 1.2 ? "danger" : ratio > 1 ? "abnormal" : ratio > 0.8 ? "healthy" : "good");
        return item;
    }

    private static String hours(double hours) {
        return BigDecimal.valueOf(hours).stripTrailingZeros().toPlainString();
    }

    /** The hours of a daily report's work items whose content (an id path "group" or "group,child") is in the group. */
    private static double groupHours(JsonObject daily, int groupId) {
        double hours = 0;
        JsonElement events = daily.get("event");
        if (events != null && events.isJsonArray()) {
            for (JsonElement event : events.getAsJsonArray()) {
                if (text(event.getAsJsonObject(), "name").split(",")[0].equals(String.valueOf(groupId))) {
                    hours += number(event.getAsJsonObject(), "time");
                }
            }
        }
        return hours;
    }

    private static List<JsonObject> dailies(Store store, int projectId) {
        return store.where(DailyApi.TABLE, "project_id", String.valueOf(projectId));
    }

    private static void registerWork(ApiServer server, Store store) {
        server.route("work_content/groups", req -> {
            // Project 0 (a report begun without a project) answers with the groups of the whole company.
            JsonArray list = new JsonArray();
            for (JsonObject group : store.where("work_content_groups", "company_id", req.get("company_id", ""))) {
                if (req.getInt("project_id", 0) == 0 || text(group, "project_id").equals(req.get("project_id", ""))) {
                    list.add(pick(group, "id", "content_name", "children"));
                }
            }
            return Reply.ok(list);
        });
        server.route("workload/projects", req -> AccountApi.signedIn(req, user -> {
            JsonArray list = new JsonArray();
            for (JsonObject project : ProjectApi.userProjects(store, user)) {
                list.add(pick(project, "id", "project_name"));
            }
            return Reply.ok(list);
        }));
        server.route("workload/submit", req -> AccountApi.signedIn(req, user -> {
            JsonObject record = new JsonObject();
            record.addProperty("user", text(user, "phone"));
            record.addProperty("project_id", req.getInt("project_id", 0));
            record.addProperty("work_name", req.get("work_name", ""));
            record.addProperty("add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
            record.addProperty("work_load_url", "workload/report?id=" + store.insert("workloads", record));
            return Reply.ok("提交成功", null);
        }));
        server.route("workload/list", req -> AccountApi.signedIn(req, user -> {
            JsonArray list = new JsonArray();
            List<JsonObject> records = store.where("workloads", "user", text(user, "phone"));
            for (int i = records.size() - 1; i >= 0; i--) {
                list.add(pick(records.get(i), "work_name", "add_time", "work_load_url"));
            }
            return Reply.ok(list);
        }));
        server.route("workload/report", req -> {
            JsonObject record = store.byId("workloads", req.getInt("id", 0));
            if (record == null) {
                return Reply.page("工作量", "记录不存在");
            }
            int projectId = record.get("project_id").getAsInt();
            double hours = 0;
            for (JsonObject daily : store.where(DailyApi.TABLE, "user", text(record, "user"))) {
                if (projectId == 0 || text(daily, "project_id").equals(String.valueOf(projectId))) {
                    hours += number(daily, "hours");
                }
            }
            return Reply.page(text(record, "work_name"), "截至 " + text(record, "add_time") + " 上报工时 " + hours(hours) + " 小时");
        });
        server.route("project/approve", req -> AccountApi.signedIn(req, user -> {
            // The user's pending step of the project's approval trail (ProjectApi's): 2 agreed, 3 refused.
            JsonObject project = store.byId("projects", req.getInt("project_id", 0));
            JsonObject step = null;
            for (JsonElement e : project == null || !project.has("approval") ? new JsonArray() : project.getAsJsonArray("approval")) {
                if (text(e.getAsJsonObject(), "phone").equals(text(user, "phone")) && e.getAsJsonObject().get("approver_type").getAsInt() == 0) {
                    step = e.getAsJsonObject();
                }
            }
            if (step == null) {
                return Reply.fail(0, "您不是该项目的审批人");
            }
            boolean agreed = req.getInt("approver_type", 0) == 1;
            step.addProperty("approver_type", agreed ? 2 : 3);
            step.addProperty("comment", req.get("comment", ""));
            step.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
            boolean pending = false;
            for (JsonElement e : project.getAsJsonArray("approval")) {
                pending |= e.getAsJsonObject().get("approver_type").getAsInt() == 0;
            }
            project.addProperty("approval_type", !agreed ? 3 : pending ? 0 : 2);
            return Reply.ok("审批成功", null);
        }));
    }

    /** "Name 于 yyyy-MM-dd HH:mm 更新" for the row's last change, "" if none was recorded. */
    private static String updateTitle(Store store, JsonObject row) {
        if (!row.has("update_time")) {
            return "";
        }
        JsonObject user = store.userByPhone(text(row, "update_phone"));
        return (user == null ? "" : text(user, "realname") + " 于 ")
                + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(row.get("update_time").getAsLong() * 1000))
                + " 更新";
    }

    /** A day given as epoch seconds in text, as "yyyy-MM-dd"; "" for "0". */
    private static String day(String seconds) {
        return seconds.equals("0") ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(Long.parseLong(seconds) * 1000));
    }

    /** A new object with copies of the row's fields of those names ("" when absent). */
    private static JsonObject pick(JsonObject row, String... fields) {
        JsonObject copy = new JsonObject();
        for (String field : fields) {
            JsonElement value = row.get(field);
            copy.add(field, value == null || value.isJsonNull() ? new JsonPrimitive("") : value.deepCopy());
        }
        return copy;
    }

    private static double number(JsonObject row, String field) {
        try {
            return Double.parseDouble(text(row, field));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
