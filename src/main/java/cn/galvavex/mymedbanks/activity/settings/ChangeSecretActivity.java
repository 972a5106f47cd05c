/*
 * Changes the login password in two steps on one screen, swapping an old-password panel and a
 * new-password panel by visibility. The next button sends the typed old password with the
 * logged-in username to the old-password check. Only a reply with code 1 hides the first panel,
 * shows the second and retitles the bar. The submit button then sends the new and confirmation
 * values, and a code 1 reply calls CommonUiUtils.logout. Intent extras can skip the first step and
 * name the account used in the second.
 */
package cn.galvavex.mymedbanks.activity.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.CheckOldPwdBean;
import cn.galvavex.mymedbanks.bean.EditPwdBean;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_change_secret)
public class ChangeSecretActivity extends BaseActivity {

    /**
     * Old-password step, visible at start unless the only_change extra hides it in onCreate.
     */
    @ViewInject(R.id.change_secret_rl)
    RelativeLayout secretLayout;
    /**
     * New-password step, made visible either by onCreate or by a code 1 reply to the old-password
     * check.
     */
    @ViewInject(R.id.change_secret_fill_rl)
    RelativeLayout fillLayout;
    @ViewInject(R.id.change_old_value)
    EditText oldValue;
    @ViewInject(R.id.change_new)
    EditText newValue;
    @ViewInject(R.id.change_new_submit)
    EditText confirmValue;

    /**
     * Account name from the phone_number extra; when non-null it replaces the logged-in username
     * in submitNewPassword, while verifyOldPassword always uses the stored user's name.
     */
    private String phoneNumber;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitleBarWithRightText(true, getString(R.string.change_login_secret), "");
        phoneNumber = getIntent().getStringExtra("phone_number");
        // With only_change true the screen opens on the new-password step and the old-password
        // check is never sent; SettingActivity starts this screen with no extras, so from there it
        // begins at the old-password step.
        boolean start_change_pwd = getIntent().getBooleanExtra("only_change", false);
        if (start_change_pwd) {
            secretLayout.setVisibility(View.GONE);
            fillLayout.setVisibility(View.VISIBLE);
        }
    }

    @Event({R.id.change_next, R.id.change_fill})
    private void click(View view) {
        switch (view.getId()) {
            case R.id.change_next:
                verifyOldPassword();
                break;
            case R.id.change_fill:
                submitNewPassword();
                break;
        }
    }


    private void verifyOldPassword() {

        String oldPassword = oldValue.getText().toString();
        // An empty old password stops here with a toast and no request; TextUtils.isEmpty does not
        // trim, so a single space counts as filled and is sent.
        if (TextUtils.isEmpty(oldPassword))
            ToastUtils2.showResource(R.string.cant_be_empty);
        else {
            Map<String, Object> paramsMap = ApiClient.getInstance().newParams();
            paramsMap.put("oldpwd", oldPassword);
            paramsMap.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
            String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().checkOldPwdPath);
            // The loading indicator shown here is cleared only in the callback's onFinished.
            showLoading("");

            ApiClient.getInstance().request(this, url, paramsMap, CheckOldPwdBean.class, new ResponseCallback() {
                @Override
                public void onSuccess(Response result, int type, String flag) {
                    CheckOldPwdBean bean = (CheckOldPwdBean) result;
                    // The server message is toasted for every reply, refusals included; only code
                    // 1 advances to the new-password panel.
                    ToastUtils2.showText(bean.getMessage());
                    if (bean.getCode() == 1) {
                        secretLayout.setVisibility(View.GONE);
                        fillLayout.setVisibility(View.VISIBLE);
                        setupTitleBarWithRightText(true, getString(R.string.reset_login_pwd), "");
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

    private void submitNewPassword() {

        Map<String, Object> paramsMap = ApiClient.getInstance().newParams();
        String username;
        // Username choice: the phone_number extra when it was supplied, otherwise the logged-in
        // user's name from MyApplication.
        if (null == phoneNumber)
            username = MyApplication.getInstance().getUserInfo().getData().getUsername();
        else
            username = phoneNumber;
        paramsMap.put("username",username);
        // Both password fields are read at submit time and sent as typed.
        paramsMap.put("newpwd", newValue.getText().toString());
        paramsMap.put("newconpwd", confirmValue.getText().toString());
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().editPwdPath);
        showLoading("");

        ApiClient.getInstance().request(this, url, paramsMap, EditPwdBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response result, int type, String flag) {

                EditPwdBean bean = (EditPwdBean) result;
                ToastUtils2.showText(bean.getMessage());
                // Only a code 1 reply leads to CommonUiUtils.logout with this activity; any other
                // code leaves the user on this panel with the message toast.
                if (bean.getCode() == 1)
                    CommonUiUtils.logout(ChangeSecretActivity.this);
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
