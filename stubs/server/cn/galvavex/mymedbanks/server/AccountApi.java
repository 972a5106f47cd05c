package cn.galvavex.mymedbanks.server;

import static cn.galvavex.mymedbanks.server.Store.fields;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Random;
import java.util.function.Function;

/** Account endpoints: login (password or SMS code), session check, company switch, password, logout, IM sign, web pages. */
final class AccountApi {
    static final int NOT_LOGGED_IN = 10026;
    static final int PHONE_UNKNOWN = 10015;
    static final int SESSION_EXPIRED = 30002;

    private static final Random RANDOM = new Random();

    private AccountApi() {
    }

    static void register(ApiServer server) {
        Store store = server.store;
        server.route("user/login", req -> {
            JsonObject user = store.userByPhone(req.get("username", ""));
            if (user == null) {
                return Reply.fail(PHONE_UNKNOWN, "该手机号未注册");
            }
            if (!user.get("password").getAsString().equals(req.get("password"))) {
                return Reply.fail(0, "密码错误");
            }
            req.signIn(user);
            return Reply.ok("登录成功", userInfo(store, user));
        });
        server.route("user/is_login", req -> req.user() == null
                ? Reply.fail(NOT_LOGGED_IN, "未登录") : Reply.ok(null));
        server.route("user/check_phone", req -> {
            String phone = req.get("phone", "");
            if (store.userByPhone(phone) == null) {
                return Reply.fail(PHONE_UNKNOWN, "该手机号未注册");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            store.smsCodes.put(phone, code);
            // The code is only printed to the server's console and never sent as an SMS, unlike
            // the real service that the reply "验证码已发送" speaks of; whoever tests code login reads
            // the six digits from this output.
            System.out.println("[server] SMS code for " + phone + ": " + code);
            return Reply.ok("验证码已发送", null);
        });
        server.route("user/code_login", req -> {
            String phone = req.get("phone", "");
            JsonObject user = store.userByPhone(phone);
            if (user == null) {
                return Reply.fail(PHONE_UNKNOWN, "该手机号未注册");
            }
            String code = store.smsCodes.get(phone);
            if (code == null || !code.equals(req.get("idcode"))) {
                return Reply.fail(0, "验证码错误");
            }
            store.smsCodes.remove(phone);
            req.signIn(user);
            return Reply.ok("登录成功", userInfo(store, user));
        });
        server.route("user/switch_company", req -> signedIn(req, user -> {
            int companyId = req.getInt("companyid", 0);
            if (!companyIds(user).contains(new JsonPrimitive(companyId))) {
                return Reply.fail(0, "无此企业");
            }
            user.addProperty("company_id", companyId);
            return Reply.ok("切换成功", userInfo(store, user));
        }));
        server.route("user/check_old_pwd", req -> signedIn(req, user ->
                user.get("password").getAsString().equals(req.get("oldpwd")) ? Reply.ok(null) : Reply.fail(0, "原密码错误")));
        server.route("user/edit_pwd", req -> signedIn(req, user -> {
            String password = req.get("newpwd", "");
            if (password.length() < 6) {
                return Reply.fail(0, "密码至少6位");
            }
            if (!password.equals(req.get("newconpwd"))) {
                return Reply.fail(0, "两次输入的密码不一致");
            }
            user.addProperty("password", password);
            store.signOut(user.get("phone").getAsString());
            return Reply.ok("修改成功，请重新登录", null);
        }));
        server.route("user/logout", req -> {
            JsonObject user = req.user();
            if (user != null) {
                store.signOut(user.get("phone").getAsString());
            }
            return Reply.ok("已退出", null);
        });
        server.route("im/sign", req -> signedIn(req, user -> {
            JsonObject data = new JsonObject();
            // The sig is only the IM identifier behind a fixed "sig-" prefix, the same value
            // userInfo puts in im_sig, not a UserSig signed with an app key as Tencent IM issues.
            data.addProperty("sig", "sig-" + user.get("im_identifier").getAsString());
            return Reply.ok(data);
        }));
        server.route("page/privacy_policy", req -> Reply.page("隐私政策", "我们只在提供服务所需的范围内使用您的信息。"));
        server.route("page/tnm", req -> Reply.page("TNM 分期", "肿瘤 TNM 分期说明。"));
        server.route("page/operation_help", req -> Reply.page("操作帮助", "企业 " + req.get("company_id", "") + " 的操作帮助。"));
        server.route("page/center_help", req -> Reply.page("中心帮助", "企业 " + req.get("company_id", "") + " 的中心帮助。"));
    }

    /** The signed-in user as UserInfoBean.DataBean reads it. */
    static JsonObject userInfo(Store store, JsonObject user) {
        JsonObject data = fields(user, "username", "realname", "phone", "role", "headimg", "post_name",
                "work_area", "im_identifier", "company_id");
        data.addProperty("im_sig", "sig-" + user.get("im_identifier").getAsString());
        JsonArray companies = new JsonArray();
        for (JsonElement id : companyIds(user)) {
            JsonObject company = store.byId("companies", id.getAsInt());
            JsonObject item = new JsonObject();
            item.add("id", company.get("id"));
            item.add("company_name", company.get("company_name"));
            companies.add(item);
        }
        data.add("companyList", companies);
        return data;
    }

    private static JsonArray companyIds(JsonObject user) {
        return user.getAsJsonArray("companies");
    }

    /** 30002: the request has no signed-in user. */
    static Reply expired() {
        return Reply.fail(SESSION_EXPIRED, "登录已过期，请重新登录");
    }

    /** Runs the work for the signed-in user; 30002 when there is none. */
    static Reply signedIn(Req req, Function<JsonObject, Reply> work) {
        JsonObject user = req.user();
        return user == null ? expired() : work.apply(user);
    }
}
