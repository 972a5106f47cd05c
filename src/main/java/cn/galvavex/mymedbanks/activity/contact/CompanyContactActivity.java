/*
 * Shows company contacts grouped by department in a pull-to-refresh expandable list with a docking
 * group header, in one of two modes chosen by intent extras. In browse mode the search field is
 * inert, the bottom bar is hidden and the search button opens a separate search screen. In add
 * mode a header offers project and group pickers and a select-all box, typed searches are
 * regrouped locally, and the send button either posts the selected phones or hands the selection
 * back to the caller. loadContacts fills groupList, totalCount and the server project,
 * searchContacts fills searchResult, and isSearching tells bindGroupHeader which list to read. The
 * activity passes itself to the adapter for the count (onResult) and cache (onCacheLoaded)
 * callbacks, which feed the bottom counters, the select-all box and choiceMap.
 */
package cn.galvavex.mymedbanks.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.ContactGroupAdapter;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.AddImageEntity;
import cn.galvavex.mymedbanks.bean.CompanyContactGroup;
import cn.galvavex.mymedbanks.bean.GroupChoose;
import cn.galvavex.mymedbanks.net.CacheCallback;
import cn.galvavex.mymedbanks.net.IntCallback;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.greendao.entity.SearchBean;
import cn.galvavex.mymedbanks.greendao.entity.SearchDetailData;
import cn.galvavex.mymedbanks.utils.ViewHelper;
import cn.galvavex.mymedbanks.utils.constant.UiFlags;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.ptr.PullToRefreshSuspendingExpandableListView;
import com.handmark.pulltorefresh.library.suspending.IDockingHeaderUpdateListener;
import com.handmark.pulltorefresh.library.suspending.SuspendingExpandableListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_phone_company)
public class CompanyContactActivity extends BaseActivity implements View.OnClickListener, CacheCallback, IntCallback, PullToRefreshBase.OnRefreshListener2<SuspendingExpandableListView> {

    @ViewInject(R.id.listView)
    private PullToRefreshSuspendingExpandableListView listView;
    @ViewInject(R.id.et_input)
    private EditText etInput;
    @ViewInject(R.id.tv_all)
    private TextView tvAll;
    @ViewInject(R.id.tv_chose)
    private TextView tvChose;
    @ViewInject(R.id.ll_bootom)
    private LinearLayout llBottom;
    @ViewInject(R.id.tv_left)
    private TextView tvLeft;
    @ViewInject(R.id.tv_divide)
    private TextView tvDivide;
    @ViewInject(R.id.tv_right)
    private TextView tvRight;
    @ViewInject(R.id.ll_empty)
    private LinearLayout llEmpty;
    private String groupId;
    private String projectId;
    private ContactGroupAdapter adapter;
    /**
     * Department groups from the last successful load; search results copy their choice states
     * from here, and clearing the search field shows it again.
     */
    private List<CompanyContactGroup.DataBean.ListBeanX> groupList;
    private boolean addByCompany;
    private JSONObject contactInfo;
    private CheckBox selectAllBox;
    /**
     * Written by onResult whenever the select-all box state is changed to match the counts.
     */
    private boolean allChecked = true;
    /**
     * Server total kept as a string, as it is shown directly in tvAll and parsed again in onResult
     * for the select-all test.
     */
    private String totalCount;
    private TextView tvProjectName;
    private TextView tvChoseGroup;
    /**
     * Project id passed by the caller; 0 means none was supplied and the other project sources are
     * used instead.
     */
    private int extraProjectId;
    private boolean showChoseProject;
    private boolean hintShareGroup;
    private String groupName;
    private String projectName;
    private boolean isChangeParams;
    /**
     * Selection records per group, keyed by group name, as bindGroupHeader matches keys against
     * the group's sub name; the whole map is replaced by onCacheLoaded.
     */
    private ConcurrentMap<String, List> choiceMap = new ConcurrentHashMap<>();
    /**
     * Id and name of the first entry in the server's project list, used as the default project
     * until the user picks one.
     */
    private String serverProjectId;
    private String serverProjectName;
    /**
     * Set when the user picks a project and cleared only by a successful post, so the picked
     * project wins over the server one until then.
     */
    private boolean projectChanged = false;
    /**
     * Chooses whether bindGroupHeader reads searchResult or groupList; the two are indexed by the
     * same group positions the adapter currently shows.
     */
    private boolean isSearching;
    private List<CompanyContactGroup.DataBean.ListBeanX> searchResult = new ArrayList<>();
    private int searchCount;

    @Event(type = View.OnClickListener.class, value = R.id.btn_search)
    private void onClick_btnSearch(View view) {
        // In add mode the search runs inline through etInput instead, so the button does nothing
        // there.
        if (!addByCompany) {
            Intent intent = new Intent(context, CommonSearchActivity.class);
            intent.putExtra("S_TYPE", 1);
            intent.putExtra("S_SINGLE_TYPE", 1);
            startActivity(intent);
            overridePendingTransition(R.anim.search_enter, R.anim.search_exit);
        }
    }

    @Event(type = View.OnClickListener.class, value = R.id.toolbar_right_tv_btn)
    private void onClick_btnSend(View view) {
        // When launched for sharing, the selection map goes back to the caller as the "data" extra
        // and nothing is posted; otherwise the validated post runs.
        if (hintShareGroup) {
            setResult(RESULT_OK, new Intent().putExtra("data", adapter.getSelectedContacts()));
            finish();
        } else {
            submitSelection();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.a(this,"event_105");

        // The title is set here for browse mode and overwritten with the choose-person title by
        // setupHeaderViews in add mode.
        setupTitleBarWithRightText(true, getString(R.string.company_contact), "");
        addByCompany = getIntent().getBooleanExtra("add_by_company", false);
        showChoseProject = getIntent().getBooleanExtra("show_chose_project", false);
        hintShareGroup = getIntent().getBooleanExtra("hint_share_group", false);
        isChangeParams = getIntent().getBooleanExtra("is_chage_params", false);
        // Only add mode gets the picker header and search listeners; browse mode makes the input
        // unfocusable so typing cannot start an inline search.
        if (addByCompany) {
            setupHeaderViews();
            setupSearchListeners();
        } else {
            etInput.setFocusable(false);
            etInput.setFocusableInTouchMode(false);
            llBottom.setVisibility(View.GONE);
        }

        listView.setOnRefreshListener(this);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The stored date under "company_contact" is the one written by onPullDownToRefresh, so
        // the label shows the last manual refresh across launches.
        listView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新：" + ViewHelper.getStoredDate(context, "company_contact"));


        adapter = new ContactGroupAdapter(context, this, this, listView);
        listView.getRefreshableView().setAdapter(adapter);
        listView.getRefreshableView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                SearchDetailData contactGroup = adapter.getChildItem(groupPosition, childPosition);
                Intent intent = new Intent(context, ContactsInfoActivity.class);
                intent.putExtra("person_phone", contactGroup.getPhone());
                intent.putExtra("person_color", contactGroup.getBgColor());
                startActivity(intent);
                // Returning false leaves the click unconsumed, so the list's own child-click
                // handling still runs after the detail screen is started.
                return false;
            }
        });


        // loadContacts shows no spinner itself, so the first load shows one here; its onFinished
        // dismisses it, and on pull refresh the pull indicator is used instead.
        showLoading(getResources().getString(R.string.listview_loading));
        loadContacts();
    }

    private void setupSearchListeners() {
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isenter = false;
                // Only the search action is handled and reported as consumed; other editor actions
                // return false and keep their default behaviour. An empty query restores the list
                // and reloads from the server instead of searching.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String str = etInput.getEditableText().toString().trim();
                    if (TextUtils.isEmpty(str)) {
                        listView.setVisibility(View.VISIBLE);
                        llBottom.setVisibility(View.VISIBLE);
                        llEmpty.setVisibility(View.GONE);
                        loadContacts();
                    } else {
                        searchContacts(str);
                    }
                    isenter = true;
                }
                return isenter;
            }
        });

        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field restores the loaded groupList without a new request.
                // Searching is marked once a search result is shown.
                if (TextUtils.isEmpty(etInput.getEditableText().toString().trim())) {
                    listView.setVisibility(View.VISIBLE);
                    llBottom.setVisibility(View.VISIBLE);
                    llEmpty.setVisibility(View.GONE);
                    isSearching = false;
                    if (addByCompany)
                        adapter.setData(groupList, true);
                    else adapter.setData(groupList, false);
                }
            }
        });
    }

    /**
     * Queries the server with the search text and rebuilds the result into department groups
     * shaped like the loaded list. For example, hits in departments A, B, A give two groups in
     * first-seen order, A with 2 members and B with 1.
     */
    private void searchContacts(String searchStr) {
        showLoading("请稍候...");
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().companyContactPath);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("type", 1);
        params.put("sing_type", 1);
        params.put("search_content", searchStr);
        ApiClient.getInstance().request(context, url, params, SearchBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int code, String message) {
                SearchBean searchBean = (SearchBean) response;
                List<SearchDetailData> searchList = searchBean.getData();
                // Stored on each search; the group counts below are taken from the regrouped lists
                // instead.
                searchCount = searchList.size();

                List<CompanyContactGroup.DataBean.ListBeanX> result = new ArrayList<>();

                List<String> groupNameList = new ArrayList<>();
                //收集部门名称
                for (SearchDetailData search : searchList) {
                    String subName = search.getDept_name();
                    if (!groupNameList.contains(subName)) {
                        groupNameList.add(subName);
                    }
                }
                //构造list
                for (String subName : groupNameList) {
                    CompanyContactGroup.DataBean.ListBeanX listBeanX = new CompanyContactGroup.DataBean.ListBeanX();
                    ArrayList<SearchDetailData> detailDatas = new ArrayList<>();
                    // The count starts at 0 here and is raised as members are added in the next
                    // pass.
                    listBeanX.setCount(detailDatas.size());
                    listBeanX.setSub_name(subName);
                    listBeanX.setList(detailDatas);
                    result.add(listBeanX);
                }

                //实体添加
                for (SearchDetailData search : searchList) {
                    String dept_name = search.getDept_name();
                    // A member is added to every group whose name equals its department; since
                    // names were deduplicated above, that is exactly one group.
                    for (CompanyContactGroup.DataBean.ListBeanX listBeanX : result) {
                        String sub_name = listBeanX.getSub_name();
                        if (TextUtils.equals(sub_name, dept_name)) {
                            List<SearchDetailData> list = listBeanX.getList();
                            list.add(search);
                            listBeanX.setCount(list.size());
                            listBeanX.setSub_name(search.getDept_name());
                            listBeanX.setList(list);
                        }
                    }
                }


                //检查是否有已选人员
                List<CompanyContactGroup.DataBean.ListBeanX> original = groupList;
                // Each search result person takes the choice value of the loaded person with the
                // same uuid, so selections made before searching show as selected in the results.
                for (CompanyContactGroup.DataBean.ListBeanX bean : original) {
                    List<SearchDetailData> list = bean.getList();
                    for (SearchDetailData people : list) {
                        for (CompanyContactGroup.DataBean.ListBeanX newBean : result) {
                            List<SearchDetailData> newList = newBean.getList();
                            for (SearchDetailData newDetail : newList) {
                                if (TextUtils.equals(people.getUuid(), newDetail.getUuid())) {
                                    newDetail.setChoice(people.getChoice());
                                }
                            }
                        }
                    }
                }
                adapter.setData(result, true);
                searchResult = result;
                // searchResult and isSearching are set after setData so bindGroupHeader now reads
                // the search groups, which are all expanded below.
                isSearching = true;
                int groupCount = result.size();
                if (groupCount > 0) {
                    for (int i = 0; i < groupCount; i++) {
                        listView.getRefreshableView().expandGroup(i);
                    }
                }

                // With no hits the list and bottom bar are swapped for the empty view; the text
                // watcher swaps them back once the field is cleared.
                if (result.size() > 0) {
                    llEmpty.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    llBottom.setVisibility(View.VISIBLE);
                } else {
                    llEmpty.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    llBottom.setVisibility(View.GONE);
                }
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback, int code) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissLoading();
            }
        });
    }

    private void setupHeaderViews() {
        // Replaces the browse title set in onCreate, as add mode is for choosing people.
        setupTitleBarWithRightText(true, getString(R.string.chose_person), "");
        extraProjectId = getIntent().getIntExtra("project_id", 0);
        //头部view
        View header = View.inflate(context, R.layout.company_add_contact_header, null);
        // Header and footer go inside the scrolling list, so the pickers and select-all box scroll
        // away with the contacts.
        listView.getRefreshableView().addHeaderView(header);
        View footer = View.inflate(context, R.layout.company_add_contact_footer, null);
        listView.getRefreshableView().addFooterView(footer);

        LinearLayout llChooseProject = (LinearLayout) header.findViewById(R.id.ll_project_chose);
        LinearLayout llChooseGroup = (LinearLayout) header.findViewById(R.id.ll_group_chose);

        LinearLayout llProjectSelect = (LinearLayout) header.findViewById(R.id.ll_choose_project);
        LinearLayout llGroupSelect = (LinearLayout) header.findViewById(R.id.ll_choose_group);
        selectAllBox = (CheckBox) header.findViewById(R.id.cb_select_all);
        tvProjectName = (TextView) header.findViewById(R.id.tv_project_name);
        tvChoseGroup = (TextView) header.findViewById(R.id.tv_chose_group);

        llProjectSelect.setOnClickListener(this);
        llGroupSelect.setOnClickListener(this);

        llBottom.setVisibility(View.VISIBLE);
        // Alpha is on a 0 to 255 scale, so 230 leaves the bottom bar slightly see-through over the
        // list.
        llBottom.getBackground().setAlpha(230);

        // The project row only appears when the caller asks for project choice, and the group row
        // is hidden for sharing, where no group is submitted.
        if (showChoseProject) {
            llChooseProject.setVisibility(View.VISIBLE);
        } else {
            llChooseProject.setVisibility(View.GONE);
        }

        if (hintShareGroup) {
            llChooseGroup.setVisibility(View.GONE);
        } else {
            llChooseGroup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<SuspendingExpandableListView> refreshView) {
        // Reloads with the current mode and project parameters, then records today as the last
        // update so the next launch shows it in the label.
        loadContacts();
        listView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新：" + ViewHelper.getTodayDate());
        ViewHelper.saveCurrentDate(context, "company_contact");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<SuspendingExpandableListView> refreshView) {

    }

    @Override
    public void onClick(View v) {
        // Both pickers return through onActivityResult, with request code 101 for a project and
        // 100 for a group; the group picker is given the current choice so it can show it.
        switch (v.getId()) {
            case R.id.ll_choose_project://选择项目
                Intent chooseIntent = new Intent(context, ChooseProjectActivity.class);
                startActivityForResult(chooseIntent, 101);
                break;
            case R.id.ll_choose_group://选择分组
                Intent groupIntent = new Intent(context, ChoseGroupActivity.class);
                groupIntent.putExtra("chose_group_name", groupName);
                groupIntent.putExtra("chose_group_id", groupId);
                startActivityForResult(groupIntent, 100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new group only changes what submitSelection sends, so no reload is needed.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            groupId = data.getStringExtra("chose_group_id");
            groupName = data.getStringExtra("chose_group_name");
            tvChoseGroup.setText(groupName);
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            projectId = data.getStringExtra("chose_project_id");
            projectName = data.getStringExtra("chose_project_name");
            // Marking the pick makes loadContacts send the picked project id (when project choice
            // is shown with changed params) and keeps the picked name on the label.
            projectChanged = true;
            loadContacts();
        }
    }

    @Override
    public void onResult(int count) {
        // The select-all state counts the adapter's initial count plus the current count against
        // the server total. For example, 3 initial plus 7 chosen with a total of 10 ticks the box,
        // while 9 leaves it clear.
        int initialCount = adapter.getInitialCount();
        if (count > 0) {
            setBottomVisibility(View.VISIBLE);
        } else {
            setBottomVisibility(View.GONE);
        }

        tvChose.setText(count + "");
        tvAll.setText(totalCount);

        boolean selectAll = false;
        if ((initialCount + count) == Integer.valueOf(totalCount).intValue()) {
            selectAll = true;
        }
        // The box is only written when its state differs from the computed one, keeping allChecked
        // in step with it.
        if (selectAll != selectAllBox.isChecked()) {
            allChecked = selectAll;
            selectAllBox.setChecked(selectAll);
        }
    }

    /**
     * 隐藏或显示底部右侧文字
     */
    private void setBottomVisibility(int visible) {
        tvLeft.setVisibility(visible);
        tvDivide.setVisibility(visible);
        tvRight.setVisibility(visible);
        tvChose.setVisibility(visible);
        tvAll.setVisibility(visible);
    }

    /**
     * Joins the selected phones with commas, dropping the trailing one: two entries give "p1,p2,"
     * trimmed to "p1,p2". Checks run in order of project, group, then members, and only the first
     * failing one shows a toast.
     */
    private void submitSelection() {
        //判断是否选择成员
        Map<String, AddImageEntity> selectedMap = adapter.getSelectedContacts();

        StringBuilder numBuilder = new StringBuilder();

        for (String key : selectedMap.keySet()) {
            AddImageEntity imageEntity = selectedMap.get(key);
            numBuilder.append(imageEntity.getPhone());
            numBuilder.append(",");
        }
        if (numBuilder.length() > 0)
            numBuilder.deleteCharAt(numBuilder.length() - 1);

        // A project is only required when the project row is shown and neither the server nor the
        // user supplied one.
        if (TextUtils.isEmpty(serverProjectId) && showChoseProject && TextUtils.isEmpty(projectId)) {
            ToastUtils2.showResource(R.string.chose_project_title);
        } else if (TextUtils.isEmpty(groupId)) {
            ToastUtils2.showResource(R.string.chose_group);
        } else if (TextUtils.isEmpty(numBuilder.toString())) {
            ToastUtils2.showResource(R.string.chose_member);
        } else { //提交选择结果

            contactInfo = new JSONObject();
            try {
                // Project id priority: a caller-supplied id, then the server project unless the
                // user picked another, then the picked id.
                if (extraProjectId != 0) {
                    contactInfo.put("project_id", extraProjectId);
                } else if (!TextUtils.isEmpty(serverProjectId) && !projectChanged) {
                    contactInfo.put("project_id", serverProjectId);
                } else {
                    contactInfo.put("project_id", projectId);
                }
                contactInfo.put("phone", numBuilder.toString());
                contactInfo.put("subgroup", groupId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // contactInfo is a field, so postContacts sends the object built just above.
            postContacts();
        }
    }

    private void postContacts() {
        showLoading("请稍候...");
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().addContactApi);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        // The contact info goes as a JSON object under "contact_info" with type 3, on the
        // add-contact endpoint rather than the contact list one.
        params.put("type", 3);
        params.put("contact_info", contactInfo);

        ApiClient.getInstance().request(context, url, params, 0, GroupChoose.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int code, String message) {
                ToastUtils2.showText(response.getMessage());

                projectChanged = false;
                // finish only schedules closing, so the two UiFlags values are still set in the
                // shared instance after it.
                finish();
                UiFlags.getInstance().setProjectContactsChanged(true);
                UiFlags.getInstance().setContactProjectsChanged(true);
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback, int code) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissLoading();
            }
        });
    }


    /**
     * 网络请求
     */
    private void loadContacts() {

        // Parameters depend on the launch mode: plain listing sends sing_type 1, while changed
        // params send sing_type 4 with either the picked project id (only once one was picked) or
        // the caller's project id.
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().companyContactPath);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("type", 1);
        if (isChangeParams) {
            if (showChoseProject) {
                params.put("sing_type", 4);
                if (projectChanged) {
                    params.put("project_id", projectId);
                }
            } else {
                params.put("sing_type", 4);
                params.put("project_id", extraProjectId);
            }
        } else {
            params.put("sing_type", 1);
        }
        ApiClient.getInstance().request(context, url, params, 0, CompanyContactGroup.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int code, String message) {
                CompanyContactGroup responseBean = (CompanyContactGroup) response;

                groupList = responseBean.getData().getList();
                // A fresh load always leaves search mode, so the docking header reads groupList
                // again.
                isSearching = false;
                totalCount = responseBean.getData().getTotal() + "";
                if (addByCompany)
                    adapter.setData(groupList, true);
                else adapter.setData(groupList, false);

                // The docking header is installed again on each successful load, with a newly
                // inflated view bound through bindGroupHeader.
                initDockingHeader();
                List<CompanyContactGroup.DataBean.ListBeanY> projectList = responseBean.getData().getProject_list();
                // Only the first entry of the project list is used; with an empty list the
                // previous server project is kept.
                if (projectList.size() > 0) {
                    CompanyContactGroup.DataBean.ListBeanY listBeanY = projectList.get(0);
                    serverProjectId = listBeanY.getId();
                    serverProjectName = listBeanY.getProject_name();
                }

                // After a user pick, the label keeps the picked name across reloads until a
                // successful post resets projectChanged. Only add mode has the label.
                if (addByCompany) {
                    if (projectChanged) {
                        tvProjectName.setText(projectName);
                    } else {
                        tvProjectName.setText(serverProjectName);
                    }
                }

                // Every group is collapsed after a load, the opposite of search results, which
                // open all their groups.
                int groupCount = groupList.size();
                if (groupCount > 0) {
                    for (int i = 0; i < groupCount; i++) {
                        listView.getRefreshableView().collapseGroup(i);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int code) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs whether the request succeeded or not, so both the pull indicator and the
                // spinner always stop.
                listView.onRefreshComplete();
                dismissLoading();
            }
        });
    }

    private void initDockingHeader() {
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Inflating against listView without attaching gives the header layout params from the
        // list while the docking mechanism owns the view.
        final View rootView = getLayoutInflater().inflate(R.layout.item_group_choose_header, listView, false);
        listView.getRefreshableView().setDockingHeader(listView, rootView, new IDockingHeaderUpdateListener() {
            @Override
            public void onUpdate(View headerView, int groupPosition, boolean isExpand) {
                bindGroupHeader(headerView, groupPosition);
            }
        });
    }

    /**
     * Fills a group header with its name, the server count and the number of people chosen, and
     * sets the arrow and checkbox states. The chosen number mixes people already marked in the
     * data (choice 1) with the adapter's records in choiceMap for that group.
     */
    private void bindGroupHeader(View rootView, int groupPosition) {
        TextView tvName = (TextView) rootView.findViewById(R.id.tv_group_name);
        TextView tvCount = (TextView) rootView.findViewById(R.id.tv_group_chose);
        TextView tvAll = (TextView) rootView.findViewById(R.id.tv_group_all);
        TextView tvDivide = (TextView) rootView.findViewById(R.id.tv_group_divide);
        CheckBox checkBox = (CheckBox) rootView.findViewById(R.id.iv_check);
        ImageView ivDirect = (ImageView) rootView.findViewById(R.id.iv_direct);

        if (addByCompany) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }

        //即时数量
        String name;
        int total;
        CompanyContactGroup.DataBean.ListBeanX companyGroup;
        // Search mode reads the regrouped search list and otherwise the loaded list, at the same
        // position the header is shown for.
        if (isSearching) {
            companyGroup = searchResult.get(groupPosition);
            name = companyGroup.getSub_name();
            total = companyGroup.getCount();
        } else {
            companyGroup = groupList.get(groupPosition);
            name = companyGroup.getSub_name();
            total = companyGroup.getCount();
        }
        List<SearchDetailData> childList = companyGroup.getList();
        int tempChoiceCount = 0;

        for (int i = 0; i < childList.size(); i++) {
            SearchDetailData contactGroup = childList.get(i);
            int choice = contactGroup.getChoice();
            if (choice == 1) {
                tempChoiceCount++;
            }
        }

        int count = 0;//记录当前选择的人的数量，包括选中态的人的数量，管页面上的状态
        // When every member is already marked, the marked count is the whole group. In search mode
        // only marked people count, as choiceMap is not consulted there.
        if (tempChoiceCount == total) {
            count = tempChoiceCount;
        } else {
            if (isSearching) {
                count = tempChoiceCount;
            } else {
                if (choiceMap.size() > 0) {
                    Set<String> keys = choiceMap.keySet();
                    for (String key : keys) {
                        List choiceList = choiceMap.get(key);
                        if (TextUtils.equals(name, key)) {
                            // A record as large as the group means all are chosen; otherwise the
                            // record adds to the marked ones, so 2 marked plus 1 recorded in a
                            // group of 5 shows 3.
                            if (choiceList.size() == total) {//记录的数量等于总数
                                count = choiceList.size();
                            } else {
                                count = tempChoiceCount + choiceList.size();//记录的数量+选中的数量 = 页面数量
                            }
                            break;
                        }
                    }
                } else {
                    count = tempChoiceCount;
                }
            }
        }

        tvName.setText(name);
        tvAll.setText(total + "");
        tvCount.setText(count + "");

        // The chosen count and its divider only show when at least one person in the group is
        // chosen.
        if (count > 0) {
            tvDivide.setVisibility(View.VISIBLE);
            tvCount.setVisibility(View.VISIBLE);
        } else {
            tvDivide.setVisibility(View.GONE);
            tvCount.setVisibility(View.GONE);
        }
        if (listView.getRefreshableView().isGroupExpanded(groupPosition)) {
            ivDirect.setSelected(true);
        } else {
            ivDirect.setSelected(false);
        }
        // A group whose members are all already marked uses the selected state with the box
        // unchecked, while other groups are checked only when the chosen count reaches the total.
        if (tempChoiceCount == total) {
            checkBox.setSelected(true);
            checkBox.setChecked(false);
        } else {
            checkBox.setSelected(false);
            if (count == total) {//全部勾上
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);//取消勾上
            }
        }

    }

    @Override
    public void onCacheLoaded(ConcurrentMap<String, List> map) {
        // The adapter's map replaces the field's initial empty map, so later header binds read the
        // adapter's selection records.
        choiceMap = map;
    }
}
