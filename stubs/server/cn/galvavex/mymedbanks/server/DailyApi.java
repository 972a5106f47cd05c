package cn.galvavex.mymedbanks.server;

import static cn.galvavex.mymedbanks.server.Store.fields;
import static cn.galvavex.mymedbanks.server.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Daily reports: write, read, edit, delete and approve one; one day's reports of the user; the list
 * filtered by approval status, day and author; the projects one may report on. The project's manager
 * ("pm") approves; the author edits (which makes the report pending again) and deletes. One stored
 * report (table {@code daily_reports}):
 * <pre>
 * {"id": 1, "project_id": 1, "core_id": 1 (a cores row), "gradation": 1 (a daily_stages id, 0 none),
 *  "user": "13800000002" (the author's phone), "start_time": "2026-12-01" (the report's day),
 *  "hours": 3.5 (the sum of the items' times, kept in step with them),
 *  "approval_type": 0 pending | 1 agreed | 2 refused, "remark": "...",
 *  "event": [{"id": 1, "name": "2,21" (work-content id path: a work_content_groups id, or group id,child id),
 *             "time": 2.5 (hours, in half-hour steps), "detail": "..."}],
 *  "approvals": [{"user": "13800000001" (phone), "approval_type": 1 | 2, "comment": "...", "time": "2026-12-02 09:30"}]}
 * </pre>
 * A project's stages are the rows of {@code daily_stages} (id, project_id, title).
 */
final class DailyApi {
    static final String TABLE = "daily_reports";
    /** Preview of the next report: none follows. */
    static final int NO_NEXT = 40003;
    static final int PAGE_SIZE = 10;
    private static final String[] STATUS = {"待审核", "同意", "拒绝"};
    /** Newest day first, then newest report. */
    private static final Comparator<JsonObject> ORDER = Comparator.comparing((JsonObject r) -> text(r, "start_time"))
            .thenComparing(r -> r.get("id").getAsInt()).reversed();

    private DailyApi() {
    }

    static void register(ApiServer server) {
        Store store = server.store;
        server.route("daily/projects", req -> AccountApi.signedIn(req, user -> {
            JsonArray list = new JsonArray();
            for (JsonObject project : ProjectApi.userProjects(store, user)) {
                list.add(fields(project, "id", "project_name", "bid_name", "bgColor"));
            }
            return Reply.ok(list);
        }));
        server.route("daily/create_info", req -> AccountApi.signedIn(req, user -> {
            int projectId = req.getInt("project_id", 0);
            JsonObject data = new JsonObject();
            data.add("core", cores(store, user, projectId, 0));
            data.add("gradation", stages(store, projectId, 0));
            return Reply.ok(data);
        }));
        server.route("daily/create", req -> AccountApi.signedIn(req, user -> {
            JsonObject report = new JsonObject();
            report.add("user", user.get("phone"));
            report.add("approvals", new JsonArray());
            store.insert(TABLE, fill(store, report, req));
            return Reply.ok("提交成功", null);
        }));
        server.route("daily/update", req -> AccountApi.signedIn(req, user -> {
            JsonObject report = store.byId(TABLE, req.getInt("id", 0));
            if (report == null) {
                return Reply.fail(0, "日报不存在");
            }
            fill(store, report, req);
            return Reply.ok("修改成功", null);
        }));
        server.route("daily/delete", req -> AccountApi.signedIn(req, user ->
                store.table(TABLE).remove(store.byId(TABLE, req.getInt("id", 0)))
                        ? Reply.ok("删除成功", null) : Reply.fail(0, "日报不存在")));
        server.route("daily/approve", req -> AccountApi.signedIn(req, user -> {
            JsonObject report = store.byId(TABLE, req.getInt("id", 0));
            if (report == null) {
                return Reply.fail(0, "日报不存在");
            }
            JsonObject approval = new JsonObject();
            approval.add("user", user.get("phone"));
            approval.addProperty("approval_type", req.getInt("approval_type", 0));
            approval.addProperty("comment", req.get("comment", ""));
            approval.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
            report.getAsJsonArray("approvals").add(approval);
            report.add("approval_type", approval.get("approval_type"));
            return Reply.ok("审核成功", null);
        }));
        server.route("daily/preview", req -> AccountApi.signedIn(req, user -> {
            JsonObject report = store.byId(TABLE, req.getInt("id", 0));
            if (report != null && req.getInt("next_type", 0) == 1) {
                JsonObject current = report;
                report = listed(store, user, req).stream().filter(r -> ORDER.compare(r, current) > 0).findFirst().orElse(null);
                if (report == null) {
                    JsonObject data = new JsonObject();
                    data.addProperty("last_data_type", "true");
                    return Reply.fail(NO_NEXT, "没有下一份日报", data);
                }
            }
            return report == null ? Reply.fail(0, "日报不存在") : Reply.ok(preview(store, user, report));
        }));
        server.route("daily/bulk_list", req -> AccountApi.signedIn(req, user -> {
            JsonArray list = new JsonArray();
            for (JsonObject report : store.where(TABLE, "user", text(user, "phone"))) {
                if (text(report, "start_time").equals(req.get("date"))) {
                    JsonObject item = new JsonObject();
                    item.add("id", report.get("id"));
                    item.add("project_id", report.get("project_id"));
                    item.addProperty("project_name", text(store.byId("projects", report.get("project_id").getAsInt()), "project_name"));
                    item.add("event", events(store, report));
                    list.add(item);
                }
            }
            return Reply.ok(list);
        }));
        server.route("daily/list", req -> AccountApi.signedIn(req, user -> {
            int projectId = req.getInt("project_id", 0);
            List<JsonObject> reports = listed(store, user, req);
            int from = Math.min(reports.size(), (req.getInt("page", 1) - 1) * PAGE_SIZE);
            JsonArray list = new JsonArray();
            for (JsonObject report : reports.subList(from, Math.min(reports.size(), from + PAGE_SIZE))) {
                list.add(listItem(store, report));
            }
            JsonArray people = new JsonArray();
            people.add(person("全部人员", "0"));
            boolean member = false;
            for (JsonObject project : ProjectApi.userProjects(store, user)) {
                if (projectId == 0 || project.get("id").getAsInt() == projectId) {
                    member = true;
                    for (JsonElement id : ProjectApi.isPm(project, user) ? project.getAsJsonArray("members") : single(user.get("id"))) {
                        JsonObject author = store.byId("users", id.getAsInt());
                        JsonObject entry = person(text(author, "realname"), text(author, "phone"));
                        if (!people.contains(entry)) {
                            people.add(entry);
                        }
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("is_add", member ? 1 : 0);
            data.add("crc_list", people);
            data.add("list", list);
            return Reply.ok(data);
        }));
    }

    /** Sets the report's fields from the create/update form; items of type 3 are dropped, type 1 get a new id. */
    private static JsonObject fill(Store store, JsonObject report, Req req) {
        JsonObject core = store.byId("cores", req.getInt("core_id", 0));
        report.addProperty("project_id", core == null ? req.getInt("project_id", 0) : core.get("project_id").getAsInt());
        report.addProperty("core_id", req.getInt("core_id", 0));
        report.addProperty("gradation", req.getInt("gradation", 0));
        report.addProperty("start_time", req.get("start_time", "").split(" ")[0]);
        report.addProperty("approval_type", 0);
        report.addProperty("remark", req.get("remark", ""));
        int nextId = 1;
        for (JsonObject other : store.table(TABLE)) {
            for (JsonElement event : other.getAsJsonArray("event")) {
                nextId = Math.max(nextId, event.getAsJsonObject().get("id").getAsInt() + 1);
            }
        }
        JsonArray events = new JsonArray();
        double hours = 0;
        for (JsonElement sent : new JsonParser().parse(req.get("event", "[]")).getAsJsonArray()) {
            JsonObject form = sent.getAsJsonObject();
            int type = form.get("type").getAsInt();
            if (type != 3) {
                JsonObject event = new JsonObject();
                event.addProperty("id", type == 2 ? form.get("event_id").getAsInt() : nextId++);
                event.add("name", form.get("name"));
                event.addProperty("time", form.get("time").getAsDouble());
                event.add("detail", form.get("detail"));
                events.add(event);
                hours += form.get("time").getAsDouble();
            }
        }
        report.add("event", events);
        report.addProperty("hours", hours);
        return report;
    }

    /** The reports the user sees (own ones, all of a project one manages), filtered as the form asks, in list order. */
    private static List<JsonObject> listed(Store store, JsonObject user, Req req) {
        int projectId = req.getInt("project_id", 0);
        String approval = req.get("approval_type", "");
        String timeType = req.get("time_type", "");
        JsonObject author = store.userByPhone(req.get("crc_phone", ""));
        LocalDate today = LocalDate.now();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject project : ProjectApi.userProjects(store, user)) {
            if (projectId != 0 && project.get("id").getAsInt() != projectId) {
                continue;
            }
            for (JsonObject report : store.where(TABLE, "project_id", text(project, "id"))) {
                LocalDate day = LocalDate.parse(text(report, "start_time"));
                if ((ProjectApi.isPm(project, user) || text(report, "user").equals(text(user, "phone")))
                        && (!approval.matches("[012]") || text(report, "approval_type").equals(approval))
                        && (!timeType.equals("1") || day.equals(today))
                        && (!timeType.equals("2") || day.equals(today.plusDays(1)))
                        && (!timeType.equals("3") || !day.isBefore(today.minusDays(6)) && !day.isAfter(today))
                        && (author == null || text(report, "user").equals(text(author, "phone")))) {
                    found.add(report);
                }
            }
        }
        found.sort(ORDER);
        return found;
    }

    /** One report as DailyListBean.ListBean reads it. */
    private static JsonObject listItem(Store store, JsonObject report) {
        JsonObject core = store.byId("cores", report.get("core_id").getAsInt());
        JsonObject author = store.userByPhone(text(report, "user"));
        JsonObject item = new JsonObject();
        item.add("id", report.get("id"));
        item.add("date", report.get("start_time"));
        item.addProperty("hospital_name", text(core, "hospital_name"));
        item.addProperty("pi_name", text(core, "pi_name"));
        item.addProperty("project_name", text(store.byId("projects", report.get("project_id").getAsInt()), "project_name"));
        item.add("remark", report.get("remark"));
        item.addProperty("approval_type", STATUS[report.get("approval_type").getAsInt()]);
        item.addProperty("realname", text(author, "realname"));
        item.addProperty("headimg", text(author, "headimg"));
        item.addProperty("bgColor", text(author, "bgColor"));
        item.add("event", events(store, report));
        return item;
    }

    /** One report with its project's centers and stages (the chosen ones marked) and its approval trail. */
    private static JsonObject preview(Store store, JsonObject user, JsonObject report) {
        int projectId = report.get("project_id").getAsInt();
        JsonObject project = store.byId("projects", projectId);
        JsonObject info = new JsonObject();
        info.add("id", report.get("id"));
        info.addProperty("project_id", projectId);
        info.addProperty("project_name", text(project, "project_name"));
        info.addProperty("start_time", LocalDate.parse(text(report, "start_time")).atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
        info.addProperty("hours", text(report, "hours"));
        info.add("approval_type", report.get("approval_type"));
        info.add("remark", report.get("remark"));
        JsonArray events = events(store, report);
        for (int i = 0; i < events.size(); i++) {
            JsonObject stored = report.getAsJsonArray("event").get(i).getAsJsonObject();
            events.get(i).getAsJsonObject().add("id", stored.get("id"));
            events.get(i).getAsJsonObject().add("content_id", stored.get("name"));
            events.get(i).getAsJsonObject().add("detail", stored.get("detail"));
        }
        info.add("event", events);
        JsonArray trail = new JsonArray();
        for (JsonElement approval : report.getAsJsonArray("approvals")) {
            int type = approval.getAsJsonObject().get("approval_type").getAsInt();
            trail.add(trailItem(store, text(approval.getAsJsonObject(), "user"), type, approval.getAsJsonObject()));
        }
        boolean pending = report.get("approval_type").getAsInt() == 0;
        if (pending && project != null) {
            trail.add(trailItem(store, text(store.byId("users", project.get("pm").getAsInt()), "phone"), 0, new JsonObject()));
        }
        JsonObject data = new JsonObject();
        data.addProperty("is_edit", text(report, "user").equals(text(user, "phone")) ? 1 : 0);
        data.addProperty("check_approval", pending && project != null && ProjectApi.isPm(project, user));
        data.addProperty("last_data_type", "false");
        data.add("info", info);
        data.add("core", cores(store, user, projectId, report.get("core_id").getAsInt()));
        data.add("gradation", stages(store, projectId, report.get("gradation").getAsInt()));
        data.add("approval_list", trail);
        return data;
    }

    private static JsonObject trailItem(Store store, String phone, int type, JsonObject approval) {
        JsonObject approver = store.userByPhone(phone);
        JsonObject item = new JsonObject();
        item.addProperty("name", text(approver, "realname"));
        item.addProperty("title", STATUS[type]);
        item.addProperty("time", text(approval, "time"));
        item.addProperty("comment", text(approval, "comment"));
        item.addProperty("approval_type", type);
        item.addProperty("headimg", text(approver, "headimg"));
        item.addProperty("bgColor", text(approver, "bgColor"));
        return item;
    }

    /** The report's items as {name: the work content's names ("group/child"), time: hours in text}. */
    static JsonArray events(Store store, JsonObject report) {
        JsonArray events = new JsonArray();
        for (JsonElement stored : report.getAsJsonArray("event")) {
            String[] path = text(stored.getAsJsonObject(), "name").split(",");
            JsonObject group = store.first("work_content_groups", "id", path[0]);
            String name = text(group, "content_name");
            if (group != null && path.length > 1) {
                for (JsonElement child : group.getAsJsonArray("children")) {
                    if (text(child.getAsJsonObject(), "id").equals(path[1])) {
                        name += "/" + text(child.getAsJsonObject(), "content_name");
                    }
                }
            }
            JsonObject event = new JsonObject();
            event.addProperty("name", name);
            event.addProperty("time", text(stored.getAsJsonObject(), "time"));
            events.add(event);
        }
        return events;
    }

    /** The centers to choose from: the project's, or those of all the user's projects when none is given. */
    private static JsonArray cores(Store store, JsonObject user, int projectId, int chosen) {
        JsonArray list = new JsonArray();
        for (JsonObject project : ProjectApi.userProjects(store, user)) {
            if (projectId == 0 || project.get("id").getAsInt() == projectId) {
                for (JsonObject core : store.where("cores", "project_id", text(project, "id"))) {
                    list.add(ModuleApi.coreItem(core, chosen));
                }
            }
        }
        return list;
    }

    private static JsonArray stages(Store store, int projectId, int chosen) {
        JsonArray list = new JsonArray();
        for (JsonObject stage : store.where("daily_stages", "project_id", String.valueOf(projectId))) {
            JsonObject item = new JsonObject();
            item.add("val", stage.get("id"));
            item.add("title", stage.get("title"));
            item.addProperty("select", stage.get("id").getAsInt() == chosen ? 1 : 0);
            list.add(item);
        }
        return list;
    }

    private static JsonArray single(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    private static JsonObject person(String name, String phone) {
        JsonObject item = new JsonObject();
        item.addProperty("realname", name);
        item.addProperty("crc_phone", phone);
        return item;
    }
}
