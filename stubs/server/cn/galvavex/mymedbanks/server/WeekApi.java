/*
 * Registers the week_report and input_detail routes on the ApiServer, each wrapped in
 * AccountApi.signedIn so the handler receives the current user. Reports and entries live in Store
 * tables, and are read or changed only when their user field matches that user; lists are also
 * filtered by the request's project_id. An entry is addressed by the id of one of its
 * input_detail_pids rows (entryOf), so view, update and delete take a row id. Deleting removes
 * that row, and removes the entry too once it has no rows left. pid_num sums one center's rows
 * over the Monday-to-Sunday week holding the given millisecond time.
 */
package cn.galvavex.mymedbanks.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Weekly reports and input details of a user in a project. Both are kept for one of the project's
 * databases (one per center). An input detail entry holds PID rows; the app names an entry by the
 * id of one of its rows. Dates are "yyyy-MM-dd"; lists send them as epoch seconds; "999" means not filled.
 */
final class WeekApi {
    private WeekApi() {
    }

    static void register(ApiServer server) {
        Store store = server.store;
        server.route("week_report/list", req -> AccountApi.signedIn(req, user -> {
            List<JsonObject> reports = mine(store, "week_reports", user, req);
            reports.sort(Comparator.comparing((JsonObject r) -> r.get("add_time").getAsString())
                    .thenComparing(r -> r.get("id").getAsInt()).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject report : reports) {
                JsonObject item = center(store, report);
                item.add("id", report.get("id"));
                item.addProperty("add_time", seconds(report));
                item.addProperty("week", week(report));
                item.addProperty("pidnum_plan", report.get("pidnum_plan").getAsInt());
                item.addProperty("counum_plan", report.get("counum_plan").getAsInt());
                list.add(item);
            }
            return Reply.ok(list);
        }));
        server.route("week_report/add_info", req -> AccountApi.signedIn(req, user -> Reply.ok(dbs(store, req.getInt("project_id", 0), 0))));
        server.route("week_report/pid_num", req -> AccountApi.signedIn(req, user -> {
            LocalDate monday = monday(Instant.ofEpochMilli(Long.parseLong(req.get("add_time", "0")))
                    .atZone(ZoneId.systemDefault()).toLocalDate());
            int addPid = 0, addForm = 0, perfectPid = 0, perfectForm = 0;
            for (JsonObject entry : mine(store, "input_details", user, req)) {
                if (!entry.get("core_id").getAsString().equals(req.get("core_id")) || !monday(date(entry)).equals(monday)) {
                    continue;
                }
                for (JsonObject row : rows(store, entry)) {
                    int pidType = row.get("pid_type").getAsInt();
                    int couType = row.get("cou_type").getAsInt();
                    int courses = row.get("counum").getAsInt() == 999 ? 0 : row.get("counum").getAsInt();
                    addPid += pidType == 1 ? 1 : 0;
                    perfectPid += pidType == 2 ? 1 : 0;
                    addForm += couType == 1 ? courses : 0;
                    perfectForm += couType == 2 ? courses : 0;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("addPid", addPid);
            data.addProperty("addForm", addForm);
            data.addProperty("perfectPid", perfectPid);
            data.addProperty("perfectForm", perfectForm);
            return Reply.ok(data);
        }));
        server.route("week_report/add", req -> AccountApi.signedIn(req, user -> {
            JsonObject report = new JsonObject();
            report.add("user", user.get("id"));
            report.addProperty("project_id", req.getInt("project_id", 0));
            writeReport(report, req);
            store.insert("week_reports", report);
            return Reply.ok("添加成功", null);
        }));
        server.route("week_report/preview", req -> AccountApi.signedIn(req, user -> {
            JsonObject report = own(store, "week_reports", req.getInt("id", 0), user);
            if (report == null) {
                return Reply.fail(0, "周报不存在");
            }
            JsonObject info = new JsonObject();
            info.add("add_time", report.get("add_time"));
            info.addProperty("week", week(report));
            for (String key : new String[]{"pidnum_plan", "counum_plan", "pidnum_add", "counum_add", "pidnum_per",
                    "counum_per", "remark"}) {
                info.add(key, report.get(key));
            }
            JsonObject data = dbs(store, report.get("project_id").getAsInt(), report.get("core_id").getAsInt());
            data.add("info", info);
            return Reply.ok(data);
        }));
        server.route("week_report/update", req -> AccountApi.signedIn(req, user -> {
            JsonObject report = own(store, "week_reports", req.getInt("id", 0), user);
            if (report == null) {
                return Reply.fail(0, "周报不存在");
            }
            writeReport(report, req);
            return Reply.ok("保存成功", null);
        }));
        server.route("week_report/delete", req -> AccountApi.signedIn(req, user -> {
            JsonObject report = own(store, "week_reports", req.getInt("id", 0), user);
            if (report == null) {
                return Reply.fail(0, "周报不存在");
            }
            store.table("week_reports").remove(report);
            return Reply.ok("删除成功", null);
        }));

        server.route("input_detail/list", req -> AccountApi.signedIn(req, user -> {
            List<JsonObject> entries = mine(store, "input_details", user, req);
            entries.sort(Comparator.comparing((JsonObject e) -> e.get("add_time").getAsString())
                    .thenComparing(e -> e.get("id").getAsInt()).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject entry : entries) {
                JsonObject item = center(store, entry);
                item.addProperty("add_time", seconds(entry));
                JsonArray info = new JsonArray();
                for (JsonObject row : rows(store, entry)) {
                    JsonObject pid = row.deepCopy();
                    pid.remove("detail_id");
                    pid.remove("many_remark");
                    pid.addProperty("core_id", entry.get("core_id").getAsString());
                    info.add(pid);
                }
                item.add("info", info);
                list.add(item);
            }
            return Reply.ok(list);
        }));
        server.route("input_detail/add_info", req -> AccountApi.signedIn(req, user -> Reply.ok(dbs(store, req.getInt("project_id", 0), 0))));
        server.route("input_detail/add", req -> AccountApi.signedIn(req, user -> {
            JsonObject entry = new JsonObject();
            entry.add("user", user.get("id"));
            entry.addProperty("project_id", req.getInt("project_id", 0));
            writeEntry(store, entry, req);
            return Reply.ok("添加成功", null);
        }));
        server.route("input_detail/view", req -> AccountApi.signedIn(req, user -> {
            JsonObject entry = entryOf(store, req.getInt("id", 0), user);
            if (entry == null) {
                return Reply.fail(0, "录入明细不存在");
            }
            JsonObject data = dbs(store, entry.get("project_id").getAsInt(), entry.get("core_id").getAsInt());
            data.add("add_time", entry.get("add_time"));
            data.addProperty("week", week(entry));
            data.add("remark", entry.get("remark"));
            JsonArray info = new JsonArray();
            for (JsonObject row : rows(store, entry)) {
                JsonObject pid = row.deepCopy();
                pid.remove("detail_id");
                pid.addProperty("week", week(entry));
                info.add(pid);
            }
            data.add("info", info);
            return Reply.ok(data);
        }));
        server.route("input_detail/update", req -> AccountApi.signedIn(req, user -> {
            JsonObject entry = entryOf(store, req.getInt("id", 0), user);
            if (entry == null) {
                return Reply.fail(0, "录入明细不存在");
            }
            writeEntry(store, entry, req);
            return Reply.ok("保存成功", null);
        }));
        server.route("input_detail/delete", req -> AccountApi.signedIn(req, user -> {
            for (JsonElement id : new JsonParser().parse(req.get("id", "[]")).getAsJsonArray()) {
                JsonObject entry = entryOf(store, id.getAsInt(), user);
                if (entry != null) {
                    store.table("input_detail_pids").remove(store.byId("input_detail_pids", id.getAsInt()));
                    if (rows(store, entry).isEmpty()) {
                        store.table("input_details").remove(entry);
                    }
                }
            }
            return Reply.ok("删除成功", null);
        }));
    }

    /** The user's rows of the table in the request's project. */
    private static List<JsonObject> mine(Store store, String table, JsonObject user, Req req) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : store.where(table, "user", user.get("id").getAsString())) {
            if (row.get("project_id").getAsInt() == req.getInt("project_id", 0)) {
                found.add(row);
            }
        }
        return found;
    }

    private static JsonObject own(Store store, String table, int id, JsonObject user) {
        JsonObject row = store.byId(table, id);
        return row != null && row.get("user").equals(user.get("id")) ? row : null;
    }

    /** The user's entry that holds the PID row with this id. */
    private static JsonObject entryOf(Store store, int rowId, JsonObject user) {
        JsonObject row = store.byId("input_detail_pids", rowId);
        return row == null ? null : own(store, "input_details", row.get("detail_id").getAsInt(), user);
    }

    private static List<JsonObject> rows(Store store, JsonObject entry) {
        return store.where("input_detail_pids", "detail_id", entry.get("id").getAsString());
    }

    /** The project's databases as {"dbs": [...]}, the one of the given center selected. */
    private static JsonObject dbs(Store store, int projectId, int coreId) {
        JsonArray dbs = new JsonArray();
        for (JsonObject db : store.where("input_dbs", "project_id", String.valueOf(projectId))) {
            JsonObject item = new JsonObject();
            item.add("core_id", db.get("core_id"));
            item.add("name", db.get("name"));
            item.addProperty("select", db.get("core_id").getAsInt() == coreId ? "1" : "0");
            dbs.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("dbs", dbs);
        return data;
    }

    /** The hospital and PI of the row's center, as the lists read them. */
    private static JsonObject center(Store store, JsonObject row) {
        JsonObject core = store.byId("cores", row.get("core_id").getAsInt());
        JsonObject item = new JsonObject();
        item.add("hostipal", core.get("hospital_name"));
        item.add("pi_name", core.get("pi_name"));
        return item;
    }

    private static void writeReport(JsonObject report, Req req) {
        report.addProperty("core_id", req.getInt("core_id", 0));
        report.addProperty("add_time", req.get("add_time"));
        report.addProperty("pidnum_plan", req.get("pidnum_plan"));
        report.addProperty("counum_plan", req.get("counum_plan"));
        for (String key : new String[]{"pidnum_add", "counum_add", "pidnum_per", "counum_per"}) {
            report.addProperty(key, req.getInt(key, 999));
        }
        report.addProperty("remark", req.get("remark", ""));
    }

    /**
     * Sets the entry's center, date and remark (inserting a new entry) and applies its PID rows:
     * type 0 adds a row, 1 changes the row of that id, 2 deletes it.
     */
    private static void writeEntry(Store store, JsonObject entry, Req req) {
        entry.addProperty("core_id", req.getInt("core_id", 0));
        entry.addProperty("add_time", req.get("add_time"));
        entry.addProperty("remark", req.get("remark", ""));
        if (!entry.has("id")) {
            store.insert("input_details", entry);
        }
        for (JsonElement element : new JsonParser().parse(req.get("pid_info", "[]")).getAsJsonArray()) {
            JsonObject pid = element.getAsJsonObject();
            int type = pid.get("type").getAsInt();
            JsonObject row = type == 0 ? new JsonObject() : store.byId("input_detail_pids", pid.get("id").getAsInt());
            if (row == null || (type != 0 && !row.get("detail_id").equals(entry.get("id")))) {
                continue;
            }
            if (type == 2) {
                store.table("input_detail_pids").remove(row);
                continue;
            }
            row.add("detail_id", entry.get("id"));
            row.addProperty("pid", pid.get("pid").getAsString());
            row.addProperty("pid_type", pid.get("pid_type").getAsInt());
            row.addProperty("counum", pid.get("counum").getAsInt());
            row.addProperty("cou_type", pid.get("cou_type").getAsInt());
            row.addProperty("many_remark", pid.get("many_remark").getAsString());
            if (type == 0) {
                store.insert("input_detail_pids", row);
            }
        }
    }

    private static LocalDate date(JsonObject row) {
        return LocalDate.parse(row.get("add_time").getAsString());
    }

    private static long seconds(JsonObject row) {
        return date(row).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    /** The ISO week of the year of the row's date. */
    private static int week(JsonObject row) {
        return date(row).get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
    }

    private static LocalDate monday(LocalDate day) {
        return day.with(DayOfWeek.MONDAY);
    }
}
