/*
 * Lists a project's critical-time records with pull-to-refresh. onCreate logs an analytics event
 * and sets a title image that opens CriticalTimeActivity in create mode. It also restores the
 * last-updated label and calls loadList. A pull reloads and stores today's date. onResume reloads
 * only when the shared UiFlags flag set by the detail screen is raised, then clears it. loadList
 * shows either the list or the empty text once the request finishes.
 */
package cn.galvavex.mymedbanks.activity.project;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.CriticalTimeListAdapter;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.CriticalTimeList;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.ViewHelper;
import cn.galvavex.mymedbanks.utils.constant.UiFlags;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.ptr.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_critical_time_list)
public class CriticalTimeListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    @ViewInject(R.id.listview)
    private PullToRefreshListView listView;
    @ViewInject(R.id.no_meesage)
    TextView emptyText;
    private CriticalTimeListAdapter adapter;
    private int projectId;
    /**
     * Last successful result: null until the first success and left unchanged on error.
     */
    private List<CriticalTimeList.DataBean> data;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this, "event_122");
        ImageView rightImage = setupRightImageTitle(true, "关键时间", R.mipmap.btn_critcal_time);
        projectId = getIntent().getIntExtra(ProjectActivity.EXTRA_PROJECT_ID, 0);
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CriticalTimeActivity.class);
                // Type 0 opens the detail screen in create mode.
                intent.putExtra("critical_time_type", 0);
                intent.putExtra(ProjectActivity.EXTRA_PROJECT_ID, projectId);
                startActivity(intent);
            }
        });
        //下拉刷新
        listView.setOnRefreshListener(this);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Shows the date stored under this key at the last pull.
        listView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新：" + ViewHelper.getStoredDate(context, "critical_time_list"));
        adapter = new CriticalTimeListAdapter(context);
        listView.setAdapter(adapter);
        loadList();
    }

    //下拉刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadList();
        // The label and stored date are updated when the pull starts, not when the load completes.
        listView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新：" + ViewHelper.getTodayDate());
        ViewHelper.saveCurrentDate(context, "critical_time_list");
    }

    /**
     * Left empty because the mode allows only pull-from-start.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (UiFlags.getInstance().getCriticalTimesChanged()) {
            loadList();
            // Clearing the flag after reloading stops later resumes from fetching again until the
            // next save or delete.
            UiFlags.getInstance().setCriticalTimesChanged(false);
        }
    }

    private void loadList() {
        showLoading(getResources().getString(R.string.listview_loading));
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().criticalTimeListUrl);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("project_id", projectId);

        ApiClient.getInstance().request(context, url, params, 0, CriticalTimeList.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int statusCode, String msg) {
                CriticalTimeList object = (CriticalTimeList) response;
                data = object.getData();
                // The project id is handed on so list items can open records of this project.
                adapter.setData(data, projectId);
            }

            @Override
            public void onError(Throwable throwable, boolean b, int responseCode) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                dismissLoading();
                listView.onRefreshComplete();
                // After an error, data keeps its earlier value, so a previously loaded list stays
                // visible; with no earlier load, the empty text appears.
                if (data != null && !data.isEmpty()) {
                    listView.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                }
            }
        });
    }


}
