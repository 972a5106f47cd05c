package cn.galvavex.mymedbanks.server;

import static cn.galvavex.mymedbanks.server.Store.fields;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Main screen and message endpoints: version check and download, a person's card, the project notices. */
final class MessageApi {
    private static final String DOWNLOAD_URL = "http://127.0.0.1:" + ApiServer.PORT + "/app/download";
    private static final String[] CARD_FIELDS = {"realname", "phone", "headimg", "bgColor", "unit", "email",
            "work_area", "post_name", "dept_name"};
    private static final String[] NOTICE_FIELDS = {"show_type", "action_type", "title", "content", "add_time",
            "start_time", "daily_id", "realname", "phone"};

    private MessageApi() {
    }

    static void register(ApiServer server) {
        Store store = server.store;
        server.route("app/version", req -> {
            JsonObject newest = null;
            for (JsonObject version : store.where("versions", "appid", req.get("appid", ""))) {
                if (newest == null || code(version) > code(newest)) {
                    newest = version;
                }
            }
            JsonObject data = new JsonObject();
            if (newest != null && code(newest) > req.getInt("versionCode", 0)) {
                data = fields(newest, "upgrade", "app_title", "app_comment", "app_cancel", "app_enter");
                data.addProperty("downurl", DOWNLOAD_URL + "?id=" + newest.get("id").getAsInt());
            }
            return Reply.ok(data);
        });
        server.route("app/download", req -> {
            JsonObject version = store.byId("versions", req.getInt("id", 0));
            return version == null ? null
                    : Reply.file(("mymedbanks " + version.get("version").getAsString()).getBytes(StandardCharsets.UTF_8));
        });
        server.route("user/info", req -> {
            String phone = req.get("phone", "");
            JsonObject user = store.userByPhone(phone);
            JsonObject row = user != null ? user : store.first("contacts", "phone", phone);
            if (row == null) {
                return Reply.fail(0, "查无此人");
            }
            JsonObject data = fields(row, CARD_FIELDS);
            // 0 not activated (a contact who is no user), 1 initials, 2 head image
            data.addProperty("type", user == null ? 0 : user.get("headimg").getAsString().isEmpty() ? 1 : 2);
            data.addProperty("is_show_fte", user == null ? 0 : 1);
            data.add("identifier", user == null ? null : user.get("im_identifier"));
            return Reply.ok(data);
        });
        server.route("notice/summary", req -> AccountApi.signedIn(req, user -> {
            JsonArray summary = new JsonArray();
            for (JsonObject project : store.where("projects", "company_id", user.get("company_id").getAsString())) {
                List<JsonObject> notices = notices(store, user, project.get("id").getAsString());
                if (notices.isEmpty()) {
                    continue;
                }
                JsonObject last = notices.get(notices.size() - 1);
                JsonObject item = new JsonObject();
                item.addProperty("project_id", project.get("id").getAsString());
                item.add("project_name", project.get("project_name"));
                item.addProperty("num", notices.stream().filter(n -> !n.get("read").getAsBoolean()).count());
                item.add("title", last.get("title"));
                item.add("content", last.get("content"));
                item.add("add_time", last.get("add_time"));
                item.add("bgColor", project.get("bgColor"));
                summary.add(item);
            }
            return Reply.ok(summary);
        }));
        server.route("notice/list", req -> AccountApi.signedIn(req, user -> {
            JsonArray list = new JsonArray();
            for (JsonObject notice : notices(store, user, req.get("project_id", ""))) {
                JsonObject item = fields(notice, NOTICE_FIELDS);
                item.addProperty("project_id", notice.get("project_id").getAsString());
                list.add(item);
                notice.addProperty("read", true);
            }
            return Reply.ok(list);
        }));
        server.route("notice/delete", req -> AccountApi.signedIn(req, user -> {
            store.table("notices").removeAll(notices(store, user, req.get("project_id", "")));
            return Reply.ok("删除成功", null);
        }));
    }

    private static int code(JsonObject version) {
        return version.get("versionCode").getAsInt();
    }

    /** The user's notices of the project, oldest first. */
    private static List<JsonObject> notices(Store store, JsonObject user, String projectId) {
        List<JsonObject> notices = new ArrayList<>();
        for (JsonObject notice : store.where("notices", "user", user.get("id").getAsString())) {
            if (notice.get("project_id").getAsString().equals(projectId)) {
                notices.add(notice);
            }
        }
        notices.sort(Comparator.comparingLong(n -> n.get("add_time").getAsLong()));
        return notices;
    }
}
