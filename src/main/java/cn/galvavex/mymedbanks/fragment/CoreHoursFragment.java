/*
 * Shows a project's core-hours schedule in a pull-to-refresh expandable list. initData adds a
 * footer, the refresh listener, the adapter and a listener that keeps one group open, then loads.
 * Each pull-down reloads the data and stamps the "center_hour" last-updated date. loadCoreHours
 * replaces the hours list on success, and onFinished uses that list to choose between the list and
 * the no-message text.
 */
package cn.galvavex.mymedbanks.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.CenterHoursAdapter;
import cn.galvavex.mymedbanks.base.BaseFragment;
import cn.galvavex.mymedbanks.bean.CenterHours;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.ViewHelper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.ptr.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ViewInject;

/**
 * 核心时段
 */

public class CoreHoursFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ExpandableListView> {
    @ViewInject(R.id.listview)
    PullToRefreshExpandableListView hoursList;
    @ViewInject(R.id.no_meesage)
    TextView noMessage;
    private CenterHoursAdapter adapter;
    private int projectId;
    /**
     * Groups from the latest successful reply, replaced whole on each load and read in onFinished
     * to choose which view is visible; it becomes null if a reply carries no data.
     */
    private List<CenterHours.DataBean> hours = new ArrayList<>();

    @Override
    public View createView() {
        Bundle args = getArguments();
        if (args != null) {
            // A missing "pId" leaves projectId at 0, which is then sent as project_id.
            projectId = args.getInt("pId");
        }
        return View.inflate(getActivity(), R.layout.fragment_core_hours_schedule, null);
    }

    private LinearLayout createFooterView() {
        return (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.hours_unit_layout, null);
    }

    @Override
    public void initData() {
        super.initData();
        // The footer is added before setAdapter, the order that older ListView versions require
        // for footers.
        hoursList.getRefreshableView().addFooterView(createFooterView());
        hoursList.setOnRefreshListener(this);
        //设置刷新模式
        hoursList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Shows the date saved under "center_hour" by an earlier pull-down.
        hoursList.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新：" + ViewHelper.getStoredDate(activity, "center_hour"));
        adapter = new CenterHoursAdapter(activity, hoursList);
        hoursList.getRefreshableView().setAdapter(adapter);

        //保持只展开一个group
        hoursList.getRefreshableView().setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Expanding group 2 of 4 collapses groups 0, 1 and 3; collapsing a group that is
                // already closed has no effect.
                int groupCount = hoursList.getRefreshableView().getExpandableListAdapter().getGroupCount();
                for (int i = 0; i < groupCount; i++) {
                    if (i != groupPosition) {
                        hoursList.getRefreshableView().collapseGroup(i);
                    }
                }
            }
        });
        loadCoreHours();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        loadCoreHours();
        // The label and the stored date change when the pull starts, before the reply arrives,
        // whether or not the load then succeeds.
        hoursList.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新：" + ViewHelper.getTodayDate());
        ViewHelper.saveCurrentDate(activity, "center_hour");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {

    }

    private void loadCoreHours() {
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().coreHoursUrl);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("project_id", projectId);
        ApiClient.getInstance().request(activity, url, params, 0, CenterHours.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int code, String desc) {
                CenterHours result = (CenterHours) response;
                // hours is assigned only here, so after a failed request it keeps the previous
                // load's groups and onFinished shows the same state as before.
                hours = result.getData();
                adapter.setGroups(hours);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int errorCode) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Ends the pull animation for the first load as well as for pulls.
                hoursList.onRefreshComplete();
                dismissLoading();
                // Null or empty hours hide the list and show noMessage; any groups reverse both.
                if ((hours != null) && hours.size() > 0) {
                    hoursList.setVisibility(View.VISIBLE);
                    noMessage.setVisibility(View.GONE);
                } else {
                    hoursList.setVisibility(View.GONE);
                    noMessage.setVisibility(View.VISIBLE);
                }
            }
        });
    }

}
