/*
 * Collects a comment for approving or rejecting a daily report and posts it. The action read from
 * the intent sets the hint and decides whether a comment is required. The save button sends the
 * user name, report id, comment and action, then returns RESULT_OK and closes when the server
 * answers with code 1.
 */
package cn.galvavex.mymedbanks.activity.project;

import android.app.Activity;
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

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_approve_layout)
public class DailyApproveCommonsActivity extends BaseActivity {

    @ViewInject(R.id.approve_comments_txt)
    EditText commentEdit;
    private int approvalType; //审批动作 2 拒绝 1 同意

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, which sets no hint but still requires a comment in submit.
        approvalType = getIntent().getIntExtra("approver_type", 0);
        setupTitleBar("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
                , "审批意见");
        // Input is cut to 200 characters.
        CommonUiUtils.truncateInputText(commentEdit, 200);
        if (approvalType == 1) {
            commentEdit.setHint("请输入同意理由（非必填）");
        } else if (approvalType == 2){
            commentEdit.setHint("请输入拒绝理由（必填）");
        }
        commentEdit.setHintTextColor(getResources().getColor(R.color.add_report_hint));
    }

    @Event({R.id.save_to_server})
    private void click(View v) {

        switch (v.getId()) {

            case R.id.save_to_server:

                submit();
                break;
        }
    }

    private void submit() {
        // 同意时理由非必填
        if (approvalType != 1 && commentEdit.getText().toString().equals(""))
        {
            ToastUtils2.showText("请输入拒绝理由");
        }else{
            String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().urlApproveDaily);
            Map<String, Object> params = ApiClient.getInstance().newParams();
            // The user name comes from the user info stored in the application object.
            params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
            // The report id is read from the intent at submit time and defaults to 0.
            params.put("id", getIntent().getIntExtra("daily_id", 0));
            params.put("comment", commentEdit.getText().toString());
            params.put("approval_type", approvalType); //审批动作 2 拒绝 1 同意
            showLoading("");
            ApiClient.getInstance().request(this, url, params, BaseBean.class, new ResponseCallback() {
                @Override
                public void onSuccess(Response response, int statusCode, String msg) {
                    BaseBean baseBean = (BaseBean) response;
                    ToastUtils2.showText(baseBean.getMessage());
                    // Only code 1 closes the screen with RESULT_OK; other codes show the server
                    // message and keep the screen open for another try.
                    if (baseBean.getCode() == 1) {
                        DailyApproveCommonsActivity.this.setResult(Activity.RESULT_OK);
                        finish();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b, int i) {

                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {
                    dismissLoading();
                }
            });
        }
    }
}
