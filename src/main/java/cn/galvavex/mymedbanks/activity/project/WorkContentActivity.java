/*
 * Lets the user pick a work content from server-supplied groups, each with optional children,
 * shown in a pull-to-refresh expandable list. onCreate reads the project id, the previous work
 * content text and the previous selected id from the Intent, sets up the list and adapter, then
 * calls loadGroups. Each load replaces groups, hands them with the previous choice to the adapter
 * and expands the groups holding the previously chosen child. Tapping a group without children
 * returns it as the result at once, using the selection map kept by the adapter.
 */
package cn.galvavex.mymedbanks.activity.project;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.WorkContentAdapter;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.WorkContentGroup;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.ViewHelper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.ptr.PullToRefreshSwipeMenuExpandableListView;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 占比分配中选择工作内容
 */

@ContentView(R.layout.activity_work_content)
public class WorkContentActivity extends BaseActivity
        implements PullToRefreshBase.OnRefreshListener2<SwipeMenuExpandableListView> {

    @ViewInject(R.id.listView)
    private PullToRefreshSwipeMenuExpandableListView listView;
    @ViewInject(R.id.no_meesage)
    private TextView noMessageView;
    private WorkContentAdapter adapter;
    private List<WorkContentGroup.DataBean> groups = new ArrayList<>();
    /**
     * expandMatchingGroup can narrow this to its part after the comma, and later refreshes then
     * pass that narrowed value to the adapter.
     */
    public String selectedId;
    private String workContent;
    private int projectId;

    private View.OnClickListener confirmListener = v -> {

    };

    private View.OnClickListener cancelListener = v -> finishSelf();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDoubleTitleBar(getString(R.string.cancle), cancelListener, "工作内容选择", "", confirmListener);
        projectId = this.getIntent().getIntExtra("project_id", 0);
        workContent = getIntent().getStringExtra("workContent");
        selectedId = getIntent().getStringExtra("id");

        listView.setOnRefreshListener(this);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The label shows the date saved under "work_content" by onPullDownToRefresh, so it
        // carries over between openings of the screen.
        listView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新：" + ViewHelper.getStoredDate(context, "work_content"));

        adapter = new WorkContentAdapter(this, listView);
        listView.getRefreshableView().setAdapter(adapter);

        // groupPosition indexes groups, which must match the data last given to the adapter.
        listView.getRefreshableView().setOnGroupClickListener((parent, v, groupPosition, id) -> {
            WorkContentGroup.DataBean dataBean = groups.get(groupPosition);
            String content_name = dataBean.getContent_name();
            List<WorkContentGroup.DataBean.ChildBean> children = dataBean.getChildren();
            HashMap<String, String> checkBoxIds = WorkContentActivity.this.adapter.getSelected();

            if (children == null || children.size() == 0) {
                /* 没有孩子,直接选择*/
                checkBoxIds.clear();
                checkBoxIds.put(content_name, dataBean.getId() + "");
                setResult(RESULT_OK, new Intent().putExtra("data", checkBoxIds));
                adapter.setSelected(checkBoxIds);
                finish();
            }
            // Returning false keeps the list's own expand and collapse, so groups with children
            // still open to show them.
            return false;
        });


        loadGroups();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuExpandableListView> refreshView) {
        loadGroups();
        // The label and saved date change as soon as the refresh starts, before the load finishes
        // and even if it fails.
        listView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新：" + ViewHelper.getTodayDate());
        ViewHelper.saveCurrentDate(context, "work_content");


    }

    /*
* 只能下拉刷新
* */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuExpandableListView> refreshView) {

    }

    private void loadGroups() {
        showLoading("请稍候...");

        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().workContentGroupUrl);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("company_id", MyApplication.getInstance().getUserInfo().getData().getCompany_id());
        params.put("project_id", projectId);

        ApiClient.getInstance().request(context, url, params, 0, WorkContentGroup.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int code, String errorMsg) {
                WorkContentGroup group = (WorkContentGroup) response;

                // Replaces the list outright; a null data field leaves groups null, which
                // onFinished treats as empty.
                groups = group.getData();


                adapter.setData(groups, workContent, selectedId);
                expandMatchingGroup();


            }

            @Override
            public void onError(Throwable throwable, boolean b, int i) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

                // Runs after success, error or cancel, so the pull indicator and loading dialog
                // always stop.
                listView.onRefreshComplete();
                dismissLoading();

                // On error groups keeps its previous value, so a first failed load shows the empty
                // view, since the field starts as an empty list, while a failed refresh keeps the
                // earlier list.
                if (groups == null || groups.size() == 0) {
                    noMessageView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    noMessageView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void expandMatchingGroup() {
        // Runs only when the previous work content text contains "/"; otherwise no group is
        // expanded.
        if (groups != null && workContent != null && workContent.contains("/")) {
            if (selectedId.contains(",")) {
                // For an id like "3,17" this keeps "17", the second part, which is then compared
                // with each child id.
                selectedId = selectedId.split(",")[1];
            }
            for (int i = 0; i < groups.size(); i++) {
                List<WorkContentGroup.DataBean.ChildBean> children = groups.get(i).getChildren();
                if (children == null || children.size() <= 0) {
                    continue;
                }
                for (WorkContentGroup.DataBean.ChildBean child : children) {
                    int id = child.getId();
                    // Ids are compared as strings, so child id 17 matches "17"; every group with a
                    // matching child is expanded.
                    if (TextUtils.equals(selectedId, id + "")) {
                        listView.getRefreshableView().expandGroup(i);
                    }
                }
            }
        }
    }
}
