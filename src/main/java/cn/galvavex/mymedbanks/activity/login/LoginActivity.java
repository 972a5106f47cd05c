/*
 * Takes a phone number and password and logs in with them. The phone field is prefilled with the
 * last successful user. A login tap first needs READ_PHONE_STATE, asked for with request code 1
 * and resumed in onRequestPermissionsResult. doLogin checks the password length and posts the
 * credentials. A result code of 1 saves the user info and sets the "loginn_success" flag that
 * LaunchActivity reads. It also registers push under the user's phone and logs into IM. Then it
 * stores the SIM serial and opens company selection. Forgot-password runs for a result, and
 * RESULT_OK closes this screen too.
 */
package cn.galvavex.mymedbanks.activity.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.activity.settings.ForgetPasswordActivity;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.UserInfoBean;
import cn.galvavex.mymedbanks.im.ImManager;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;
import cn.galvavex.mymedbanks.utils.PermissionUtils;
import cn.galvavex.mymedbanks.utils.CacheUtils;
import cn.galvavex.mymedbanks.utils.PrefsStore;

import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/***
 * 登录页面
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    @ViewInject(R.id.login_phone)
    EditText phoneInput;
    @ViewInject(R.id.login_secret)
    EditText secretInput;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "last_user" is written only after a successful login in doLogin.
        phoneInput.setText(PrefsStore.readString("last_user"));
    }

    @Event({R.id.login_tv, R.id.login_forget_secret})
    private void click(View view) {
        switch (view.getId()) {
            case R.id.login_forget_secret://忘记密码
                MobclickAgent.onEvent(this, "event_102");
                // Request code 0 is matched in onActivityResult.
                startActivityForResult(new Intent(LoginActivity.this, ForgetPasswordActivity.class), 0);
                break;
            case R.id.login_tv://登录
                MobclickAgent.onEvent(this, "event_101");
                //在获取simInfo之前，先要判断有无权限
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    // Login continues in onRequestPermissionsResult once the user answers.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                } else {
                    doLogin();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Granted leads to login. If denied and the system will no longer show a
                // rationale, only a toast appears; otherwise the request is made again.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doLogin();
                } else {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                            ToastUtils2.showLong("您已禁止该权限，需要重新开启。");
                        } else {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful forgot-password flow also closes the login screen.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            finish();
        }
    }

    private void doLogin() {
        final String phone = phoneInput.getText().toString();
        String secret = secretInput.getText().toString();

        // Example: a 5-character password is rejected and a 20-character one accepted. The phone
        // field is sent as typed, with no check here.
        if (secret.isEmpty() || secret.length() < 6 || secret.length() > 20) {
            ToastUtils2.showResource(R.string.ps_input_right_secret);
            return;
        }
        String paramUrl = ApiClient.getInstance().buildUrl(ApiClient.getInstance().loginPath);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("username", phone);
        params.put("password", secret);
        // Hidden in onFinished, which handles the request's end after both success and error.
        showLoading(getString(R.string.loading));
        ApiClient.getInstance().request(this, paramUrl, params, 1, UserInfoBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int statusCode, String message) {
                UserInfoBean bean = (UserInfoBean) response;

                // The server message is shown whatever the result code.
                ToastUtils2.showText(bean.getMessage());

                if (bean.getCode() == 1) {
                    // Must come before registerPush, which reads the phone number back from the
                    // saved user info.
                    MyApplication.getInstance().saveUserInfo(bean);
                    // LaunchActivity reads this flag to choose auto-login on the next start.
                    PrefsStore.saveBoolean("loginn_success", true);
                    PrefsStore.saveString("last_user", phone);
                    //绑定xg账号，
                    XGPushManager.registerPush(MyApplication.getInstance(), MyApplication.getInstance().getUserInfo().getData().getPhone());
                    //im
                    ImManager.login2();
                    //存储唯一sim卡序列号
                    saveSimSerial();
                    //选择公司
                    startActivity(new Intent(LoginActivity.this, SwitchCompanyActivity.class));
                    finish();
                }

            }

            @Override
            public void onError(Throwable t, boolean isOnCallback, int errorNo) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissLoading();
            }
        });
    }

    private void saveSimSerial() {
        // The local is captured by the callback below.
        TelephonyManager telephonyManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        /***
         * 申请一个权限
         *
         * 先判断权限是否已经成功被获取，否则进行提示申请
         */
        String[] permissions = {Manifest.permission.READ_PHONE_STATE};
        // Uses request code 102. The permission has normally been granted already by the login
        // click path.
        PermissionUtils.requestPermissions(this, 102, permissions, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                final String simCardState = telephonyManager.getSimSerialNumber();
                // Stores the serial in the app cache under "simCardState".
                CacheUtils.put(CacheUtils.getCache(context), "simCardState", simCardState);
            }

            @Override
            public void onDenied() {
                ToastUtils2.showText("请您同意权限的申请");
            }
        });
    }

}
