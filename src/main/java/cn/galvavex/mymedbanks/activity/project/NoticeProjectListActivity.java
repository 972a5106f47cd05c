/*
 * Shows a paged project list filtered by the health key from the intent, with pull-to-refresh in
 * both directions and a search button that passes the same key on. The page field is the shared
 * cursor between calls: pull-down resets it to 1, pull-up asks for its current value, and each
 * reply with code 1 clears or extends items and then advances it. onFinished then switches between
 * the list and the empty view and puts the total count in the title.
 */
package cn.galvavex.mymedbanks.activity.project;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.ProjectScheduleAdapter;
import cn.galvavex.mymedbanks.activity.contact.CommonSearchActivity;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.HDBean;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.ViewHelper;

import com.blankj.utilcode.utils.EmptyUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.ptr.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_notice_pro_list_layout)
public class NoticeProjectListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    @ViewInject(R.id.notice_pro_listView)
    PullToRefreshListView listView;
    @ViewInject(R.id.no_meesage)
    TextView emptyView;
    @ViewInject(R.id.notice_pro_back)
    ImageButton backButton;
    @ViewInject(R.id.notice_pro_list_title)
    TextView titleView;
    /**
     * The next page to request. It starts at 1 and advances only after a reply with code 1, so a
     * failed page is requested again on the next pull-up.
     */
    private int page = 1;
    private ProjectScheduleAdapter adapter;
    /**
     * The same list object is shared with the adapter, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private List<HDBean.DataBean.ListBean> items = new ArrayList<>();
    /**
     * Set only by a reply with code 1. onFinished reads it only when items is non-empty, which
     * needs such a reply first.
     */
    private HDBean hdResponse;
    /**
     * Read from the "healthy" extra. It is sent as health_degree_key and also passed on to the
     * search screen.
     */
    private String healthKey;
    @Event(R.id.notice_pro_search)
    private void onclick(View view){
        switch (view.getId()){
            case R.id.notice_pro_search:

                Intent searchIntent = new Intent(context, CommonSearchActivity.class);
                //warning --> 预警
                searchIntent.putExtra("S_TYPE", 2);
                searchIntent.putExtra("warning", true);
                searchIntent.putExtra("healthy", healthKey);
                startActivity(searchIntent);
                overridePendingTransition(R.anim.search_enter, R.anim.search_exit);

                break;
            default: break;
        }
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        healthKey = getIntent().getStringExtra("healthy");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText("项目");
        adapter = new ProjectScheduleAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        // The label shows the date last saved under "notice_list", which pull-down updates.
        listView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新："+ ViewHelper.getStoredDate(context, "notice_list"));
        loadNotices();
    }

    /**
     * The label and the stored date are updated as soon as the request starts, before any reply
     * arrives.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        page = 1;
        loadNotices();
        listView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新："+ ViewHelper.getTodayDate());
        ViewHelper.saveCurrentDate(context, "notice_list");
    }

    /**
     * No page change is needed here, because page already points past the last page loaded.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadNotices();
    }

    private void loadNotices() {
        showLoading("请稍候...");

        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().healthProjectListUrl);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("page", page);
        params.put("health_degree_key", healthKey);
        ApiClient.getInstance().request(NoticeProjectListActivity.this, url, params, HDBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int statusCode, String url) {
                HDBean result = (HDBean) response;
                if (result.getCode() == 1) {
                    hdResponse = result;
                    //下拉刷新
                    if (page == 1) {
                        items.clear();
                    }
                    items.addAll(hdResponse.getData().getList());
                    adapter.notifyDataSetChanged();
                    //指定下一页
                    page += 1;
                }

            }

            @Override
            public void onError(Throwable error, boolean isOnCallback, int reason) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                dismissLoading();
                // Runs on success, error and cancel alike, so the pull spinner always stops.
                listView.onRefreshComplete();

                // An empty list hides the list view and shows the plain title. Otherwise the title
                // shows the server's total, not the number of rows loaded so far.
                if (EmptyUtils.isEmpty(items)) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    titleView.setText("项目");
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    titleView.setText("项目（" + hdResponse.getData().getTotal() + "）");
                }
            }
        });
    }
}
