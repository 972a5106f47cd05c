/*
 * Edits one contact-info field whose key, current value and title arrive as intent extras.
 * detail_content_mark chooses a single-line field capped at 100 or a multi-line one capped at 200,
 * and detail_type 2 switches the single line to a numeric keyboard. Save checks the text is
 * non-empty and within the cap, then posts key and value. On success it returns the server's
 * echoed key and value and finishes. Cancel finishes without setting a result.
 */
package cn.galvavex.mymedbanks.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.UpdateContactInfo;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;
import cn.galvavex.mymedbanks.utils.ViewHelper;
import cn.galvavex.mymedbanks.utils.constant.UiFlags;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_update_info)
public class UpdateInfoActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.et_input_one_line)
    private EditText oneLineInput;

    @ViewInject(R.id.et_input_more_line)
    private EditText multiLineInput;

    @ViewInject(R.id.ll_more)
    private LinearLayout moreLayout;
    /**
     * 0 selects the single-line editor and 1 the multi-line one. Any other value shows neither
     * editor, and saving then skips every check.
     */
    private int contentMark;
    private String detailKey;

    @Event(value = R.id.btnLeft, type = View.OnClickListener.class)
    private void onClick_btnLeft(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentMark = getIntent().getIntExtra("detail_content_mark", 0);
        final String detailContent = getIntent().getStringExtra("detail_content");
        final String detailTitle = getIntent().getStringExtra("detail_title");
        final int detailType = getIntent().getIntExtra("detail_type", 0);

        detailKey = getIntent().getStringExtra("detail_key");

        // The left button is cancel and the right is save. The title is the change label with the
        // field title appended.
        setupDoubleTitleBar(getString(R.string.cancle), cancelListener, getString(R.string.change)
                + detailTitle, getString(R.string.save), saveListener);

        showContent(detailContent, detailType);
    }

    private void showContent(String content, int type) {
        if (contentMark == 0) {
            oneLineInput.setVisibility(View.VISIBLE);
            moreLayout.setVisibility(View.GONE);
            // A stored "0" for work_life is shown as an empty field, so the user types a value
            // instead of editing the zero.
            if (TextUtils.equals(detailKey, "work_life")) {
                if (TextUtils.equals(content, "0")) {
                    oneLineInput.setText("");
                } else {
                    oneLineInput.setText(content);
                }
            } else {
                oneLineInput.setText(content);
            }

            // The 100 cap matches the save-time check, which measures length the same way.
            CommonUiUtils.limitCharCount(oneLineInput, 100, false);
            // Type 2 gives a number-only keyboard. Every other type gets plain text.
            if (2 == type) {
                oneLineInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                oneLineInput.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            // Focuses the only visible editor and raises the keyboard so editing can start at
            // once.
            ViewHelper.focusInputWithKeyboard(oneLineInput, this);
        } else if (1 == contentMark) {
            oneLineInput.setVisibility(View.GONE);
            moreLayout.setVisibility(View.VISIBLE);
            multiLineInput.setText(content);
            CommonUiUtils.limitCharCount(multiLineInput, 200, true);
            ViewHelper.focusInputWithKeyboard(multiLineInput, this);
        }
    }

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // No result is set first, so the caller receives RESULT_CANCELED.
            finishSelf();
        }
    };

    private View.OnClickListener saveListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            saveContent();
        }
    };

    private void saveContent() {
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().updateContactInfoApi);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("key", detailKey);
        if (contentMark == 0) {
            // The value goes into params before the checks. A failed check returns before any
            // request is built, so that early put has no effect.
            params.put("value", oneLineInput.getText());
            if (TextUtils.isEmpty(oneLineInput.getText())) {
                ToastUtils2.showText("请输入内容");
                return;
            }

            // Measured with CommonUiUtils.getTextLength, like the input limiter, so a full-length
            // entry of 100 passes.
            if (CommonUiUtils.getTextLength(oneLineInput.getText().toString()) > 100) {
                ToastUtils2.showText("最多输入50个字");
                return;
            }
        } else if (1 == contentMark) {
            params.put("value", multiLineInput.getText());
            if (TextUtils.isEmpty(multiLineInput.getText())) {
                ToastUtils2.showText("请输入内容");
                return;
            }

            // Same measure as the multi-line limiter, so 200 units pass and 201 are rejected.
            if (CommonUiUtils.getTextLength(multiLineInput.getText().toString()) > 200) {
                ToastUtils2.showText("最多输入100个字");
                return;
            }
        }
        // On success the server's echoed value and key go back with RESULT_OK, and the shared
        // contact-info-changed and Mine-card flags are raised. Errors are silent and leave the screen open.
        ApiClient.getInstance().request(context, url, params, 0, UpdateContactInfo.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response result, int what, String url) {
                UpdateContactInfo updateContactInfo = (UpdateContactInfo) result;
                String value = updateContactInfo.getData().getValue();
                String key = updateContactInfo.getData().getKey();
                Intent intent = new Intent();
                intent.putExtra("detail_content", value);
                intent.putExtra("detail_key", key);
                setResult(RESULT_OK, intent);
                // The flags are raised only after the server confirms, so readers of them never
                // see an unsaved change.
                UiFlags.getInstance().setContactDetailChanged(true);
                UiFlags.getInstance().setUserInfoChanged(true);
                finish();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int what) {}

            @Override
            public void onCancelled(Callback.CancelledException cex) {}

            @Override
            public void onFinished() {}
        });
    }

    @Override
    public void onClick(View v) {

    }
}
