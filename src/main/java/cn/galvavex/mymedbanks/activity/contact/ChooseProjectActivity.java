/*
 * Shows a paged, pull-to-refresh list of projects loaded from the server and returns the tapped
 * project's id and name to the caller with RESULT_OK. The shared page counter drives each request:
 * pulling down resets it to 1 and replaces the list, and pulling up advances it and appends. A
 * failed request steps the counter back. The size of each reply decides whether pull-up stays
 * enabled, and the last-refresh time is kept in a cache so the label survives between visits.
 */
package cn.galvavex.mymedbanks.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.ProjectChooseAdapter;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.ProjectChoose;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.CacheUtils;
import cn.galvavex.mymedbanks.utils.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.ptr.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_choose_project)
public class ChooseProjectActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{

    @ViewInject(R.id.listView)
    private PullToRefreshListView listView;
    @ViewInject(R.id.no_meesage)
    private TextView emptyView;
    private ProjectChooseAdapter adapter;
    /**
     * Replaced on a first-page reply and appended to on later pages; list positions are used
     * directly as item positions in the click handler.
     */
    private ArrayList<ProjectChoose.ProjectChooseData> projects = new ArrayList<>();
    /**
     * One-based page number sent with each request; changed by both pull handlers and rolled back
     * on error.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitleBarWithRightText(true, getString(R.string.chose_project), "");
        adapter = new ProjectChooseAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        // Both directions are allowed until a reply shows there are no more pages.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // Defaults to the current time, so the first visit labels the list with now.
        Long timeTemp = (Long) CacheUtils.get(CacheUtils.getCache(context), "chose_project", System.currentTimeMillis());
        if (!TextUtils.isEmpty(String.valueOf(timeTemp))) {
            String tempStr = DateUtils.formatDate(new Date(timeTemp));
            listView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新："+tempStr);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                String chose_project_id = projects.get(position).getId();
                String chose_project_name = projects.get(position).getProject_name();
                Intent intent = new Intent();
                intent.putExtra("chose_project_id", chose_project_id);
                intent.putExtra("chose_project_name", chose_project_name);
                // The caller reads the extras "chose_project_id" and "chose_project_name".
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        loadProjects();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Starting again from page 1 makes onSuccess replace the list rather than append.
        page = 1;
        loadProjects();
        String tempStr = DateUtils.formatDate(new Date(System.currentTimeMillis()));
        // The label and cached time are updated when the pull starts, not when the reply arrives.
        listView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新："+tempStr);
        CacheUtils.put(CacheUtils.getCache(context), "chose_project", System.currentTimeMillis());
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Advances before the request; onError steps it back if the load fails.
        page = page + 1;
        loadProjects();
    }

    private void loadProjects() {
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().projectListPath);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("page", page);
        ApiClient.getInstance().request(context, url, params, 0, ProjectChoose.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int code, String content) {
                ProjectChoose projectChoose = (ProjectChoose) response;
                if (page == 1) {
                    // A first page with null data gives an empty list, which onFinished turns into
                    // the empty view.
                    projects = projectChoose.getData() != null ? projectChoose.getData() : new ArrayList<ProjectChoose.ProjectChooseData>();
                } else {
                    if (projectChoose.getData() != null && projectChoose.getData().size() > 0) {
                        projects.addAll(projectChoose.getData());
                    }
                }
                // A batch of 20 or more keeps pull-up on for another page. A shorter batch, e.g. 7
                // items on page 3, leaves only pull-down.
                if (projectChoose.getData() != null && projectChoose.getData().size() >= 20) {
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                adapter.setItems(projects);
            }

            @Override
            public void onError(Throwable throwable, boolean b, int i) {
                // Undoes the increment from a failed pull-up, so the next pull asks for the same
                // page again; page 1 is never lowered.
                if (page > 1) {
                    page = page - 1;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                listView.onRefreshComplete();
                if (projects.isEmpty() || projects.size() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    return;
                }
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        });
    }

}
