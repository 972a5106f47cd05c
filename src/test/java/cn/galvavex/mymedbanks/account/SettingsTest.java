/*
 * Each test starts with PHONE signed in and SettingActivity open, follows a settings entry to the
 * screen it launches, and checks the outcome on the app side (MyApplication's user, PrefsStore,
 * started screens) and on the server through its store or direct requests. The helper login posts
 * to loginPath to get the answer code. The helper page fetches a URL over HttpURLConnection.
 * openChangeSecret relies on the settings field set in setUp, since it opens ChangeSecretActivity
 * with the Intent that SettingActivity launched.
 */
package cn.galvavex.mymedbanks.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import app.MyApplication;
import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.Robo;
import cn.galvavex.mymedbanks.RoboRunner;
import cn.galvavex.mymedbanks.activity.explore.WebViewActivity;
import cn.galvavex.mymedbanks.activity.login.LoginActivity;
import cn.galvavex.mymedbanks.activity.settings.AboutPaiActivity;
import cn.galvavex.mymedbanks.activity.settings.ChangeSecretActivity;
import cn.galvavex.mymedbanks.activity.settings.SettingActivity;
import cn.galvavex.mymedbanks.bean.UserInfoBean;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.server.ApiServer;
import cn.galvavex.mymedbanks.utils.PrefsStore;

import com.handmark.pulltorefresh.library.ptr.PullToRefreshWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** The settings of a signed-in user: password, logout, about and web pages. */
@RunWith(RoboRunner.class)
public class SettingsTest {
    /**
     * Fixture user stored on the server as users id 2, whose password starts as 654321.
     */
    private static final String PHONE = "13800000002";

    private ApiServer server;
    private SettingActivity settings;

    @Before
    public void setUp() throws Exception {
        server = Robo.server();
        // Signed in before the screen starts, so SettingActivity opens for a saved user and server
        // session.
        Robo.signIn(PHONE, "654321", 1);
        settings = Robo.start(SettingActivity.class);
    }

    /** The old password is checked, the new one set, the user logged out; the next login takes the new one only. */
    @Test
    public void changePassword() {
        ChangeSecretActivity change = openChangeSecret();
        Robo.type(change, R.id.change_old_value, "654321");
        Robo.click(change.findViewById(R.id.change_next));
        // The new-password form becomes visible only after the server accepts the old password, so
        // the test waits for it before typing.
        assertTrue(Robo.idleUntil(() -> change.findViewById(R.id.change_secret_fill_rl).getVisibility() == View.VISIBLE));
        Robo.type(change, R.id.change_new, "abc123");
        Robo.type(change, R.id.change_new_submit, "abc123");
        Robo.click(change.findViewById(R.id.change_fill));

        assertEquals(LoginActivity.class.getName(), Robo.nextStarted(change).getComponent().getClassName());
        assertNull(MyApplication.getInstance().getUserInfo());
        // Reads the stored password straight from the server's users record to show the change
        // reached it.
        assertEquals("abc123", server.store.byId("users", 2).get("password").getAsString());
        // 0 for the old password and 1 for the new one, as the server answers a login attempt
        // through the helper below.
        assertEquals(0, login("654321"));
        assertEquals(1, login("abc123"));
    }

    /** A wrong old password, and a session the server no longer knows (30002), keep the first step with the server's message. */
    @Test
    public void changePasswordRefusesWrongOldPasswordAndExpiredSession() {
        ChangeSecretActivity change = openChangeSecret();
        Robo.type(change, R.id.change_old_value, "111111");
        Robo.click(change.findViewById(R.id.change_next));
        assertTrue(Robo.idleUntil(() -> "原密码错误".equals(Robo.lastToast())));

        // Wiping the server's store drops the session, so the same correct old password now gets
        // the expiry message instead.
        server.store.reset();
        Robo.type(change, R.id.change_old_value, "654321");
        Robo.click(change.findViewById(R.id.change_next));
        assertTrue(Robo.idleUntil(() -> "登录已过期，请重新登录".equals(Robo.lastToast())));
        // The second step stayed hidden, so neither failure let the user past the first step.
        assertEquals(View.GONE, change.findViewById(R.id.change_secret_fill_rl).getVisibility());
    }

    /** Logout goes back to LoginActivity, the saved login gone here and on the server. */
    @Test
    public void logout() {
        Robo.click(settings.findViewById(R.id.set_logout));
        // Logout goes through a confirmation dialog; only its submit button acts.
        Robo.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_submit));

        assertEquals(LoginActivity.class.getName(), Robo.nextStarted(settings).getComponent().getClassName());
        assertNull(MyApplication.getInstance().getUserInfo());
        // The read defaults to true, so false proves the flag was written as false, not merely
        // missing.
        assertFalse(PrefsStore.readBoolean("loginn_success", true));
        assertEquals(10026, LoginTest.isLogin(PHONE));
    }

    /** The about page opens; WebViewActivity loads the privacy policy, which this machine's server serves, as it serves the help pages. */
    @Test
    public void aboutAndWebPages() throws Exception {
        Robo.click(settings.findViewById(R.id.set_about_pai_rl));
        AboutPaiActivity about = Robo.start(AboutPaiActivity.class, Robo.nextStarted(settings));
        assertTrue(Robo.texts(about.getWindow().getDecorView()).contains(about.getString(R.string.about_pai)));

        Robo.click(settings.findViewById(R.id.set_secret_deal_rl));
        WebViewActivity web = Robo.start(WebViewActivity.class, Robo.nextStarted(settings));
        PullToRefreshWebView view = web.findViewById(R.id.web);
        // The WebView inside the PullToRefreshWebView loaded the privacy page from the local
        // server on port 8080.
        assertEquals("http://127.0.0.1:8080/page/privacy_policy", shadowOf(view.getRefreshableView()).getLastLoadedUrl());

        ApiClient api = ApiClient.getInstance();
        assertTrue(page(api.privacyPolicyUrl).contains("<h1>隐私政策</h1>"));
        assertTrue(page(api.tnmUrl).contains("<h1>TNM 分期</h1>"));
        // Both help pages are fetched with company_id=1 in the query, the company the user was
        // signed in with in setUp.
        assertTrue(page(api.operationHelpUrl + "?company_id=1").contains("<h1>操作帮助</h1>"));
        assertTrue(page(api.centerHelpUrl + "?company_id=1").contains("<h1>中心帮助</h1>"));
    }

    private ChangeSecretActivity openChangeSecret() {
        Robo.click(settings.findViewById(R.id.set_change_secret_rl));
        // Starts the screen with the exact Intent SettingActivity launched, so it gets the same
        // extras a real tap gives it.
        return Robo.start(ChangeSecretActivity.class, Robo.nextStarted(settings));
    }

    /** The server's answer code to a login with the password. */
    private static int login(String password) {
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("username", PHONE);
        params.put("password", password);
        // Posts straight to the server without any screen; only the answer's code is returned.
        return Robo.call(ApiClient.getInstance().loginPath, params, UserInfoBean.class).getCode();
    }

    /** The page at the URL, as a browser gets it. */
    private static String page(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A non-200 status fails the test here, before the body is read.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads the whole body, then decodes it as UTF-8 so the Chinese headings compare
            // correctly; try-with-resources closes the stream.
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
