/*
 * Shows one input-detail record in three states: an add form, a read-only preview, and an edit
 * form that reuses the add form's views. The status_tag extra picks the starting state. The
 * preview loads the record from the server into detailBean, and the title bar's edit button then
 * rebuilds the form from that bean, so edit mode needs a finished load first. The form holds a
 * changing list of inflated detail rows, each tagged with a row type and a server id, and
 * buildPidInfoJson turns them into the pid_info JSON that both the add save and the edit save
 * send. Every request goes through ApiClient behind a loading indicator that its onFinished
 * dismisses, and a successful save or delete sets RESULT_OK for the caller.
 */
package cn.galvavex.mymedbanks.activity.report;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.InputDetailRadioAdapter;
import cn.galvavex.mymedbanks.activity.project.ProjectActivity;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.DeleteInputDetailBean;
import cn.galvavex.mymedbanks.bean.InputDetailAddBean;
import cn.galvavex.mymedbanks.bean.InputDetailBean;
import cn.galvavex.mymedbanks.bean.PreviewSaveInputDetailBean;
import cn.galvavex.mymedbanks.bean.ViewInputDetailBean;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;
import cn.galvavex.mymedbanks.view.CustomListView;

import com.bigkoo.pickerview.TimePickerView;
import com.blankj.utilcode.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 添加、查看、编辑录入明细页面
 */
@ContentView(R.layout.activity_add_input_detail)
public class AddInputDetailActivity extends BaseActivity {

    /**
     * Scroll view holding the add/edit form. It is visible in add and edit mode and hidden in the
     * preview, always the opposite of contentScroll.
     */
    @ViewInject(R.id.root_ll)
    ScrollView rootScroll;
    /**
     * Scroll view holding the read-only preview that showPreview fills.
     */
    @ViewInject(R.id.v_layout)
    ScrollView contentScroll;

    /**
     * 数据库列表
     */
    @ViewInject(R.id.add_input_db_lv)
    CustomListView dbListView;
    /**
     * 录入时间
     */
    @ViewInject(R.id.add_input_time)
    TextView addTimeView;
    /**
     * 录入时间中的周
     */
    @ViewInject(R.id.add_input_week)
    TextView weekView;
    /**
     * 录入明细
     */
    @ViewInject(R.id.add_input_detail)
    TextView detailView;
    /**
     * PID
     */
    @ViewInject(R.id.add_input_detail_pid)
    EditText pidInput;
    /**
     * PID状态
     */
    @ViewInject(R.id.input_pid_state)
    RadioGroup pidStateGroup;
    /**
     * 课程数目
     */
    @ViewInject(R.id.add_input_detail_course_count)
    EditText courseCountInput;
    /**
     * 课程变化
     */
    @ViewInject(R.id.input_course_state)
    RadioGroup courseStateGroup;
    /**
     * 备注
     */
    @ViewInject(R.id.add_input_detail_remark)
    EditText remarkInput;
    /**
     * 其他
     */
    @ViewInject(R.id.input_detail_other)
    EditText otherInput;

    /**
     * 录入明细内容区域
     */
    @ViewInject(R.id.item_input_detail)
    LinearLayout inputDetailContainer;

    /**
     * 预览部门
     */
    @ViewInject(R.id.v_department)
    TextView previewDepartmentView;

    /**
     * 预览时间
     */
    @ViewInject(R.id.v_time)
    TextView previewTimeView;

    /**
     * 预览星期
     */
    @ViewInject(R.id.v_which_day)
    TextView previewWeekDayView;

    /**
     * 预览周信息
     */
    @ViewInject(R.id.v_week)
    TextView previewWeekView;

    /**
     * 预览其他
     */
    @ViewInject(R.id.v_other)
    TextView previewOtherView;

    /**
     * 删除录入明细按钮
     */
    @ViewInject(R.id.delete_input_detail)
    TextView deleteButton;

    /**
     * 预览详情容器
     */
    @ViewInject(R.id.item_preview_input_detail)
    LinearLayout previewContainer;


    /**
     * 数据库单选列表适配器
     */
    private InputDetailRadioAdapter dbAdapter;

    /**
     * 录入明细id
     */
    private int detailId;

    /**
     * Current screen state, taken from the status_tag extra. 0 or any unknown value opens add
     * mode, 1 opens the preview, and enterEditMode sets it to 2. A starting value of 2 sets up
     * neither view.
     */
    private int statusTag;

    /**
     * 项目id
     */
    private int projectId;

    /**
     * Project name read from the intent extra keyed by ProjectActivity.EXTRA_DATA_ID.
     */
    private String projectName;

    /**
     * 录入详情
     */
    private ViewInputDetailBean detailBean;

    /**
     * 数据库列表
     */
    private List<InputDetailAddBean.DataBean.DbsBean> dbList = new ArrayList<>();

    /**
     * 当前选中的数据库位置
     */
    private int selectedDb = -1;

    /**
     * 录入明细项编号
     */
    private int detailNumber = 1;

    /**
     * 编辑按钮监听
     */
    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Edit only works after loadDetail has stored detailBean; until then enterEditMode
            // returns without changing anything.
            enterEditMode();
        }
    };

    /**
     * 保存预览按钮点击监听
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sends the edited record; on success the screen returns to the preview, reloaded from
            // the server.
            savePreview();
        }
    };


    /**
     * 取消编辑按钮点击监听
     */
    private View.OnClickListener cancelEditClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Cancelling an edit discards the form's changes by reloading the record from the
            // server and showing the preview again.
            showViewMode();
        }
    };


    /**
     * 取消添加按钮点击监听
     */
    private View.OnClickListener cancelAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancelling an add leaves the screen through finishSelf without sending any request.
            finishSelf();
        }
    };

    /**
     * 备注信息监听
     */
    private TextWatcher remarkWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // The watcher measures otherInput rather than the changed text s, so it limits only
            // that field, which is the one it is attached to in both add and edit mode.
            Editable editable = otherInput.getText();
            int len = editable.length();
            // Maximum number of characters allowed in the other-remarks field.
            int restSize = 100;
            // Example: pasting until the text has 105 characters with the cursor at 105 cuts the
            // text to its first 100 characters and moves the cursor to 100, while a cursor at 40
            // stays at 40. The setText call fires this watcher again, but the new length is 100,
            // so this branch is not entered a second time.
            if (len > restSize) {
                ToastUtils2.showLong(getString(R.string.outoff));
                int selEndIndex = Selection.getSelectionEnd(editable);
                String str = editable.toString();
                String newStr = str.substring(0, restSize);
                otherInput.setText(newStr);
                // setText replaces the Editable, so the new one must be fetched before the
                // selection is placed on it.
                editable = otherInput.getText();
                int newLen = editable.length();
                // The old cursor position can lie past the end of the shortened text, so it is
                // clamped to the new length.
                if (selEndIndex > newLen) {
                    selEndIndex = editable.length();
                }
                Selection.setSelection(editable, selEndIndex);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 日期拾取按钮监听
     */
    private View.OnClickListener pickDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDatePicker();
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing detail_id or status_tag defaults to 0, and a status of 0 means add mode.
        detailId = intent.getIntExtra("detail_id", 0);
        statusTag = intent.getIntExtra("status_tag", 0);


        projectId = intent.getIntExtra(ProjectActivity.EXTRA_PROJECT_ID, 0);
        projectName = intent.getStringExtra(ProjectActivity.EXTRA_DATA_ID);

        switch (statusTag) {
            case 0:
                initAddMode();
                break;
            case 1:
                showViewMode();
                break;
            // No setup happens for a starting edit state; edit mode is only entered from the
            // preview once its data has loaded.
            case 2:
                break;
            default:
                initAddMode();
                break;
        }

    }

    /**
     * 显示预览模式
     */
    private void showViewMode() {
        // Swaps to the preview layout. The delete button belongs to the form and is shown only in
        // edit mode.
        rootScroll.setVisibility(View.GONE);
        contentScroll.setVisibility(View.VISIBLE);

        deleteButton.setVisibility(View.GONE);

        // The preview content is filled asynchronously, when the server responds.
        loadDetail();
    }

    /**
     * 保存预览的时候，进行接口的请求
     */
    private void savePreview() {
        String requestUrl = ApiClient.getInstance().buildUrl(ApiClient.getInstance().editInputDetailPath);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        // Every request identifies the user by the username of the logged-in user held by
        // MyApplication.
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        // The adapter holds the user's choice. -1 means no database row is selected; the user then
        // gets a prompt and no request is sent.
        selectedDb = dbAdapter.getSelectedPosition();
        if (selectedDb == -1) {
            ToastUtils2.showResource(R.string.ps_select_db);
        } else {
            // detailId identifies the record being edited, unlike the add request, which sends no
            // id.
            params.put("id", detailId);
            params.put("core_id", dbList.get(selectedDb).getCore_id());
            params.put("project_id", projectId);
            params.put("add_time", addTimeView.getText());
            // pid_info carries every row, including rows marked as deleted, as built by
            // buildPidInfoJson.
            params.put("pid_info", buildPidInfoJson());
            params.put("remark", otherInput.getText().toString());

            showLoading("");
            ApiClient.getInstance().request(this,
                    requestUrl,
                    params,
                    PreviewSaveInputDetailBean.class,
                    new ResponseCallback() {

                        @Override
                        public void onSuccess(Response response, int requestCode, String message) {
                            PreviewSaveInputDetailBean bean = (PreviewSaveInputDetailBean) response;
                            ToastUtils2.showText(bean.getMessage());
                            // Only code 1 counts as success, but the server message is shown
                            // either way. showViewMode then reloads the saved record, so the
                            // preview reflects what the server stored.
                            if (bean.getCode() == 1) {
                                setResult(RESULT_OK);
                                showViewMode();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback, int errorCode) {

                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {
                            // onFinished dismisses the loading indicator after success, error and
                            // cancel alike; errors and cancels do nothing else.
                            dismissLoading();
                        }
                    });
        }
    }

    /**
     * xUtils binds this handler to the add-row button and the delete button through the
     * annotation.
     */
    @Event(value = {R.id.input_detail_add_item, R.id.delete_input_detail})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.input_detail_add_item:
                // Rows added by the user always get a remove button and start with no preset
                // values.
                addDetailItem(inputDetailContainer, false, null);
                break;

            case R.id.delete_input_detail:
                showDeleteDialog();
                break;
        }
    }

    /**
     * 添加单个录入明细项
     */
    private void addDetailItem(final LinearLayout container, boolean isFirstTime, final ViewInputDetailBean.DataBean.InfoBean bean) {
        final LinearLayout itemView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_input_detail_layout, null);

        TextView removeTv = (TextView) itemView.findViewById(R.id.add_input_detail_delete);

        TextView numberView = (TextView) itemView.findViewById(R.id.add_input_detail_number);

        EditText pid = (EditText) itemView.findViewById(R.id.add_input_detail_pid);
        RadioGroup pidState = (RadioGroup) itemView.findViewById(R.id.input_pid_state);

        EditText course = (EditText) itemView.findViewById(R.id.add_input_detail_course_count);
        RadioGroup courseState = (RadioGroup) itemView.findViewById(R.id.input_course_state);


        EditText remark = (EditText) itemView.findViewById(R.id.add_input_detail_remark);
        CommonUiUtils.truncateInputText(remark, 50);

        // When an existing row's data is given, its controls are prefilled, and the server's
        // pid_type and cou_type numbers are mapped to radio button ids.
        if (null != bean) {

            CommonUiUtils.setTextOrEmpty(pid, bean.getPid());
            pidState.check(pidStateToRes(bean.getPid_type()));
            CommonUiUtils.setNumberText(course, bean.getCounum());

            courseState.check(courseStateToRes(bean.getCou_type()));

            CommonUiUtils.setTextOrEmpty(remark, bean.getMany_remark());
        }

        // The first row cannot be removed, so the form always keeps at least one row.
        if (isFirstTime) {
            removeTv.setVisibility(View.GONE);
        }

        // The row label uses the running counter; for example, the third row added shows the
        // input-detail text followed by 3.
        numberView.setText(getString(R.string.input_detail) + " " + (detailNumber++));

        removeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows that came from the server (type 1) are only hidden and retagged 2, so the
                // next save still sends them as deletions. New rows (type 0) are removed outright
                // because the server has no record of them. The tag is set before addView, so it
                // is always present when this runs.
                if ((int) itemView.getTag(R.id.item_type) == 1) {
                    itemView.setTag(R.id.item_type, 2);
                    itemView.setVisibility(View.GONE);
                } else {
                    container.removeView(itemView);
                }
                ToastUtils2.showResource(R.string.deleted_input_detail);
                // Renumbering skips hidden rows, so the visible labels stay consecutive.
                renumberDetailItems((LinearLayout) container);
            }
        });


        // These tags are what buildPidInfoJson sends as a row's type and id.
        if (null != bean) {
            //type: 0: 新增 1: 修改 2: 删除
            itemView.setTag(R.id.item_type, 1);
            itemView.setTag(R.id.item_id, bean.getId());
        } else {
            itemView.setTag(R.id.item_type, 0);
            // New rows send an empty string as their id.
            itemView.setTag(R.id.item_id, "");
        }


        container.addView(itemView);
    }

    /**
     * 重新编号录入明细项
     */
    private void renumberDetailItems(LinearLayout container) {
        // Numbering restarts, and detailNumber ends one past the last visible row, so the next
        // added row continues the sequence. Example: visible rows 1, 2, 3 with the middle one
        // removed become 1, 2, and the next new row gets 3.
        detailNumber = 1;

        for (int i = 0; i < container.getChildCount(); i++) {
            LinearLayout child = (LinearLayout) container.getChildAt(i);
            TextView numberView = (TextView) child.findViewById(R.id.add_input_detail_number);

            if (child.getVisibility() == View.VISIBLE) {
                // Hidden rows keep their old label because they are never shown again.
                numberView.setText(getString(R.string.input_detail) + " " + (detailNumber++));
            }
        }
    }

    /**
     * 根据编辑控件，构建跟pid相关数据的json数据
     * {type: 0: 新增 1: 修改 2: 删除, id:也要体现出来，pid:xxx, pid_type:1 or 2 ...3, counum: xxx, cou_type: 1 or 2, many_remark:xxx}
     */
    private String buildPidInfoJson() {
        JSONArray jArray = new JSONArray();

        // Walks every child, including hidden deleted rows, so their type 2 and their id reach the
        // server.
        for (int i = 0; i < inputDetailContainer.getChildCount(); i++) {
            // Each row's controls are assigned to the injected fields, so after the loop those
            // fields point at the last row's controls.
            pidInput = (EditText) inputDetailContainer.getChildAt(i).findViewById(R.id.add_input_detail_pid);
            pidStateGroup = (RadioGroup) inputDetailContainer.getChildAt(i).findViewById(R.id.input_pid_state);
            courseCountInput = (EditText) inputDetailContainer.getChildAt(i).findViewById(R.id.add_input_detail_course_count);
            courseStateGroup = (RadioGroup) inputDetailContainer.getChildAt(i).findViewById(R.id.input_course_state);
            remarkInput = (EditText) inputDetailContainer.getChildAt(i).findViewById(R.id.add_input_detail_remark);

            JSONObject jObj = new JSONObject();
            try {
                // Example object for an edited existing row: type 1, its server id, the pid text,
                // pid_type 2, counum, cou_type 1 and many_remark.
                jObj.put("type", inputDetailContainer.getChildAt(i).getTag(R.id.item_type));
                Object id = inputDetailContainer.getChildAt(i).getTag(R.id.item_id);
                jObj.put("id", id);
                jObj.put("pid", CommonUiUtils.toStoredValue(pidInput.getText().toString()));
                // radioToPidState serves both radio groups; a group with nothing checked yields
                // 999.
                jObj.put("pid_type", radioToPidState(pidStateGroup));
                jObj.put("counum", CommonUiUtils.toStoredValue(courseCountInput.getText().toString()));
                jObj.put("cou_type", radioToPidState(courseStateGroup));

                jObj.put("many_remark", remarkInput.getText().toString());
                jArray.put(jObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jArray.toString();
    }

    /**
     * 显示要删除录入明细界面
     */
    private void showDeleteDialog() {
        // The dialog is shown before its window content is replaced with the custom layout, and
        // the buttons are looked up in that window only afterwards.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.custom_dialog);

        TextView cancelButton = (TextView) dialog.getWindow().findViewById(R.id.dialog_cancel);
        // This local deleteButton hides the field of the same name and refers to the dialog's
        // confirm button.
        TextView deleteButton = (TextView) dialog.getWindow().findViewById(R.id.dialog_submit);
        TextView tvTitle = (TextView) dialog.getWindow().findViewById(R.id.dialog_title);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Deletes every detail id of the loaded record and closes the screen on success.
                deleteDetail(buildDetailIdsJson(), true);
            }
        });

        tvTitle.setText(R.string.realy_to_delte_input_detail);
    }

    /**
     * 构建删除录入明细id的json数据
     */
    private String buildDetailIdsJson() {
        JSONArray jArray = new JSONArray();
        // Reads detailBean as it was loaded, so rows added or removed in the form do not change
        // which ids are sent. The delete button is visible only in edit mode, and edit mode
        // requires detailBean.
        for (ViewInputDetailBean.DataBean.InfoBean infoBean : detailBean.getData().getInfo()) {
            jArray.put(infoBean.getId());
        }
        // Example: info ids 5 and 8 give the string [5,8].
        return jArray.toString();
    }

    /**
     * 删除录入明细
     */
    private void deleteDetail(String ids, final boolean needFinish) {
        final Map<String, Object> params = ApiClient.getInstance().newParams();
        String requestUrl = ApiClient.getInstance().buildUrl(ApiClient.getInstance().deleteInputDetailPath);

        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        // All the ids are sent as one JSON array string under the id key.
        params.put("id", ids);

        showLoading("");
        ApiClient.getInstance().request(this,
                requestUrl,
                params,
                DeleteInputDetailBean.class,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(Response response, int requestCode, String message) {
                        DeleteInputDetailBean bean = (DeleteInputDetailBean) response;
                        ToastUtils2.showText(bean.getMessage());
                        if (bean.getCode() == 1) {
                            setResult(RESULT_OK);
                            // needFinish lets a caller delete without leaving the screen; the only
                            // caller here passes true.
                            if (needFinish) {
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback, int errorCode) {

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

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 进入编辑详情模式
     */
    private void enterEditMode() {
        // Needs the record from loadDetail; without it there is nothing to fill the form with.
        if (null == detailBean) {
            return;
        }
        statusTag = 2;

        rootScroll.setVisibility(View.VISIBLE);
        contentScroll.setVisibility(View.GONE);
        // The row counter is reset before the rows are rebuilt from the loaded record, so
        // numbering starts again at 1.
        detailNumber = 1;

        setupDoubleTitleBar(getString(R.string.cancel),
                cancelEditClickListener,
                getString(R.string.edit_input_detail),
                getString(R.string.save),
                saveClickListener);

        addTimeView.setOnClickListener(pickDateClickListener);
        // Removing the watcher first keeps a single copy attached when edit mode is entered more
        // than once.
        otherInput.removeTextChangedListener(remarkWatcher);
        otherInput.addTextChangedListener(remarkWatcher);

        // A new adapter is built on every entry, seeded with selectedDb, which showPreview set to
        // the last database marked as selected.
        dbAdapter = new InputDetailRadioAdapter(
                this,
                R.layout.item_single_choice,
                dbList,
                selectedDb);
        dbListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        dbListView.setAdapter(dbAdapter);

        addTimeView.setText(detailBean.getData().getAdd_time());
        weekView.setText(TimeUtils.getWeek(detailBean.getData().getAdd_time(), "yyyy-MM-dd"));
        // The week text is prepared but hidden, as in add mode.
        detailView.setText(String.format(getString(R.string.the_week), detailBean.getData().getWeek() + ""));
        detailView.setVisibility(View.GONE);

        List<ViewInputDetailBean.DataBean.InfoBean> infos = detailBean.getData().getInfo();
        // The first loaded row is created without a remove button, and later rows can be removed.
        // If the record has no rows, the container keeps whatever rows it already had.
        if (null != infos && infos.size() > 0) {
            inputDetailContainer.removeAllViews();

            addDetailItem(inputDetailContainer, true, infos.get(0));
            if (infos.size() > 1) {
                for (int i = 1; i < infos.size(); i++) {
                    addDetailItem(inputDetailContainer, false, infos.get(i));
                }
            }
        }


        // The record's overall remark goes into otherInput, which the watcher above caps at 100
        // characters.
        otherInput.setText(detailBean.getData().getRemark());

        // dbList is the list the adapter holds. It is refilled with converted copies of the
        // record's databases, and the adapter is re-attached so the list view shows them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dbList.clear();
                dbList.addAll(copyDbs(detailBean.getData().getDbs()));
                dbListView.setAdapter(dbAdapter);

            }
        });


        // Delete is offered only in edit mode.
        deleteButton.setVisibility(View.VISIBLE);
    }

    /**
     * 把数据库列表拷贝到新的数据
     */
    private List<InputDetailAddBean.DataBean.DbsBean> copyDbs(List<ViewInputDetailBean.DataBean.DbsBean> vbDbs) {
        // Converts the preview's database entries into the type the adapter uses, copying name,
        // core_id and the select flag.
        List<InputDetailAddBean.DataBean.DbsBean> dbs = new ArrayList<>();

        for (ViewInputDetailBean.DataBean.DbsBean dbBean : vbDbs) {
            InputDetailAddBean.DataBean.DbsBean newDb = new InputDetailAddBean.DataBean.DbsBean();
            newDb.setName(dbBean.getName());
            newDb.setCore_id(dbBean.getCore_id());
            newDb.setSelect(dbBean.getSelect());
            dbs.add(newDb);
        }

        return dbs;
    }


    /**
     * 进入查看录入详情模式
     */
    private void showPreview(ViewInputDetailBean detailBean) {

        // The database marked with select "1" gives the department name and the preselected
        // position. If several are marked, the last one wins; if none is, the name stays empty and
        // selectedDb keeps its previous value.
        String itemName = "";
        for (int i = 0; i < detailBean.getData().getDbs().size(); i++) {
            ViewInputDetailBean.DataBean.DbsBean dbBean = detailBean.getData().getDbs().get(i);
            if ("1".equals(dbBean.getSelect())) {
                itemName = dbBean.getName();
                selectedDb = i;
            }
        }
        List<ViewInputDetailBean.DataBean.InfoBean> infos = detailBean.getData().getInfo();
        previewDepartmentView.setText(itemName);
        previewTimeView.setText(detailBean.getData().getAdd_time());
        // The weekday is derived from add_time parsed as yyyy-MM-dd.
        previewWeekDayView.setText(TimeUtils.getWeek(detailBean.getData().getAdd_time(), "yyyy-MM-dd"));
        previewWeekView.setText(String.format(getString(R.string.the_week), detailBean.getData().getWeek() + ""));

        // Old rows are cleared so that reloading after a save or a cancel does not duplicate them.
        previewContainer.removeAllViews();
        addPreviewItems(previewContainer, infos);

        previewOtherView.setText(detailBean.getData().getRemark());


    }

    /**
     * Inflates one read-only row per info entry, numbered from 1, and shows the week label only on
     * the first row. The pid, the remark, the course count and both states are formatted and
     * coloured through CommonUiUtils.
     */
    private void addPreviewItems(LinearLayout container, List<ViewInputDetailBean.DataBean.InfoBean> infos) {
        for (int i = 0; i < infos.size(); i++) {
            ViewInputDetailBean.DataBean.InfoBean info = infos.get(i);

            LinearLayout itemView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_preview_input_detail_layout, null);

            TextView numberView = (TextView) itemView.findViewById(R.id.v_input_detail_number);
            TextView weekView = (TextView) itemView.findViewById(R.id.v_input_detail_week);

            TextView pidView = (TextView) itemView.findViewById(R.id.v_pid);
            TextView pidState = (TextView) itemView.findViewById(R.id.v_pid_state);
            TextView courseView = (TextView) itemView.findViewById(R.id.v_course);
            TextView courseState = (TextView) itemView.findViewById(R.id.v_course_state);
            TextView remarkView = (TextView) itemView.findViewById(R.id.v_remark);

            numberView.setText(getString(R.string.input_detail) + " " + (i + 1));

            if (i == 0) {
                weekView.setVisibility(View.VISIBLE);
                weekView.setText(String.format(getString(R.string.the_week), info.getWeek() + ""));
            } else {
                weekView.setVisibility(View.GONE);
            }


            pidView.setText(CommonUiUtils.formatStringValue(info.getPid()));
            CommonUiUtils.setValueColorByString(this, pidView, info.getPid());

            pidState.setText(CommonUiUtils.getFlowStatusText(this, info.getPid_type()));
            CommonUiUtils.setValueColorByInt(this, pidState, info.getPid_type());

            courseView.setText(CommonUiUtils.formatIntValue(info.getCounum()));
            CommonUiUtils.setValueColorByInt(this, courseView, info.getCounum());

            courseState.setText(CommonUiUtils.getFlowStatusText(this, info.getCou_type()));
            CommonUiUtils.setValueColorByInt(this, courseState, info.getCou_type());

            remarkView.setText(CommonUiUtils.formatStringValue(info.getMany_remark()));
            CommonUiUtils.setValueColorByString(this, remarkView, info.getMany_remark());

            container.addView(itemView);
        }
    }

    /**
     * Sets the title bar to the preview with an edit action, then fetches the record by detailId
     * and projectId. enterEditMode depends on the detailBean this request stores.
     */
    private void loadDetail() {
        setupTitleBarWithRightText(
                true,
                getString(R.string.view_input_detial),
                getString(R.string.edit)).
                setOnClickListener(editClickListener);

        Map<String, Object> params = ApiClient.getInstance().newParams();
        String requestUrl = ApiClient.getInstance().buildUrl(ApiClient.getInstance().viewInputDetailPath);

        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        params.put("id", detailId);
        params.put("project_id", projectId);


        showLoading("");
        ApiClient.getInstance().request(this,
                requestUrl,
                params,
                ViewInputDetailBean.class,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(Response response, int requestCode, String message) {
                        // detailBean is replaced by every response, whatever its code, and the
                        // server message is always shown.
                        detailBean = (ViewInputDetailBean) response;
                        ToastUtils2.showText(detailBean.getMessage());
                        if (detailBean.getCode() == 1) {
                            // Only a response with code 1 fills the preview, and it does so on the
                            // UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showPreview(detailBean);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback, int errorCode) {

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

    /**
     * 初始化进入录入明细模式
     */
    private void initAddMode() {
        // Add mode shows the form instead of the preview and hides delete, since there is no
        // stored record yet.
        rootScroll.setVisibility(View.VISIBLE);
        contentScroll.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);

        // The views are set up before the database list is requested, so the adapter already
        // exists when loadAddData's response re-attaches it.
        setupAddViews();
        loadAddData();
    }

    /**
     * Sets the title bar's cancel and save-add actions, defaults the date to today with its
     * weekday, attaches the 100-character watcher to otherInput, adds the first row that cannot be
     * removed, and binds the still empty database list to a new adapter.
     */
    private void setupAddViews() {
        setupDoubleTitleBar(
                getString(R.string.cancel),
                cancelAddClickListener,
                getString(R.string.add_input_title),
                getString(R.string.save),
                saveAddClickListener);

        addTimeView.setOnClickListener(pickDateClickListener);
        // The date text is what the save later sends as add_time, in yyyy-MM-dd form.
        addTimeView.setText(TimeUtils.getNowTimeString("yyyy-MM-dd"));
        weekView.setText(TimeUtils.getWeek(TimeUtils.getNowTimeMills()));
        otherInput.addTextChangedListener(remarkWatcher);

        detailView.setText(getString(R.string.add_report_detail));
        detailView.setVisibility(View.GONE);

        addDetailItem(inputDetailContainer, true, null);

        dbAdapter = new InputDetailRadioAdapter(
                this,
                R.layout.item_single_choice,
                dbList,
                selectedDb);
        dbListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        dbListView.setAdapter(dbAdapter);
    }

    /**
     * 保存添加录入明细
     */
    private View.OnClickListener saveAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveAdd();
        }

        // Works like savePreview but without an id, so the server creates a new record. A
        // successful response closes the screen with RESULT_OK.
        private void saveAdd() {
            Map<String, Object> params = ApiClient.getInstance().newParams();

            params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
            selectedDb = dbAdapter.getSelectedPosition();
            // project_id is added before the selection check; when nothing is selected, these
            // params are simply never sent.
            params.put("project_id", projectId);
            if (selectedDb == -1) {
                ToastUtils2.showResource(R.string.ps_select_db);
            } else {
                params.put("core_id", dbList.get(selectedDb).getCore_id());
                params.put("add_time", addTimeView.getText().toString());
                params.put("pid_info", buildPidInfoJson());
                params.put("remark", otherInput.getText().toString());

                String requestUrl = ApiClient.getInstance().buildUrl(ApiClient.getInstance().addInputDetailPath);

                showLoading("");
                ApiClient.getInstance().request(AddInputDetailActivity.this,
                        requestUrl,
                        params,
                        InputDetailBean.class,
                        new ResponseCallback() {
                            @Override
                            public void onSuccess(Response response, int requestCode, String message) {
                                InputDetailBean bean = (InputDetailBean) response;
                                ToastUtils2.showText(bean.getMessage());
                                if (bean.getCode() == 1) {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback, int errorCode) {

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
    };

    /**
     * 选择日期
     */
    private void showDatePicker() {
        // The picker enables only the year, month and day columns and opens at the current date,
        // not at the date shown in addTimeView. A chosen date updates both the date text and its
        // weekday.
        TimePickerView pickerView = new TimePickerView.Builder(this,
                new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        addTimeView.setText(TimeUtils.date2String(date, "yyyy-MM-dd"));
                        weekView.setText(TimeUtils.getWeek(date));
                    }
                })
                .b("取消")
                .b(getResources().getColor(R.color.case_green))
                .a("确认")
                .a(getResources().getColor(R.color.case_green))
                .setType(new boolean[]{true, true, true, false, false, false})
                .c(20)
                .setLabel("", "", "", "", "", "")
                .a(true)
                .build();

        Calendar calendar = Calendar.getInstance();

        pickerView.setDate(calendar);
        pickerView.e();
    }

    /**
     * Fetches the databases available for this project for add mode.
     */
    private void loadAddData() {
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        params.put("project_id", projectId);

        String requestUrl = ApiClient.getInstance().buildUrl(ApiClient.getInstance().addInputDetailInfoPath);

        showLoading("");
        ApiClient.getInstance().request(this,
                requestUrl,
                params,
                InputDetailAddBean.class,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(Response response, int requestCode, String message) {
                        // When handleSessionExpired returns true for the message, the response is
                        // not processed further.
                        if (!CommonUiUtils.handleSessionExpired(activity, message)) {
                            InputDetailAddBean bean = (InputDetailAddBean) response;

                            if (bean.getCode() == 1) {
                                // Appends to dbList, which the adapter already holds, then
                                // re-attaches the adapter so the list refreshes.
                                dbList.addAll(bean.getData().getDbs());
                                dbListView.setAdapter(dbAdapter);
                            } else {
                                ToastUtils2.showText(bean.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback, int errorCode) {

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

    /**
     * pid状态转成对应的单选按钮id
     */
    private int pidStateToRes(int pidState) {
        // PID states 1, 2 and 3 map to their radio ids; any other value returns 0.
        int res = 0;
        switch (pidState) {
            case 1:
                res = R.id.input_pid_state_add;
                break;
            case 2:
                res = R.id.input_pid_state_fill;
                break;
            case 3:
                res = R.id.input_pid_state_follow;
                break;
        }
        return res;
    }

    /**
     * Course states 1 and 2 map to their radio ids; any other value returns 0.
     */
    private int courseStateToRes(int courseState) {
        int res = 0;
        switch (courseState) {
            case 1:
                res = R.id.input_course_state_add;
                break;
            case 2:
                res = R.id.input_course_state_fill;
                break;
        }
        return res;
    }

    /**
     * Maps a checked radio id back to its server number for both the PID and the course groups, so
     * course add and fill give 1 and 2, just like PID add and fill. Nothing checked (-1) or any
     * other id yields 999.
     */
    private int radioToPidState(RadioGroup radioGroup) {
        int pidState = 1;
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.input_pid_state_add:
                pidState = 1;
                break;
            case R.id.input_pid_state_fill:
                pidState = 2;
                break;
            case R.id.input_pid_state_follow:
                pidState = 3;
                break;
            case R.id.input_course_state_add:
                pidState = 1;
                break;
            case R.id.input_course_state_fill:
                pidState = 2;
                break;

            default:
                pidState = 999;
                break;
        }
        return pidState;
    }
}
