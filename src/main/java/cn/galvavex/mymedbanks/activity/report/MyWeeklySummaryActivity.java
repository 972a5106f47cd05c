/*
 * Shows one project's weekly reports in a pull-to-refresh expandable list, with the project id and
 * title taken from the launching intent. onCreate sets up the adapter and refresh listener, then
 * calls loadReports. loadReports posts the username and project id through ApiClient; on a reply
 * with code 1 it refills the shared reports list in place and passes it to the adapter. The same
 * reload runs on pull-down and whenever a screen started from here returns RESULT_OK. Pull-down
 * also saves today's date under the key weekly_summary, which feeds the "last updated" label when
 * the screen next opens.
 */
package cn.galvavex.mymedbanks.activity.report;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.activity.project.ProjectActivity;
import cn.galvavex.mymedbanks.adapter.WeekReportExpandableAdapter;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.WeekReportListBean;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.ViewHelper;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.ptr.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * A project's weekly reports, one always-expanded group per report. The right title image adds a
 * report; tapping a group opens it for viewing and editing. The list reloads when either screen
 * returns RESULT_OK.
 */
@ContentView(R.layout.activity_my_weekly_summary)
public class MyWeeklySummaryActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ExpandableListView> {

    @ViewInject(R.id.my_weekly_summary_lv)
    PullToRefreshExpandableListView listView;
    /**
     * Visible only while reports is empty after a load finishes.
     */
    @ViewInject(R.id.no_meesage)
    TextView emptyView;

    /**
     * Taken from the intent once and 0 if the extra is missing; used in every list request and in
     * the add intent.
     */
    private int projectId;
    private WeekReportExpandableAdapter adapter;
    /**
     * Kept as one instance for the life of the screen; each successful load clears and refills it.
     */
    private List<WeekReportListBean.DataBean> reports = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupRightImageTitle(true, getIntent().getStringExtra(ProjectActivity.EXTRA_MODULE_NAME), R.mipmap.btn_pluss);
        projectId = getIntent().getIntExtra(ProjectActivity.EXTRA_PROJECT_ID, 0);
        adapter = new WeekReportExpandableAdapter(this);
        listView.getRefreshableView().setAdapter(adapter);
        // Groups stay expanded: the child row holds the report's week and counts.
        listView.getRefreshableView().setOnGroupClickListener((parent, v, groupPosition, id) -> true);
        // No expand arrow is drawn, because consumed group clicks mean a group can never collapse.
        listView.getRefreshableView().setGroupIndicator(null);
        // Restricting the mode to pull-down is why onPullUpToRefresh can stay empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);
        // The key weekly_summary is shared with onPullDownToRefresh; the two must stay equal for
        // the label to reflect the last pull.
        listView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新：" + ViewHelper.getStoredDate(context, "weekly_summary"));
        loadReports();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reloads, whatever the request code: the add screen here, or a report
        // opened from the adapter; other results change nothing.
        if (resultCode == RESULT_OK) {
            loadReports();
        }
    }

    @Event(value = {R.id.right_btn})
    private void click(View view) {
        switch (view.getId()) {
            case R.id.right_btn:
                // Starts the add screen under request code 1, passing model 3 and the project id;
                // a RESULT_OK reply leads to loadReports.
                startActivityForResult(new Intent(this, AddWeeklyReportActivity.class)
                        .putExtra("model", 3)
                        .putExtra(ProjectActivity.EXTRA_PROJECT_ID, projectId), 1);
                break;
        }
    }

    private void loadReports() {
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().weekReportListPath);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        params.put("project_id", projectId);
        // Closed again by dismissLoading in onFinished.
        showLoading("");
        ApiClient.getInstance().request(this, url, params, WeekReportListBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int requestCode, String result) {
                WeekReportListBean bean = (WeekReportListBean) response;
                // A code other than 1 only shows the message; the list keeps whatever the last
                // good load left in it.
                if (bean.getCode() == 1) {
                    // Clearing before addAll keeps a reload from doubling the reports, e.g. 4
                    // reports loaded twice still show 4.
                    reports.clear();
                    reports.addAll(bean.getData());
                    // The project id goes in as the adapter's type, which it sends on as the
                    // project id extra.
                    adapter.setData(reports, projectId);
                    adapter.notifyDataSetChanged();
                    // Called only after the adapter has been notified, so the new groups are in
                    // place when the helper runs.
                    ViewHelper.expandAllRefreshableGroups(reports, listView);
                } else {
                    ToastUtils2.showText(bean.getMessage());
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
                // Closes the spinner and releases the pull header whether the load came from
                // onCreate, a returning screen or a pull.
                dismissLoading();
                listView.onRefreshComplete();
                // Checks the list as it now is, so a failed load keeps earlier reports on screen
                // and the empty view hidden.
                emptyView.setVisibility(reports.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        loadReports();
        // Updated as soon as the pull starts, whatever the outcome of the load.
        listView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新：" + ViewHelper.getTodayDate());
        ViewHelper.saveCurrentDate(context, "weekly_summary");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {

    }
}
