/*
 * Shows a project's daily reports in an always-expanded, paged list with filters for a responsible
 * person and a time window. The fields page, refreshing, crcPhone and timeType drive every
 * loadDailyList call. resetAndReload and pull-down set page to 1 with refreshing on, so results
 * replace the list; pull-up turns refreshing off, so results are appended. Each successful
 * response advances page. The last response is kept, and its crc list fills the person popup. The
 * three time checkboxes act as mutually exclusive options, and the notX flags make sure one user
 * tap triggers one reload.
 */
package cn.galvavex.mymedbanks.activity.project;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.DailyListAdapter;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.DailyListBean;
import cn.galvavex.mymedbanks.bean.PopItemEntity;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.constant.UiFlags;
import cn.galvavex.mymedbanks.utils.ViewHelper;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;
import cn.galvavex.mymedbanks.view.PopMenuWindow;

import com.blankj.utilcode.utils.EmptyUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.ptr.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 日报列表页面
 */
@ContentView(R.layout.activity_daily)
public class DailyActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ExpandableListView> {

    @ViewInject(R.id.crc_select)
    CheckBox crcSelect;

    @ViewInject(R.id.time_today)
    CheckBox todayCheck;

    @ViewInject(R.id.time_tomorrow)
    CheckBox tomorrowCheck;

    @ViewInject(R.id.time_week)
    CheckBox weekCheck;

    @ViewInject(R.id.mylistview)
    PullToRefreshExpandableListView listView;

    @ViewInject(R.id.no_meesage)
    TextView emptyView;

    @ViewInject(R.id.pm_layout)
    LinearLayout pmLayout;

    private DailyListAdapter adapter;
    private int projectId;
    private String extraValue;
    /**
     * The last response received. showCrcPopup reads its crc list to build the person choices.
     */
    private DailyListBean response;
    private List<DailyListBean.DataBean.ListBean> dailyList = new ArrayList<>();

    /**
     * The next page to request. Example: the first load asks for page 1 and leaves page at 2; a
     * pull-up then asks for page 2 and appends it, leaving page at 3.
     */
    private int page = 1;
    /**
     * When true, the next successful response clears dailyList before adding; when false, it
     * appends.
     */
    private boolean refreshing = true;
    private boolean isPmView = false;
    private boolean firstLoad = true;//首次加载无数据时隐藏筛选栏
    /**
     * 时间筛选框互斥时使用：被其他选项取消勾选的框不触发重新加载，
     * 只有当前操作的框才重新加载
     */
    private boolean notToday = false;
    private boolean notTomorrow = false;
    private boolean notWeek = false;

    //筛选条件
    private String crcPhone = "";//负责人
    private String timeType = "";//不筛选：空｜今天：1｜明天：2｜七天：3

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        projectId = getIntent().getIntExtra(ProjectActivity.EXTRA_PROJECT_ID, 0);
        extraValue = getIntent().getStringExtra(ProjectActivity.EXTRA_DATA_ID);
        // A user_identity extra equal to 1 means the filter bar is hidden and the add button is active.
        isPmView = getIntent().getIntExtra(ProjectActivity.EXTRA_USER_IDENTITY, 0) == 1;

        // initFilterListeners calls setupRightImageTitle again and sets a new listener. For the non-PM
        // view that listener does nothing.
        setupRightImageTitle(true, "日报", R.mipmap.btn_rb_rb)
                .setOnClickListener(view -> startActivity(new Intent(DailyActivity.this, AddDailyActivity.class)
                        .putExtra(ProjectActivity.EXTRA_PROJECT_ID, projectId)));

        // Listeners and the list are set up before the first load so its result has an adapter to
        // go into.
        initFilterListeners();
        initListView();
        loadDailyList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (UiFlags.getInstance().getDailyReportsChanged()) {
            UiFlags.getInstance().setDailyReportsChanged(false);
            //刷新标记为true时重新加载日报列表
            resetAndReload();
        }
    }

    /**
     * 初始化标题栏按钮和头部筛选项的监听
     */
    private void initFilterListeners() {
        if (isPmView) {
            pmLayout.setVisibility(View.GONE);//隐藏筛选栏
            setupRightImageTitle(true, "日报", R.mipmap.btn_rb_rb)
                    .setOnClickListener(view -> startActivity(new Intent(DailyActivity.this, AddDailyActivity.class)
                            .putExtra(ProjectActivity.EXTRA_PROJECT_ID, projectId)));
        } else {
            pmLayout.setVisibility(View.VISIBLE);
            // Icon 0 and an empty listener leave the non-PM title button without an action.
            setupRightImageTitle(true, "日报", 0).setOnClickListener(view -> {
            });
        }
        //负责人
        crcSelect.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                showCrcPopup();
            }
        });
        //今天
        todayCheck.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // Example: with week checked, tapping today sets notWeek, then unchecks week. Week's
            // listener sets timeType to "" but skips its reload because notWeek is true. Today's
            // listener then sets timeType to "1" after the setChecked calls; the order matters, or
            // week's "" would overwrite it. Finally it reloads once.
            if (isChecked) {
                notToday = false;
                notTomorrow = true;
                notWeek = true;
                tomorrowCheck.setChecked(false);
                weekCheck.setChecked(false);
                timeType = "1";
            } else {
                // When the user unchecks today directly, notToday is still false from when it was
                // checked, so the list reloads with no time filter.
                timeType = "";
            }
            if (!notToday) {
                resetAndReload();
            }
        });
        //明天
        tomorrowCheck.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                notToday = true;
                notTomorrow = false;
                notWeek = true;
                todayCheck.setChecked(false);
                weekCheck.setChecked(false);
                timeType = "2";
            } else {
                timeType = "";
            }
            if (!notTomorrow) {
                resetAndReload();
            }
        });
        //7天内
        weekCheck.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                notToday = true;
                notTomorrow = true;
                notWeek = false;
                tomorrowCheck.setChecked(false);
                todayCheck.setChecked(false);
                timeType = "3";
            } else {
                timeType = "";
            }
            if (!notWeek) {
                resetAndReload();
            }
        });
    }

    /**
     * 展示crc选择的popup，同时需要在把选中的条件显示到crcSelect上
     */
    private void showCrcPopup() {
        // Each entry shows the real name and uses the crc phone as key. The entry matching the
        // current crcPhone starts checked.
        ArrayList<PopItemEntity> popItemEntities = new ArrayList<>();
        for (DailyListBean.DataBean.CrcListBean bean : response.getData().getCrc_list()) {
            PopItemEntity entity = new PopItemEntity();
            entity.setValue(bean.getRealname());
            entity.setKey(bean.getCrc_phone());
            if (bean.getCrc_phone().equals(crcPhone)) {
                entity.setChecked(true);
            }
            popItemEntities.add(entity);
        }
        PopMenuWindow popItemDialog = new PopMenuWindow(this, popItemEntities);
        popItemDialog.showAsDropDownById(R.id.crc_select);
        popItemDialog.setItemClickListener(entity -> {
            // A key of "0" or an empty key resets the label to the generic text. crcPhone still
            // takes that key and is sent as is.
            if ("0".equals(entity.getKey()) || EmptyUtils.isEmpty(entity.getKey())) {
                crcSelect.setText("项目人员");
            } else {
                crcSelect.setText(entity.getValue());
            }
            //设置筛选条件，重新加载
            crcPhone = entity.getKey();
            resetAndReload();
        });
        // Unchecking on dismiss lets the next tap check the box again and reopen the popup.
        popItemDialog.setOnDismissListener(() -> {
            crcSelect.setChecked(false);
        });
    }

    /**
     * Used whenever a filter changes or another screen reports changes, so results always start
     * from page 1 and replace the list.
     */
    private void resetAndReload() {
        page = 1;
        refreshing = true;
        loadDailyList();
    }


    //+++++下面是关于列表的方法，实现下拉刷新、上拉加载
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        refreshing = true;
        page = 1;
        loadDailyList();
        //设置最后一次刷新的时间
        listView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新：" + ViewHelper.getTodayDate());
        //记录最后更新时间（日报）
        ViewHelper.saveCurrentDate(context, "report");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        // page is not reset, so this asks for the page after the last one loaded and appends it.
        refreshing = false;
        loadDailyList();
    }

    private void initListView() {
        adapter = new DailyListAdapter(DailyActivity.this, 2);
        listView.getRefreshableView().setAdapter(adapter);
        //设置刷新模式
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        //设置监听
        listView.setOnRefreshListener(this);
        //设置更新时间
        listView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新：" + ViewHelper.getStoredDate(context, "report"));
        //默认展开列表
        expandAllGroups();
        listView.getRefreshableView().setOnGroupClickListener((parent, v, groupPosition, id) -> {
            // Returning true consumes group clicks, so groups stay expanded.
            return true;
        });
        //设置 group indicator 为空
        listView.getRefreshableView().setGroupIndicator(null);
    }

    /**
     * 展开所有的group，外面包裹一个判断，防止空指针
     */
    private void expandAllGroups() {
        if (dailyList == null || dailyList.isEmpty()) {
            return;
        }
        // Expands group index i for each dailyList entry, from 0 up to dailyList.size() minus 1.
        for (int i = 0; i < dailyList.size(); i++) {
            listView.getRefreshableView().expandGroup(i);
        }
    }

    /**
     * 加载日报列表
     */
    private void loadDailyList() {
        showLoading("");//显示加载动画
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().dailyListPath);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        params.put("project_id", projectId);
        params.put("page", page);
        // crc_phone and time_type are sent even when they are empty strings.
        params.put("crc_phone", crcPhone);
        params.put("time_type", timeType);
        ApiClient.getInstance().request(this, url, params, DailyListBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response value, int requestCode, String result) {
                response = (DailyListBean) value;
                ToastUtils2.showText(response.getMessage());
                if (response.getCode() == 1) {
                    if (refreshing) {//刷新需要清空列表
                        if (dailyList != null && !dailyList.isEmpty()) {//清空列表
                            dailyList.clear();
                        }
                    }
                    // page advances only for a code 1 response, so a failed or rejected request
                    // asks for the same page again.
                    page++;//控制刷新，每次获取成功后自增
                    dailyList.addAll(response.getData().getList());
                    // The adapter also receives the current filters together with the list.
                    adapter.setData(dailyList, projectId, crcPhone, timeType, "");
                    expandAllGroups();//刷新后设置展开
                }
            }

            @Override
            public void onFinished() {
                // Called in onFinished so the pull indicator stops after success or failure alike.
                listView.onRefreshComplete();
                dismissLoading();//隐藏加载动画

                //根据是否有数据设置列表或者空view
                if (dailyList.isEmpty() || dailyList.size() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    // The filter bar is hidden only when the very first load is empty. Later empty
                    // results keep it so the filter can be changed again.
                    if (firstLoad) {
                        pmLayout.setVisibility(View.GONE);//首次加载无数据时隐藏筛选栏
                    }
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    // In the PM view the filter bar never shows.
                    if (!isPmView) {
                        pmLayout.setVisibility(View.VISIBLE);
                    }
                }
                // Cleared after the first completed request, whatever its result.
                firstLoad = false;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int requestType) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

        });
    }
}
