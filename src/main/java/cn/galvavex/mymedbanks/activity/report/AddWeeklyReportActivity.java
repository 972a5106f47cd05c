/*
 * Lets the user add a weekly report, view an existing one, and move from that view into editing
 * it, all in one activity that switches between an edit scroll view and a preview scroll view.
 * onCreate reads the report id, the project id and a mode from the intent: mode 1 loads the
 * preview, and any value other than 1 or 2 opens the add form. Add and edit share the edit layout,
 * the database list adapter, the date picker and the remark length watcher. Picking a database or
 * a date asks the server for statistics for that project, core id and date. Saving an edit returns
 * to the preview, while a successful add or delete sets RESULT_OK and closes. Edit mode reads
 * previewBean, so it depends on an earlier successful preview load.
 */
package cn.galvavex.mymedbanks.activity.report;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.activity.project.ProjectActivity;
import cn.galvavex.mymedbanks.adapter.WeekReportDbsAdapter;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.DeleteWeekReportBean;
import cn.galvavex.mymedbanks.bean.GetPidNumBean;
import cn.galvavex.mymedbanks.bean.PreviewChangeSaveBean;
import cn.galvavex.mymedbanks.bean.PreviewWeekReportBean;
import cn.galvavex.mymedbanks.bean.UserInfoBean;
import cn.galvavex.mymedbanks.bean.WeekReportAddBean;
import cn.galvavex.mymedbanks.bean.WeekReportBean;
import cn.galvavex.mymedbanks.net.IntListener;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;

import com.bigkoo.pickerview.TimePickerView;
import com.blankj.utilcode.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 新增，预览，编辑周报
 */

@ContentView(R.layout.activity_add_weekly_report)
public class AddWeeklyReportActivity extends BaseActivity {

    //编辑界面
    @ViewInject(R.id.edit_layout)
    ScrollView editLayout;
    //预览界面
    @ViewInject(R.id.preview_layout)
    ScrollView previewLayout;

    /**
     * Single-choice list of databases, backed by dbsList through adapter; its selected row decides
     * the core_id sent on save.
     */
    @ViewInject(R.id.add_report_db_lv)
    ListView dbListView;
    //填报日期
    @ViewInject(R.id.add_report_time)
    TextView addTime;
    /**
     * Planned case count typed by the user; it is sent as pidnum_plan after
     * CommonUiUtils.toStoredValue.
     */
    @ViewInject(R.id.add_report_detail_case_count)
    EditText caseCount;
    //预估课件量
    @ViewInject(R.id.add_report_detail_course_count)
    EditText courseCount;
    //新增病例量
    @ViewInject(R.id.add_report_detail_new_case_count)
    TextView newCaseCount;
    //新增课件量
    @ViewInject(R.id.add_report_detail_new_course_count)
    TextView newCourseCount;
    //完善病例量
    @ViewInject(R.id.add_report_detail_fill_case_count)
    TextView fillCaseCount;
    //完善课件量
    @ViewInject(R.id.add_report_detail_fill_course_count)
    TextView fillCourseCount;
    /**
     * Free-text remark, cut to 100 characters by remarkWatcher and sent as remark.
     */
    @ViewInject(R.id.add_report_other)
    EditText otherInput;
    /**
     * Delete button, made visible only by enterEditMode; the add and preview modes both hide it.
     */
    @ViewInject(R.id.delete_week_report)
    TextView deleteButton;
    //填报人
    @ViewInject(R.id.pre_name)
    TextView preName;
    //填报职位
    @ViewInject(R.id.pre_title)
    TextView preTitle;
    //填报区域
    @ViewInject(R.id.pre_address)
    TextView preAddress;
    //填报电话
    @ViewInject(R.id.pre_phone)
    TextView prePhone;
    /**
     * Shows the name of the database whose select flag is "1" in the preview data, not a field of
     * the user profile.
     */
    @ViewInject(R.id.pre_department)
    TextView preDepartment;
    //填报日期
    @ViewInject(R.id.pre_time)
    TextView preTime;
    //填报第几周
    @ViewInject(R.id.pre_week)
    TextView preWeek;
    /**
     * Planned counts arrive as strings and go through formatStringValue and setValueColorByString
     * in fillPreview.
     */
    @ViewInject(R.id.pre_case_count)
    TextView preCaseCount;
    @ViewInject(R.id.pre_course_count)
    TextView preCourseCount;
    /**
     * Added and completed counts arrive as ints and are coloured with setValueColorByInt.
     */
    @ViewInject(R.id.pre_new_case_count)
    TextView preNewCaseCount;
    @ViewInject(R.id.pre_new_course_count)
    TextView preNewCourseCount;
    @ViewInject(R.id.pre_fill_case_count)
    TextView preFillCaseCount;
    @ViewInject(R.id.pre_fill_course_count)
    TextView preFillCourseCount;
    @ViewInject(R.id.pre_other)
    TextView preOther;
    /**
     * Shared with the adapter, so rows are changed in place and the adapter is reattached; every
     * index from the adapter or listener is an index into this list.
     */
    List<WeekReportAddBean.DataBean.DbsBean> dbsList = new ArrayList<>();
    private WeekReportDbsAdapter adapter;
    /**
     * -1 means no database chosen. fillPreview sets it from the preview data so the edit adapter
     * can preselect a row, and both save paths overwrite it from the adapter.
     */
    private int selectedIndex = -1;
    private Intent intent;
    /**
     * Starts as the current time and is sent to the statistics request as epoch milliseconds; the
     * date picker and fillPreview replace it.
     */
    private Date selectedDate = new Date();
    /**
     * 0 when the intent has no report_id extra; used by the preview, save and delete requests.
     */
    private int reportId;
    /**
     * Stays null until loadPreview gets a response; enterEditMode copies its fields into the edit
     * form.
     */
    private PreviewWeekReportBean previewBean;
    private int projectId;
    /**
     * Set by the database listener or by fillPreview; only loadPidStatistics reads it.
     */
    private int coreId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        reportId = intent.getIntExtra("report_id", 0);
        projectId = intent.getIntExtra(ProjectActivity.EXTRA_PROJECT_ID, 0);
        // With no "model" extra the default 3 opens the add form.
        int selectedModel = intent.getIntExtra("model", 3);
        switch (selectedModel) {
            //预览模式
            case 1:
                showPreviewMode();
                break;
            case 2:
                break;
            //新增模式
            case 3:
                showAddMode();
                break;
            // Unknown mode values fall back to the add form as well.
            default:
                showAddMode();
                break;
        }
    }


    /**
     * 显示添加模式
     */
    private void showAddMode() {
        // setupAddView has to run before loadAddInfo, because the response handler reattaches the
        // adapter that setupAddView creates.
        editLayout.setVisibility(View.VISIBLE);
        previewLayout.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        setupAddView();
        loadAddInfo();
    }

    /**
     * 显示预览界面
     */
    private void showPreviewMode() {
        // Delete stays hidden here; the title bar with the edit action is set up inside
        // loadPreview.
        editLayout.setVisibility(View.GONE);
        previewLayout.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.GONE);
        loadPreview();
    }

    @Event({R.id.delete_week_report})
    private void click(View view) {
        switch (view.getId()) {
            case R.id.delete_week_report:
                showDeleteDialog();
                break;
        }
    }

    /**
     * The adapter calls onValue with the tapped row index. The core id of that row is looked up in
     * dbsList and the statistics are reloaded, so the four derived counts always follow the chosen
     * database.
     */
    private IntListener dbSelectListener = new IntListener() {
        @Override
        public void onValue(int index) {
            coreId = dbsList.get(index).getCore_id();
            loadPidStatistics();
        }
    };

    /**
     * 请求pidnum和counum
     */
    private void loadPidStatistics() {
        // Request for the added and completed case and courseware counts of the current project,
        // database and date. add_time goes out here as a millisecond timestamp, while the save
        // requests send the yyyy-MM-dd text.
        Map<String, Object> param = ApiClient.getInstance().newParams();
        param.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        param.put("project_id", projectId);
        param.put("core_id", coreId);
        param.put("add_time", selectedDate.getTime());
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().pidNumUrl);
        // Every showLoading in this class is matched by dismissLoading in onFinished, so the
        // spinner closes on success, error and cancel.
        showLoading("");
        ApiClient.getInstance().request(this, url, param, GetPidNumBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int status, String errorMsg) {
                GetPidNumBean bean = (GetPidNumBean) response;
                // The server message is toasted whatever the result; only code 1 writes the
                // counts.
                ToastUtils2.showText(bean.getMessage());
                if (bean.getCode() == 1) {
                    // The four derived counts are read-only text views filled from the server;
                    // both submit paths read them back as request fields.
                    CommonUiUtils.setIntText(newCaseCount, bean.getData().getAddPid());
                    CommonUiUtils.setIntText(newCourseCount, bean.getData().getAddForm());
                    CommonUiUtils.setIntText(fillCaseCount, bean.getData().getPerfectPid());
                    CommonUiUtils.setIntText(fillCourseCount, bean.getData().getPerfectForm());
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

    /**
     * 显示确认删除对话框
     */
    private void showDeleteDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();// 创建对话框
        dialog.show();
        // The custom layout is set only after show(), because an AlertDialog builds its own
        // content when first shown and that content would replace a layout set earlier.
        dialog.getWindow().setContentView(R.layout.custom_dialog);// 为确认框设置内容
        TextView cancel = (TextView) dialog.getWindow().findViewById(R.id.dialog_cancel);// 获取界面控件
        TextView ok = (TextView) dialog.getWindow().findViewById(R.id.dialog_submit);
        TextView info = (TextView) dialog.getWindow().findViewById(R.id.dialog_title);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();//关闭dialog
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The confirmation dialog closes before the delete request starts, so only the
                // loading indicator is on screen.
                dialog.dismiss();
                // 调用删除周报接口
                deleteReport();
            }
        });
        info.setText(R.string.reale_to_delete_week_report);
    }

    /**
     * 删除周报
     */
    private void deleteReport() {
        Map<String, Object> param = ApiClient.getInstance().newParams();
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().deleteReportUrl);
        param.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        param.put("id", reportId);
        showLoading("");
        ApiClient.getInstance().request(this, url, param, 1, DeleteWeekReportBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int status, String errorMsg) {
                DeleteWeekReportBean bean = (DeleteWeekReportBean) response;
                ToastUtils2.showText(bean.getMessage());
                // Only code 1 returns RESULT_OK and closes; on any other code the activity stays
                // open with the server message toasted.
                if (bean.getCode() == 1) {
                    setResult(RESULT_OK);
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

    /**
     * 保存更改
     */
    private void saveChanges() {
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().changeSaveUrl);
        Map<String, Object> param = ApiClient.getInstance().newParams();
        param.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        // The selection is read from the adapter at save time. -1 means no database was chosen, so
        // the request is skipped and a prompt is shown.
        selectedIndex = adapter.getSelectedPosition();
        if (selectedIndex == -1) {
            ToastUtils2.showResource(R.string.ps_select_db);
        }
        else {
            param.put("id", reportId);
            param.put("project_id", projectId);
            param.put("core_id", dbsList.get(selectedIndex).getCore_id());
            // add_time is the date text on screen, either from the preview or chosen in the
            // picker, in yyyy-MM-dd form.
            param.put("add_time", addTime.getText());
            // Each count is converted from its displayed text by CommonUiUtils.toStoredValue
            // before sending.
            param.put("pidnum_plan", CommonUiUtils.toStoredValue(caseCount.getText().toString()));
            param.put("counum_plan", CommonUiUtils.toStoredValue(courseCount.getText().toString()));
            param.put("pidnum_add", CommonUiUtils.toStoredValue(newCaseCount.getText().toString()));
            param.put("counum_add", CommonUiUtils.toStoredValue(newCourseCount.getText().toString()));
            param.put("pidnum_per", CommonUiUtils.toStoredValue(fillCaseCount.getText().toString()));
            param.put("counum_per", CommonUiUtils.toStoredValue(fillCourseCount.getText().toString()));
            param.put("remark", otherInput.getText());
            showLoading("");
            ApiClient.getInstance().request(this, url, param, PreviewChangeSaveBean.class, new ResponseCallback() {

                @Override
                public void onSuccess(Response response, int status, String errorMsg) {
                    PreviewChangeSaveBean bean = (PreviewChangeSaveBean) response;
                    ToastUtils2.showText(bean.getMessage());
                    // On success the activity stays open: the result is set for the caller and
                    // showPreviewMode requests the saved report again to redraw the preview.
                    if (bean.getCode() == 1) {
                        setResult(RESULT_OK);
                        showPreviewMode();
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

    /**
     * 保存更改
     */
    private OnClickListener saveClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            saveChanges();
        }
    };

    /**
     * 进入编辑模式
     */
    private void enterEditMode() {
        //将布局切换为编辑界面
        editLayout.setVisibility(View.VISIBLE);
        // The preview is hidden and the same edit form used by add mode is reused.
        previewLayout.setVisibility(View.GONE);
        //设置标题
        setupDoubleTitleBar(getString(R.string.cancel), cancelEditListener,
                getString(R.string.edit_week_report), getString(R.string.save), saveClickListener);
        //设置填报时间点击事件
        addTime.setOnClickListener(dateClickListener);
        otherInput.addTextChangedListener(remarkWatcher);
        //设置adapter
        adapter = new WeekReportDbsAdapter(this, R.layout.item_single_choice, dbsList, selectedIndex, dbSelectListener);
        dbListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        dbListView.setAdapter(adapter);

        //将预览界面的内容传入到编辑界面
        addTime.setText(previewBean.getData().getInfo().getAdd_time());
        CommonUiUtils.setTextOrEmpty(caseCount, previewBean.getData().getInfo().getPidnum_plan());
        CommonUiUtils.setTextOrEmpty(courseCount, previewBean.getData().getInfo().getCounum_plan());
        CommonUiUtils.setIntText(newCaseCount, previewBean.getData().getInfo().getPidnum_add());
        CommonUiUtils.setIntText(newCourseCount, previewBean.getData().getInfo().getCounum_add());
        CommonUiUtils.setIntText(fillCaseCount, previewBean.getData().getInfo().getPidnum_per());
        CommonUiUtils.setIntText(fillCourseCount, previewBean.getData().getInfo().getCounum_per());
        otherInput.setText(previewBean.getData().getInfo().getRemark());
        //加载数据
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dbsList.clear();
                dbsList.addAll(convertDbs(previewBean.getData().getDbs()));
                dbListView.setAdapter(adapter);
            }
        });
        //编辑模式才显示删除按钮
        deleteButton.setVisibility(View.VISIBLE);
    }


    /**
     * 将预览界面库列表转换为新增界面需要的类型
     */
    private List<WeekReportAddBean.DataBean.DbsBean> convertDbs(List<PreviewWeekReportBean.DataBean.DbsBean> src) {
        // Builds one new add-type bean for each preview entry, in the same order, so row indexes
        // match selectedIndex; the select value becomes a string through concatenation.
        List<WeekReportAddBean.DataBean.DbsBean> dest = new ArrayList<>();
        for (PreviewWeekReportBean.DataBean.DbsBean bean : src) {
            WeekReportAddBean.DataBean.DbsBean db = new WeekReportAddBean.DataBean.DbsBean();
            db.setName(bean.getName());
            db.setSelect(bean.getSelect() + "");
            db.setCore_id(bean.getCore_id());
            dest.add(db);
        }
        return dest;
    }

    /**
     * 取消编辑
     */
    private OnClickListener cancelEditListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            showPreviewMode();
        }
    };

    /**
     * 请求预览数据
     */
    private void loadPreview() {
        // The title bar is set up first, with the right-side edit text wired to editClickListener,
        // and the report is requested afterwards.
        setupTitleBarWithRightText(true, getString(R.string.week_report_detail_titel), getString(R.string.edit)).setOnClickListener(editClickListener);
        Map<String, Object> param = ApiClient.getInstance().newParams();
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().previewUrl);
        param.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        param.put("id", reportId);
        param.put("project_id", projectId);
        showLoading("");
        ApiClient.getInstance().request(this, url, param, PreviewWeekReportBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int status, String errorMsg) {
                // The response is kept even when the code is not 1, but the preview is filled only
                // on code 1.
                previewBean = (PreviewWeekReportBean) response;
                ToastUtils2.showText(previewBean.getMessage());
                if (previewBean.getCode() == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fillPreview(previewBean);
                        }
                    });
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

    /**
     * 填充界面信息
     */
    private void fillPreview(PreviewWeekReportBean bean) {
        // The reporter's name, post, area and phone come from the logged-in user info held by
        // MyApplication, not from the report.
        UserInfoBean.DataBean user = MyApplication.getInstance().getUserInfo().getData();
        String dbName = "";
        // If several databases carry select "1", the last one wins. If none does, dbName stays
        // empty and selectedIndex and coreId keep their earlier values.
        for (int i = 0; i < bean.getData().getDbs().size(); i++) {
            PreviewWeekReportBean.DataBean.DbsBean b = bean.getData().getDbs().get(i);
            if ("1".equals(b.getSelect())) {
                selectedIndex = i;
                dbName = b.getName();
                coreId = b.getCore_id();
            }
        }
        PreviewWeekReportBean.DataBean.InfoBean dataInfo = bean.getData().getInfo();
        //显示填报人信息
        preName.setText(user.getRealname());
        preTitle.setText(user.getPost_name());
        preAddress.setText(user.getWork_area());
        prePhone.setText(user.getPhone());
        preDepartment.setText(dbName);
        preTime.setText(dataInfo.getAdd_time());

        // The report date is parsed back into selectedDate, so a later statistics request, after a
        // database change in edit mode, uses the report's own day.
        selectedDate = TimeUtils.string2Date(dataInfo.getAdd_time(), "yyyy-MM-dd");
        //显示第几周
        preWeek.setText(String.format(getString(R.string.the_week), dataInfo.getWeek() + ""));
        //显示填报信息
        preCaseCount.setText(CommonUiUtils.formatStringValue(dataInfo.getPidnum_plan()));
        CommonUiUtils.setValueColorByString(this, preCaseCount, dataInfo.getPidnum_plan());

        preCourseCount.setText(CommonUiUtils.formatStringValue(dataInfo.getCounum_plan()));
        CommonUiUtils.setValueColorByString(this, preCourseCount, dataInfo.getCounum_plan());

        preNewCaseCount.setText(dataInfo.getPidnum_add() + "");
        CommonUiUtils.setValueColorByInt(this, preNewCaseCount, dataInfo.getPidnum_add());


        preNewCourseCount.setText(dataInfo.getCounum_add() + "");
        CommonUiUtils.setValueColorByInt(this, preNewCourseCount, dataInfo.getCounum_add());


        preFillCaseCount.setText(dataInfo.getPidnum_per() + "");
        CommonUiUtils.setValueColorByInt(this, preFillCaseCount, dataInfo.getPidnum_per());

        preFillCourseCount.setText(dataInfo.getCounum_per() + "");
        CommonUiUtils.setValueColorByInt(this, preFillCourseCount, dataInfo.getCounum_per());
        preOther.setText(dataInfo.getRemark());

    }

    /**
     * 点击edit进入编辑模式
     */
    private OnClickListener editClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            enterEditMode();
        }
    };
    /**
     * Caps the remark at 100 characters. For example, a paste that makes 105 characters with the
     * cursor at 105 leaves the first 100 characters and moves the cursor to 100, while a cursor at
     * 30 stays at 30.
     */
    private TextWatcher remarkWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Editable editable = otherInput.getText();
            int len = editable.length();
            // setText below fires this callback again, but the text is then exactly 100 long and
            // fails this check, so the recursion stops after one pass.
            if (len > 100) {
                ToastUtils2.showLong(getString(R.string.outoff));
                // The cursor position is taken before setText, which would otherwise reset it.
                int selEndIndex = Selection.getSelectionEnd(editable);
                String str = editable.toString();
                //截取新字符串
                String newStr = str.substring(0, 100);
                otherInput.setText(newStr);
                editable = otherInput.getText();
                //新字符串的长度
                int newLen = editable.length();
                //旧光标位置超过字符串长度
                if (selEndIndex > newLen) {
                    // Clamps the old cursor to the shortened text so setSelection stays inside its
                    // bounds.
                    selEndIndex = editable.length();
                }
                //设置新光标所在的位置
                Selection.setSelection(editable, selEndIndex);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    /**
     * 取消填报
     */
    private OnClickListener cancelAddListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            finishSelf();
        }
    };

    /**
     * 提交新增周报
     */
    private OnClickListener addSaveListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            submitNewReport();
        }
    };

    /**
     * 日期选择器
     */
    private void showDatePicker() {
        // Picking a date shows it as yyyy-MM-dd, stores it in selectedDate and reloads the counts
        // for the new day with the current coreId.
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                addTime.setText(TimeUtils.date2String(date, "yyyy-MM-dd"));
                selectedDate = date;
                // 更新pidnum
                loadPidStatistics();
            }
        })
                .b("取消")//取消按钮文字
                .b(getResources().getColor(R.color.case_green))
                .a("确认")//确认按钮文字
                .a(getResources().getColor(R.color.case_green))
                .setType(new boolean[]{true, true, true, false, false, false})//显示哪些时间控件组合
                .c(20)
                .setLabel("", "", "", "", "", "")
                .a(true)
                .build();
        // The picker always opens on today, not on selectedDate.
        Calendar calendar = Calendar.getInstance();
        pvTime.setDate(calendar);
        pvTime.e();
    }

    /**
     * 填报日期点击事件
     */
    private OnClickListener dateClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            showDatePicker();
        }
    };


    /**
     * 初始化显示新增界面
     */
    private void setupAddView() {
        //设置标题:取消、保存
        setupDoubleTitleBar(getString(R.string.cancel), cancelAddListener,
                getString(R.string.add_report_title), getString(R.string.save), addSaveListener);
        //设置填报时间点击事件
        addTime.setOnClickListener(dateClickListener);
        // New reports default to today in the same format the picker writes.
        addTime.setText(TimeUtils.getNowTimeString("yyyy-MM-dd"));

        otherInput.addTextChangedListener(remarkWatcher);

        //设置adapter
        adapter = new WeekReportDbsAdapter(this, R.layout.item_single_choice, dbsList, selectedIndex, dbSelectListener);
        dbListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        dbListView.setAdapter(adapter);
    }


    /**
     * Fetches the databases the user can report on for this project and fills the list.
     */
    private void loadAddInfo() {
        Map<String, Object> param = ApiClient.getInstance().newParams();
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().addInfoUrl);
        param.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        param.put("project_id", projectId);
        showLoading("");
        ApiClient.getInstance().request(this, url, param, WeekReportAddBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int status, String errorMsg) {
                // When handleSessionExpired reports true, the response is dropped before any cast
                // or check.
                if (CommonUiUtils.handleSessionExpired(activity, errorMsg)) {
                    return;
                }
                final WeekReportAddBean bean = (WeekReportAddBean) response;
                if (bean.getCode() == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Rows are appended without clearing, which relies on add mode loading
                            // only once per onCreate.
                            dbsList.addAll(bean.getData().getDbs());
                            dbListView.setAdapter(adapter);
                        }
                    });
                } else {
                    // Unlike the other requests, this one toasts the server message only on
                    // failure.
                    ToastUtils2.showText(bean.getMessage());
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


    /**
     * 提交新增周报
     */
    private void submitNewReport() {
        Map<String, Object> param = ApiClient.getInstance().newParams();
        param.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        // Same rule as when saving an edit: with no database chosen, a prompt is shown and nothing
        // is sent.
        selectedIndex = adapter.getSelectedPosition();
        if (selectedIndex == -1) {
            ToastUtils2.showResource(R.string.ps_select_db);
        }
        else {
            param.put("project_id", projectId);
            param.put("core_id", dbsList.get(selectedIndex).getCore_id());
            // Unlike the edit request, the date and the remark are sent as Strings here, not as
            // CharSequence.
            param.put("add_time", addTime.getText().toString());
            param.put("pidnum_plan", CommonUiUtils.toStoredValue(caseCount.getText().toString()));
            param.put("counum_plan", CommonUiUtils.toStoredValue(courseCount.getText().toString()));
            param.put("pidnum_add", CommonUiUtils.toStoredValue(newCaseCount.getText().toString()));
            param.put("counum_add", CommonUiUtils.toStoredValue(newCourseCount.getText().toString()));
            param.put("pidnum_per", CommonUiUtils.toStoredValue(fillCaseCount.getText().toString()));
            param.put("counum_per", CommonUiUtils.toStoredValue(fillCourseCount.getText().toString()));
            param.put("remark", otherInput.getText().toString());
            String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().addReportUrl);
            showLoading("");
            ApiClient.getInstance().request(this, url, param, WeekReportBean.class, new ResponseCallback() {
                @Override
                public void onSuccess(Response response, int status, String errorMsg) {
                    WeekReportBean bean = (WeekReportBean) response;
                    ToastUtils2.showText(bean.getMessage());
                    // Only code 1 returns RESULT_OK and closes; on failure the form stays filled
                    // so the user can try again.
                    if (bean.getCode() == 1) {
                        setResult(RESULT_OK);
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
