package cn.galvavex.mymedbanks.server;

import static cn.galvavex.mymedbanks.server.Store.fields;
import static cn.galvavex.mymedbanks.server.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Project endpoints: the user's projects (filters, health levels), the form that defines a project
 * (table project_fields) with add, view, edit and delete, the project home's modules (table
 * project_modules, granted per member in the project row's {@code grants}; the FTE module's data_id is
 * the project's FTE record), the sponsors to pick (table sponsors) and the project's closing record
 * (the row's {@code close}).
 * <p>
 * A project row keeps project_name, bid_name, type (status 1 立项 .. 4 终止), contract_schedule and
 * health as fields; the other form values in {@code form}; the approval trail in {@code approval}
 * with {@code approval_type} (0 pending, 2 passed, 3 refused).
 */
final class ProjectApi {
    private static final int PAGE_SIZE = 10;
    /** project/form: the project is gone; the app closes the screen. */
    private static final int NO_PROJECT = 10996;
    /** Form keys kept as fields of the project row rather than in its form. */
    private static final List<String> ROW_KEYS = Arrays.asList("project_name", "bid_name", "type", "contract_schedule", "health");
    private static final String[] HEALTH = {"danger", "abnormal", "healthy", "good"};
    private static final String[] STATUS = {"立项", "执行", "结束", "终止"};
    private static final String[] COLORS = {"#4A90E2", "#7ED321", "#F5A623", "#BD10E0", "#50E3C2"};
    /** The grant of a member the row names none for. */
    private static final String MEMBER_GRANT = "{\"user_identity\": 2, \"is_edit\": 0, \"auth\": [2, 3, 4, 9, 11], \"data_id\": {}}";
    private static final String PM_GRANT = "{\"user_identity\": 12, \"is_edit\": 1, \"auth\": [1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12], \"data_id\": {}}";

    private ProjectApi() {
    }

    static void register(ApiServer server) {
        Store store = server.store;
        server.route("project/list", req -> AccountApi.signedIn(req, user -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject project : myProjects(store, user)) {
                if (matches(project, "type", req.get("type", "0")) && matches(project, "contract_schedule", req.get("contract_schedule", "0"))) {
                    found.add(project);
                }
            }
            JsonObject data = page(found, req.getInt("page", 1));
            data.add("type", options(store, "type"));
            data.add("contract_schedule", options(store, "contract_schedule"));
            return Reply.ok(data);
        }));
        server.route("project/health_degree", req -> AccountApi.signedIn(req, user -> {
            JsonObject data = new JsonObject();
            for (String level : HEALTH) {
                data.addProperty(level, 0);
            }
            for (JsonObject project : myProjects(store, user)) {
                data.addProperty(text(project, "health"), data.get(text(project, "health")).getAsInt() + 1);
            }
            return Reply.ok(data);
        }));
        server.route("project/health_list", req -> AccountApi.signedIn(req, user -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject project : myProjects(store, user)) {
                if (text(project, "health").equals(req.get("health_degree_key", ""))) {
                    found.add(project);
                }
            }
            return Reply.ok(page(found, req.getInt("page", 1)));
        }));
        server.route("project/detail", req -> onProject(store, req, (user, project) -> {
            JsonObject grant = grant(project, user);
            Map<String, JsonArray> groups = new LinkedHashMap<>();
            for (JsonObject module : store.table("project_modules")) {
                JsonObject item = new JsonObject();
                item.add("module_id", module.get("id"));
                item.add("module_name", module.get("module_name"));
                item.addProperty("auth", grant.getAsJsonArray("auth").contains(module.get("id")) ? 1 : 0);
                item.addProperty("data_id", module.get("id").getAsInt() == FteApi.MODULE ? FteApi.formId(store, project)
                        : text(grant.getAsJsonObject("data_id"), module.get("id").getAsString()));
                item.add("user_identity", grant.get("user_identity"));
                item.add("is_edit", grant.get("is_edit"));
                groups.computeIfAbsent(text(module, "module_type_name"), k -> new JsonArray()).add(item);
            }
            JsonArray data = new JsonArray();
            groups.forEach((name, modules) -> {
                JsonObject group = new JsonObject();
                group.addProperty("module_type_name", name);
                group.add("value", modules);
                data.add(group);
            });
            return Reply.ok(data);
        }));
        server.route("project/fields", req -> AccountApi.signedIn(req, user -> Reply.ok(Store.copy(store.table("project_fields")))));
        server.route("project/form", req -> onProject(store, req, (user, project) -> Reply.ok(form(store, project, user))));
        server.route("project/add", req -> AccountApi.signedIn(req, user -> onForm(store, req, data -> {
            JsonObject project = new JsonObject();
            project.add("company_id", user.get("company_id"));
            project.add("pm", user.get("id"));
            JsonArray members = new JsonArray();
            members.add(user.get("id"));
            project.add("members", members);
            project.add("form", new JsonObject());
            JsonObject grants = new JsonObject();
            grants.add(user.get("id").getAsString(), new JsonParser().parse(PM_GRANT));
            project.add("grants", grants);
            int id = store.insert("projects", project);
            project.addProperty("bid_name", String.format("XM-%04d", id));
            project.addProperty("bgColor", COLORS[id % COLORS.length]);
            save(store, project, data, user);
            JsonArray approval = new JsonArray();
            approval.add(step(text(user, "phone"), "发起", 1, now()));
            for (JsonObject field : store.where("project_fields", "type", "11")) {
                for (JsonElement approver : field.getAsJsonArray("list")) {
                    approval.add(step(text(approver.getAsJsonObject(), "phone"), "审批", 0, ""));
                }
            }
            project.add("approval", approval);
            project.addProperty("approval_type", 0);
            JsonObject answer = new JsonObject();
            answer.addProperty("project_id", id);
            answer.add("project_name", project.get("project_name"));
            return Reply.ok("创建成功", answer);
        })));
        server.route("project/edit", req -> onProject(store, req, (user, project) -> onForm(store, req, data -> {
            save(store, project, data, user);
            return Reply.ok("修改成功", null);
        })));
        server.route("project/delete", req -> onProject(store, req, (user, project) -> {
            store.table("projects").remove(project);
            return Reply.ok("删除成功", null);
        }));
        server.route("project/search_bid", req -> AccountApi.signedIn(req, user -> {
            JsonArray data = new JsonArray();
            for (JsonObject sponsor : store.where("sponsors", "company_id", text(user, "company_id"))) {
                if (text(sponsor, "name").contains(req.get("word", ""))) {
                    data.add(option(sponsor.get("id"), sponsor.get("name")));
                }
            }
            return Reply.ok(data);
        }));
        server.route("close/detail", req -> onProject(store, req, (user, project) -> {
            JsonObject close = project.has("close") ? project.getAsJsonObject("close").deepCopy() : new JsonObject();
            int status = project.has("close") ? close.get("project_status").getAsInt() : Integer.parseInt(text(project, "type"));
            close.addProperty("project_status", status > 0 ? STATUS[status - 1] : "");
            for (String key : new String[]{"sign_money", "vote_money", "payment_money", "remarks"}) {
                close.addProperty(key, text(close, key));
            }
            JsonObject grant = grant(project, user);
            int power = grant.getAsJsonArray("auth").contains(new JsonPrimitive(7)) && grant.get("is_edit").getAsInt() == 1 ? 1 : 0;
            JsonObject data = new JsonObject();
            data.addProperty("isAdd", power);
            data.addProperty("isEdit", power);
            data.addProperty("isDele", project.has("close") ? power : 0);
            data.add("list", close);
            return Reply.ok(data);
        }));
        server.route("close/edit", req -> onProject(store, req, (user, project) -> {
            JsonObject close = new JsonParser().parse(req.get("data", "{}")).getAsJsonObject();
            project.add("close", close);
            if (close.get("project_status").getAsInt() > 0) {
                project.addProperty("type", close.get("project_status").getAsString());
            }
            return Reply.ok("保存成功", null);
        }));
        server.route("close/delete", req -> onProject(store, req, (user, project) -> {
            project.remove("close");
            return Reply.ok("删除成功", null);
        }));
    }

    /** Runs the work on the request's project for the signed-in user; 10996 when the project is gone. */
    private static Reply onProject(Store store, Req req, BiFunction<JsonObject, JsonObject, Reply> work) {
        return AccountApi.signedIn(req, user -> {
            JsonObject project = store.byId("projects", req.getInt("project_id", 0));
            return project == null ? Reply.fail(NO_PROJECT, "项目不存在") : work.apply(user, project);
        });
    }

    /** Runs the work on the form values sent as "data"; fails naming the first required field they leave empty. */
    private static Reply onForm(Store store, Req req, Function<JsonObject, Reply> work) {
        JsonObject data = new JsonParser().parse(req.get("data", "{}")).getAsJsonObject();
        String missing = missing(store, data);
        return missing != null ? Reply.fail(0, missing + "不能为空") : work.apply(data);
    }

    /** The projects of the user's company that the user manages or works in, in the table's order. */
    static List<JsonObject> userProjects(Store store, JsonObject user) {
        List<JsonObject> projects = new ArrayList<>();
        for (JsonObject project : store.where("projects", "company_id", text(user, "company_id"))) {
            if (isPm(project, user) || project.getAsJsonArray("members").contains(user.get("id"))) {
                projects.add(project);
            }
        }
        return projects;
    }

    /** The user's projects ({@link #userProjects}), newest first. */
    private static List<JsonObject> myProjects(Store store, JsonObject user) {
        List<JsonObject> projects = userProjects(store, user);
        Collections.reverse(projects);
        return projects;
    }

    /** Whether the user manages the project. */
    static boolean isPm(JsonObject project, JsonObject user) {
        return project.get("pm").equals(user.get("id"));
    }

    /** A filter key "0" or "" lets every project through. */
    private static boolean matches(JsonObject project, String field, String key) {
        return "0".equals(key) || text(project, field).equals(key);
    }

    /** One page of projects as the list rows read them, with the total. */
    private static JsonObject page(List<JsonObject> projects, int page) {
        JsonArray list = new JsonArray();
        int from = (Math.max(page, 1) - 1) * PAGE_SIZE;
        for (JsonObject project : projects.subList(Math.min(from, projects.size()), Math.min(from + PAGE_SIZE, projects.size()))) {
            list.add(fields(project, "id", "project_name", "bid_name", "bgColor"));
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", projects.size());
        data.add("list", list);
        return data;
    }

    /** The choices of a form field as a list filter: "全部" first. */
    private static JsonArray options(Store store, String key) {
        JsonArray options = new JsonArray();
        options.add(option(new JsonPrimitive("0"), new JsonPrimitive("全部")));
        options.addAll(store.first("project_fields", "key", key).getAsJsonArray("value").deepCopy());
        return options;
    }

    private static JsonObject option(JsonElement k, JsonElement v) {
        JsonObject option = new JsonObject();
        option.add("k", k);
        option.add("v", v);
        return option;
    }

    /** The modules the row grants the user: its own entry, the project manager's, or a member's. */
    static JsonObject grant(JsonObject project, JsonObject user) {
        JsonObject grants = project.getAsJsonObject("grants");
        String id = user.get("id").getAsString();
        if (grants != null && grants.has(id)) {
            return grants.getAsJsonObject(id);
        }
        return new JsonParser().parse(isPm(project, user) ? PM_GRANT : MEMBER_GRANT).getAsJsonObject();
    }

    /** The name of the first required field the data leaves empty, or null. */
    private static String missing(Store store, JsonObject data) {
        for (JsonObject field : store.table("project_fields")) {
            if (field.get("is_empty").getAsInt() == 1 && field.get("is_edit").getAsInt() == 1 && isEmpty(data.get(text(field, "key")))) {
                return text(field, "name");
            }
        }
        return null;
    }

    private static boolean isEmpty(JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return true;
        }
        if (value.isJsonArray()) {
            return value.getAsJsonArray().size() == 0;
        }
        if (value.isJsonObject()) {
            return text(value.getAsJsonObject(), "phone").isEmpty();
        }
        String text = value.getAsString();
        return text.isEmpty() || value.getAsJsonPrimitive().isNumber() && value.getAsLong() == 0;
    }

    /**
     * Stores the editable form values of the data; the members picked under "staff" who are users
     * become the project's members (the manager stays one).
     */
    private static void save(Store store, JsonObject project, JsonObject data, JsonObject user) {
        JsonObject form = project.getAsJsonObject("form");
        for (JsonObject field : store.table("project_fields")) {
            String key = text(field, "key");
            if (field.get("is_edit").getAsInt() == 0 || !data.has(key)) {
                continue;
            }
            if (ROW_KEYS.contains(key)) {
                project.addProperty(key, data.get(key).getAsString());
            } else {
                form.add(key, data.get(key));
            }
        }
        if (data.has("staff")) {
            JsonArray members = new JsonArray();
            members.add(project.get("pm"));
            for (JsonElement person : data.getAsJsonArray("staff")) {
                JsonObject member = store.userByPhone(text(person.getAsJsonObject(), "phone"));
                if (member != null && !members.contains(member.get("id"))) {
                    members.add(member.get("id"));
                }
            }
            project.add("members", members);
        }
        project.addProperty("show_update_title", "最后更新：" + text(user, "realname") + " " + now());
    }

    private static JsonObject step(String phone, String title, int approverType, String time) {
        JsonObject step = new JsonObject();
        step.addProperty("phone", phone);
        step.addProperty("title", title);
        step.addProperty("approver_type", approverType);
        step.addProperty("time", time);
        step.addProperty("comment", "");
        return step;
    }

    /** The project as GetProjectBean reads it: each field of the form with the stored value. */
    private static JsonObject form(Store store, JsonObject project, JsonObject user) {
        JsonArray form = new JsonArray();
        for (JsonObject field : store.table("project_fields")) {
            String key = text(field, "key");
            JsonElement value = ROW_KEYS.contains(key) ? project.get(key) : project.getAsJsonObject("form").get(key);
            JsonObject item = fields(field, "type", "key", "name", "is_empty", "value");
            item.addProperty("val", value == null || !value.isJsonPrimitive() ? "" : value.getAsString());
            int type = field.get("type").getAsInt();
            if (type == 12) {
                JsonArray sponsors = new JsonArray();
                for (JsonObject sponsor : store.where("sponsors", "company_id", text(project, "company_id"))) {
                    sponsors.add(option(new JsonPrimitive(text(sponsor, "id")), sponsor.get("name")));
                }
                item.add("value", sponsors);
            } else if (type == 4) {
                JsonArray contacts = new JsonArray();
                for (JsonElement person : value == null ? new JsonArray() : value.getAsJsonArray()) {
                    contacts.add(person(store, text(person.getAsJsonObject(), "phone"), text(person.getAsJsonObject(), "name")));
                }
                item.add("contact_val", contacts);
            } else if (type == 11) {
                JsonArray list = new JsonArray();
                int approver = 0;
                for (JsonElement e : project.has("approval") ? project.getAsJsonArray("approval") : new JsonArray()) {
                    JsonObject step = e.getAsJsonObject();
                    JsonObject row = person(store, text(step, "phone"), "");
                    for (String k : new String[]{"title", "time", "comment", "approver_type"}) {
                        row.add(k, step.get(k));
                    }
                    list.add(row);
                    if (text(step, "phone").equals(text(user, "phone")) && step.get("approver_type").getAsInt() == 0) {
                        approver = 1;
                    }
                }
                item.add("list", list);
                item.addProperty("is_approver", approver);
            }
            form.add(item);
        }
        JsonObject grant = grant(project, user);
        JsonObject data = new JsonObject();
        data.addProperty("isEdit", grant.getAsJsonArray("auth").contains(new JsonPrimitive(1)) ? grant.get("is_edit").getAsInt() : 0);
        data.addProperty("isDele", isPm(project, user) ? 1 : 0);
        data.addProperty("approval_type", project.has("approval_type") ? project.get("approval_type").getAsInt() : 0);
        data.addProperty("show_update_title", text(project, "show_update_title"));
        data.add("form", form);
        return data;
    }

    /** A person by phone as the contact grids read it: the user's picture and colour if a user. */
    private static JsonObject person(Store store, String phone, String name) {
        JsonObject user = store.userByPhone(phone);
        JsonObject person = new JsonObject();
        person.addProperty("name", user == null ? name : text(user, "realname"));
        person.addProperty("phone", phone);
        person.addProperty("headimg", user == null ? "" : text(user, "headimg"));
        person.addProperty("bgColor", user == null ? COLORS[0] : text(user, "bgColor"));
        return person;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
