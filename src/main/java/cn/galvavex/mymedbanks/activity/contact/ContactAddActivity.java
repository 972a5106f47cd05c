/*
 * Shows a form for adding a contact, prefilled from intent extras, where the project and group are
 * chosen on separate screens whose results come back through onActivityResult into shared fields.
 * The submit button runs submit, which checks the inputs in a fixed order and stops at the first
 * failure with a toast. When every check passes, submit builds contactInfo, and postContact sends
 * it together with a type that depends on how the screen was opened. A successful reply closes the
 * screen and raises UiFlags markers so that screens reading them can reload.
 */
package cn.galvavex.mymedbanks.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.GroupChoose;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;
import cn.galvavex.mymedbanks.utils.constant.UiFlags;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/***
 * 添加联系人
 */
@ContentView(R.layout.activity_contact_add)
public class ContactAddActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.add_input_name)
    private EditText nameInput;
    @ViewInject(R.id.add_input_phone)
    private EditText phoneInput;
    @ViewInject(R.id.add_input_company)
    private EditText companyInput;
    @ViewInject(R.id.add_input_position)
    private EditText positionInput;
    @ViewInject(R.id.add_input_place)
    private EditText placeInput;
    @ViewInject(R.id.input_backup)
    private EditText backupInput;
    @ViewInject(R.id.tv_project_name)
    private TextView projectNameView;
    @ViewInject(R.id.ll_project_chose)
    private LinearLayout projectChoseLayout;

    @ViewInject(R.id.tv_group_chose_name)
    private TextView groupNameView;

    /**
     * Besides the title text, this also decides whether postContact sends type 2 or type 1.
     */
    private boolean fromPhoneContact;//获取从手机通信录点进来的标识

    /**
     * Used for the left title button; it closes the screen without submitting anything.
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishSelf();
        }
    };
    /**
     * Rebuilt by submit on each valid attempt and read by postContact right after, so it always
     * holds the latest form values.
     */
    private JSONObject contactInfo;
    /**
     * Set only from the group picker's result; an empty groupId blocks submit, and the current
     * choice is passed back to the picker when it reopens.
     */
    private String groupId;
    private String groupName;
    /**
     * Set only from the project picker's result; it is required unless fromProjectContact is true.
     */
    private String projectId;
    private String projectName;
    /**
     * When true, the project row is hidden and submit no longer demands a picked project.
     */
    private boolean fromProjectContact;
    /**
     * Read from the int extra "project_id" and 0 when it is absent; it is sent when no project was
     * picked, so opening from project 12 with no pick sends project_id 12.
     */
    private int defaultProjectId;

    @Event(value = R.id.btn_project_chose, type = View.OnClickListener.class)
    private void onClick_btnProjectChose(View v) {
        // Request code 101 sends the result to the project branch of onActivityResult.
        startActivityForResult(new Intent(context, ChooseProjectActivity.class), 101);
    }

    @Event(value = R.id.btn_group_chose, type = View.OnClickListener.class)
    private void onClick_btnGroupChose(View v) {
        Intent intent = new Intent(context, ChoseGroupActivity.class);
        intent.putExtra("chose_group_name", groupName);
        intent.putExtra("chose_group_id", groupId);
        // Request code 100 sends the result to the group branch of onActivityResult.
        startActivityForResult(intent, 100);
    }

    @Event(value = R.id.btn_search, type = View.OnClickListener.class)
    private void onClick_btnSearch(View v) {
        submit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromPhoneContact = getIntent().getBooleanExtra("jump_from_phone_contact", false);
        if (fromPhoneContact) {
            setupDoubleTitleBar(getString(R.string.cancle), cancelListener, "添加联系人", "", this);
        } else {
            setupDoubleTitleBar(getString(R.string.cancle), cancelListener, getString(R.string.add_cpntact), "", this);

        }

        fromProjectContact = getIntent().getBooleanExtra("jump_from_project_contact", false);

        String name = getIntent().getStringExtra("contact_name");
        String phone = getIntent().getStringExtra("contact_phone");
        // 从项目详情添加触发
        defaultProjectId = getIntent().getIntExtra("project_id", 0);
        // Only non-empty extras overwrite the fields, so a missing name or phone leaves the field
        // blank.
        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setText(phone);
        }
        if (!TextUtils.isEmpty(name)) {
            nameInput.setText(name);
        }

        if (fromProjectContact) {
            projectChoseLayout.setVisibility(View.GONE);
        } else {
            projectChoseLayout.setVisibility(View.VISIBLE);
        }

        // Most fields are capped at 100 characters and the remark at 200; submit separately
        // rejects remarks longer than 100.
        CommonUiUtils.limitCharCount(nameInput, 100, false);
        CommonUiUtils.limitCharCount(phoneInput, 100, false);
        CommonUiUtils.limitCharCount(companyInput, 100, false);
        CommonUiUtils.limitCharCount(positionInput, 100, false);
        CommonUiUtils.limitCharCount(placeInput, 100, false);
        CommonUiUtils.limitCharCount(backupInput, 200, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Data is read only on RESULT_OK, so a cancelled picker keeps the earlier choice and its
        // label.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                groupId = data.getStringExtra("chose_group_id");
                groupName = data.getStringExtra("chose_group_name");
                groupNameView.setText(groupName);
            }
        } else if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                projectId = data.getStringExtra("chose_project_id");
                projectName = data.getStringExtra("chose_project_name");
                projectNameView.setText(projectName);
            }
        }
    }

    /**
     * 信息提交
     */
    private void submit() {
        String name = nameInput.getText().toString();
        String phone = phoneInput.getText().toString();
        String company = companyInput.getText().toString();
        String position = positionInput.getText().toString();
        String place = placeInput.getText().toString();
        String backup = backupInput.getText().toString();
        // The first failing check shows its toast and ends the call; with no name and no group
        // chosen, only the name message appears. Position and place may stay empty.
        if (TextUtils.isEmpty(projectId) && !fromProjectContact) {
            ToastUtils2.showResource(R.string.chose_project_title);
        } else if (TextUtils.isEmpty(name)) {
            ToastUtils2.showResource(R.string.input_name);
        } else if (TextUtils.isEmpty(phone)) {
            ToastUtils2.showResource(R.string.input_phone);
        } else if (TextUtils.isEmpty(company)) {
            ToastUtils2.showResource(R.string.input_company);
        } else if (backup.length() > 100) {
            ToastUtils2.showText("备注最多100字");
        } else if (TextUtils.isEmpty(groupId)) {
            ToastUtils2.showResource(R.string.chose_group);
        } else {
            contactInfo = new JSONObject();
            try {
                // A picked project id (a string) wins; otherwise the int default is sent.
                if (!TextUtils.isEmpty(projectId) && projectId != null) {
                    contactInfo.put("project_id", projectId);
                } else {
                    contactInfo.put("project_id", defaultProjectId);
                }
                contactInfo.put("realname", name);
                contactInfo.put("phone", phone);
                contactInfo.put("unit", company);
                contactInfo.put("post_name", position);
                contactInfo.put("address", place);
                contactInfo.put("comment", backup);
                contactInfo.put("subgroup", groupId);
            } catch (JSONException e) {
                // A JSON error is only printed, and postContact still runs with whatever fields
                // were already put.
                e.printStackTrace();
            }
            postContact();
        }
    }

    private void postContact() {
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().addContactApi);
        Map<String, Object> map = ApiClient.getInstance().newParams();
        // Entries started from the phone's contacts send type 2, and all others send type 1.
        if (fromPhoneContact) {
            map.put("type", 2);
        } else {
            map.put("type", 1);
        }
        map.put("contact_info", contactInfo);
        ApiClient.getInstance().request(context, url, map, 0, GroupChoose.class, new ResponseCallback() {
            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(final Response response, int requestToken, String urlFlag) {
                ToastUtils2.showText(response.getMessage());
                // The server message is shown on every reply, but the screen closes and the change
                // flags are set only when the code is not 50014; otherwise the form stays open
                // with its input.
                if (response.getCode()!=50014) {
                    finish();
                    UiFlags.getInstance().setProjectContactsChanged(true);
                    UiFlags.getInstance().setContactProjectsChanged(true);
                }
            }

            // Errors get no handling here, so the form simply stays as it was.
            @Override
            public void onError(Throwable ex, boolean isOnCallback, int requestToken) {
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }
        });
    }

    @Override
    public void onClick(View v) {
    }
}
