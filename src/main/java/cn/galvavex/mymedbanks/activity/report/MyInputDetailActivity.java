/*
 * Shows one project's input details in a pull-to-refresh expandable list, with the project id and
 * title taken from the launching intent. onCreate sets up the adapter and refresh listener, then
 * calls loadDetails. loadDetails posts the username and project id through ApiClient; on a reply
 * with code 1 it refills the shared details list in place and passes it to the adapter. The same
 * reload runs on pull-down and whenever a screen started from here returns RESULT_OK. Pull-down
 * also saves today's date under the key input_detail, which feeds the "last updated" label on the
 * next launch.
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
import cn.galvavex.mymedbanks.adapter.InputDetailAdapter;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.InputDetailListBean;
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
 * A project's input details, one always-expanded group per entry. The right title image adds an
 * entry; a row's detail link opens it for viewing and editing. The list reloads when either screen
 * returns RESULT_OK.
 */
@ContentView(R.layout.activity_my_input_detail)
public class MyInputDetailActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ExpandableListView> {

    @ViewInject(R.id.my_input_detail_lv)
    PullToRefreshExpandableListView listView;
    /**
     * Shown only when the latest load leaves details empty, hidden otherwise.
     */
    @ViewInject(R.id.no_meesage)
    TextView emptyView;

    /**
     * Read once in onCreate and 0 when the extra is absent; sent with every load and passed to the
     * add screen.
     */
    private int projectId;
    private InputDetailAdapter adapter;
    /**
     * The one list instance handed to the adapter; loads clear and refill it rather than assigning
     * a new list.
     */
    private List<InputDetailListBean.DataBean> details = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupRightImageTitle(true, getIntent().getStringExtra(ProjectActivity.EXTRA_MODULE_NAME), R.mipmap.btn_pluss);
        projectId = getIntent().getIntExtra(ProjectActivity.EXTRA_PROJECT_ID, 0);
        adapter = new InputDetailAdapter(this);
        listView.getRefreshableView().setAdapter(adapter);
        // Groups stay expanded: the child row holds the entry's records and its detail link.
        listView.getRefreshableView().setOnGroupClickListener((parent, v, groupPosition, id) -> true);
        // Group clicks are consumed, so groups never collapse and an expand arrow would serve no
        // purpose.
        listView.getRefreshableView().setGroupIndicator(null);
        // Only pull-down is enabled, so the library never calls onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);
        // The key input_detail must match the one written in onPullDownToRefresh, or the label
        // shows a date that is never updated.
        listView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新：" + ViewHelper.getStoredDate(context, "input_detail"));
        loadDetails();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked: any screen started from here that finishes with
        // RESULT_OK triggers a reload, and a cancel leaves the list as it is.
        if (resultCode == RESULT_OK) {
            loadDetails();
        }
    }

    @Event(value = {R.id.right_btn})
    private void click(View view) {
        switch (view.getId()) {
            case R.id.right_btn:
                // Opens the add screen with status_tag 0 and this project's id under request code
                // 1; returning RESULT_OK reloads the list.
                startActivityForResult(new Intent(this, AddInputDetailActivity.class)
                        .putExtra("status_tag", 0)
                        .putExtra(ProjectActivity.EXTRA_PROJECT_ID, projectId), 1);
                break;
        }
    }

    private void loadDetails() {
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().inputDetailListPath);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        params.put("project_id", projectId);
        // Matched by dismissLoading in onFinished, so the spinner closes once the request ends.
        showLoading("");
        ApiClient.getInstance().request(this, url, params, InputDetailListBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int requestCode, String result) {
                InputDetailListBean bean = (InputDetailListBean) response;
                // Only code 1 replaces the entries; any other code shows the server's message and
                // leaves the previous entries on screen.
                if (bean.getCode() == 1) {
                    // Clearing first makes a reload replace the entries instead of appending them,
                    // e.g. two loads of 3 entries still show 3.
                    details.clear();
                    details.addAll(bean.getData());
                    adapter.setData(details, projectId);
                    adapter.notifyDataSetChanged();
                    // Runs after notifyDataSetChanged, so the helper sees the list and view with
                    // the new group count.
                    ViewHelper.expandAllRefreshableGroups(details, listView);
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
                // Ends both the spinner and the pull header, whichever of the two started this
                // load.
                dismissLoading();
                listView.onRefreshComplete();
                // Based on details as it stands now, so a failed reload after an earlier success
                // keeps the old entries visible and the empty view hidden.
                emptyView.setVisibility(details.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        loadDetails();
        // The label and the saved date change at once, before the load has succeeded or failed.
        listView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新：" + ViewHelper.getTodayDate());
        ViewHelper.saveCurrentDate(context, "input_detail");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {

    }
}
