/*
 * Lists the contracts of one project page by page in a pull-to-refresh list and opens
 * AddContractActivity to view or add one. loadContracts requests the current page; on code 1 it
 * replaces the shared contracts list when the page is 1, otherwise appends to it, hands it to the
 * adapter and advances the page. Pull-down, and onResume when UiFlags reports changed contracts,
 * reset the page to 1 before loading, while pull-up loads the page that follows the last
 * successful load.
 */
package cn.galvavex.mymedbanks.activity.project;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.ContractListAdapter;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.ContractListBean;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.ViewHelper;
import cn.galvavex.mymedbanks.utils.constant.UiFlags;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.ptr.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_contract_list_layout)
public class ContractListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>
{

    private int projectId;
    private ContractListAdapter adapter;
    @ViewInject(R.id.contract_listView)
    PullToRefreshListView contractListView;
    @ViewInject(R.id.no_meesage)
    TextView emptyView;
    /**
     * Next page to request. A successful load advances it, so after the first load it is 2 and a
     * pull-up asks for page 2; a failed or non-1 response leaves it unchanged, so the next pull-up
     * asks for the same page again.
     */
    private int page = 1;
    List<ContractListBean.DataBean> contracts = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.a(this,"event_142");
        setupRightImageTitle(true,"合同", R.mipmap.btn_hetong);
        projectId = getIntent().getIntExtra(ProjectActivity.EXTRA_PROJECT_ID, 0);
        adapter = new ContractListAdapter(this);
        contractListView.setAdapter(adapter);
        contractListView.setMode(PullToRefreshBase.Mode.BOTH);
        contractListView.setOnRefreshListener(this);
        // Shows the date last stored under contract_time_list, which onPullDownToRefresh writes.
        contractListView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新：" + ViewHelper.getStoredDate(context, "contract_time_list"));

        contractListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // module_tag 2 opens an existing contract, identified by its id and core id; the
                // add button sends module_tag 1 with no id.
                startActivity(new Intent(ContractListActivity.this, AddContractActivity.class).putExtra("id", adapter.getContract(position).getId()).putExtra("module_tag",2).putExtra("PRODUCTID", projectId).putExtra("core_id",adapter.getContract(position).getCore_id()));
            }
        });

        loadContracts();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so each change triggers one refresh, starting from
        // the first page.
        if(UiFlags.getInstance().getContractsChanged()){
            UiFlags.getInstance().setContractsChanged(false);
            page = 1;
            loadContracts();

        }
    }

    private void loadContracts()
    {
        String surl = ApiClient.getInstance().buildUrl(ApiClient.getInstance().urlContractList);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        params.put("project_id", projectId);
        params.put("page", page);
        showLoading("");
        ApiClient.getInstance().request(this, surl, params, ContractListBean.class, new ResponseCallback()
        {
            @Override
            public void onSuccess(Response data, int status_code, String msg)
            {
                ContractListBean bean = (ContractListBean) data;
                ToastUtils2.showText(bean.getMessage());
                if (bean.getCode() == 1)
                {
                    // Page 1 replaces the list; later pages are appended to it.
                    if(page==1)
                    {
                        contracts.clear();
                    }
                    contracts.addAll(bean.getData());
                    adapter.setContracts(contracts);
                    page++;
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
                // Ends the pull animation, then picks the empty view from the adapter count, after
                // every request whether it succeeded or not.
                contractListView.onRefreshComplete();
                if (adapter.getCount() == 0)
                {
                    emptyView.setVisibility(View.VISIBLE);
                } else
                {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * xUtils binds this method to clicks on the title's right button.
     */
    @Event(value = {R.id.right_btn})
    private void click(View view)
    {
        switch (view.getId())
        {
            case R.id.right_btn:
                Intent intent = new Intent(this, AddContractActivity.class);
                intent.putExtra("module_tag", 1);
                intent.putExtra("PRODUCTID", projectId);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        page = 1;
        loadContracts();
        // The label and the stored date are updated when the pull starts, not when the response
        // arrives.
        contractListView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新：" + ViewHelper.getTodayDate());
        ViewHelper.saveCurrentDate(context, "contract_time_list");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Loads the page held in page, the one after the last successful load.
        loadContracts();
    }
}
