/*
 * Shows the settings menu with the app's version name and routes each row to its action. The
 * password, about and privacy rows open other screens. The contact and logout rows open a confirm
 * dialog built on the shared custom_dialog layout. Confirming contact hands a prefilled email to
 * an app chooser. Confirming logout sends the server logout request, and CommonUiUtils.logout ends
 * the local session only when the reply code is 1.
 */
package cn.galvavex.mymedbanks.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.activity.explore.WebViewActivity;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.LogoutBean;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;

import com.blankj.utilcode.utils.AppUtils;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {

    @ViewInject(R.id.set_version)
    TextView versionText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitleBarWithRightText(true, getString(R.string.setting), "");
        // The label is the current_version_str resource followed directly by the installed version
        // name from AppUtils, with no separator added.
        versionText.setText(getString(R.string.current_version_str) + AppUtils.getAppVersionName(this));
    }

    @Event({R.id.set_change_secret_rl, R.id.set_about_pai_rl, R.id.set_secret_deal_rl, R.id.set_connect_us_rl, R.id.set_logout})
    private void click(View view) {

        Intent intent;
        switch (view.getId()) {
            case R.id.set_change_secret_rl:
                // No extras are passed, so ChangeSecretActivity starts at the old-password step
                // and uses the logged-in username.
                intent = new Intent(this, ChangeSecretActivity.class);
                startActivity(intent);
                break;
            case R.id.set_about_pai_rl:
                intent = new Intent(this, AboutPaiActivity.class);
                startActivity(intent);
                break;
            case R.id.set_secret_deal_rl:
                intent = new Intent(context, WebViewActivity.class);
                // The privacy page address is passed to WebViewActivity in the url_webview extra,
                // taken from ApiClient's privacyPolicyUrl.
                intent.putExtra("url_webview", ApiClient.getInstance().privacyPolicyUrl);
                startActivity(intent);
                break;
            case R.id.set_connect_us_rl:
                showContactDialog();
                break;
            case R.id.set_logout:
                showLogoutDialog();
                break;
        }
    }

    private void showLogoutDialog() {

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .create();
        dialog.show();
        // The custom layout is set after show(), because an AlertDialog builds its default content
        // when first shown and would replace a view set before then.
        dialog.getWindow().setContentView(R.layout.custom_dialog);
        TextView tvCancel = (TextView) dialog.getWindow()
                .findViewById(R.id.dialog_cancel);
        TextView tvSubmit = (TextView) dialog.getWindow()
                .findViewById(R.id.dialog_submit);
        TextView tvTitle = (TextView) dialog.getWindow()
                .findViewById(R.id.dialog_title);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before logout starts, so it is already gone when the
                // loading indicator appears.
                dialog.dismiss();
                logout();
            }
        });

        // Both dialogs share the custom_dialog layout and differ only in this title text and in
        // what the confirm button does.
        tvTitle.setText(R.string.logout_introduce);
    }

    private void logout() {

        Map<String, Object> paramsMap = ApiClient.getInstance().newParams();
        // The username comes from the stored user info, so a logged-in user must be present when
        // this runs.
        paramsMap.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().logoutPath);
        showLoading("正在退出...");

        ApiClient.getInstance().request(this, url, paramsMap, 1, LogoutBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response result, int type, String flag) {
                LogoutBean bean = (LogoutBean) result;
                ToastUtils2.showText(bean.getMessage());
                // Only code 1 ends the local session; any other code toasts the message and leaves
                // the user logged in.
                if (bean.getCode() == 1)
                    CommonUiUtils.logout(SettingActivity.this);
            }

            @Override
            public void onError(Throwable cause, boolean isOnCallback, int type) {
                // A failed request shows only a retry toast, and the user stays logged in.
                ToastUtils2.showText("退出失败，请稍后重试");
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

    private void showContactDialog() {

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.custom_dialog);

        TextView tvCancel = (TextView) dialog.getWindow()
                .findViewById(R.id.dialog_cancel);
        TextView tvSubmit = (TextView) dialog.getWindow()
                .findViewById(R.id.dialog_submit);
        TextView tvTitle = (TextView) dialog.getWindow()
                .findViewById(R.id.dialog_title);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Confirming here leaves the app for the chosen mail client; nothing is sent from
                // this screen itself.
                sendFeedbackEmail();
            }
        });

        tvTitle.setText(R.string.connet_us_email);
    }

    private void sendFeedbackEmail() {

        String[] addresses = {"support@mailbox.example"};
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email, and EXTRA_EMAIL
        // prefills the recipients from the array above.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        startActivity(Intent.createChooser(intent, "请选择邮件类应用"));

    }
}
