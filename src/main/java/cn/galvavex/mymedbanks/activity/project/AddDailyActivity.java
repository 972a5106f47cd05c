/*
 * Drives one screen through three modes kept in `status`: 0 creates a daily report, 1 shows a
 * saved report read-only, and 2 edits it. Add mode fills the center and stage lists from the
 * create-info endpoint and posts a new report. View mode loads the preview endpoint, builds
 * summary and work rows, and adds the approval list with agree and disagree actions. Edit mode
 * copies the loaded `previewBean` into the same form used for adding, so it can run only after a
 * preview has loaded. Each work row keeps its hours, picked content id, type and server id in view
 * tags, which the hour sum and the JSON builder read back.
 */
package cn.galvavex.mymedbanks.activity.project;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.ApprovalListAdapter2;
import cn.galvavex.mymedbanks.adapter.CoreSelectAdapter;
import cn.galvavex.mymedbanks.adapter.GradationAdapter;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.BaseBean;
import cn.galvavex.mymedbanks.bean.DailyCreateBean;
import cn.galvavex.mymedbanks.bean.DailyPreviewBean;
import cn.galvavex.mymedbanks.net.IntListener;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;
import cn.galvavex.mymedbanks.utils.constant.ConfigFlags;
import cn.galvavex.mymedbanks.utils.constant.UiFlags;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;
import cn.galvavex.mymedbanks.view.CustomListView;

import com.blankj.utilcode.utils.EmptyUtils;
import com.blankj.utilcode.utils.TimeUtils;
import com.example.seekbarlibrary.DiscreteSeekBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 项目日报添加、编辑及查看Activity
 */
@ContentView(R.layout.activity_add_daily)
public class AddDailyActivity extends BaseActivity {

    @ViewInject(R.id.daily_add_layout)
    LinearLayout addLayout;            //添加日报
    @ViewInject(R.id.daily_event_content)
    LinearLayout eventContent;            //添加工作内容
    @ViewInject(R.id.add_title)
    TextView addTitle;                //添加工作内容标题
    @ViewInject(R.id.single_title)
    TextView singleTitle;            //选择中心
    @ViewInject(R.id.gradation_single_title)
    TextView gradationTitle;        //选择阶段
    @ViewInject(R.id.single_listview)
    CustomListView singleListView;        //选择中心ListView
    @ViewInject(R.id.gradation_single_listview)
    CustomListView gradationListView;        //选择阶段ListView
    @ViewInject(R.id.gradation_ll)
    LinearLayout gradationLayout;                //选择阶段布局
    @ViewInject(R.id.remark_edittext)
    EditText remarkEdit;            //备注
    @ViewInject(R.id.daily_date)
    TextView dateText;            //创建日报时选择的日期
    @ViewInject(R.id.daily_sum_hours)
    TextView sumHoursText;            //工作内容时长总和
    @ViewInject(R.id.project_name)
    TextView projectNameText;            //项目名称
    @ViewInject(R.id.daily_preview_ll)
    FrameLayout previewLayout;            //日报预览层
    @ViewInject(R.id.daily_preivew_approval)
    ImageView approvalIcon;            //预览日报审核状态图标

    @ViewInject(R.id.daily_preview_content)
    LinearLayout previewContent;            //预览日报工作内容时长等
    @ViewInject(R.id.daily_approval_content)
    LinearLayout approvalContent;            //预览日报审核列表
    @ViewInject(R.id.daily_preview_remark)
    TextView previewRemark;            //预览日报备注信息

    @ViewInject(R.id.pro_preview_date_value)
    TextView previewDate;    //预览日报时间
    @ViewInject(R.id.pro_preview_name_value)
    TextView previewProjectName;        //预览日报项目名称
    @ViewInject(R.id.pro_preview_name_rl)
    RelativeLayout projectNameLayout;    //预览日报项目名称

    private CoreSelectAdapter coreAdapter;  //选择中心Adapter
    private GradationAdapter gradationAdapter; //选择阶段Adapter
    private DailyCreateBean createBean;        //创建日报接口对象
    private DailyPreviewBean previewBean;    //预览日报接口对象
    private int projectId;            //项目Id
    private int dailyId;            //日报Id
    /**
     * Each setup method rewrites this, and the save button, row deletion and row prefill branch on
     * it, so it must change before any rows are built.
     */
    private int status;            //日报状态：0添加、1查看、2编辑
    /**
     * Set from `is_edit == 1` on each successful preview, and read when that request finishes to
     * show or hide the top more button. A failed request leaves the previous value.
     */
    private boolean canEdit;    //是否可以编辑
    private String projectName ;            //项目名称
    private AlertDialog moreDialog;        //查看日报底部更多Dialog
    private ImageView moreButton;        //查看日报顶部更多按钮
    private AlertDialog deleteDialog;    //删除弹框
    /**
     * These three extras are sent only when a next-step preview is requested after an approval.
     */
    private String timeType;        //跳转时传过来要用于预览日报的参数
    private String approvalType;    //跳转时传过来要用于预览日报的参数
    private String crcPhone;    //跳转时传过来要用于预览日报的参数

    /**
     * Milliseconds. It is used only when `comeFrom` is 0 or 2 and the value is positive; otherwise
     * the calendar keeps the current time.
     */
    private long dailyDate = 0;              //跳转时传入的日报日期

    private int comeFrom = 1;           //跳转来源

    /**
     * Number for the next row title "工作内容 N". It is incremented per added row, reset when entering
     * edit mode, and recounted from visible rows after a delete.
     */
    private int itemIndex = 1;       //动态条目Index
    /**
     * -1 means nothing is chosen and blocks saving. Otherwise it is a position in whichever list
     * filled the adapter: the create bean's list when adding, the preview bean's list when
     * editing. `fillPreview` sets it from the server's selected flag so edit mode opens
     * preselected.
     */
    private int selectedCore = -1;       //选择的中心position
    private int selectedGradation = -1; //选择的阶段position

    /**
     * Set after an approval so the next successful preview immediately chains a request for the
     * following report. It is cleared before chaining so that only one extra load happens.
     */
    private boolean needRefresh;     //审核提交后需要加载下一份日报

    /**
     * Shared report date for add and edit modes. The previous and next arrows step it by one day,
     * and it becomes `start_time` on save.
     */
    private Calendar calendar = Calendar.getInstance();      //日历

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Defaults to 0 when no project is passed. The preview request then omits `project_id`,
        // and the work-content picker falls back to the loaded report's project.
        projectId = intent.getIntExtra(ProjectActivity.EXTRA_PROJECT_ID, 0);
        projectName = intent.getStringExtra(ProjectActivity.EXTRA_PROJECT_NAME);
        dailyId = intent.getIntExtra("daily_id", 0);
        status = intent.getIntExtra("status_tag", 0);
        comeFrom = intent.getIntExtra("come_from", 1);
        dailyDate = intent.getLongExtra("daily_date", 0);
        crcPhone = intent.getStringExtra("daily_crc_phone");
        timeType = intent.getStringExtra("daily_time_type");
        approvalType = intent.getStringExtra("daily_approval_type");
        //根据状态分发
        switch (status) {
            case 0:
                setupAddMode();
                break;
            case 1:
                setupViewMode(false);
                break;
            case 2:
                setupEditMode();
                break;
            default:
                setupAddMode();
                break;
        }

    }

    //新建日报模式
    private void setupAddMode() {
        status = 0;
        //顶部
        setupTitleBar(getString(R.string.cancel), view -> finish(), "新建日报");

        //初始状态
        addLayout.setVisibility(View.VISIBLE);
        previewLayout.setVisibility(View.GONE);

        //填充数据
        fillAddData();

        //加载创建日报接口数据
        loadCreateData();
    }

    //查看日报模式
    private void setupViewMode(boolean isNextStep) {
        // `isNextStep` true asks the server for the next report matching the passed filters, not
        // the report in `dailyId`.
        status = 1;
        //顶部
        moreButton = setupRightImageTitle(true, "查看日报", R.mipmap.btn_xm_more);

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu();
            }
        });

        //初始状态
        addLayout.setVisibility(View.GONE);
        previewLayout.setVisibility(View.VISIBLE);

        //预览接口
        loadPreviewData(isNextStep);
    }

    //顶部更多按钮点击，底部弹出更多编辑删除取消Dialog
    private void showMoreMenu() {
        // The three handlers are edit, delete and cancel, in that order. Edit reuses the already
        // loaded `previewBean` and issues no new request.
        moreDialog = CommonUiUtils.showBottomDialog(this,
                v -> {
                    //编辑
                    moreDialog.dismiss();
                    // `approval_type` 1 blocks both edit and delete, matching the passed-review
                    // toast; other values go on.
                    if (previewBean.getData().getInfo().getApproval_type() == 1) {
                        ToastUtils2.showText(" 该日报已审核通过，不可修改");
                    } else {
                        setupEditMode();
                    }
                },
                v -> {
                    //删除
                    moreDialog.dismiss();
                    if (previewBean.getData().getInfo().getApproval_type() == 1) {
                        ToastUtils2.showText(" 该日报已审核通过，不可删除");
                    } else {
                        confirmDelete();
                    }
                },
                v -> moreDialog.dismiss());
    }

    //删除时确认删除日报Dialog
    private void confirmDelete() {
        // The first handler only closes the dialog; the second closes it and then sends the
        // delete.
        deleteDialog = CommonUiUtils.showCustomDialog(this, "确定删除该日报?",
                view -> deleteDialog.dismiss(),
                view -> {
                    deleteDialog.dismiss();
                    deleteDaily();
                });
    }

    //删除日报
    private void deleteDaily() {
        // Sends username, project and report id. Only code 1 raises the reports-changed flag and
        // closes the screen; other codes only show the server message, and network errors just end
        // the loading state.
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().urlDeleteDaily);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        params.put("project_id", projectId);
        params.put("id", dailyId);

        showLoading("");
        ApiClient.getInstance().request(this, url, params, BaseBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response result, int responseCode, String msg) {
                final BaseBean baseBean = (BaseBean) result;
                ToastUtils2.showText(baseBean.getMessage());

                if (baseBean.getCode() == 1) {
                    UiFlags.getInstance().setDailyReportsChanged(true);
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int httpCode) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                dismissLoading();
            }
        });
    }

    //进入编辑模式
    private void setupEditMode() {
        status = 2;
        // Cancelling an edit returns to view mode, which reloads the report from the server and
        // discards the unsaved form.
        setupTitleBar(getString(R.string.cancel), view -> setupViewMode(false), "修改日报");

        addLayout.setVisibility(View.VISIBLE);
        previewLayout.setVisibility(View.GONE);

        // Rows are rebuilt from the report, so numbering restarts at "工作内容 1".
        itemIndex = 1;

        //填充列表数据
        fillEditData();

        // The footer total is recomputed from the seek bar tags held by the rebuilt rows.
        updateTotalHours();
    }

    //填充编辑页数据
    private void fillEditData() {
        addTitle.setText("添加工作内容");
        singleTitle.setText("中心");
        gradationTitle.setText("阶段");
        CommonUiUtils.truncateInputText(remarkEdit, 500);

        //日报日期，接口返回秒
        long start_time = previewBean.getData().getInfo().getStart_time();
        // The server gives seconds and `Calendar` wants milliseconds, so for example 86,400
        // becomes 86,400,000. Setting the shared calendar makes the date arrows and the saved
        // `start_time` start from the report's own date.
        calendar.setTimeInMillis(start_time * 1000);
        dateText.setText(TimeUtils.millis2String(calendar.getTimeInMillis(), "yyyy年MM月dd日"));

        if (EmptyUtils.isEmpty(projectName)) {
            projectNameText.setVisibility(View.GONE);
        } else {
            projectNameText.setVisibility(View.VISIBLE);
            projectNameText.setText(projectName);
        }
        // Preview center beans are copied into the create-bean type that `CoreSelectAdapter`
        // takes, in the same order. This keeps `selectedCore` valid as an index into
        // `previewBean`'s center list when saving.
        List<DailyCreateBean.DataBean.CoreBean> coreList = new ArrayList<>();
        for (DailyPreviewBean.DataBean.CoreBean coreBean : previewBean.getData().getCore()) {
            DailyCreateBean.DataBean.CoreBean bean = new DailyCreateBean.DataBean.CoreBean();
            bean.setCore_id(coreBean.getCore_id());
            bean.setName(coreBean.getName());
            bean.setSelect(coreBean.getSelect());
            coreList.add(bean);
        }
        // `selectedCore`, set earlier by `fillPreview`, becomes the initially checked position,
        // and the listener writes any new choice back.
        coreAdapter = new CoreSelectAdapter(this, R.layout.item_single_choice, coreList,
                selectedCore, new IntListener() {
            @Override
            public void onValue(int value) {
                selectedCore = value;
            }
        });
        singleListView.setAdapter(coreAdapter);

        // Stage visibility also controls saving: only a visible stage list is validated and sent
        // as `gradation`.
        if (EmptyUtils.isNotEmpty(previewBean.getData().getGradation())) {
            gradationLayout.setVisibility(View.VISIBLE);
            List<DailyCreateBean.DataBean.GradationBean> gradationList = new ArrayList<>();
            for (DailyPreviewBean.DataBean.GradationBean gradationBean
                    : previewBean.getData().getGradation()) {
                DailyCreateBean.DataBean.GradationBean bean = new DailyCreateBean.DataBean.GradationBean();
                bean.setVal(gradationBean.getVal());
                bean.setTitle(gradationBean.getTitle());
                bean.setSelect(gradationBean.getSelect());
                gradationList.add(bean);
            }
            gradationAdapter = new GradationAdapter(this, R.layout.item_single_choice, gradationList,
                    selectedGradation, new IntListener() {
                @Override
                public void onValue(int value) {
                    selectedGradation = value;
                }
            });
            gradationListView.setAdapter(gradationAdapter);
        } else {
            gradationLayout.setVisibility(View.GONE);
        }
        // Rows are cleared because view-to-edit can happen more than once, and otherwise each pass
        // would stack a duplicate set.
        if (eventContent.getChildCount()>0){
            eventContent.removeAllViews();
        }
        // Only the first row hides its delete button. A report with no events leaves the form with
        // no rows.
        for (int i = 0; i < previewBean.getData().getInfo().getEvent().size(); i++) {
            if (i == 0) {
                addEventItem(eventContent,true, previewBean.getData().getInfo().getEvent().get(i));
            } else {
                addEventItem(eventContent, false,
                        previewBean.getData().getInfo().getEvent().get(i));
            }
        }
        if (EmptyUtils.isNotEmpty(previewBean.getData().getInfo().getRemark())) {
            remarkEdit.setText(previewBean.getData().getInfo().getRemark());
        } else {
            remarkEdit.setText("");
        }
    }


    //添加日报界面填充数据
    private void fillAddData() {
        addTitle.setText("添加工作内容");
        singleTitle.setText("中心");
        gradationTitle.setText("阶段");

        // A blank first row without a delete button is added. Because `status` is 0, it is tagged
        // as a new row of type 1.
        addEventItem(eventContent,true, new DailyPreviewBean.DataBean.InfoBean.EventBean());

        CommonUiUtils.truncateInputText(remarkEdit, 500);

        // Only sources 0 and 2 may preset the date, and only with a positive timestamp.
        if (comeFrom == 0 || comeFrom == 2) {
            if (dailyDate > 0) {
                calendar.setTimeInMillis(dailyDate);
            }
        }
        dateText.setText(TimeUtils.millis2String(calendar.getTimeInMillis(), "yyyy年MM月dd日"));

        if (EmptyUtils.isEmpty(projectName)) {
            projectNameText.setVisibility(View.GONE);
        } else {
            projectNameText.setVisibility(View.VISIBLE);
            projectNameText.setText(projectName);
        }
        updateTotalHours();
    }

    //更新底部时长总和
    private void updateTotalHours() {
        // Sums only visible rows, so edit-mode rows hidden by delete are excluded. A row whose
        // slider never moved has no tag and adds nothing. For example, rows at steps 3 and 4 carry
        // tags "1.5" and "2.0", giving "工时 3.5h".
        float totalHours = 0;
        for (int i = 0; i < eventContent.getChildCount(); i++) {
            LinearLayout itemView = (LinearLayout) eventContent.getChildAt(i);
            DiscreteSeekBar seekBar = (DiscreteSeekBar) itemView.findViewById(R.id.seekbar);
            if (itemView.getVisibility() == View.VISIBLE) {
                if (EmptyUtils.isNotEmpty(seekBar.getTag())) {
                    totalHours += Float.parseFloat(seekBar.getTag().toString());
                }
            }
        }
        sumHoursText.setText("工时 " + totalHours + "h");
        // The `Float` total is kept as a tag because both save paths send it as the `hours`
        // parameter through `toString()`.
        sumHoursText.setTag(totalHours);
    }


    @Event({R.id.save_to_server,
            R.id.add_ll,
            R.id.daily_pre,
            R.id.daily_next,
            R.id.single_right_image})
    private void click(View view) {
        switch (view.getId()) {
            case R.id.save_to_server:
                //保存到服务器，在添加和编辑都能用到
                if (status == 2) {
                    saveEdit();
                }
                if (status == 0) {
                    submitNew();
                }
                break;
            case R.id.add_ll:
                addEventItem(eventContent,false, new DailyPreviewBean.DataBean.InfoBean.EventBean());
                break;
            case R.id.daily_pre:
                // Going back a day is unlimited.
                calendar.add(Calendar.DATE, -1);
                dateText.setText(TimeUtils.millis2String(calendar.getTimeInMillis(), "yyyy年MM月dd日"));
                break;
            case R.id.daily_next:
                // Forward stepping is checked with `isSameDay` on the current calendar; the toast
                // says tomorrow's report cannot be created.
                if (CommonUiUtils.isSameDay(calendar)) {
                    ToastUtils2.showText("不能新建明天的日报");
                } else {
                    calendar.add(Calendar.DATE, 1);
                    dateText.setText(TimeUtils.millis2String(calendar.getTimeInMillis(), "yyyy年MM月dd日"));
                }
                break;
            case R.id.single_right_image:
                new AlertDialog.Builder(this)
                        .setMessage("若为中心工作，请务必选择中心，否则会影响工时统计准确性")
                        .show();
                break;
        }
    }

    //编辑日报提交数据
    private void saveEdit() {
        // Checks run in order: center, then stage if shown, then each row's name and time. The
        // first failure shows a toast and stops before any request.
        if (selectedCore == -1) {
            ToastUtils2.showText("请选择研究中心");
            return;
        }
        if (gradationLayout.getVisibility() == View.VISIBLE && selectedGradation == -1) {
            ToastUtils2.showText("请选择阶段");
            return;
        }

        JSONArray array = buildEventArray();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                // `name` holds the picked content id, or "" when nothing was picked. The row
                // number in the message is 1-based, so the second row reports "请添加工作内容2名称".
                if (EmptyUtils.isEmpty(object.get("name"))) {
                    ToastUtils2.showText("请添加工作内容" + (i + 1) + "名称");
                    return;
                }
                if (EmptyUtils.isEmpty(object.get("time"))) {
                    ToastUtils2.showText("请添加工作内容" + (i + 1) + "时间");
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().urlUpdateDaily);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        params.put("project_id", projectId);
        // This indexes the preview's center list, which is valid because `fillEditData` copied it
        // into the adapter in the same order.
        params.put("core_id", previewBean.getData().getCore().get(selectedCore).getCore_id());
        if (gradationLayout.getVisibility() == View.VISIBLE) {
            params.put("gradation", previewBean
                    .getData().getGradation().get(selectedGradation).getVal());
        }
        // `TimeUtils.date2String` formats the calendar with that library's default pattern; the
        // date arrows may have moved it since loading.
        params.put("start_time", TimeUtils.date2String(calendar.getTime()));
        // This tag is the `Float` stored by `updateTotalHours`, so a total of 3.5 is sent as
        // "3.5".
        params.put("hours", sumHoursText.getTag().toString());
        // The event array carries every row, including hidden deleted originals with type 3 and
        // their `event_id`, so the server can tell new, kept and removed rows apart.
        params.put("event", array.toString());
        // The report id comes from the loaded preview, not from the `dailyId` extra.
        params.put("id", previewBean.getData().getInfo().getId());
        params.put("remark", remarkEdit.getText().toString());

        showLoading("");
        ApiClient.getInstance().request(this, url, params, BaseBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response result, int responseCode, String msg) {
                final BaseBean baseBean = (BaseBean) result;
                ToastUtils2.showText(baseBean.getMessage());
                if (baseBean.getCode() == 1) {
                    UiFlags.getInstance().setDailyReportsChanged(true);
                    ConfigFlags.getInstance().setProjectHomeChanged(true);
                    // On success, returning to view mode reloads the report so the read-only
                    // screen shows the saved values.
                    setupViewMode(false);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int httpCode) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissLoading();
            }
        });
    }

    //添加日报提交
    private void submitNew() {
        // Validation matches `saveEdit`, except that a JSON read failure here is reported as a
        // missing name and stops the submit.
        if (selectedCore == -1) {
            ToastUtils2.showText("请选择研究中心");
            return;
        }
        if (gradationLayout.getVisibility() == View.VISIBLE && selectedGradation == -1) {
            ToastUtils2.showText("请选择阶段");
            return;
        }

        JSONArray array = buildEventArray();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                if (EmptyUtils.isEmpty(object.get("name"))) {
                    ToastUtils2.showText("请添加工作内容" + (i + 1) + "名称");
                    return;
                }
                if (EmptyUtils.isEmpty(object.get("time"))) {
                    ToastUtils2.showText("请添加工作内容" + (i + 1) + "时间");
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtils2.showText("请添加工作内容" + (i + 1) + "名称");
                return;
            }
        }


        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().urlCreateDaily);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        params.put("project_id", projectId);
        // In add mode, positions index the create-info lists. If the user taps save before that
        // response arrives, the selection is still -1 and the first check blocks it.
        params.put("core_id", createBean.getData().getCore().get(selectedCore).getCore_id());
        if (gradationLayout.getVisibility() == View.VISIBLE) {
            params.put("gradation", createBean.getData().getGradation().get(selectedGradation).getVal());
        }
        params.put("start_time", TimeUtils.date2String(calendar.getTime()));
        params.put("hours", sumHoursText.getTag().toString());
        params.put("event", array.toString());
        params.put("remark", remarkEdit.getText().toString());
        showLoading("");
        ApiClient.getInstance().request(this, url, params, BaseBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response result, int responseCode, String msg) {
                final BaseBean baseBean = (BaseBean) result;
                ToastUtils2.showText(baseBean.getMessage());

                if (baseBean.getCode() == 1) {
                    UiFlags.getInstance().setDailyReportsChanged(true);
                    ConfigFlags.getInstance().setProjectHomeChanged(true);
                    // `RESULT_OK` tells the opener a report was created, alongside the shared
                    // changed flags.
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int httpCode) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissLoading();
            }
        });
    }

    //加载创建日报接口数据
    private void loadCreateData() {
        // Fetches the centers and stages the user may pick from for this project.
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().urlCreateInfo);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("project_id", projectId);
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());

        showLoading("");
        ApiClient.getInstance().request(this, url, params, DailyCreateBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response result, int responseCode, String msg) {

                // When the session-expired handler takes the message, the rest is skipped and
                // `createBean` stays unset.
                if (CommonUiUtils.handleSessionExpired(activity, msg)){
                    return;
                }

                createBean = (DailyCreateBean) result;

                // The server message is shown for every reply, but only code 1 builds the pickers.
                ToastUtils2.showText(createBean.getMessage());
                if (createBean.getCode() == 1) {
                    showCreateData();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int httpCode) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissLoading();
            }
        });
    }

    //展示创建日报接口数据
    private void showCreateData() {

        // The adapter gets the create bean's list directly, so positions reported through
        // `IntListener` index that same list when submitting.
        coreAdapter = new CoreSelectAdapter(this, R.layout.item_single_choice, createBean.getData().getCore(), selectedCore, new IntListener() {
            @Override
            public void onValue(int value) {
                selectedCore = value;
            }
        });

        singleListView.setAdapter(coreAdapter);

        if (EmptyUtils.isNotEmpty(createBean.getData().getGradation())) {
            gradationLayout.setVisibility(View.VISIBLE);
            gradationAdapter = new GradationAdapter(this, R.layout.item_single_choice,
                    createBean.getData().getGradation(), selectedGradation, new IntListener() {
                @Override
                public void onValue(int value) {
                    selectedGradation = value;
                }
            });
            gradationListView.setAdapter(gradationAdapter);
        } else {
            gradationLayout.setVisibility(View.GONE);
        }
    }

    //工作条目添加
    private void addEventItem(LinearLayout linearLayout,boolean isFirst,
                              DailyPreviewBean.DataBean.InfoBean.EventBean eventBean) {
        // Each row is inflated with no parent and attached only at the end, after its id is
        // assigned.
        final LinearLayout itemView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.daily_event_item_layout, null);
        TextView itemTitle = (TextView) itemView.findViewById(R.id.item_title);
        TextView itemDelete = (TextView) itemView.findViewById(R.id.item_delete);
        final TextView eventValue = (TextView) itemView.findViewById(R.id.event_value);
        final EditText eventDetail = (EditText) itemView.findViewById(R.id.event_detail);
        DiscreteSeekBar seekBar = (DiscreteSeekBar) itemView.findViewById(R.id.seekbar);
        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                //进度每格为半小时
                seekBar.setTag(value / 2.0 + "");
                updateTotalHours();
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });
        if (isFirst) {
            itemDelete.setVisibility(View.GONE);
        }

        // The title takes the current `itemIndex`, then increments it for the next row.
        itemTitle.setText("工作内容 " + (itemIndex++));
        eventValue.setHint("请选择");

        eventValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WorkContentActivity.class);
                // When the screen was opened without a project, the project of the loaded report
                // is passed instead; a new report has none loaded, and 0 is passed.
                int id = projectId == 0 && previewBean != null ? previewBean.getData().getInfo().getProject_id() : projectId;
                intent.putExtra("project_id", id);
                // The current name and content id are passed as `null` when the row has none, so
                // the picker gets no empty strings.
                String workContent = EmptyUtils.isEmpty(eventValue.getText()) ? null : eventValue.getText().toString();
                intent.putExtra("workContent", workContent);
                String contentId = EmptyUtils.isEmpty(eventValue.getTag()) ? null : eventValue.getTag().toString();
                intent.putExtra("id", contentId);
                // The row id used as the request code is read at click time, after the id
                // assignment at the end of this method has run.
                startActivityForResult(intent, itemView.getId());


            }
        });
        itemDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //编辑状态，原有item，远程删除
                if (status == 2 && (int) itemView.getTag(R.id.item_type) == 2) {
                    itemView.setVisibility(View.GONE);
                    itemView.setTag(R.id.item_type, 3);
                } else {
                    linearLayout.removeView(itemView);
                }

                ToastUtils2.showText(getString(R.string.content_delete));

                // Titles are renumbered over visible rows only, so a hidden type 3 row leaves no
                // gap.
                refreshItemNumbers(linearLayout);
                updateTotalHours();
            }
        });

        // Prefill happens only in edit mode. Hours are doubled back into slider steps, so "2.5"
        // becomes step 5; appending "" lets a numeric or string time parse the same way.
        if (status == 2 && EmptyUtils.isNotEmpty(eventBean.getTime())) {
            seekBar.setProgress((int) (Float.parseFloat(eventBean.getTime() + "") * 2));
        }
        // The shown name and the content id tag are set only when the event has a content id.
        if (status == 2 && EmptyUtils.isNotEmpty(eventBean.getContent_id())) {
            eventValue.setText(eventBean.getName());
            eventValue.setTag(eventBean.getContent_id());
        }

        if (status == 2 && EmptyUtils.isNotEmpty(eventBean.getDetail())) {
            eventDetail.setText(eventBean.getDetail() + "");
        }

        // Rows that came from the server keep type 2 and their server id. Others get type 1 and an
        // empty id, which `buildEventArray` leaves out of `event_id`.
        if (status == 2 && eventBean.getId() != 0) {
            itemView.setTag(R.id.item_type, 2);
            itemView.setTag(R.id.item_id, eventBean.getId());
        } else {
            itemView.setTag(R.id.item_type, 1);
            itemView.setTag(R.id.item_id, "");
        }

        // Row details are capped at 100 characters, and the report remark at 500.
        CommonUiUtils.truncateInputText(eventDetail, 100);
        // The item's view id doubles as its request code for the work-content picker, and
        // onActivityResult matches results back by comparing requestCode with each child's id. Ids
        // start at 1000 so they stay clear of request code 1, which the disagree-reason screen
        // uses. Each new item gets one more than the last item's id, so ids stay unique after an
        // item is removed.
        itemView.setId(linearLayout.getChildCount() == 0 ? 1000
                : linearLayout.getChildAt(linearLayout.getChildCount() - 1).getId() + 1);
        linearLayout.addView(itemView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the disagree-reason screen. Success marks lists changed and
        // reloads view mode with `needRefresh`, which then chains to the next report.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                UiFlags.getInstance().setDailyReportsChanged(true);
                needRefresh = true;
                setupViewMode(false);
            }
        } else {
            // Any other code is a row id. The matching row takes the picked content.
            for (int i = 0; i < eventContent.getChildCount(); i++) {
                LinearLayout linearLayout = (LinearLayout) eventContent.getChildAt(i);
                TextView eventContentValueTv = (TextView) linearLayout.findViewById(R.id.event_value);
                if (requestCode == linearLayout.getId() && resultCode == RESULT_OK) {
                    // Each returned map key is the content name to display and its value is the id
                    // kept as the tag. With several entries, the last one iterated wins.
                    HashMap<String, String> map = (HashMap<String, String>) data.getSerializableExtra("data");
                    for (String val : map.keySet()) {
                        String key = map.get(val);
                        eventContentValueTv.setText(val);
                        eventContentValueTv.setTag(key);

                    }
                    if (linearLayout.getVisibility() == View.GONE){

                    }

                }
            }
        }

    }

    //创建工作内容列表
    private JSONArray buildEventArray() {
        // Builds one object per child, including hidden rows. A new row with content id tag "7",
        // slider step 3 and detail "x" gives name "7", time "1.5", detail "x" and type 1.
        JSONArray array = new JSONArray();
        for (int i = 0; i < eventContent.getChildCount(); i++) {
            LinearLayout linearLayout = (LinearLayout) eventContent.getChildAt(i);
            TextView eventValue = (TextView) linearLayout.findViewById(R.id.event_value);
            DiscreteSeekBar seekBar = (DiscreteSeekBar) linearLayout.findViewById(R.id.seekbar);
            EditText eventDetail = (EditText) linearLayout.findViewById(R.id.event_detail);

            JSONObject obj = new JSONObject();
            try {
                if (EmptyUtils.isNotEmpty(eventValue.getTag())) {
                    obj.put("name", eventValue.getTag().toString());
                }else {
                    obj.put("name", "");
                }
                if (EmptyUtils.isNotEmpty(seekBar.getTag())) {
                    obj.put("time", seekBar.getTag().toString());
                }else {
                    // A row whose slider never moved reports "0.0" hours rather than omitting
                    // `time`.
                    obj.put("time", "0.0");
                }
                if (EmptyUtils.isNotEmpty(eventDetail.getText())) {
                    obj.put("detail", eventDetail.getText().toString());
                }else {
                    obj.put("detail", "");
                }
                // Type is 1 for new rows, 2 for kept server rows, and 3 for deleted server rows.
                obj.put("type", linearLayout.getTag(R.id.item_type));
                // `event_id` is written only for rows with a server id, that is types 2 and 3.
                if (EmptyUtils.isNotEmpty(linearLayout.getTag(R.id.item_id))) {
                    obj.put("event_id", linearLayout.getTag(R.id.item_id));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(obj);
        }
        return array;
    }

    //item 在remove后，重新编号可见条目的标题
    private void refreshItemNumbers(LinearLayout eventContent) {
        // Resets and recounts so the next added row continues after the last visible number.
        // Deleting the second of three rows leaves titles 1 and 2, and the next new row is titled
        // 3. The parameter shadows the field of the same name.
        itemIndex = 1;
        for (int i = 0; i < eventContent.getChildCount(); i++) {
            LinearLayout linearLayout = (LinearLayout) eventContent.getChildAt(i);
            TextView eventTitle = (TextView) linearLayout.findViewById(R.id.item_title);
            if (linearLayout.getVisibility() == View.VISIBLE) {
                eventTitle.setText("工作内容 " + (itemIndex++));
            }

        }
    }


    //预览日报接口
    private void loadPreviewData(boolean isNextStep) {
        //预览日报
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().urlPreviewDaily);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        // `project_id` is sent only when a project was passed, so an id of 0 is never sent.
        if (projectId != 0) {
            params.put("project_id", projectId);
        }
        params.put("id", dailyId);
        // The next-step form sends the caller's filter extras with `next_type` 1; a normal load
        // sends `next_type` 0 and relies on `id`.
        if (isNextStep) {
            params.put("crc_phone", crcPhone);
            params.put("time_type", timeType);
            params.put("approval_type", approvalType);
            params.put("next_type", 1);
        } else {
            params.put("next_type", 0);
        }

        showLoading("");
        ApiClient.getInstance().request(this, url, params, DailyPreviewBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response result, int responseCode, String msg) {
                // `previewBean` is replaced even when the code is not 1, so a later edit or delete
                // reads whatever the server last returned.
                previewBean = (DailyPreviewBean) result;
                if (previewBean.getCode() == 1) {
                    canEdit = previewBean.getData().getIs_edit() == 1;
                    fillPreview();
                    // Approval type 1 and 2 each get an icon; 0 and unknown values clear the image
                    // by setting resource 0.
                    switch (previewBean.getData().getInfo().getApproval_type()) {
                        case 0:
                            approvalIcon.setImageResource(0);
                            break;
                        case 1:
                            approvalIcon.setImageResource(R.mipmap.icon_detial);
                            break;
                        case 2:
                            approvalIcon.setImageResource(R.mipmap.icon_detail_wg);
                            break;
                        default:
                            approvalIcon.setImageResource(0);
                            break;
                    }
                    // After an approval, the first successful reload shows the reviewed report and
                    // then asks for the next one. The flag is cleared first so the chained load
                    // does not chain again.
                    if (needRefresh) {
                        needRefresh = false;
                        ToastUtils2.showText(previewBean.getMessage());
                        setupViewMode(true);
                    } else {
                        ToastUtils2.showText(previewBean.getMessage());
                    }
                    // The loaded report's id replaces `dailyId`, so later deletes and plain
                    // reloads target the report now on screen.
                    dailyId = previewBean.getData().getInfo().getId();
                } else if (previewBean.getCode() == 40003) {
                    //last_data_type为true时提示审核已完成
                    String data = previewBean.getData().getLast_data_type();
                    if ("true".equals(data)) {
                        ToastUtils2.showText("审核已完成");
                    } else {
                        ToastUtils2.showText(previewBean.getMessage());
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int httpCode) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                dismissLoading();
                // This runs after success or failure, so the more button follows the last known
                // `canEdit` value.
                if (canEdit) {
                    moreButton.setVisibility(View.VISIBLE);
                } else {
                    moreButton.setVisibility(View.GONE);
                }
            }
        });
    }

    //填充预览日报
    private void fillPreview() {
        // Old rows are removed first, because view mode reloads after saves, approvals and
        // cancelled edits.
        if (previewContent.getChildCount() > 0) {
            previewContent.removeAllViews();
        }
        previewRemark.setText(previewBean.getData().getInfo().getRemark());
        // Seconds are converted to milliseconds, as in edit mode, before formatting.
        previewDate.setText(TimeUtils.millis2String(previewBean.getData().getInfo().getStart_time()
                * 1000, "yyyy-MM-dd"));
        // This reads the separate `com_from` extra, not `come_from`. The project row is hidden
        // only when `comeFrom` is not 0 and `com_from` is not 1. For example, `comeFrom` 1 with
        // `com_from` absent (0) hides it, while `comeFrom` 0 always shows it.
        int comefrom = getIntent().getIntExtra("com_from", 0);
        if (comeFrom != 0 && comefrom != 1) {
            projectNameLayout.setVisibility(View.GONE);
        } else {
            projectNameLayout.setVisibility(View.VISIBLE);
            previewProjectName.setText(previewBean.getData().getInfo().getProject_name());
        }
        // One row more than there are events: row 0 shows total hours, center and stage, and row i
        // shows event i-1. Two events give three rows.
        for (int i = 0; i < previewBean.getData().getInfo().getEvent().size() + 1; i++) {
            LinearLayout itemView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.three_item_preview_layout, null);
            TextView topName = (TextView) itemView.findViewById(R.id.top_name);
            TextView topValue = (TextView) itemView.findViewById(R.id.top_value);
            TextView middleName = (TextView) itemView.findViewById(R.id.middle_name);
            TextView middleValue = (TextView) itemView.findViewById(R.id.middle_value);
            TextView bottomName = (TextView) itemView.findViewById(R.id.bottom_name);
            TextView bottomValue = (TextView) itemView.findViewById(R.id.bottom_value);
            TextView thirdValue = (TextView) itemView.findViewById(R.id.third_value);
            RelativeLayout bottomLayout =
                    (RelativeLayout) itemView.findViewById(R.id.bottom_ll);
            //时长，中心,阶段
            if (i == 0) {
                topName.setText("时长(h)");
                topValue.setText(previewBean.getData().getInfo().getHours() + "");
                middleName.setText("研究中心");
                for (int j = 0; j < previewBean.getData().getCore().size(); j++) {
                    // The center flag is compared as the string "1", and the last match wins. The
                    // matched position is stored for edit mode.
                    if ("1".equals(previewBean.getData().getCore().get(j).getSelect())) {
                        middleValue.setText(previewBean.getData().getCore().get(j).getName());
                        selectedCore = j;
                    }
                }
                if (EmptyUtils.isNotEmpty(previewBean.getData().getGradation())) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    bottomName.setText("阶段");
                    for (int k = 0; k < previewBean.getData().getGradation().size(); k++) {
                        // The stage flag is compared as the integer 1, and the matched position is
                        // likewise stored for edit mode.
                        if (1 == previewBean.getData().getGradation().get(k).getSelect()) {
                            bottomValue.setText(previewBean.getData().getGradation().get(k).getTitle());
                            selectedGradation = k;
                        }
                    }
                } else {
                    bottomLayout.setVisibility(View.GONE);
                }
                thirdValue.setVisibility(View.GONE);
            } else {
                //内容明细
                bottomLayout.setVisibility(View.GONE);
                thirdValue.setVisibility(View.VISIBLE);
                topName.setText("工作内容 " + (i));
                topValue.setText(previewBean.getData().getInfo().getEvent().get(i - 1).getName());
                middleName.setText("时长(h)");
                middleValue.setText(previewBean.getData().getInfo().getEvent().get(i - 1).getTime() + "");
                thirdValue.setText(previewBean.getData().getInfo().getEvent().get(i - 1).getDetail());
            }
            previewContent.addView(itemView);
        }
        // Without an approval list, any earlier approval block is removed so it does not remain
        // from a previous report.
        if (EmptyUtils.isNotEmpty(previewBean.getData().getApproval_list())) {
            fillApprovalList();
        } else {
            approvalContent.removeAllViews();
        }
    }

    //添加审核列表及同意、不同意按钮
    private void fillApprovalList() {
        if (approvalContent.getChildCount() > 0) {
            approvalContent.removeAllViews();
        }
        LinearLayout itemView = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.preview_approval_layout, null);
        CustomListView approvalListView = (CustomListView)
                itemView.findViewById(R.id.pro_approval_listview);
        approvalListView.setAdapter(new ApprovalListAdapter2(this,
                previewBean.getData().getApproval_list()));
        TextView agreeTv = (TextView) itemView.findViewById(R.id.pro_approval_agree);
        TextView disagreeTv = (TextView) itemView.findViewById(R.id.pro_approval_disagree);
        LinearLayout llayout = (LinearLayout) itemView.findViewById(R.id.pro_approval_ll);
        TextView approval = (TextView) itemView.findViewById(R.id.approval_title);

        // The server's `check_approval` flag decides whether this user sees the agree and disagree
        // buttons; the history list is always shown.
        if (previewBean.getData().isCheck_approval()) {
            llayout.setVisibility(View.VISIBLE);
        } else {
            llayout.setVisibility(View.GONE);
        }

        //同意，不同意审核提交
        agreeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                approveDaily();
            }
        });
        disagreeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择理由
                Intent intent = new Intent(AddDailyActivity.this, DailyApproveCommonsActivity.class);
                intent.putExtra("approver_type", 2);
                intent.putExtra("daily_id", previewBean.getData().getInfo().getId());
                // Request code 1 is the one `onActivityResult` treats as a finished disagree
                // review.
                startActivityForResult(intent, 1);
            }
        });
        approvalContent.addView(itemView);
    }


    //审核
    private void approveDaily() {
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().urlApproveDaily);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        params.put("id", previewBean.getData().getInfo().getId());
        // Agreeing sends `approval_type` 1; a disagreement goes through the reason screen instead.
        params.put("approval_type", 1);

        showLoading("");
        ApiClient.getInstance().request(this, url, params, BaseBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response result, int responseCode, String msg) {
                final BaseBean baseBean = (BaseBean) result;
                ToastUtils2.showText(baseBean.getMessage());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int httpCode) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissLoading();
                // This runs whether or not the approval succeeded: the flag is set and view mode
                // reloads, which then chains to the next report.
                needRefresh = true;
                setupViewMode(false);
            }
        });
    }
}
