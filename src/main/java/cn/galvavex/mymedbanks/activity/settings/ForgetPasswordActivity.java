/*
 * Signs a user in with a phone number and a verification code. Both action buttons first check
 * READ_PHONE_STATE; if it is missing they request it and return, and onRequestPermissionsResult
 * resumes the same action once granted. requestVerifyCode validates the number and asks the server
 * to send a code, starting a 60-second countdown on the button when accepted. verifyAndLogin sends
 * the number and code to the code-login endpoint and, on a code 1 reply, stores the user,
 * registers push, calls ImManager.login2, caches the SIM serial and moves on to company selection.
 */
package cn.galvavex.mymedbanks.activity.settings;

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
import android.widget.TextView;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.activity.login.SwitchCompanyActivity;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.CheckPhoneBean;
import cn.galvavex.mymedbanks.bean.UserInfoBean;
import cn.galvavex.mymedbanks.im.ImManager;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.utils.CacheUtils;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;
import cn.galvavex.mymedbanks.utils.CommonUtils;
import cn.galvavex.mymedbanks.utils.CountDownButtonTimer;
import cn.galvavex.mymedbanks.utils.PrefsStore;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;

import com.blankj.utilcode.utils.EmptyUtils;
import com.blankj.utilcode.utils.RegexUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.tencent.android.tpush.XGPushManager;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_forget_password)
public class ForgetPasswordActivity extends BaseActivity {


    @ViewInject(R.id.foget_phone)
    EditText phoneInput;
    /**
     * Get-code button; CountDownButtonTimer is handed this view to drive the resend countdown.
     */
    @ViewInject(R.id.forget_check_tv)
    TextView checkButton;
    /**
     * Holds the typed verification code; verifyAndLogin reads its text.
     */
    @ViewInject(R.id.forget_check_number)
    TextView checkNumber;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title here is a literal string, unlike the other settings screens, which use string
        // resources.
        setupTitleBarWithRightText(true, "验证码快捷登录", "");

    }

    /**
     * Request code 1 comes from the get-code button and retries requestVerifyCode when granted.
     * Code 2 comes from the next button and retries verifyAndLogin. Code 3 does nothing when
     * granted. On a denial, if Android says no rationale should be shown (the user chose not to be
     * asked again), a toast asks the user to re-enable the permission; otherwise the permission is
     * requested again, code 2 under code 2 and the others under code 1.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    requestVerifyCode();
                else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                        ToastUtils2.showLong("您已禁止该权限，需要重新开启。");
                    } else
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    verifyAndLogin();
                else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                        ToastUtils2.showLong("您已禁止该权限，需要重新开启。");
                    } else
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 2);
                }
                break;
            case 3:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE))
                        ToastUtils2.showLong("您已禁止该权限，需要重新开启。");
                    else
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                }
                break;
        }
    }

    @Event({R.id.forget_check_tv, R.id.forget_next, R.id.forget_to_login, R.id.forget_to_register})
    private void click(View view) {


        switch (view.getId()) {
            case R.id.forget_check_tv:

                // The call returns right after requesting, so nothing is sent until the user
                // answers; request code 1 makes the permission callback resume requestVerifyCode.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                    return;
                }

                requestVerifyCode();
                break;
            case R.id.forget_next:
                // Request code 2 makes the permission callback resume verifyAndLogin instead.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 2);
                    return;
                }

                verifyAndLogin();
                break;
        }
    }

    private void requestVerifyCode() {

        final String phoneString = phoneInput.getText().toString();
        // Checks run in order and only the first failure shows a toast: an empty field first, then
        // a number that fails RegexUtils.isMobileSimple, for example "12345", which is too short.
        if (EmptyUtils.isEmpty(phoneString)) {
            ToastUtils2.showText("请输入手机号");
        } else if (!RegexUtils.isMobileSimple(phoneString)) {
            ToastUtils.showLongToast(R.string.ps_input_right_phone_number);
        } else {

            String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().checkPhonePath);

            Map<String, Object> paramsMap = ApiClient.getInstance().newParams();
            paramsMap.put("phone", phoneString);
            showLoading("");

            ApiClient.getInstance().request(this, url, paramsMap, 1, CheckPhoneBean.class, new ResponseCallback() {
                @Override
                public void onSuccess(Response result, int type, String flag) {
                    CheckPhoneBean bean = (CheckPhoneBean) result;
                    // Code 1 is the accepted case: the message is toasted and the button counts
                    // down 60000 ms in 1000 ms steps, that is 60 ticks.
                    if (bean.getCode() == 1) {
                        ToastUtils2.showText(bean.getMessage());
                        new CountDownButtonTimer(ForgetPasswordActivity.this, checkButton, 60000, 1000).start();
                    } else if (bean.getCode() == 10015) {
                        CommonUiUtils.showLayoutDialog(ForgetPasswordActivity.this, "手机号未注册", "请确认" + phoneString + "手机号输入正确", R.layout.custom_dialog_submit);
                    } else {
                        ToastUtils2.showText(bean.getMessage());
                    }
                }

                @Override
                public void onError(Throwable cause, boolean isOnCallback, int type) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // The loading indicator from the step before the request is cleared here
                    // whatever the outcome.
                    dismissLoading();
                }
            });
        }
    }

    private void verifyAndLogin() {

        final String phoneString = phoneInput.getText().toString();
        final String check_number = checkNumber.getText().toString();
        // Same two phone checks as requestVerifyCode, followed by an empty-code check; no request
        // goes out until all three pass.
        if (EmptyUtils.isEmpty(phoneString)) {
            ToastUtils2.showText("请输入手机号");
        } else if (!RegexUtils.isMobileSimple(phoneString)) {
            ToastUtils.showLongToast(R.string.ps_input_right_phone_number);
        } else if (EmptyUtils.isEmpty(check_number)) {
            ToastUtils2.showText("请输入验证码");
        } else {

            String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().codeLoginPath);

            Map<String, Object> paramsMap = ApiClient.getInstance().newParams();
            paramsMap.put("phone", phoneString);
            paramsMap.put("idcode", check_number);
            showLoading("");

            ApiClient.getInstance().request(this, url, paramsMap, 1, UserInfoBean.class, new ResponseCallback() {
                @Override
                public void onSuccess(Response result, int type, String flag) {

                    UserInfoBean infoBean = (UserInfoBean) result;
                    // The message is toasted for any code; a code other than 1 leaves the user on
                    // this screen to try again.
                    ToastUtils2.showText(infoBean.getMessage());

                    if (infoBean.getCode() == 1) {

                        // Order on success: the user saved, login flag, push registration under
                        // the user's phone, IM login, SIM record, then SwitchCompanyActivity opens
                        // and this screen finishes with RESULT_OK.
                        MyApplication.getInstance().saveUserInfo(infoBean);
                        PrefsStore.saveBoolean("loginn_success", true);
                        // getUserInfo() here reads what saveUserInfo stored two lines above, so
                        // the push account is the phone from this login reply; running this before
                        // the save would read whatever user info was stored earlier.
                        XGPushManager.registerPush(MyApplication.getInstance(), MyApplication.getInstance().getUserInfo().getData().getPhone());
                        ImManager.login2();
                        recordSimState();
                        startActivity(new Intent(ForgetPasswordActivity.this, SwitchCompanyActivity.class));
                        // RESULT_OK reaches the screen that started this one only if it used
                        // startActivityForResult.
                        setResult(RESULT_OK);
                        finish();
                    }
                }

                @Override
                public void onError(Throwable cause, boolean isOnCallback, int type) {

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
    }


    // Stores the current SIM serial number after a successful login
    private void recordSimState() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Reading the SIM serial needs READ_PHONE_STATE, which is why both buttons gate on that
        // permission before any request.
        String simSerialNumber = telephonyManager.getSimSerialNumber();
        CacheUtils.put(CacheUtils.getCache(context), "simCardState", simSerialNumber);

        // Within this screen, contact sync runs only as the last step of a successful code login.
        CommonUtils.syncContacts(activity);
    }
}
