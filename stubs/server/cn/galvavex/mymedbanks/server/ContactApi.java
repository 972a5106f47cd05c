/*
 * Serves the contact, search, profile and hospital endpoints from the in-memory Store tables
 * rather than from a remote backend. Each handler reads request parameters, filters or edits table
 * rows, and builds the JSON shapes that the app's beans read. Company and project lists are
 * assembled from users and contacts rows through companyPeople and projectGroups, and person gives
 * each row a uuid, type and isFrom. Project lists are paged twenty at a time. ApiServer runs every
 * handler while holding the store's lock, so the handlers read and change tables without locking
 * of their own.
 */
package cn.galvavex.mymedbanks.server;

import static cn.galvavex.mymedbanks.server.Store.fields;
import static cn.galvavex.mymedbanks.server.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Contact endpoints: the company book (users of the company plus the people added by hand or from
 * the phone book, table contacts), project contacts (the project's members plus table
 * project_contacts), group tags (table groups), one's own profile (users fields, the others in table
 * profiles), search with its history (table search_history), hospitals, and the project picker.
 */
final class ContactApi {
    /** contact/add: the person is already in the project. */
    private static final int ALREADY_IN_PROJECT = 50014;
    private static final int PAGE_SIZE = 20;
    /** The group of a project's members that no group tag was given to. */
    private static final String MEMBERS = "项目成员";
    /** Detail fields, in groups: key, name, type (2 number, 3 text, 4 date, 5 choice), editable by oneself. */
    private static final String[][][] FIELDS = {
            {{"headimg", "头像", "1", "1"}},
            {{"realname", "姓名", "3", "1"}, {"sex", "性别", "5", "1"}, {"birthday", "出生日期", "4", "1"}},
            {{"phone", "手机", "3", "0"}, {"email", "邮箱", "3", "1"}, {"unit", "单位", "3", "1"},
                    {"dept_name", "科室", "3", "1"}, {"post_name", "职位", "3", "1"}, {"work_area", "工作地区", "3", "1"},
                    {"work_life", "工作年限", "2", "1"}},
            {{"comment", "备注", "3", "1"}}};

    private ContactApi() {
    }

    static void register(ApiServer server) {
        Store store = server.store;
        server.route("contact/projects", req -> AccountApi.signedIn(req, user -> {
            JsonArray projects = new JsonArray();
            for (JsonObject project : ProjectApi.userProjects(store, user)) {
                projects.add(fields(project, "id", "project_name", "bgColor"));
            }
            JsonObject data = new JsonObject();
            data.add("project", projects);
            return Reply.ok(data);
        }));
        server.route("project/choose_list", req -> AccountApi.signedIn(req, user -> Reply.ok(
                projectPage(ProjectApi.userProjects(store, user), req.getInt("page", 1), "id", "project_name", "bid_name", "bgColor"))));
        server.route("contact/groups", req -> {
            JsonArray data = new JsonArray();
            for (int kind = 1; kind <= 2; kind++) {
                JsonArray values = new JsonArray();
                for (JsonObject group : store.where("groups", "kind", String.valueOf(kind))) {
                    values.add(fields(group, "id", "sub_name"));
                }
                JsonObject item = new JsonObject();
                item.add("values", values);
                data.add(item);
            }
            return Reply.ok(data);
        });
        server.route("contact/company", req -> AccountApi.signedIn(req, user -> {
            List<JsonObject> projects = ProjectApi.userProjects(store, user);
            JsonObject project = null;
            if (req.getInt("sing_type", 1) == 4) {
                int projectId = req.getInt("project_id", 0);
                project = projectId != 0 ? store.byId("projects", projectId) : projects.isEmpty() ? null : projects.get(0);
            }
            String keyword = req.get("search_content");
            List<JsonObject> people = new ArrayList<>();
            for (JsonObject person : companyPeople(store, user.get("company_id").getAsInt())) {
                if (keyword == null || matches(person, keyword)) {
                    if (project != null && inProject(store, project, text(person, "phone"))) {
                        person.addProperty("choice", 1);
                    }
                    people.add(person);
                }
            }
            if (keyword != null) {
                return Reply.ok(people);
            }
            Map<String, List<JsonObject>> byDept = new LinkedHashMap<>();
            for (JsonObject person : people) {
                String dept = text(person, "dept_name");
                byDept.computeIfAbsent(dept.isEmpty() ? text(person, "unit") : dept, k -> new ArrayList<>()).add(person);
            }
            JsonArray projectList = new JsonArray();
            for (JsonObject p : projects) {
                projectList.add(fields(p, "id", "project_name"));
            }
            JsonObject data = new JsonObject();
            data.addProperty("total", people.size());
            data.add("list", groups(byDept));
            data.add("project_list", projectList);
            return Reply.ok(data);
        }));
        server.route("contact/project_contacts", req -> AccountApi.signedIn(req, user -> {
            JsonObject project = store.byId("projects", req.getInt("project_id", 0));
            if (project == null) {
                return Reply.fail(0, "项目不存在");
            }
            JsonObject data = new JsonObject();
            data.add("list", groups(projectGroups(store, project)));
            return Reply.ok(data);
        }));
        server.route("contact/delete_project_contact", req -> AccountApi.signedIn(req, user -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : store.where("project_contacts", "project_id", req.get("project_id", "0"))) {
                if (text(row, "phone").equals(req.get("phone"))) {
                    rows.add(row);
                }
            }
            if (rows.isEmpty()) {
                return Reply.fail(0, "项目成员请在项目中修改");
            }
            store.table("project_contacts").removeAll(rows);
            return Reply.ok("删除成功", null);
        }));
        server.route("contact/add", req -> AccountApi.signedIn(req, user -> {
            JsonObject info = new JsonParser().parse(req.get("contact_info", "{}")).getAsJsonObject();
            JsonElement projectId = info.get("project_id");
            JsonObject project = projectId == null || projectId.isJsonNull() ? null : store.byId("projects", projectId.getAsInt());
            if (project == null) {
                return Reply.fail(0, "请选择项目");
            }
            String subgroup = text(info, "subgroup");
            if (req.getInt("type", 1) == 3) {
                for (String phone : text(info, "phone").split(",")) {
                    if (!inProject(store, project, phone)) {
                        addToProject(store, project, phone, subgroup);
                    }
                }
                return Reply.ok("添加成功", null);
            }
            String phone = text(info, "phone");
            if (inProject(store, project, phone)) {
                return Reply.fail(ALREADY_IN_PROJECT, "该联系人已在此项目中");
            }
            int companyId = project.get("company_id").getAsInt();
            if (store.userByPhone(phone) == null && contact(store, companyId, phone) == null) {
                JsonObject contact = fields(info, "realname", "phone", "unit", "post_name", "comment");
                contact.addProperty("company_id", companyId);
                contact.addProperty("work_area", text(info, "address"));
                for (String key : new String[]{"dept_name", "email", "sex", "birthday", "headimg", "bgColor"}) {
                    contact.addProperty(key, "");
                }
                contact.addProperty("work_life", "0");
                store.insert("contacts", contact);
            }
            addToProject(store, project, phone, subgroup);
            return Reply.ok("添加成功", null);
        }));
        server.route("contact/detail", req -> AccountApi.signedIn(req, user -> {
            String identifier = req.get("identifier");
            JsonObject row = identifier != null ? store.first("users", "im_identifier", identifier)
                    : store.userByPhone(req.get("phone", ""));
            boolean isUser = row != null;
            if (!isUser) {
                row = contact(store, user.get("company_id").getAsInt(), req.get("phone", ""));
            }
            if (row == null) {
                return Reply.fail(0, "联系人不存在");
            }
            boolean own = row == user && req.getInt("edit_type", 2) == 1;
            JsonObject profile = isUser ? profile(store, row) : row;
            JsonArray list = new JsonArray();
            for (String[][] group : FIELDS) {
                JsonArray items = new JsonArray();
                for (String[] field : group) {
                    JsonObject item = new JsonObject();
                    item.addProperty("key", field[0]);
                    item.addProperty("name", field[1]);
                    item.addProperty("value", text(row.has(field[0]) ? row : profile, field[0]));
                    item.addProperty("type", Integer.parseInt(field[2]));
                    item.addProperty("is_edit", own ? Integer.parseInt(field[3]) : 0);
                    if (field[0].equals("sex")) {
                        JsonArray choices = new JsonArray();
                        Arrays.asList("", "男", "女").forEach(choices::add);
                        item.add("item", choices);
                    }
                    items.add(item);
                }
                list.add(items);
            }
            JsonObject data = new JsonObject();
            data.addProperty("type", type(row, isUser));
            data.addProperty("bgColor", text(row, "bgColor"));
            data.add("list", list);
            return Reply.ok(data);
        }));
        server.route("contact/update_info", req -> AccountApi.signedIn(req, user -> {
            String key = req.get("key", "");
            if (!editable(key)) {
                return Reply.fail(0, "不能修改此项");
            }
            byte[] file = req.files.get("value");
            String value = req.get("value", "");
            if (file != null) {
                JsonObject upload = new JsonObject();
                upload.addProperty("user_id", user.get("id").getAsInt());
                upload.addProperty("bytes", Base64.getEncoder().encodeToString(file));
                int id = store.insert("uploads", upload);
                String path = "upload/" + id + ".jpg";
                server.route(path, r -> {
                    JsonObject row = store.byId("uploads", id);
                    return row == null ? null : Reply.file(Base64.getDecoder().decode(text(row, "bytes")));
                });
                value = "http://127.0.0.1:" + ApiServer.PORT + "/" + path;
            }
            (user.has(key) ? user : profile(store, user)).addProperty(key, value);
            JsonObject data = new JsonObject();
            data.addProperty("key", key);
            data.addProperty("value", value);
            return Reply.ok("修改成功", data);
        }));
        server.route("search/add_history", req -> AccountApi.signedIn(req, user -> {
            List<JsonObject> rows = history(store, user, req);
            String title = req.get("search_title", "");
            rows.removeIf(row -> !text(row, "search_title").equals(title));
            store.table("search_history").removeAll(rows);
            JsonObject row = new JsonObject();
            row.addProperty("user_id", user.get("id").getAsInt());
            row.addProperty("type", req.getInt("type", 0));
            row.addProperty("search_type", req.getInt("search_type", 0));
            row.addProperty("search_title", title);
            store.insert("search_history", row);
            return Reply.ok(null);
        }));
        server.route("search/history", req -> AccountApi.signedIn(req, user -> {
            JsonArray data = new JsonArray();
            for (JsonObject row : history(store, user, req)) {
                data.add(fields(row, "search_title"));
            }
            return Reply.ok(data);
        }));
        server.route("search/query", req -> AccountApi.signedIn(req, user -> {
            String keyword = req.get("search_content", "");
            int singleType = req.getInt("sing_type", 0);
            JsonArray found = new JsonArray();
            if (req.getInt("type", 1) == 1) {
                if (singleType == 3) {
                    JsonObject project = store.byId("projects", req.getInt("project_id", 0));
                    if (project != null) {
                        for (List<JsonObject> group : projectGroups(store, project).values()) {
                            for (JsonObject person : group) {
                                if (matches(person, keyword)) {
                                    found.add(person);
                                }
                            }
                        }
                    }
                } else {
                    for (JsonObject person : companyPeople(store, user.get("company_id").getAsInt())) {
                        if (matches(person, keyword)) {
                            found.add(person);
                        }
                    }
                }
            } else if (singleType == 0) {
                List<JsonObject> projects = new ArrayList<>();
                for (JsonObject project : ProjectApi.userProjects(store, user)) {
                    if (contains(project, keyword, "project_name", "bid_name")) {
                        projects.add(project);
                    }
                }
                found = projectPage(projects, req.getInt("page", 1), "id", "project_name", "bid_name");
            } else if (singleType == 2) {
                for (JsonObject core : store.where("cores", "project_id", req.get("project_id", "0"))) {
                    if (contains(core, keyword, "hospital_name", "dept_name", "pi_name")) {
                        JsonObject item = fields(core, "hospital_name", "hospital_class", "pi_name", "dept_name", "post_name");
                        item.add("core_id", core.get("id"));
                        item.add("crc_name", names(core, "crc"));
                        found.add(item);
                    }
                }
            }
            return Reply.ok(found);
        }));
        server.route("search/health_projects", req -> AccountApi.signedIn(req, user -> {
            List<JsonObject> projects = new ArrayList<>();
            for (JsonObject project : ProjectApi.userProjects(store, user)) {
                if (text(project, "health").equals(req.get("health_degree_key", ""))
                        && contains(project, req.get("key_word", ""), "project_name", "bid_name")) {
                    projects.add(project);
                }
            }
            return Reply.ok(projectPage(projects, req.getInt("page", 1), "id", "project_name", "bid_name"));
        }));
        server.route("search/center", req -> AccountApi.signedIn(req, user -> {
            // the company's name for CRC, as core/list shows it
            JsonObject staff = store.first("core_staff", "company_id", text(user, "company_id"));
            String keyword = req.get("search_content", "");
            JsonArray found = new JsonArray();
            for (JsonObject core : store.where("cores", "project_id", req.get("project_id", "0"))) {
                if (contains(core, keyword, "hospital_name", "dept_name", "pi_name")) {
                    JsonObject item = fields(core, "hospital_name", "hospital_class", "pi_name", "dept_name", "post_name");
                    item.add("core_id", core.get("id"));
                    JsonArray people = new JsonArray();
                    for (String role : new String[]{"crc", "pa"}) {
                        JsonArray names = names(core, role);
                        if (names.size() > 0) {
                            JsonObject line = new JsonObject();
                            line.addProperty("title", role.equals("pa") ? "PA" : staff == null ? "CRC" : text(staff, "core_staff"));
                            line.add("list", names);
                            people.add(line);
                        }
                    }
                    item.add("people_list", people);
                    found.add(item);
                }
            }
            return Reply.ok(found.size() + "个中心", found);
        }));
        server.route("search/hospital", req -> {
            String word = req.get("word", "");
            JsonArray found = new JsonArray();
            for (JsonObject hospital : store.table("hospitals")) {
                if (contains(hospital, word, "name", "alias")) {
                    found.add(hospital.deepCopy());
                }
            }
            return Reply.ok(found.size() + "家医院", found);
        });
    }

    private static boolean contains(JsonObject row, String keyword, String... keys) {
        for (String key : keys) {
            if (text(row, key).contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(JsonObject person, String keyword) {
        return contains(person, keyword, "realname", "phone");
    }

    /** One page of projects with the given fields. */
    private static JsonArray projectPage(List<JsonObject> projects, int page, String... keys) {
        JsonArray found = new JsonArray();
        int from = (page - 1) * PAGE_SIZE;
        for (JsonObject project : projects.subList(Math.min(from, projects.size()), Math.min(from + PAGE_SIZE, projects.size()))) {
            found.add(fields(project, keys));
        }
        return found;
    }

    /** The contact added by hand or from the phone book to the company's book, or null. */
    private static JsonObject contact(Store store, int companyId, String phone) {
        for (JsonObject contact : store.where("contacts", "phone", phone)) {
            if (contact.get("company_id").getAsInt() == companyId) {
                return contact;
            }
        }
        return null;
    }

    /** The company book: its users, then its contacts, as SearchDetailData rows. */
    private static List<JsonObject> companyPeople(Store store, int companyId) {
        List<JsonObject> people = new ArrayList<>();
        for (JsonObject user : store.table("users")) {
            if (user.getAsJsonArray("companies").contains(new JsonPrimitive(companyId))) {
                people.add(person(user, true, "1"));
            }
        }
        for (JsonObject contact : store.where("contacts", "company_id", String.valueOf(companyId))) {
            people.add(person(contact, false, "1"));
        }
        return people;
    }

    /** 0 not activated (a contact, not a user), 1 initials, 2 head image. */
    private static int type(JsonObject row, boolean isUser) {
        return !isUser ? 0 : text(row, "headimg").isEmpty() ? 1 : 2;
    }

    /** A user or contact row as SearchDetailData reads it; isFrom "1" company, "3" project. */
    private static JsonObject person(JsonObject row, boolean isUser, String isFrom) {
        JsonObject person = fields(row, "realname", "phone", "headimg", "bgColor", "dept_name", "work_area", "post_name", "unit");
        person.addProperty("uuid", (isUser ? "u" : "c") + row.get("id").getAsInt());
        person.addProperty("type", type(row, isUser));
        person.addProperty("choice", 0);
        person.addProperty("isFrom", isFrom);
        return person;
    }

    private static boolean inProject(Store store, JsonObject project, String phone) {
        JsonObject user = store.userByPhone(phone);
        if (user != null && project.getAsJsonArray("members").contains(user.get("id"))) {
            return true;
        }
        for (JsonObject row : store.where("project_contacts", "project_id", text(project, "id"))) {
            if (text(row, "phone").equals(phone)) {
                return true;
            }
        }
        return false;
    }

    private static void addToProject(Store store, JsonObject project, String phone, String subgroup) {
        JsonObject row = new JsonObject();
        row.add("project_id", project.get("id"));
        row.addProperty("phone", phone);
        row.addProperty("subgroup", subgroup);
        store.insert("project_contacts", row);
    }

    /**
     * The project's contacts by group: the members without a group tag under {@link #MEMBERS}, then
     * the people added to it under the name of their first (role) tag.
     */
    private static Map<String, List<JsonObject>> projectGroups(Store store, JsonObject project) {
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        List<JsonObject> added = store.where("project_contacts", "project_id", text(project, "id"));
        for (JsonElement id : project.getAsJsonArray("members")) {
            JsonObject user = store.byId("users", id.getAsInt());
            if (added.stream().noneMatch(row -> text(row, "phone").equals(text(user, "phone")))) {
                groups.computeIfAbsent(MEMBERS, k -> new ArrayList<>()).add(projectPerson(project, user, true));
            }
        }
        for (JsonObject row : added) {
            String phone = text(row, "phone");
            JsonObject user = store.userByPhone(phone);
            JsonObject person = user != null ? user : contact(store, project.get("company_id").getAsInt(), phone);
            if (person != null) {
                JsonObject tag = store.first("groups", "id", text(row, "subgroup").split(",")[0]);
                groups.computeIfAbsent(tag == null ? MEMBERS : text(tag, "sub_name"), k -> new ArrayList<>())
                        .add(projectPerson(project, person, user != null));
            }
        }
        return groups;
    }

    private static JsonObject projectPerson(JsonObject project, JsonObject row, boolean isUser) {
        JsonObject person = person(row, isUser, "3");
        person.addProperty("project_id", text(project, "id"));
        return person;
    }

    /** Groups as the list beans read them: sub_name, count, is_selected, list. */
    private static JsonArray groups(Map<String, List<JsonObject>> groups) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> group : groups.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("sub_name", group.getKey());
            item.addProperty("count", group.getValue().size());
            item.addProperty("is_selected", false);
            JsonArray people = new JsonArray();
            group.getValue().forEach(people::add);
            item.add("list", people);
            list.add(item);
        }
        return list;
    }

    /** The user's own fields that the users rows don't have (created on first use, the work years unfilled: "0"). */
    private static JsonObject profile(Store store, JsonObject user) {
        JsonObject profile = store.first("profiles", "user_id", text(user, "id"));
        if (profile == null) {
            profile = new JsonObject();
            profile.add("user_id", user.get("id"));
            profile.addProperty("work_life", "0");
            store.insert("profiles", profile);
        }
        return profile;
    }

    private static boolean editable(String key) {
        for (String[][] group : FIELDS) {
            for (String[] field : group) {
                if (field[0].equals(key) && field[3].equals("1")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The user's searches of one kind, newest first. */
    private static List<JsonObject> history(Store store, JsonObject user, Req req) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : store.where("search_history", "user_id", text(user, "id"))) {
            if (text(row, "type").equals(req.get("type", "0")) && text(row, "search_type").equals(req.get("search_type", "0"))) {
                rows.add(0, row);
            }
        }
        return rows;
    }

    /** The names of a center's people of one role (its field holds [{name, phone}]); empty when none. */
    private static JsonArray names(JsonObject core, String role) {
        JsonArray names = new JsonArray();
        if (core.has(role) && core.get(role).isJsonArray()) {
            for (JsonElement person : core.getAsJsonArray(role)) {
                names.add(text(person.getAsJsonObject(), "name"));
            }
        }
        return names;
    }
}
