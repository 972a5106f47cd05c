/*
 * Drives LoginActivity, ForgetPasswordActivity and SwitchCompanyActivity under Robolectric against
 * the ApiServer that Robo.server() returns, then checks both sides: the user saved in
 * MyApplication and the screens started, and the server's own records (store, smsCodes) or its
 * answer to the auto-login check. setUp grants READ_PHONE_STATE before every test because the
 * login buttons ask for it. The permission test revokes it and answers the request by hand through
 * answerPermission. isLogin is package-visible so SettingsTest can reuse it to see whether the
 * server still counts a phone as logged in.
 */
package cn.galvavex.mymedbanks.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Map;

import app.MyApplication;
import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.Robo;
import cn.galvavex.mymedbanks.RoboRunner;
import cn.galvavex.mymedbanks.activity.MainActivity;
import cn.galvavex.mymedbanks.activity.login.LoginActivity;
import cn.galvavex.mymedbanks.activity.login.SwitchCompanyActivity;
import cn.galvavex.mymedbanks.activity.settings.ForgetPasswordActivity;
import cn.galvavex.mymedbanks.bean.IsLoginBean;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.server.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Signing in: password, SMS code, and the company the user works in. */
@RunWith(RoboRunner.class)
public class LoginTest {
    /**
     * Fixture user whose password is 123456; switchCompany reads its server record as users id 1.
     */
    private static final String PHONE = "13800000001";

    /**
     * Kept so tests can read and change the server's store directly, bypassing the app.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Robo.server();
        // The person allows the phone-state permission the login buttons ask for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** A right pair saves the user and goes on to SwitchCompanyActivity. */
    @Test
    public void loginWithPasswordSavesTheUser() {
        LoginActivity login = Robo.start(LoginActivity.class);
        Robo.type(login, R.id.login_phone, PHONE);
        Robo.type(login, R.id.login_secret, "123456");
        // Nothing is asserted until after the click, so the request and its answer complete
        // through Robo.nextStarted waiting for the started screen.
        Robo.click(login.findViewById(R.id.login_tv));

        assertEquals(SwitchCompanyActivity.class.getName(), Robo.nextStarted(login).getComponent().getClassName());
        assertEquals("登录成功", Robo.lastToast());
        // The real name can only come from the server's user record, so this proves the answer was
        // parsed and saved into MyApplication.
        assertEquals("张伟", MyApplication.getInstance().getUserInfo().getData().getRealname());
        // The server answers 1 once it has recorded the login; a phone that never logged in
        // answers 10026, as in the next test.
        assertEquals(1, isLogin(PHONE));
    }

    /** A wrong password shows the server's message and saves nothing; an empty one is refused without a request. */
    @Test
    public void wrongOrEmptyPasswordIsRefused() {
        LoginActivity login = Robo.start(LoginActivity.class);
        Robo.type(login, R.id.login_phone, PHONE);
        Robo.type(login, R.id.login_secret, "000000");
        Robo.click(login.findViewById(R.id.login_tv));
        // The refused request is answered asynchronously, so the test idles until the server's
        // message appears rather than asserting at once.
        assertTrue(Robo.idleUntil(() -> "密码错误".equals(Robo.lastToast())));

        Robo.type(login, R.id.login_secret, "");
        Robo.click(login.findViewById(R.id.login_tv));
        // Asserted without idling: the empty field is caught by the screen itself, so the toast is
        // already there.
        assertEquals(login.getString(R.string.ps_input_right_secret), Robo.lastToast());
        assertNull(MyApplication.getInstance().getUserInfo());
        assertNull(shadowOf(login).getNextStartedActivity());
        // Even after both tries the server still does not count the phone as logged in.
        assertEquals(10026, isLogin(PHONE));
    }

    /** Picking another of the user's companies switches it on the server and in the saved user. */
    @Test
    public void switchCompany() {
        Robo.signIn(PHONE, "123456", 1);
        // Started with from_person_fragment set; in that case the screen goes on to MainActivity
        // after the switch, not to the start screen.
        SwitchCompanyActivity screen = Robo.start(SwitchCompanyActivity.class,
                new Intent().putExtra("from_person_fragment", true));
        ListView list = screen.findViewById(R.id.company_listview);
        // Both of the user's companies are listed in the server's order, the second being the one
        // with id 2 that the asserts below expect.
        assertEquals(Arrays.asList("华研临床科技", "康研医学服务"), Robo.texts(list));

        // Tapping row 1 only opens a confirmation dialog; the switch happens when its submit
        // button is pressed.
        Robo.click(list.getChildAt(1));
        Robo.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_submit));

        assertEquals(MainActivity.class.getName(), Robo.nextStarted(screen).getComponent().getClassName());
        assertEquals(2, MyApplication.getInstance().getUserInfo().getData().getCompany_id());
        // Checks the server's copy too, so the new company is not just a local change in the saved
        // user.
        assertEquals(2, server.store.byId("users", 1).get("company_id").getAsInt());
    }

    /** From LoginActivity, a code sent to the phone (kept by the server) signs in. */
    @Test
    public void smsCodeLogin() {
        LoginActivity login = Robo.start(LoginActivity.class);
        Robo.click(login.findViewById(R.id.login_forget_secret));
        // The Intent LoginActivity launched is kept, both to start the screen with its extras and
        // to feed a result back to LoginActivity at the end.
        Intent started = Robo.nextStarted(login);
        ForgetPasswordActivity forget = Robo.start(ForgetPasswordActivity.class, started);
        Robo.type(forget, R.id.foget_phone, PHONE);
        TextView codeButton = forget.findViewById(R.id.forget_check_tv);
        Robo.click(codeButton);
        // After a code is sent, the button shows a countdown starting at 60s and stays disabled
        // while it runs.
        assertTrue(Robo.idleUntil(() -> "60s".equals(codeButton.getText().toString())));
        assertFalse(codeButton.isEnabled());

        // No SMS is sent in tests; the code is read from the server's smsCodes map keyed by phone.
        Robo.type(forget, R.id.forget_check_number, server.store.smsCodes.get(PHONE));
        Robo.click(forget.findViewById(R.id.forget_next));

        assertEquals(SwitchCompanyActivity.class.getName(), Robo.nextStarted(forget).getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(forget).getResultCode());
        assertEquals(PHONE, MyApplication.getInstance().getUserInfo().getData().getPhone());
        // The server drops the code once it is used, so the same code cannot sign in twice.
        assertNull(server.store.smsCodes.get(PHONE));
        // Delivering RESULT_OK to LoginActivity must make it finish, so the back stack does not
        // return to the login screen.
        shadowOf(login).receiveResult(started, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
    }

    /** An unknown phone gets the dialog and no code; a wrong code shows the server's message. */
    @Test
    public void smsLoginRefusesUnknownPhoneAndWrongCode() {
        ForgetPasswordActivity forget = Robo.start(ForgetPasswordActivity.class);
        Robo.type(forget, R.id.foget_phone, "13900000009");
        Robo.click(forget.findViewById(R.id.forget_check_tv));
        // the loading dialog shows first: wait for the answer's dialog
        assertTrue(Robo.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("手机号未注册", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        // No code was stored for any phone, so the unknown number got nothing.
        assertTrue(server.store.smsCodes.isEmpty());

        Robo.type(forget, R.id.foget_phone, PHONE);
        Robo.click(forget.findViewById(R.id.forget_check_tv));
        // Waits until the server holds a code for PHONE, so the wrong code below is checked
        // against a real one.
        assertTrue(Robo.idleUntil(() -> server.store.smsCodes.containsKey(PHONE)));
        Robo.type(forget, R.id.forget_check_number, "wrong");
        Robo.click(forget.findViewById(R.id.forget_next));
        assertTrue(Robo.idleUntil(() -> "验证码错误".equals(Robo.lastToast())));
        assertNull(shadowOf(forget).getNextStartedActivity());
        assertNull(MyApplication.getInstance().getUserInfo());
    }

    /** The login button asks for the phone-state permission; after a denial it asks again for the login, not for a code. */
    @Test
    public void smsLoginPermissionAskedAgainForTheLogin() {
        // Overrides the grant from setUp for this test only.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        ForgetPasswordActivity forget = Robo.start(ForgetPasswordActivity.class);
        Robo.type(forget, R.id.foget_phone, PHONE);
        // With the permission denied, the next button asks for it instead of sending the login.
        Robo.click(forget.findViewById(R.id.forget_next));
        answerPermission(forget, PackageManager.PERMISSION_DENIED);
        // The permission is granted in the shadow before the granted answer is dispatched, so that
        // any later checks of the permission see it as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        answerPermission(forget, PackageManager.PERMISSION_GRANTED);
        // The screen resumes the login path and stops at the empty code field; a code request
        // would have put an entry in smsCodes, which stays empty.
        assertEquals("请输入验证码", Robo.lastToast());
        assertTrue(server.store.smsCodes.isEmpty());
    }

    /** Answers the screen's last phone-state permission request as the system's dialog does. */
    private static void answerPermission(Activity screen, int result) {
        // The extra names are the ones the platform uses to carry a permission result back to the
        // Activity.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.READ_PHONE_STATE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // Uses the requestCode of the screen's last permission request, so the answer reaches the
        // request it belongs to.
        shadowOf(screen).internalCallDispatchActivityResult("@android:requestPermissions:",
                shadowOf(screen).getLastRequestedPermission().requestCode, Activity.RESULT_OK, answer);
    }

    /** The server's answer to the auto-login check for the phone. */
    static int isLogin(String phone) {
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("username", phone);
        // Asks the server directly, bypassing every screen, and returns only the answer's code.
        return Robo.call(ApiClient.getInstance().isLoginPath, params, IsLoginBean.class).getCode();
    }
}
