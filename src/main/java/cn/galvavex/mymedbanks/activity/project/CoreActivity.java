/*
 * Shows a project's centers in a pull-to-refresh expandable list. Two requests fill the screen:
 * one fetches the center staff value and one fetches the centers, and each success hands the
 * shared coreList, staff and project data to the adapter through setData. The project id and name
 * come from the launching intent and are passed on to the add/edit screen and the search screen. A
 * global centers-changed flag checked in onResume triggers a reload after another screen edits
 * centers. finishSelf raises the project-home changed flag before finishing.
 */
package cn.galvavex.mymedbanks.activity.project;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.CoreListAdapter;
import cn.galvavex.mymedbanks.activity.contact.CommonSearchActivity;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.CoreListBean;
import cn.galvavex.mymedbanks.bean.TitleCrc;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.constant.ConfigFlags;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;

import com.blankj.utilcode.utils.EmptyUtils;
import com.handmark.pulltorefresh.library.ptr.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 项目的中心列表页面
 */
@ContentView(R.layout.activity_center)
public class CoreActivity extends BaseActivity {

    /**
     * The adapter and item click listener attach to the inner ExpandableListView returned by
     * getRefreshableView; no pull refresh listener is set on this screen.
     */
    @ViewInject(R.id.core_list_listview)
    PullToRefreshExpandableListView listView;

    @ViewInject(R.id.et_input)
    EditText searchInput;

    /**
     * Shown in place of the list whenever coreList is empty after a load finishes.
     */
    @ViewInject(R.id.no_meesage)
    TextView emptyView;

    private int projectId;
    private String projectName;
    private CoreListAdapter adapter;
    /**
     * Filled by loadCoreStaff and null until that request succeeds. Both requests end in setData
     * with the current coreList and staff, so whichever response arrives last gives the adapter
     * both values.
     */
    private String staff;

    /**
     * The one list instance handed to the adapter. It is cleared and refilled in place, and the
     * item click position indexes into it.
     */
    private List<CoreListBean.DataBean> coreList = new ArrayList<CoreListBean.DataBean>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置标题栏及右侧添加按钮的事件
        setupRightImageTitle(true, getString(R.string.core_list), R.mipmap.btn_pluss)
                .setOnClickListener(addClickListener);

        //获取相关信息
        projectId = getIntent().getIntExtra(ProjectActivity.EXTRA_PROJECT_ID, 0);
        projectName = getIntent().getStringExtra(ProjectActivity.EXTRA_PROJECT_NAME);

        //初始化ListView
        adapter = new CoreListAdapter(this);
        // The adapter starts empty; data arrives only through setData from the two request
        // callbacks.
        listView.getRefreshableView().setAdapter(adapter);
        listView.getRefreshableView().setOnItemClickListener(itemClickListener);

        //模拟搜索框，点击搜索框后跳转到“搜索中心”的页面
        searchInput.setFocusable(false);
        searchInput.setFocusableInTouchMode(false);
        searchInput.setHint("搜索中心");

        //加载中心负责人
        loadCoreStaff();

        //加载中心列表
        loadCoreList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //刷新标记为true时重新加载中心列表
        if (ConfigFlags.getInstance().getCoresChanged()) {
            // The flag is cleared before reloading so a later onResume without new changes does
            // not load again.
            ConfigFlags.getInstance().setCoresChanged(false);//重置刷新标记
            loadCoreList();
        }
    }

    /**
     * “添加中心”的点击事件，跳到“添加中心”的界面
     * 参数：所属projectid，所属projectname，moudle_type（添加/编辑）
     */
    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A core_moudle of 0 opens AddCoreActivity in add mode with no center id.
            startActivity(new Intent(CoreActivity.this, AddCoreActivity.class)
                    .putExtra(ProjectActivity.EXTRA_PROJECT_ID, projectId)
                    .putExtra(ProjectActivity.EXTRA_PROJECT_NAME, projectName)
                    .putExtra("core_moudle", 0));
        }
    };

    /**
     * ListView每项的响应事件
     * 参数：所属projectid，所属projectname，moudle_type（添加/编辑），中心id
     * 跳转到“编辑中心”界面
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A core_moudle of 1 plus the core_id of the clicked coreList entry opens the same
            // screen in edit mode.
            startActivity(new Intent(CoreActivity.this, AddCoreActivity.class)
                    .putExtra(ProjectActivity.EXTRA_PROJECT_ID, projectId)
                    .putExtra(ProjectActivity.EXTRA_PROJECT_NAME, projectName)
                    .putExtra("core_moudle", 1)
                    .putExtra("core_id", coreList.get(position).getCore_id()));
        }
    };

    /**
     * 加载中心负责人
     */
    private void loadCoreStaff() {
        // Sends only the default parameters from newParams, with no project id or username.
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().coreStaffApi);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        ResponseCallback mhttpCallback = new ResponseCallback() {
            @Override
            public void onSuccess(Response value, int requestCode, String result) {
                // The cast holds because TitleCrc.class is given as the response type in the
                // request below.
                TitleCrc mstaff = (TitleCrc) value;
                staff = mstaff.getData().getCore_staff();
                adapter.setData(coreList, staff, projectId, projectName);
            }

            @Override
            public void onFinished() {
                // Dismisses the loading animation that loadCoreList shows, because both requests
                // start together in onCreate.
                dismissLoading();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int requestType) {

            }
        };
        ApiClient.getInstance().request(context, url, params, 0, TitleCrc.class, mhttpCallback);
    }

    /**
     * 加载中心列表
     */
    private void loadCoreList() {
        Map<String, Object> params = ApiClient.getInstance().newParams();
        // The username comes from the user info stored in the application object.
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        params.put("project_id", projectId);
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().urlCoreList);
        showLoading("");//显示加载动画
        ApiClient.getInstance().request(this, url, params, CoreListBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response value, int requestType, String result) {
                // When handleSessionExpired returns true, nothing from this response is applied.
                if (!CommonUiUtils.handleSessionExpired(activity, result)) {
                    CoreListBean mcorelist = (CoreListBean) value;
                    // The server message is toasted for every response that passes the session
                    // check, whatever its code.
                    ToastUtils2.showText(mcorelist.getMessage());
                    // Only code 1 replaces the list. Any other code leaves the previous items in
                    // place.
                    if (mcorelist.getCode() == 1) {
                        // Clear followed by addAll replaces the whole list; there is no paging
                        // here.
                        if (EmptyUtils.isNotEmpty(coreList)) {
                            coreList.clear();
                        }
                        coreList.addAll(mcorelist.getData());
                        adapter.setData(coreList, staff, projectId, projectName);
                    }
                }
            }

            @Override
            public void onFinished() {
                dismissLoading();//隐藏加载动画
                //根据是否有数据设置列表或者空view
                if (EmptyUtils.isEmpty(coreList)) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int requestType) {

            }
        });
    }

    /**
     * 搜索中心的点击事件：跳到搜索中心的界面
     * 参数：页面class，搜索范围，所属projectid，所属的projectname
     */
    @Event(R.id.et_input)
    private void click(View view) {
        switch (view.getId()) {
            case R.id.et_input:
                // S_TYPE and S_SINGLE_TYPE are both 2, and the project id and name go along to the
                // search screen.
                startActivity(new Intent(CoreActivity.this, CommonSearchActivity.class)
                        .putExtra("S_TYPE", 2)//搜索范围
                        .putExtra("S_SINGLE_TYPE", 2)
                        .putExtra(ProjectActivity.EXTRA_PROJECT_ID, projectId)//项目id
                        .putExtra(ProjectActivity.EXTRA_PROJECT_NAME, projectName));//项目名称
                overridePendingTransition(R.anim.search_enter, R.anim.search_exit);
                break;
        }
    }

    /**
     * 设置项目的刷新标记后交给父类处理
     */
    @Override
    protected void finishSelf() {
        // The flag is set before the parent finishes the screen.
        ConfigFlags.getInstance().setProjectHomeChanged(true);//设置刷新标记为true
        super.finishSelf();
    }
}
