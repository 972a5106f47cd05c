/*
 * Shows the cores of one project in a grouped list whose groups are expanded after each load, with
 * entry points to add a core and to search. loadCores fetches the whole list for the project id in
 * one request, replaces cores, hands it to the adapter and expands the groups. It runs on create,
 * on pull-down, and on resume when ConfigFlags reports changed cores. Tapping the search field
 * opens SearchActivity, and leaving through finishSelf sets the project-home changed flag.
 */
package cn.galvavex.mymedbanks.activity.project;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.CoreListAdapter;
import cn.galvavex.mymedbanks.activity.contact.SearchActivity;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.CoreListBean;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;
import cn.galvavex.mymedbanks.utils.ViewHelper;
import cn.galvavex.mymedbanks.utils.constant.ConfigFlags;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;

import com.blankj.utilcode.utils.EmptyUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.ptr.PullToRefreshExpandableListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_center)
public class CoreListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ExpandableListView>
{
    private int projectId;
    private String projectName;
    @ViewInject(R.id.core_list_listview)
    PullToRefreshExpandableListView coreListView;
    @ViewInject(R.id.et_input)
    EditText searchInput;
    @ViewInject(R.id.no_meesage)
    TextView emptyView;
    private CoreListAdapter adapter;
    private List<CoreListBean.DataBean> cores=new ArrayList<>();
    private String keyword;

    /**
     * Opens AddCoreActivity with core_moudle 0 and no core id; the item listener below sends 1
     * together with the id of the tapped core.
     */
    private View.OnClickListener addClickListener=new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            startActivity(new Intent(CoreListActivity.this, AddCoreActivity.class)
                    .putExtra(ProjectActivity.EXTRA_PROJECT_ID, projectId)
                    .putExtra(ProjectActivity.EXTRA_PROJECT_NAME, projectName)
                    .putExtra("core_moudle", 0));
        }
    };

    private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            startActivity(new Intent(CoreListActivity.this, AddCoreActivity.class)
                    .putExtra(ProjectActivity.EXTRA_PROJECT_ID, projectId)
                    .putExtra(ProjectActivity.EXTRA_PROJECT_NAME, projectName)
                    .putExtra("core_moudle", 1)
                    .putExtra("core_id", cores.get(position).getCore_id()));
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.a(this,"event_120");
        setupRightImageTitle(true,getString(R.string.core_list), R.mipmap.btn_pluss).setOnClickListener(addClickListener);
        projectId=getIntent().getIntExtra(ProjectActivity.EXTRA_PROJECT_ID, 0);
        projectName=getIntent().getStringExtra(ProjectActivity.EXTRA_PROJECT_NAME);
        adapter=new CoreListAdapter(this);
        coreListView.getRefreshableView().setAdapter(adapter);
        // Only pull-down is enabled because the list is loaded whole; onPullUpToRefresh does
        // nothing.
        coreListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        coreListView.setOnRefreshListener(this);
        // Consuming group clicks stops a tap from collapsing a group, so the expansion done after
        // each load stays in place.
        coreListView.getRefreshableView().setOnGroupClickListener((ExpandableListView parent, View v, int groupPosition, long id) ->  true);
        coreListView.getRefreshableView().setGroupIndicator(null);
        coreListView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新："+ViewHelper.getStoredDate(context,"core"));
        // The search box cannot take focus, so a tap reaches the click handler below instead of
        // starting text entry.
        searchInput.setFocusable(false);
        searchInput.setFocusableInTouchMode(false);
        searchInput.setHint("搜索中心");
        loadCores();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(ConfigFlags.getInstance().getCoresChanged())
        {
            ConfigFlags.getInstance().setCoresChanged(false);
            loadCores();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView)
    {
        loadCores();
        coreListView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新："+ViewHelper.getTodayDate());
        ViewHelper.saveCurrentDate(context,"core");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView)
    {

    }

    private void loadCores()
    {
        showLoading("");
        Map<String,Object> params= ApiClient.getInstance().newParams();
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        params.put("project_id",projectId);
        String sUrl=ApiClient.getInstance().buildUrl(ApiClient.getInstance().urlCoreList);
        ApiClient.getInstance().request(this, sUrl, params, CoreListBean.class, new ResponseCallback()
        {
            @Override
            public void onSuccess(Response data, int status_code, String msg)
            {
                // When the helper returns true for the response message, the data is ignored; only
                // otherwise is the message toasted and the list updated.
                if(!CommonUiUtils.handleSessionExpired(activity,msg))
                {
                    CoreListBean bean=(CoreListBean)data;
                    ToastUtils2.showText(bean.getMessage());
                    if(bean.getCode()==1)
                    {
                        // The old entries are dropped before the new ones are added, so each
                        // successful load holds only what the server just returned.
                        if(EmptyUtils.isNotEmpty(cores))
                        {
                            cores.clear();
                        }
                        cores.addAll(bean.getData());
                        adapter.setData(cores,keyword,projectId,projectName);
                        // Expansion runs after setData, so the groups it opens are already in the
                        // adapter.
                        ViewHelper.expandAllRefreshableGroups(cores,coreListView);
                    }
                }
            }

            @Override
            public void onError(Throwable data, boolean isOnCallback, int errCode) {

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished()
            {
                dismissLoading();
                coreListView.onRefreshComplete();
                // Checks the cores list rather than the adapter. After a failed first load the
                // empty view shows; after a failed reload the previous entries stay visible.
                if(EmptyUtils.isEmpty(cores))
                {
                    coreListView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                else
                {
                    coreListView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Event(value ={R.id.et_input})
    private void click(View view)
    {
        switch (view.getId())
        {
            case R.id.et_input:
                // The project id is sent here as a string, while the other screens receive it as
                // an int extra.
                startActivity(new Intent(CoreListActivity.this, SearchActivity.class)
                        .putExtra("S_TYPE", 2)
                        .putExtra("S_SINGLE_TYPE", 2)
                        .putExtra(ProjectActivity.EXTRA_PROJECT_ID, "" + projectId)
                        .putExtra(ProjectActivity.EXTRA_PROJECT_NAME, projectName)
                );
                overridePendingTransition(R.anim.search_enter, R.anim.search_exit);
                break;
        }
    }

    @Override
    protected void finishSelf()
    {
        // Sets the project-home changed flag on each exit through finishSelf, before the base
        // class finishes the activity.
        ConfigFlags.getInstance().setProjectHomeChanged(true);
        super.finishSelf();
    }
}
