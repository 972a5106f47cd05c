/*
 * Shows the contacts of one project, grouped, in a pull-to-refresh expandable list, and lets the
 * user remove a contact, add contacts or search. loadContacts fetches the groups into
 * contactGroups and hands them to the adapter. The swipe-delete menu records the chosen contact's
 * phone in the phone field before deleteContact sends it and edits contactGroups in place. In
 * add-PI mode only the researcher group is kept, and tapping a contact returns it to the caller
 * instead of opening its details. onResume reloads when UiFlags says the project's contacts
 * changed.
 */
package cn.galvavex.mymedbanks.activity.contact;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.ProjectContactAdapter;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.ProjectChoose;
import cn.galvavex.mymedbanks.bean.ProjectContactGroup;
import cn.galvavex.mymedbanks.net.IntCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.greendao.entity.SearchDetailData;
import cn.galvavex.mymedbanks.utils.constant.UiFlags;
import cn.galvavex.mymedbanks.utils.ViewHelper;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;

import com.blankj.utilcode.utils.EmptyUtils;
import com.blankj.utilcode.utils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.ptr.PullToRefreshSwipeMenuExpandableListView;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuExpandable;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuExpandableCreator;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuExpandableListView;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 查询某个项目的联系人
 */
@ContentView(R.layout.activity_project_contact)
public class ProjectContactActivity extends BaseActivity implements View.OnClickListener, IntCallback, PullToRefreshBase.OnRefreshListener2<SwipeMenuExpandableListView> {

    /**
     * Pull-to-refresh wrapper; getRefreshableView() returns the swipe-enabled expandable list that
     * holds the header, adapter and click listeners.
     */
    @ViewInject(R.id.listView)
    private PullToRefreshSwipeMenuExpandableListView listView;
    @ViewInject(R.id.et_input)
    private EditText searchInput;
    @ViewInject(R.id.right_btn)
    ImageView addButton;
    @ViewInject(R.id.no_research)
    LinearLayout noResearchLayout;
    @ViewInject(R.id.research_name)
    TextView researchNameView;

    private ProjectContactAdapter adapter;
    private AlertDialog dialog;
    /**
     * Replaced as a whole by each load and edited in place by a delete. The list callbacks index
     * into it with adapter positions, so it has to match what the adapter shows.
     */
    private List<ProjectContactGroup.DataBean.ListBeanX> contactGroups = new ArrayList<>();
    private int projectId;
    private String projectName;
    private boolean showChooseProject;
    private boolean jumpFromContact;
    private boolean returnResult;  // 返回结果
    /**
     * Set by the swipe menu listener before deleteContact reads it. deleteContact also compares it
     * with the logged-in username to detect self-removal.
     */
    private String phone;
    /**
     * True when the caller opened this screen to pick a principal investigator. It hides the
     * search box, keeps only the researcher group and makes a child tap return a result.
     */
    private boolean isAddPi = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        projectName = getIntent().getStringExtra("project_name");
        showChooseProject = getIntent().getBooleanExtra("show_chose_project", false);
        jumpFromContact = getIntent().getBooleanExtra("jump_from_contact", false);
        returnResult = getIntent().getBooleanExtra(cn.galvavex.mymedbanks.utils.constant.Const.jumpKey, false);
        projectId = getIntent().getIntExtra("project_id", 0);
        // equals is called on the literal, so a missing add_type extra gives false rather than an
        // exception.
        isAddPi = "add_pi".equals(getIntent().getStringExtra("add_type"));
        if (isAddPi) {
            searchInput.setVisibility(View.GONE);
        } else {
            searchInput.setVisibility(View.VISIBLE);
        }
        setupRightImageTitle(true, projectName, R.mipmap.add_contact_project);
        // The box is not focusable, so it never takes typed input. Searching goes through the
        // title_search_layout click, which opens CommonSearchActivity.
        searchInput.setFocusable(false);
        searchInput.setFocusableInTouchMode(false);

        // The header is added before setAdapter further down; older Android ListView versions
        // reject headers added after an adapter is set.
        View header = View.inflate(context, R.layout.project_header, null);
        listView.getRefreshableView().addHeaderView(header);
        listView.getRefreshableView().setMenuCreator(swipeMenuCreator);
        listView.getRefreshableView().setOnMenuItemClickListener((groupPosition, childPosition, menu, index) -> {
            // The phone is recorded on both taps, so the confirming tap deletes the contact of the
            // row it was made on.
            phone = contactGroups.get(groupPosition).getList().get(childPosition).getPhone();
            // 第一次点击改为“确认删除”，再次点击才删除
            if (StringUtils.equals(menu.getMenuItem(index).getTitle(), "删除")) {
                listView.getRefreshableView().changeMenuTitle(index, "确认删除", 120);
                listView.getRefreshableView().setClose(false);
            } else {
                deleteContact();
                listView.getRefreshableView().setClose(true);
            }
        });
        listView.getRefreshableView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // onChildClicked always returns false, so the click is reported as not consumed.
                return onChildClicked(groupPosition, childPosition);
            }
        });

        TextView descView = (TextView) header.findViewById(R.id.tv_desc);
        descView.setText(projectName);
        listView.setOnRefreshListener(this);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The label shows the date stored under this project's id, which onPullDownToRefresh
        // saves.
        listView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新：" + ViewHelper.getStoredDate(context, "" + projectId));

        adapter = new ProjectContactAdapter(context, this);
        listView.getRefreshableView().setAdapter(adapter);
        // This loading indicator is dismissed in loadContacts' onFinished.
        showLoading(getResources().getString(R.string.listview_loading));

        loadContacts();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Role "1" or "2" hides the add button; any other role shows it. This is re-checked on
        // every resume.
        if ("1".equals(MyApplication.getInstance().getUserInfo().getData().getRole()) || "2".equals(MyApplication.getInstance().getUserInfo().getData().getRole()))
            addButton.setVisibility(View.GONE);
        else
            addButton.setVisibility(View.VISIBLE);

        // The flag is cleared after reloading, so later resumes don't fetch again until something
        // sets it.
        if(UiFlags.getInstance().getProjectContactsChanged()){
            loadContacts();
            UiFlags.getInstance().setProjectContactsChanged(false);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuExpandableListView> refreshView) {
        // loadContacts only starts an asynchronous request, so the label and stored date are
        // updated at once, whether or not the fetch succeeds.
        loadContacts();
        listView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新：" + ViewHelper.getTodayDate());
        ViewHelper.saveCurrentDate(context, "" + projectId);
    }

    /**
     * With Mode.PULL_FROM_START set in onCreate, the list only offers pull-down, so this callback
     * has nothing to do.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuExpandableListView> refreshView) {

    }

    @Event(type = View.OnClickListener.class, value = R.id.title_search_layout)
    private void onClick_btnSearch(View view) {
        MobclickAgent.a(this, "event_121");

        Intent intent = new Intent(context, CommonSearchActivity.class);
        // S_TYPE 1 and S_SINGLE_TYPE 3 plus project_id are the parameters CommonSearchActivity
        // receives for this search.
        intent.putExtra("S_TYPE", 1);
        intent.putExtra("S_SINGLE_TYPE", 3);
        intent.putExtra("project_id", projectId);
        startActivity(intent);
        overridePendingTransition(R.anim.search_enter, R.anim.search_exit);
    }

    @Event(type = View.OnClickListener.class, value = R.id.right_btn)
    private void onClick_btnRight(View view) {
        showAddMenu();
    }

    /**
     * Asks the server to remove the contact whose phone is in the phone field from projectId. The
     * message is toasted whatever the result; only code 1 changes local state.
     */
    private void deleteContact() {
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().deleteProjectContactPath);
        Map<String, Object> params = ApiClient.getInstance().newParams();

        params.put("project_id", projectId);
        params.put("phone", phone);

        ApiClient.getInstance().request(context, url, params, 0, ProjectChoose.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response entity, int index, String url) {
                String msg = entity.getMessage();
                int code = entity.getCode();

                ToastUtils2.showText(msg);

                if (code == 1) {
                    // Nothing is held locally, so there is nothing to remove or redraw.
                    if (contactGroups == null || contactGroups.size() <= 0) {
                        return;
                    }

                    for (int i = 0; i < contactGroups.size(); i++) {
                        ProjectContactGroup.DataBean.ListBeanX group = contactGroups.get(i);
                        List<SearchDetailData> contactList = group.getList();

                        // The loop walks backwards, so removing index j never shifts an unvisited
                        // element into a skipped slot.
                        for (int j = contactList.size() - 1; j >= 0; j--) {
                            String contactPhone = contactList.get(j).getPhone();
                            if (TextUtils.equals(contactPhone, phone)) {
                                contactList.remove(j);
                                group.setCount(contactList.size());

                                // An emptied group is dropped and i is decremented so the group
                                // that moved into index i is still visited. Example: groups [A(2
                                // contacts), B(1)] with the phone only in B; at i=1, B becomes
                                // empty and is removed, i becomes 0, then i++ gives 1, which
                                // equals size 1, so the loop ends.
                                if (contactList.size() == 0) {
                                    contactGroups.remove(i);
                                    i--;
                                }

                                /**
                                 * 如果删除的是自己，需要修改
                                 */
                                if (TextUtils.equals(MyApplication.getInstance().getUserInfo().getData().getUsername(), phone)) {
                                    if (jumpFromContact) {
                                        UiFlags.getInstance().setContactProjectsChanged(true);
                                        finish();
                                    } else if (returnResult) {
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                }
                            }
                        }
                    }

                    // The groups were edited in place, so the adapter only needs a redraw.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int index) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Gives every row a single swipe item: a red 80dp by 84dp button titled from R.string.delete,
     * with 18-size white text.
     */
    SwipeMenuExpandableCreator swipeMenuCreator = new SwipeMenuExpandableCreator() {
        @Override
        public SwipeMenuExpandable create(SwipeMenuExpandable menu) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(context);
            deleteItem.setBackground(new ColorDrawable(Color.RED));
            deleteItem.setWidth(DensityUtil.dip2px(80));
            deleteItem.setHeight(DensityUtil.dip2px(84));
            deleteItem.setTitle(R.string.delete);
            deleteItem.setTitleSize(18);
            deleteItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(deleteItem);

            return menu;
        }
    };

    /**
     * In add-PI mode, returns the tapped contact's name, avatar, phone, colour and type as the
     * result and closes. Otherwise it opens ContactsInfoActivity, using the project id carried by
     * the contact item rather than this screen's projectId.
     */
    private boolean onChildClicked(int groupPosition, int childPosition) {
        SearchDetailData data = contactGroups.get(groupPosition).getList().get(childPosition);
        //判断当前页面是否用于添加PI
        if (isAddPi) {
            setResult(RESULT_OK, new Intent()
                    .putExtra("name", data.getRealname())
                    .putExtra("image", data.getHeadimg())
                    .putExtra("phone", data.getPhone())
                    .putExtra("color", data.getBgColor())
                    .putExtra("type", data.getType()));
            finish();
        } else {
            Intent intent = new Intent(context, ContactsInfoActivity.class);

            intent.putExtra("person_phone", data.getPhone());
            intent.putExtra("person_color", data.getBgColor());
            intent.putExtra("project_id", data.getProject_id());
            startActivity(intent);
        }

        return false;
    }

    /**
     * Fetches the grouped contact list for projectId with fixed sing_type 3 and type 1, and parses
     * the reply as ProjectContactGroup.
     */
    private void loadContacts() {
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().projectContactListPath);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("sing_type", 3);
        params.put("type", 1);
        params.put("project_id", projectId);

        ApiClient.getInstance().request(context, url, params, 0, ProjectContactGroup.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response entity, int index, String url) {
                ProjectContactGroup group = (ProjectContactGroup) entity;
                // The response's list becomes the screen's list; delete and click handlers index
                // into it afterwards.
                contactGroups = group.getData().getList();
                // 如果是添加PI，只显示研究者列表
                if (isAddPi){
                    // remove(bean) then i-- keeps the index on the element that slid into place.
                    // Example: sub-names ["研究者", "X"]; at i=1 "X" is removed, i goes to 0, then to
                    // 1, which equals size 1, and the loop stops.
                    for(int i = 0;i<contactGroups.size();i++){
                        ProjectContactGroup.DataBean.ListBeanX bean = contactGroups.get(i);
                        if(!"研究者".equals(bean.getSub_name())){
                            contactGroups.remove(bean);
                            i--;
                        }
                    }
                }
                adapter.setData(contactGroups, false);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int index) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after the request ends, so the refresh spinner and the loading
                // dialog from onCreate are cleared in both cases.
                listView.onRefreshComplete();
                dismissLoading();
                // In add-PI mode, an empty list swaps the list for a message layout that names the
                // project.
                if(isAddPi && EmptyUtils.isEmpty(contactGroups)){
                    noResearchLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    researchNameView.setText(projectName);
                }else {
                    noResearchLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // 不折叠研究员
                    if(isAddPi){
                        // After filtering, add-PI mode holds only researcher groups, so the first
                        // group is expanded to show the researchers without a tap.
                        listView.getRefreshableView().expandGroup(0);
                    }
                }
            }
        });
    }

    /**
     * A new bottom dialog is built on each call and overwrites the dialog field that onClick
     * dismisses.
     */
    private void showAddMenu() {

        //创建视图
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_contact_add_menu, null);

        dialog = new AlertDialog.Builder(context, R.style.style_dialog)
                .create();

        // The custom view is set after show(); AlertDialog installs its own layout while it is
        // first shown, which would replace content set earlier.
        dialog.show();
        dialog.getWindow().setContentView(view);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        // With zero decor padding and MATCH_PARENT width, the menu spans the full width of the
        // screen bottom.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setWindowAnimations(R.style.dialog_animation); // 添加动画
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        dialogWindow.setAttributes(lp);

        // The dialog can find these views because the inflated menu is now its content view.
        TextView inputAdd = (TextView) dialog.findViewById(R.id.item_add_input);
        inputAdd.setOnClickListener(this);
        TextView phoneAdd = (TextView) dialog.findViewById(R.id.item_add_phone);
        phoneAdd.setOnClickListener(this);
        TextView companyAdd = (TextView) dialog.findViewById(R.id.item_add_company);
        companyAdd.setOnClickListener(this);
        TextView promptAdd = (TextView) dialog.findViewById(R.id.item_cancle);
        promptAdd.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.item_add_input:

                dialog.dismiss();
                intent = new Intent(context, ContactAddActivity.class);
                // The jump_from_project_contact extra marks the contact as being added to
                // projectId.
                intent.putExtra("jump_from_project_contact", true);
                intent.putExtra("project_id", projectId);
                startActivity(intent);

                break;
            case R.id.item_add_phone:

                dialog.dismiss();
                intent = new Intent(context, PhoneContactActivity.class);
                intent.putExtra("phone_item_can_click", true);
                intent.putExtra("jump_from_project_contact", true);
                intent.putExtra("project_id", projectId);
                startActivity(intent);

                break;
            case R.id.item_add_company:

                dialog.dismiss();
                intent = new Intent(context, CompanyContactActivity.class);
                // The company route also passes on the show_chose_project value this screen
                // received, plus add_by_company and is_chage_params set to true.
                intent.putExtra("add_by_company", true);
                intent.putExtra("show_chose_project", showChooseProject);
                intent.putExtra("project_id", projectId);
                intent.putExtra("is_chage_params", true);
                startActivity(intent);

                break;
            case R.id.item_cancle:

                dialog.dismiss();

                break;
            default:
                break;
        }
    }

    /**
     * The adapter is given this activity as its IntCallback, but the values it reports are ignored
     * here.
     */
    @Override
    public void onResult(int result) {

    }
}
