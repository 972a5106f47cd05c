/*
 * Shows a pull-to-refresh, paged, expandable list of daily reports that can be filtered by
 * approval status, by a CRC person and by a time range. onCreate reads the entry type and project
 * id from the intent, sets up the list and makes the first request. Every filter change, every
 * pull-down and every return with the UiFlags change flag set goes through a reset to page 1, so
 * the next successful response replaces the rows instead of appending. loadReports sends all
 * current filter fields on each request. Its success handler appends rows, advances page,
 * (re)binds the filter listeners and shows or hides the add button, so filters do nothing until a
 * first response arrives.
 */
package cn.galvavex.mymedbanks.activity.project;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.DailyListAdapter;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.DailyListBean;
import cn.galvavex.mymedbanks.bean.PopItemEntity;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.ViewHelper;
import cn.galvavex.mymedbanks.utils.constant.UiFlags;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;
import cn.galvavex.mymedbanks.view.PopMenuWindow;

import com.blankj.utilcode.utils.EmptyUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.ptr.PullToRefreshExpandableListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_daily)
public class DailyReportListActivity  extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ExpandableListView> {

    @ViewInject(R.id.mylistview)
    PullToRefreshExpandableListView listView;
    @ViewInject(R.id.no_meesage)
    TextView emptyView;
    @ViewInject(R.id.crc_select)
    CheckBox crcSelect;
    @ViewInject(R.id.time_today)
    CheckBox todayCheck;
    @ViewInject(R.id.time_tomorrow)
    CheckBox tomorrowCheck;
    @ViewInject(R.id.time_week)
    CheckBox weekCheck;
    @ViewInject(R.id.right_btn)
    ImageView addButton;
    @ViewInject(R.id.left_btn)
    ImageView backButton;
    @ViewInject(R.id.title_tv)
    TextView titleView;
    @ViewInject(R.id.daily_radiogroup)
    RadioGroup filterGroup;

    /**
     * reportData keeps the latest response; showCrcPopup builds its menu from this response's
     * crc_list, so it is null until the first success.
     */
    private DailyListAdapter reportAdapter; private DailyListBean reportData;
    /**
     * Read from the "com_from" extra; passed to the adapter, and together with projectId it
     * decides whether project_id is sent.
     */
    private int fromType = 2; // 从何处进入

    /**
     * Rows from every loaded page, accumulated in order; cleared only by a successful response
     * while resetList is true.
     */
    private List<DailyListBean.DataBean.ListBean> reports = new ArrayList<>();

    private int projectId = 0; // 项目id
    /**
     * Number of the next page to request; only a successful response advances it, so a failed
     * pull-up retries the same page.
     */
    private int page = 1;
    private boolean resetList = true;

    /**
     * These three flags only gate reloads: each time listener reloads only when one particular
     * flag is false. This lets a checked box reload once while the boxes it unchecks in the same
     * step stay silent.
     */
    private boolean todayNotSelected = false;
    private boolean tomorrowNotSelected = false;
    private boolean weekNotSelected = false;

    private String crcPhone = "";
    /**
     * "" when no time box is checked, otherwise "1", "2" or "3" for the today, tomorrow or week
     * box.
     */
    private String timeType = "";
    private String approvalType = "0"; // 0：待审核, 1:通过,2:拒绝.

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.a(this, "event_125");
        fromType = getIntent().getIntExtra("com_from", 2);
        projectId = getIntent().getIntExtra(ProjectActivity.EXTRA_PROJECT_ID, 0);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addButton.setImageResource(R.mipmap.btn_rb_rb);
        // Opens AddDailyActivity for this project; onResume reloads page 1 if UiFlags reports
        // changed daily reports.
        addButton.setOnClickListener(v -> startActivity(new Intent(this, AddDailyActivity.class).
                putExtra(ProjectActivity.EXTRA_PROJECT_ID, projectId)));
        titleView.setText("日报");
        initList();
        // Filter listeners are not bound yet; the success handler of this first load binds them.
        loadReports();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading so one change causes only one reload.
        if (UiFlags.getInstance().getDailyReportsChanged()){
            UiFlags.getInstance().setDailyReportsChanged(false);
            reloadFirstPage();
        }
    }

    private void initList(){
        reportAdapter = new DailyListAdapter(this, fromType);
        listView.getRefreshableView().setAdapter(reportAdapter);
        // BOTH makes a pull down call onPullDownToRefresh and a pull up call onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        // Shows the date stored under "report", which onPullDownToRefresh saves after each
        // pull-down.
        listView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新："+ViewHelper.getStoredDate(context, "report"));

        ViewHelper.expandAllRefreshableGroups(reports, listView);

        // Returning true consumes group clicks, so groups can't collapse; with
        // expandAllRefreshableGroups after each load, every child stays visible.
        listView.getRefreshableView().setOnGroupClickListener((parent, v, groupPosition, id) -> true);

        listView.getRefreshableView().setGroupIndicator(null);
    }


    /**
     * Called after every successful load; each setOn… call replaces the previous listener, so they
     * do not stack.
     */
    private void bindFilterListeners(){
        filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.daily_review:
                        approvalType = "0";
                        break;
                    case R.id.daily_agree:
                        approvalType = "1";
                        break;
                    case R.id.daily_refuse:
                        approvalType = "2";
                        break;
                    default:
                        approvalType = "0";
                        break;
                }
                reloadFirstPage();
            }
        });
        // Only a change to checked opens the popup; the popup's dismiss listener unchecks the box
        // so the next tap opens it again.
        crcSelect.setOnCheckedChangeListener((buttonView, isChecked) -> { if (isChecked) showCrcPopup(); });
        todayCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked){
                tomorrowNotSelected = false;
                weekNotSelected = true;
                todayNotSelected = true;
                // Unchecking the other boxes fires their listeners, which set timeType to "" but
                // skip reloading because the flags just set are true. timeType is assigned after
                // these calls so "1" survives.
                tomorrowCheck.setChecked(false);
                weekCheck.setChecked(false);
                timeType = "1";
            }else timeType = "";
            // Trace: checking today sets tomorrowNotSelected to false, so this reloads once. The
            // cascaded unchecks test todayNotSelected and weekNotSelected, which are both true.
            // Unchecking the box that was checked last also reloads.
            if (!tomorrowNotSelected) reloadFirstPage();
        });
        tomorrowCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked){
                tomorrowNotSelected = true;
                todayNotSelected = false;
                weekNotSelected = true;
                todayCheck.setChecked(false);
                weekCheck.setChecked(false);
                timeType = "2";
            }else timeType = "";
            // Same pattern as the today box: the tomorrow-checked path leaves todayNotSelected
            // false, so only this listener reloads.
            if (!todayNotSelected) reloadFirstPage();
        });
        weekCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked){
                tomorrowNotSelected = true;
                todayNotSelected = true;
                weekNotSelected = false;
                tomorrowCheck.setChecked(false);
                todayCheck.setChecked(false);
                timeType = "3";
            }else timeType = "";
            // Same pattern: the week-checked path leaves weekNotSelected false, so only this
            // listener reloads.
            if (!weekNotSelected) reloadFirstPage();
        });
    }

    // 显示科研人员
    private void showCrcPopup(){
        ArrayList<PopItemEntity> data = new ArrayList<>();
        // Requires reportData; this runs only from crcSelect, whose listener is bound after a
        // successful response has set it.
        for (DailyListBean.DataBean.CrcListBean crcListBean : reportData.getData().getCrc_list()) {
            PopItemEntity entity = new PopItemEntity();
            entity.setValue(crcListBean.getRealname());
            entity.setKey(crcListBean.getCrc_phone());
            // Pre-checks the entry that matches the filter currently in use.
            if (crcListBean.getCrc_phone().equals(crcPhone))
                entity.setChecked(true);
            data.add(entity);
        }
        PopMenuWindow crcPop = new PopMenuWindow(this, data);
        crcPop.showAsDropDownById(R.id.crc_select);
        crcPop.setItemClickListener(popItemEntity -> {
            // A key of "0" or an empty key restores the default label. The key is still stored in
            // crcPhone and sent on the next request.
            if ("0".equals(popItemEntity.getKey())
                    ||EmptyUtils.isEmpty(popItemEntity.getKey()))
                crcSelect.setText("项目人员");
            else crcSelect.setText(popItemEntity.getValue());
            crcPhone = popItemEntity.getKey();
            reloadFirstPage();
        });
        crcPop.setOnDismissListener(() -> crcSelect.setChecked(false));
    }


    /**
     * Sends the next request for page 1 and makes its success replace all rows instead of
     * appending.
     */
    private void reloadFirstPage(){
        page = 1;
        resetList = true;
        loadReports();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        resetList = true;
        page = 1;
        loadReports();
        // The label shows today's date immediately and stores it for the next launch, whatever the
        // result of the request.
        listView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新："+ViewHelper.getTodayDate());
        ViewHelper.saveCurrentDate(context, "report");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        // page is left as the last success set it, so this fetches the following page and appends.
        resetList = false;
        loadReports();
    }

    private void loadReports(){
        showLoading("");
        String path = ApiClient.getInstance().buildUrl(ApiClient.getInstance().dailyListPath);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        // project_id is left out only when fromType is 1 and projectId is 0.
        if (fromType!=1 || projectId!=0)
            params.put("project_id", projectId);
        params.put("page", page);
        params.put("crc_phone", crcPhone);
        params.put("time_type", timeType);
        params.put("approval_type", approvalType);

        ApiClient.getInstance().request(this, path, params, DailyListBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response result, int code, String message) {
                reportData = (DailyListBean) result;
                ToastUtils2.showText(reportData.getMessage());
                if (resetList){
                    // Clearing happens in onSuccess, so a failed refresh keeps the old rows on
                    // screen.
                    if (reports!=null && !reports.isEmpty()) reports.clear();
                }
                // Example: after page 1 loads, page becomes 2, which the next pull-up requests.
                page++;
                reports.addAll(reportData.getData().getList());
                reportAdapter.setData(reports, projectId, crcPhone, timeType, approvalType);
                ViewHelper.expandAllRefreshableGroups(reports, listView);
                bindFilterListeners();

                // The add button is shown only when the response's is_add is 1.
                if (1==reportData.getData().getIs_add()) addButton.setVisibility(View.VISIBLE);
                else addButton.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int code) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success or error, so the refresh indicator and loading dialog end
                // either way.
                listView.onRefreshComplete();
                dismissLoading();
                // An empty result, including an empty first page, swaps the list for the "no
                // message" view.
                if (reports.isEmpty() || reports.size()==0){
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }else{
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }
}
