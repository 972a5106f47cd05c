/*
 * Collects an optional approval comment and posts it with the project id and approver type.
 * Approver type 1 shows an agree hint and type 2 a reject hint; the same value is sent to the
 * server. A code-1 reply returns RESULT_OK to the caller and closes the screen, while errors and
 * refusals leave it open.
 */
package cn.galvavex.mymedbanks.activity.project;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.BaseBean;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;

import java.util.Map;

import org.xutils.common.Callback.CancelledException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_approve_layout)
public class ApproveCommonsActivity extends BaseActivity {

    @ViewInject(R.id.approve_comments_txt)
    EditText commentsEdit;

    /**
     * Taken from the "approver_type" extra, defaulting to 0. A value other than 1 or 2 leaves the
     * hint unset but is still sent as-is.
     */
    private int approverType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        approverType = getIntent().getIntExtra("approver_type", 0);

        setupTitleBar("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, "审批意见");

        // Passes a 200-character limit to the helper for the comment field.
        CommonUiUtils.truncateInputText(commentsEdit, 200);
        if (approverType == 1) {
            commentsEdit.setHint("请输入同意理由（非必填）");
        } else if (approverType == 2) {
            commentsEdit.setHint("请输入拒绝理由（非必填）");
        }
        commentsEdit.setHintTextColor(getResources().getColor(R.color.add_report_hint));
    }

    @Event({R.id.save_to_server})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.save_to_server:
                // Each tap sends a new request; nothing here blocks a second submission while one
                // is pending.
                submitApproval();
                break;
            default:
        }
    }

    private void submitApproval() {
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().APPROVE_SAVE_PATH);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        // The project id defaults to 0 when the caller gave no EXTRA_PROJECT_ID.
        params.put("project_id", getIntent().getIntExtra(ProjectActivity.EXTRA_PROJECT_ID, 0));
        // An empty comment is sent as an empty string, matching the hints that mark the reason as
        // optional.
        params.put("comment", commentsEdit.getText().toString());
        params.put("approver_type", approverType);
        showLoading("");
        ApiClient.getInstance().request(this, url, params, BaseBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int flag, String result) {
                // Every reply shows its message. Only code 1 sets RESULT_OK for the caller and
                // closes the screen; a refusal keeps it open with the typed comment.
                ToastUtils2.showText(((BaseBean) response).getMessage());
                if (((BaseBean) response).getCode() == 1) {
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int code) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // The only cleanup on error or cancel is hiding the loading indicator; the screen
                // and the typed text stay.
                dismissLoading();
            }
        });
    }
}
