/*
 * Lists one year's monthly FTE records for the person held by the hosting MyFTEActivity, in an
 * expandable list with one group per month. The year arrows and pull-down both call requestData,
 * which hands the result to FteExpandableAdapter and then attaches a docked header that mirrors
 * the top group. Expanding one group collapses all others. The time of the last pull is cached
 * under fte_list and shown in the pull header.
 */
package cn.galvavex.mymedbanks.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.activity.project.MyFTEActivity;
import cn.galvavex.mymedbanks.adapter.FteExpandableAdapter;
import cn.galvavex.mymedbanks.base.BaseFragment;
import cn.galvavex.mymedbanks.bean.FTEList;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.CacheUtils;
import cn.galvavex.mymedbanks.utils.DateUtils;
import cn.galvavex.mymedbanks.utils.ViewHelper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.ptr.PullToRefreshSuspendingExpandableListView;
import com.handmark.pulltorefresh.library.suspending.IDockingHeaderUpdateListener;
import com.handmark.pulltorefresh.library.suspending.SuspendingExpandableListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ViewInject;

public class FteListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<SuspendingExpandableListView> {

    @ViewInject(R.id.listView)
    private PullToRefreshSuspendingExpandableListView listView;
    @ViewInject(R.id.no_meesage)
    TextView noMessageView;

    @ViewInject(R.id.iv_left)
    ImageView leftButton;// 前一年
    @ViewInject(R.id.tv_year)
    TextView yearView;// 年
    @ViewInject(R.id.iv_right)
    ImageView rightButton;// 后一年

    /**
     * The same list is handed to the adapter, and the docked header indexes it by group position,
     * so the two must stay in step.
     */
    private List<FTEList.DataBean> fteList = new ArrayList<>();
    private FteExpandableAdapter adapter;
    /**
     * Selected year, sent as the request parameter; the arrows change it by one with no bounds.
     */
    private int year;

    @Override
    public View createView() {
        return View.inflate(activity, R.layout.fte_layout, null);
    }

    @Override
    public void init() {
        year = ViewHelper.getCurrentYearOrMonth(1);
        bindListeners();
        yearView.setText(year + "年");
        listView.setOnRefreshListener(this);
        // Only pulling from the start is enabled; onPullUpToRefresh has no body.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        adapter = new FteExpandableAdapter(activity, listView);
        listView.getRefreshableView().setAdapter(adapter);
        // The last pull time is shown before the first request is sent.
        showLastUpdated();
        requestData();
        listView.getRefreshableView().setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses every other group, so opening one month closes the month that was open
                // before.
                int groupCount = listView.getRefreshableView().getExpandableListAdapter().getGroupCount();
                for (int i = 0; i < groupCount; ++i) {
                    if (i != groupPosition) {
                        listView.getRefreshableView().collapseGroup(i);
                    }
                }
            }
        });
    }

    /**
     * 显示上次刷新时间
     */
    private void showLastUpdated() {
        // Reads the timestamp that onPullDownToRefresh stores under fte_list, passing the current
        // time as the third argument.
        Long fte_list = (Long) CacheUtils.get(CacheUtils.getCache(activity), "fte_list", System.currentTimeMillis());
        if (!TextUtils.isEmpty(String.valueOf(fte_list))) {
            String format = DateUtils.formatDate(new Date(fte_list));
            listView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新：" + format);
        }
    }

    private void bindListeners() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one year and fetches again at once; the label changes before the data
                // arrives.
                --year;
                yearView.setText(year + "年");
                requestData();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ++year;
                yearView.setText(year + "年");
                requestData();
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<SuspendingExpandableListView> refreshView) {
        // The label and the cached time are set when the pull starts rather than when the request
        // succeeds, so a failed request still records the pull time.
        requestData();
        String format = DateUtils.formatDate(new Date(System.currentTimeMillis()));
        listView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新：" + format);

        CacheUtils.put(CacheUtils.getCache(activity), "fte_list", System.currentTimeMillis());
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<SuspendingExpandableListView> refreshView) {
    }

    /**
     * 请求数据
     */
    private void requestData() {
        showLoading(getResources().getString(R.string.listview_loading));

        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().fteListPath);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("year", year);
        // The cast expects the hosting activity to be MyFTEActivity; any other host throws
        // ClassCastException here.
        params.put("phone", ((MyFTEActivity) getActivity()).personPhone);

        ApiClient.getInstance().request(activity, url, params, 0, FTEList.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response suc, int tag, String desc) {
                FTEList fte = (FTEList) suc;
                fteList = fte.getData();
                adapter.setGroups(fteList);
                setupDockingHeader();
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback, int tag) {
                // On error the list is emptied, so the adapter shows nothing and onFinished shows
                // the no-data text.
                fteList = new ArrayList<>();
                adapter.setGroups(fteList);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Ends the pull-to-refresh animation as well as the loading indicator.
                listView.onRefreshComplete();// 停止刷新
                dismissLoading();
                // Visibility is decided from fteList, which onSuccess or onError has already set.
                if (!fteList.isEmpty() && fteList.size() != 0) {
                    listView.setVisibility(View.VISIBLE);
                    noMessageView.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.GONE);
                    noMessageView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 设置DockHeaderView
     */
    private void setupDockingHeader() {
        // Runs after each successful load and inflates a fresh header view each time.
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        View viewHeader = activity.getLayoutInflater().inflate(R.layout.item_fte_header, listView, false);
        // 设置停泊的组视图和组更新监听器
        listView.getRefreshableView().setDockingHeader(listView, viewHeader, new IDockingHeaderUpdateListener() {
            @Override
            public void onUpdate(View dockView, int groupPosition, boolean isExpanded) {
                // Reads fteList by group position, relying on it being the same list given to the
                // adapter.
                FTEList.DataBean fte_monthInfo = fteList.get(groupPosition);
                TextView groupNameTV = (TextView) dockView.findViewById(R.id.tv_group_name);
                TextView monthFteTV = (TextView) dockView.findViewById(R.id.tv_month_fte);
                ImageView directIV = (ImageView) dockView.findViewById(R.id.iv_direct);
                groupNameTV.setText(fte_monthInfo.getMonth() + "月");
                monthFteTV.setText(fte_monthInfo.getFte() + "");
                // The arrow's selected state mirrors whether the docked group is expanded.
                if (listView.getRefreshableView().isGroupExpanded(groupPosition)) {
                    directIV.setSelected(true);
                } else {
                    directIV.setSelected(false);
                }
            }
        });
    }
}
