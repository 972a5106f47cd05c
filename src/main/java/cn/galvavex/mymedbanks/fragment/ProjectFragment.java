/*
 * Runs the project tab: a paged project list filtered by a project-type key and a
 * contract-schedule key, four health counters, a workload submission dialog and a front/back flip.
 * Every fresh list load sets page to 1 before calling loadProjects. That method clears projectList
 * on a page-1 reply and advances page after each successful reply, and loadGeneration discards
 * replies overtaken by a newer request. The latest accepted reply, projectData, supplies the items
 * of both filter popups and the total in the title, so the popups stay empty until a list reply
 * arrives. Reloads come from pull-down, a filter choice, onResume when ConfigFlags reports changed
 * projects, and RESULT_OK for request codes 0 and 1.
 */
package cn.galvavex.mymedbanks.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.ProjectListAdapter;
import cn.galvavex.mymedbanks.activity.contact.CommonSearchActivity;
import cn.galvavex.mymedbanks.activity.project.AddProjectActivity;
import cn.galvavex.mymedbanks.activity.project.NoticeProjectListActivity;
import cn.galvavex.mymedbanks.activity.project.WorkLoadActivity;
import cn.galvavex.mymedbanks.base.BaseFragment;
import cn.galvavex.mymedbanks.bean.BaseBean;
import cn.galvavex.mymedbanks.bean.HealthDegreeBean;
import cn.galvavex.mymedbanks.bean.PopItemEntity;
import cn.galvavex.mymedbanks.bean.ProListItemBean;
import cn.galvavex.mymedbanks.bean.ProjectListBean;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;
import cn.galvavex.mymedbanks.utils.ViewHelper;
import cn.galvavex.mymedbanks.utils.constant.ConfigFlags;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;
import cn.galvavex.mymedbanks.view.PopMenuWindow;

import com.blankj.utilcode.utils.EmptyUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.ptr.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Receives both pull directions from projectListView: pull-down restarts at page 1, and pull-up
 * asks for the next page.
 */
public class ProjectFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    @ViewInject(R.id.main_lv)
    private PullToRefreshListView projectListView;
    @ViewInject(R.id.project_parent)
    FrameLayout projectParent;
    @ViewInject(R.id.project_front)
    LinearLayout projectFront;
    @ViewInject(R.id.project_back)
    LinearLayout projectBack;
    @ViewInject(R.id.no_meesage)
    TextView noMessage;
    @ViewInject(R.id.pro_list_title)
    TextView proListTitle;
    @ViewInject(R.id.pro_contractprocess_txt)
    CheckBox contractProcessCheck;
    @ViewInject(R.id.pro_projectprocess_txt)
    CheckBox projectProcessCheck;
    @ViewInject(R.id.pro_list_add)
    ImageButton addButton;
    /**
     * Animators loaded in initAnimators; their listeners switch the visibility of the two faces
     * and the clickability of the parent.
     */
    private AnimatorSet flipOutAnimator;
    private AnimatorSet flipInAnimator;
    /**
     * Read by onFlipAnimationEnd to choose which face to hide once the flip-in ends; as a boolean
     * field it starts false.
     */
    private boolean showingFront;
    @ViewInject(R.id.notice_normal_number)
    TextView normalNumber;
    @ViewInject(R.id.notice_good_number)
    TextView goodNumber;
    @ViewInject(R.id.notice_abnormal_number)
    TextView abnormalNumber;
    @ViewInject(R.id.notice_danger_number)
    TextView dangerNumber;

    /**
     * Most recent list reply accepted by loadProjects; it is null until the first reply arrives.
     */
    private ProListItemBean projectData;
    /**
     * Next page number to request; initData sets it to 1 before the first load.
     */
    private int page;
    /**
     * Raised on each project-list request; only the response of the latest request is applied.
     */
    private int loadGeneration;
    /**
     * Built over projectList in initData; loadProjects calls notifyDataSetChanged after changing
     * that list.
     */
    private ProjectListAdapter adapter;

    /**
     * Filter keys sent as type and contract_schedule. Choosing an entry whose key is "0" or empty
     * also resets the checkbox label to its default text.
     */
    private String typeKey = "0";
    private String contractScheduleKey = "0";


    @Override
    public View createView() {
        View view = View.inflate(activity, R.layout.project_layout, null);
        MobclickAgent.a(getActivity(), "event_113");

        return view;
    }

    /**
     * Rows loaded across all pages since the last page-1 reply.
     */
    private List<ProListItemBean.DataBean.ListBean> projectList = new ArrayList<>();

    @Override
    public void initData() {

        initAnimators();
        initCameraDistance();

        // Checking one filter box clears the other. A popup opens only when a box becomes checked,
        // so clearing a box, whether by the other box or by the popup's dismiss listener, opens
        // nothing.
        projectProcessCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            contractProcessCheck.setChecked(false);
            if (isChecked) {
                showTypePopup();
            }
        });
        contractProcessCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            projectProcessCheck.setChecked(false);
            if (isChecked) {
                showContractPopup();
            }
        });
        adapter = new ProjectListAdapter(activity, projectList);
        projectListView.setAdapter(adapter);
        projectListView.setOnRefreshListener(this);
        // BOTH enables pull-down and pull-up, which are routed to the two callbacks below.
        projectListView.setMode(PullToRefreshBase.Mode.BOTH);
        // Shows the date saved under "project" by an earlier pull-down.
        projectListView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新：" + ViewHelper.getStoredDate(activity, "project"));


        // This load already shows any change the flag tells of; a second page-1 load from onResume
        // would append its rows to the first one's.
        ConfigFlags.getInstance().setProjectsChanged(false);
        page = 1;
        loadProjects();
        // The health counts load on their own request; neither reply waits for the other.
        loadHealthDegree();

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // page is reset before loadProjects so that the reply replaces the list instead of
        // appending to it.
        page = 1;
        loadProjects();
        loadHealthDegree();
        projectListView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新：" + ViewHelper.getTodayDate());
        ViewHelper.saveCurrentDate(activity, "project");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // page was already advanced by the last successful reply, so this asks for the page that
        // follows. After a failed request page is unchanged, so the same page is asked for again.
        loadProjects();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Roles "1" and "2" hide the add button; any other role shows it.
        if ("1".equals(MyApplication.getInstance().getUserInfo().getData().getRole()) || "2".equals(MyApplication.getInstance().getUserInfo().getData().getRole()))
            addButton.setVisibility(View.GONE);
        else addButton.setVisibility(View.VISIBLE);
        if (ConfigFlags.getInstance().getProjectsChanged()) {
            // The flag is cleared before reloading, so later resumes do not reload again until
            // something sets it once more.
            ConfigFlags.getInstance().setProjectsChanged(false);
            page = 1;
            loadProjects();
            loadHealthDegree();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one the add button uses for AddProjectActivity; code 1 reloads the
        // same way. These paths reload the list but not the health counts.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                page = 1;
                loadProjects();
            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                page = 1;
                loadProjects();
            }
        }
    }

    /**
     * Only views whose ids are listed in the annotation reach this method; the switch then
     * dispatches on their R.id names.
     */
    @Event(value = {2131624359, 2131624841, 2131624840, 2131624357, 2131624842, 2131624843, 2131624846, 2131624852,
            2131624855, 2131624849}, type = View.OnClickListener.class)
    private void onclick(View view) {

        switch (view.getId()) {
            case R.id.workload:
                MobclickAgent.a(getActivity(), "event_117");
                loadWorkloadProjects();
                break;
            case R.id.pro_list_add:
                MobclickAgent.a(getActivity(), "event_114");
                //添加项目
                startActivityForResult(new Intent(getActivity(), AddProjectActivity.class).putExtra("module__", 3), 0);
                break;
            case R.id.pro_search:
                MobclickAgent.a(getActivity(), "event_115");
                startActivity(new Intent(getActivity(), CommonSearchActivity.class).putExtra("S_TYPE", 2).putExtra("S_SINGLE_TYPE", 0));
                //加载动画
                activity.overridePendingTransition(R.anim.search_enter, R.anim.search_exit);
                break;
            case R.id.notice_danger_ll:
                // Each health cell opens the same list activity and differs only in the "healthy"
                // extra: danger, abnormal, healthy or good.
                startActivity(new Intent(activity, NoticeProjectListActivity.class).putExtra("healthy", "danger"));
                break;
            case R.id.notice_abnormal_ll:
                startActivity(new Intent(activity, NoticeProjectListActivity.class).putExtra("healthy", "abnormal"));
                break;
            case R.id.notice_normal_ll:
                startActivity(new Intent(activity, NoticeProjectListActivity.class).putExtra("healthy", "healthy"));
                break;
            case R.id.notice_good_ll:
                startActivity(new Intent(activity, NoticeProjectListActivity.class).putExtra("healthy", "good"));
                break;
            case R.id.notice_help:
                // The dialog is shown first, and then its window content is replaced with the help
                // layout. ColorDrawable(0) is fully transparent, so only that layout is visible.
                AlertDialog alertDialog = new AlertDialog.Builder(activity).show();
                Window window = alertDialog.getWindow();
                window.setContentView(R.layout.notice_dialog_layout);
                window.setBackgroundDrawable(new ColorDrawable(0));
                break;
        }

    }

    private void initAnimators() {
        flipOutAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.anim_out);
        flipInAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.anim_in);

        flipOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // While the flip-out runs, both faces stay visible so that each can be seen
                // turning, and the parent ignores clicks.
                projectParent.setClickable(false);
                projectFront.setVisibility(View.VISIBLE);
                projectBack.setVisibility(View.VISIBLE);
            }
        });

        flipInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // When the flip-in ends, clicks are accepted again and one face is hidden.
                projectParent.setClickable(true);
                onFlipAnimationEnd();
            }
        });
    }

    private void initCameraDistance() {
        int distance = 16000;
        // With density 3.0 this gives 48000. Both faces get the same distance so they turn alike;
        // a large distance keeps the rotation from looking distorted.
        float scale = getResources().getDisplayMetrics().density * distance;
        projectFront.setCameraDistance(scale);
        projectBack.setCameraDistance(scale);
    }

    private void onFlipAnimationEnd() {
        if (showingFront) {
            projectFront.setVisibility(View.GONE);
        } else {
            projectBack.setVisibility(View.GONE);
        }
    }

    //项目筛选
    private void showContractPopup() {
        ArrayList<PopItemEntity> popItemEntities = new ArrayList<>();
        // Before the first list reply, or when contract_schedule is empty, the popup opens with no
        // items.
        if (EmptyUtils.isNotEmpty(projectData) && EmptyUtils.isNotEmpty(projectData.getData().getContract_schedule())) {
            for (int i = 0; i < projectData.getData().getContract_schedule().size(); i++) {
                PopItemEntity popItemEntity = new PopItemEntity();
                popItemEntity.setValue(projectData.getData().getContract_schedule().get(i).getV());
                popItemEntity.setKey(projectData.getData().getContract_schedule().get(i).getK());
                // Only the entry whose key equals the current contractScheduleKey starts checked;
                // with the default "0", that is the entry keyed "0", if the server sends one.
                if (projectData.getData().getContract_schedule().get(i).getK().equals(contractScheduleKey))
                    popItemEntity.setChecked(true);
                // Index i always equals the current size here, so each item is appended in server
                // order.
                popItemEntities.add(i, popItemEntity);
            }
        }
        PopMenuWindow popMenuWindow = new PopMenuWindow(getActivity(), popItemEntities);
        popMenuWindow.showAsDropDownById(R.id.pro_contractprocess_txt);
        popMenuWindow.setItemClickListener(entity -> {
            // Picking an entry keyed "3" puts that entry's value on the checkbox, while picking
            // "0" restores "合同进度". In both cases the key is stored and sent on a page-1 reload.
            if ("0".equals(entity.getKey()) || EmptyUtils.isEmpty(entity.getKey())) {
                contractProcessCheck.setText("合同进度");
            } else {
                contractProcessCheck.setText(entity.getValue());
            }
            contractScheduleKey = entity.getKey();
            page = 1;
            loadProjects();
        });
        // Dismissing unchecks the box, and by the listener in initData unchecking opens nothing.
        popMenuWindow.setOnDismissListener(() -> contractProcessCheck.setChecked(false));

    }

    private void showTypePopup() {
        ArrayList<PopItemEntity> popItemEntities = new ArrayList<>();
        // Same steps as showContractPopup, using the type list, typeKey and the default label
        // "项目进度".
        if (EmptyUtils.isNotEmpty(projectData) && EmptyUtils.isNotEmpty(projectData.getData().getType())) {
            for (int i = 0; i < projectData.getData().getType().size(); i++) {
                PopItemEntity popItemEntity = new PopItemEntity();
                popItemEntity.setValue(projectData.getData().getType().get(i).getV());
                popItemEntity.setKey(projectData.getData().getType().get(i).getK());
                if (projectData.getData().getType().get(i).getK().equals(typeKey))
                    popItemEntity.setChecked(true);
                popItemEntities.add(i, popItemEntity);
            }
        }
        PopMenuWindow popMenuWindow = new PopMenuWindow(getActivity(), popItemEntities);
        popMenuWindow.showAsDropDownById(R.id.pro_projectprocess_txt);
        popMenuWindow.setItemClickListener(entity -> {
            if ("0".equals(entity.getKey()) || EmptyUtils.isEmpty(entity.getKey())) {
                projectProcessCheck.setText("项目进度");
            } else {
                projectProcessCheck.setText(entity.getValue());
            }
            typeKey = entity.getKey();
            page = 1;
            loadProjects();
        });
        popMenuWindow.setOnDismissListener(() -> projectProcessCheck.setChecked(false));

    }

    //加载工作量的项目列表
    private void loadWorkloadProjects() {
        Map<String, Object> params = ApiClient.getInstance().newParams();
        // The projects offered for workload are looked up by the signed-in user's username.
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().workloadProjectsUrl);
        ApiClient.getInstance().request(getActivity(), url, params, ProjectListBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int code, String desc) {
                ProjectListBean result = (ProjectListBean) response;
                ToastUtils2.showText(result.getMessage());
                if (result.getCode() == 1) {
                    // If the fragment is no longer attached when the reply arrives, getActivity
                    // returns null and no dialog is shown.
                    Activity host = getActivity();
                    if (host == null) return;
                    // The dialog is built on the UI thread of the host activity.
                    host.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showWorkloadDialog(result);
                        }
                    });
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

            }
        });
    }

    //提交工作量
    private void submitWorkload(int projectId, String workName) {
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        params.put("project_id", projectId);
        // work_name carries the name of the chosen project; for the added first entry it is
        // "全部项目".
        params.put("work_name", workName);
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().submitWorkloadUrl);
        ApiClient.getInstance().request(getActivity(), url, params, BaseBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int code, String desc) {
                BaseBean result = (BaseBean) response;
                ToastUtils2.showText(result.getMessage());
                // The message is toasted for every reply, but only code 1 opens WorkLoadActivity.
                if (result.getCode() == 1)
                    startActivity(new Intent(getActivity(), WorkLoadActivity.class));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int errorCode) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //显示工作量项目列表选择对话框
    private void showWorkloadDialog(ProjectListBean projectListBean) {

        // An extra first entry with id 0 and the name "全部项目" is inserted into the reply's own
        // list, so the dialog lists it above the real projects and choosing it submits project_id
        // 0.
        ProjectListBean.DataBean dataBean = new ProjectListBean.DataBean();
        dataBean.setId(0);
        dataBean.setProject_name("全部项目");
        projectListBean.getData().add(0, dataBean);

        final AlertDialog workDialog = CommonUiUtils.showProjectListDialog(getActivity(), R.layout.workload_dialog_layout, projectListBean.getData());
        final RadioGroup group = (RadioGroup) workDialog.findViewById(R.id.work_content);
        TextView cancel = (TextView) workDialog.findViewById(R.id.work_cancel);
        TextView submit = (TextView) workDialog.findViewById(R.id.work_submit);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                workDialog.dismiss();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means no radio button is checked; the dialog then stays open and only a toast
                // appears.
                int selectedId = group.getCheckedRadioButtonId();
                if (selectedId != -1) {
                    workDialog.dismiss();

                    // The cast relies on each radio button in work_content carrying its
                    // ProjectListBean.DataBean as its tag.
                    ProjectListBean.DataBean project = (ProjectListBean.DataBean) group.findViewById(selectedId).getTag();
                    submitWorkload(project.getId(), project.getProject_name());
                } else
                    ToastUtils2.showText("请选择项目");

            }
        });
    }

    //加载风险数量列表
    private void loadHealthDegree() {
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().healthDegreeUrl);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        // The counts are requested by username only and are not affected by typeKey or
        // contractScheduleKey.
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        ApiClient.getInstance().request(activity, url, params, HealthDegreeBean.class, new ResponseCallback() {
                    @Override
                    public void onSuccess(Response result, int code, String desc) {
                        HealthDegreeBean bean = (HealthDegreeBean) result;
                        // Replies with any other code, and failed requests, leave the previous
                        // counts on screen.
                        if (bean.getCode() == 1) {
                            //更新风险数量
                            updateHealthCounts(bean);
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

                    }
                }
        );
    }

    //加载项目列表
    private void loadProjects() {
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().projectListUrl);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("page", page);
        params.put("type", typeKey);
        params.put("contract_schedule", contractScheduleKey);
        // The generation is captured per request. For example, a pull-up takes generation 4 and a
        // filter change then takes 5; when reply 4 arrives loadGeneration is 5, so reply 4 is
        // dropped instead of being appended to the new filter's first page.
        final int generation = ++loadGeneration;
        showLoading("");
        ApiClient.getInstance().request(getActivity(), url, params, ProListItemBean.class, new ResponseCallback() {
                    @Override
                    public void onSuccess(Response result, int statusCode, String desc) {
                        if (generation != loadGeneration) return;
                        projectData = (ProListItemBean) result;
                        if (projectData.getCode() == 1) {
                            // page is read when the reply arrives, so a page-1 reply replaces the
                            // rows and any later page adds to them.
                            if (page == 1) {
                                projectList.clear();
                            }
                            projectList.addAll(projectData.getData().getList());
                            adapter.notifyDataSetChanged();
                            // Advanced only after a successful reply: a page-1 reply leaves page
                            // at 2, ready for the next pull-up.
                            ++page;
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
                        // These steps run for stale and failed replies too, and visibility is
                        // judged from projectList as it stands. If no accepted reply has added
                        // rows, the list is hidden.
                        dismissLoading();
                        projectListView.onRefreshComplete();
                        if (EmptyUtils.isEmpty(projectList)) {
                            projectListView.setVisibility(View.GONE);
                            noMessage.setVisibility(View.VISIBLE);
                            proListTitle.setText("项目");
                        } else {
                            projectListView.setVisibility(View.VISIBLE);
                            noMessage.setVisibility(View.GONE);
                            // The count comes from the server total, not from the rows loaded:
                            // with two pages shown and a total of 57, the title reads "项目（57）".
                            proListTitle.setText("项目" + "（" + projectData.getData().getTotal() + "）");
                        }
                    }
                }
        );
    }

    private void updateHealthCounts(HealthDegreeBean bean) {
        // Each count is concatenated with "" so that setText receives text.
        dangerNumber.setText(bean.getData().getDanger() + "");
        abnormalNumber.setText(bean.getData().getAbnormal() + "");
        normalNumber.setText(bean.getData().getHealthy() + "");
        goodNumber.setText(bean.getData().getGood() + "");
    }
}
