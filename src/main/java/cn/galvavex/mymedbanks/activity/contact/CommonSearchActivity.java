/*
 * Runs a search screen whose mode comes from the launching intent: S_TYPE 1 drives a combined list
 * from a local data manager and the server, and S_TYPE 2 searches one kind of record (project,
 * hospital or center) or projects by health degree. Typing in etInput dispatches the search on
 * each text change, while pressing Done or Enter only records the keyword in server-side history.
 * The remote searches share one cancelable handle, so a newer request cancels the older one and
 * only the latest response fills the list. Server history is loaded once at start and shown as
 * tags that re-run a search when tapped.
 */
package cn.galvavex.mymedbanks.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.CoreSearchAdapter;
import cn.galvavex.mymedbanks.adapter.ProjectSearchAdapter;
import cn.galvavex.mymedbanks.adapter.SearchHistoryAdapter;
import cn.galvavex.mymedbanks.adapter.SearchResultAdapter;
import cn.galvavex.mymedbanks.activity.project.AddCoreActivity;
import cn.galvavex.mymedbanks.activity.project.ProjectActivity;
import cn.galvavex.mymedbanks.activity.project.ProjectScheduleActivity;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.AddSearchHistory;
import cn.galvavex.mymedbanks.bean.BaseBean;
import cn.galvavex.mymedbanks.bean.CoreSearchBean;
import cn.galvavex.mymedbanks.bean.HospitalSearchBean;
import cn.galvavex.mymedbanks.bean.ProjectSearchBean;
import cn.galvavex.mymedbanks.bean.SearchHistory;
import cn.galvavex.mymedbanks.greendao.manager.SearchDataManager;
import cn.galvavex.mymedbanks.greendao.entity.SearchBean;
import cn.galvavex.mymedbanks.greendao.entity.SearchDetailData;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;
import cn.galvavex.mymedbanks.view.CloudTag.TagCloudLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_search)
public class CommonSearchActivity extends BaseActivity {

    /**
     * Both this view and llRecentEmpty live inside llEmpty1 and are looked up from it in
     * initViews, not injected.
     */
    private TextView tvContent;

    private String keyword;
    private LinearLayout llRecentEmpty;
    /**
     * singleType picks the record kind within a search type; the branches below use 0 for
     * projects, 2 for centers, 1 for hospitals and, in global search, 3 for a project-scoped query
     * that also sends projectId.
     */
    private int searchType, singleType, projectId;//type: 搜索类型1=全局搜索 2=单独搜索
    /**
     * Holds the global-search server results; it is set to null on a failed request, and
     * onFinished reads that as no results.
     */
    private List<SearchDetailData> searchResults;
    private SearchResultAdapter detailAdapter;
    /**
     * Local matches kept between searchLocalData and the searchRemote response, which appends them
     * after the server results in global project search.
     */
    private List<SearchDetailData> cachedResults = new ArrayList<>();
    @ViewInject(R.id.et_input)
    public EditText etInput;//搜索关键词
    @ViewInject(R.id.listView)
    private ListView listView;//用于显示搜索结果
    @ViewInject(R.id.ll_empty)
    private LinearLayout llEmpty1;
    @ViewInject(R.id.container)
    private TagCloudLayout tagContainer;
    @ViewInject(R.id.ll_recent_search)
    private LinearLayout llRecentSearch;//用于显示搜索历史
    private SearchHistoryAdapter historyAdapter;
    private List<SearchHistory.DataBean> historyList;
    private String projectName;//项目名称
    private boolean warning;
    private String healthy;//健康度
    /**
     * Raw list for single search; its element type depends on singleType (project or center
     * beans), and the list item click casts elements back to that type.
     */
    private List listItems = new ArrayList();
    /**
     * Sent as the page parameter; nothing here changes it, so every request asks for page 1.
     */
    private int page = 1;

    @Event(value = {R.id.iv_right})
    private void onClick_btnRight(View v) {
        // The close button goes through finishSelf so the custom exit animation is applied.
        finishSelf();
    }

    @Override
    protected void finishSelf() {
        super.finishSelf();
        finish();
        // Called right after finish() so the activity leaves with the search_exit animation and
        // the screen beneath has no enter animation.
        overridePendingTransition(0, R.anim.search_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras default to 0 or false when absent; with S_TYPE 0, neither search branch
        // matches, so typing searches nothing and only the history request runs.
        searchType = getIntent().getIntExtra("S_TYPE", 0);
        singleType = getIntent().getIntExtra("S_SINGLE_TYPE", 0);
        projectId = getIntent().getIntExtra("project_id", 0);
        projectName = getIntent().getStringExtra(ProjectActivity.EXTRA_PROJECT_NAME);
        warning = getIntent().getBooleanExtra("warning", false);
        healthy = getIntent().getStringExtra("healthy");
        initViews();
    }

    private void initViews() {
        historyAdapter = new SearchHistoryAdapter(context);
        tvContent = (TextView) llEmpty1.findViewById(R.id.tv_content);
        llRecentEmpty = (LinearLayout) llEmpty1.findViewById(R.id.ll_recent_empty);
        // Starts hidden; loadSearchHistory or a search result later decides whether the empty
        // panel shows.
        llEmpty1.setVisibility(View.GONE);
        etInput.setImeOptions(EditorInfo.IME_ACTION_DONE);//点击软键盘上的完成按钮时触发指定的事件
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionID, KeyEvent event) {
                keyword = etInput.getEditableText().toString();
                // Only a non-empty keyword with Done, or with an Enter key-down event, is handled;
                // returning true consumes the action, and anything else returns false so the
                // system handles it.
                if (!TextUtils.isEmpty(keyword) && !TextUtils.equals("", keyword) && (actionID == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN))) {
                    //点击软键盘上的完成按钮或回车键后,此时的文字内容就是需要搜索的内容
                    recordSearchHistory(keyword);
                    /*搜索关键字后需要隐藏软键盘*/
                    CommonUiUtils.hideKeyboard(CommonSearchActivity.this);
                    return true;
                }
                return false;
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
                // keyword is the shared current text; the search callbacks read this field in
                // onFinished to drop results that arrive after the input was cleared.
                keyword = s.toString();
                // Routing example: S_TYPE 1 with S_SINGLE_TYPE 0 merges local and remote project
                // matches, S_TYPE 1 with 2 searches centers locally only, and S_TYPE 2 with
                // warning set uses the health-degree search.
                if (!TextUtils.isEmpty(keyword)){
                    if (searchType == 1) {//全局搜索
                        if (singleType == 2) {//表示搜索的是中心
                            searchLocalData(keyword, false);
                        } else if(singleType == 0){//表示搜索的是项目
                            searchLocalData(keyword, true);
                        } else
                            searchRemote(keyword);
                    } else if (searchType == 2) {//单独搜索
                        if (warning) searchHealthProjects(keyword);
                        else
                            searchRemote(keyword);
                    }
                }
                // Clearing the box cancels any in-flight request and empties both result lists, so
                // a late response cannot repaint the list, and then shows either the history tags
                // or the empty-history prompt.
                if (TextUtils.isEmpty(keyword)) {
                    if (searchCall!=null) searchCall.cancel();
                    if (searchResults != null) searchResults.clear();
                    if (listItems != null) listItems.clear();
                    listView.setVisibility(View.GONE);
                    if (historyList != null && historyList.size() > 0) {
                        llRecentSearch.setVisibility(View.VISIBLE);
                        llEmpty1.setVisibility(View.GONE);
                    } else {
                        llRecentSearch.setVisibility(View.GONE);
                        tvContent.setText(R.string.search_history_empty);
                        tvContent.setTextColor(getResources().getColor(R.color.add_report_hint));
                        llRecentEmpty.setVisibility(View.VISIBLE);
                        llEmpty1.setVisibility(View.VISIBLE);
                    }
                } else
                    listView.setVisibility(View.VISIBLE);
            }
        });
        tagContainer.setItemClickListener(new TagCloudLayout.ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // pos indexes historyList, so tags are only clickable after the history request
                // has filled it and set the adapter.
                String title = historyList.get(pos).getSearch_title();
                if (searchType == 1) {//全局搜索
                    if (singleType == 2) {//表示搜索的是中心
                        searchLocalData(title, false);
                    } else if (singleType == 0){//表示搜索的是项目
                        searchLocalData(title, true);
                    } else searchRemote(title);
                } else if (searchType == 2) {//单独搜索
                    if (warning) searchHealthProjects(title);
                    else searchRemote(title);
                }
                // setText fires afterTextChanged, which dispatches the same search again; remote
                // paths cancel the earlier call through searchCall, so only one request stays
                // live. The caret is then moved to the end of the text.
                etInput.setText(title);
                etInput.setSelection(etInput.getText().length());
            }
        });
        // Only global search uses detailAdapter; single search installs its own adapters per
        // response, so it only needs the click listeners.
        if (searchType == 1) {//普通搜索
            setupRecentAdapter();
        } else if (searchType == 2) {//单独搜索
            initListListeners();
        }
        //弹出键盘
        Window window = getWindow();
        // Keeps the soft keyboard showing when the screen opens so the user can type at once.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        loadSearchHistory();
    }

    private void initListListeners() {
        // The hint tells the user which record kind this single search covers; other singleType
        // values keep the layout's hint.
        if (singleType == 1) {
            etInput.setHint("搜索医院");
        } else if (singleType == 2) {
            etInput.setHint("搜索中心");
        } else if (singleType == 0) {
            etInput.setHint("搜索项目");
        }
        listView.setOnItemClickListener ((parent, view, position, id) -> {
            if (singleType == 0) {//搜索项目
                // This cast relies on listItems holding ProjectSearchBean data, which both
                // searchRemote with singleType 0 and searchHealthProjects supply.
                ProjectSearchBean.DataBean dataBean = (ProjectSearchBean.DataBean) listItems.get(position);
                if (warning) {
                    // Health-filtered results open the schedule screen for a result (request code
                    // 1), while plain project results open the project screen.
                    startActivityForResult(new Intent(context, ProjectScheduleActivity.class)
                            .putExtra(ProjectActivity.EXTRA_PROJECT_ID, dataBean.getId())
                            .putExtra(ProjectActivity.EXTRA_PROJECT_NAME, dataBean.getProject_name()), 1);
                } else {
                    startActivity(new Intent(context, ProjectActivity.class)
                            .putExtra(ProjectActivity.EXTRA_PROJECT_ID, dataBean.getId())
                            .putExtra(ProjectActivity.EXTRA_PROJECT_NAME, dataBean.getProject_name()));
                }
            } else if (singleType == 2) {//搜索中心
                // Center results open AddCoreActivity in module 1 with the screen's own project id
                // and name plus the chosen center's id.
                CoreSearchBean.DataBean dataBean = (CoreSearchBean.DataBean) listItems.get(position);
                startActivity(new Intent(context, AddCoreActivity.class).putExtra("core_moudle", 1)
                        .putExtra(ProjectActivity.EXTRA_PROJECT_ID, projectId)
                        .putExtra(ProjectActivity.EXTRA_PROJECT_NAME, projectName)
                        .putExtra("core_id", dataBean.getCore_id()));
            }
        });
        // Returning false leaves long presses unconsumed, so they act like no listener was set.
        listView.setOnItemLongClickListener((parent, view, position, id) -> false);
    }

    private void setupRecentAdapter() {
        // The add_type extra is passed straight to the adapter; it may be null when the launcher
        // did not set it.
        detailAdapter = new SearchResultAdapter(this, getIntent().getStringExtra("add_type"));
        listView.setAdapter(detailAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // Cancels the pending search so its callbacks cannot touch views after the activity is
        // destroyed.
        if (searchCall != null) searchCall.cancel();
    }

    /**
     * @describe:记录搜索记录
     */
    public void recordSearchHistory(String title) {
        // Fire-and-forget: every callback is empty, so a failed history write is silent and the
        // displayed tags are not refreshed.
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().addSearchHistoryPath);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("type", searchType);
        params.put("search_title", title);
        params.put("search_type", singleType);
        ApiClient.getInstance().request(context, url, params, 0, AddSearchHistory.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response resp, int targetType, String errorMsg) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int targetType) {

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
     * @describe:搜索历史
     */
    private void loadSearchHistory() {
        // The loading indicator is dismissed in onFinished, which runs after success, error or
        // cancel alike.
        showLoading(getResources().getString(R.string.listview_loading));
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().searchHistoryPath);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("type", searchType);
        params.put("search_type", singleType);
        ApiClient.getInstance().request(context, url, params, 0, SearchHistory.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response resp, int targetType, String errorMsg) {
                SearchHistory searchHistory = (SearchHistory) resp;
                // historyList stays null if the request fails, and both onFinished and the
                // empty-text branch treat null as no history.
                historyList = searchHistory.getData();
                historyAdapter.setData(historyList);
                tagContainer.setAdapter(historyAdapter);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int targetType) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissLoading();
                // Chooses between the tag panel and the empty prompt once the request ends,
                // whatever its outcome.
                if (historyList != null && historyList.size() > 0) {
                    llEmpty1.setVisibility(View.GONE);
                    llRecentSearch.setVisibility(View.VISIBLE);
                } else {
                    llEmpty1.setVisibility(View.VISIBLE);
                    tvContent.setText(R.string.search_history_empty);
                    tvContent.setTextColor(getResources().getColor(R.color.add_report_hint));
                    llRecentEmpty.setVisibility(View.VISIBLE);
                    llEmpty1.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * @describe:本地数据搜索
     */
    private void searchLocalData(String keyword, boolean showProject) {
        // The manager is a singleton holding the locally stored records; its results are
        // SearchDetailData, the same type the global adapter shows.
        SearchDataManager manager = SearchDataManager.getInstance();
        // Project mode only stores local matches in cachedResults and then asks the server,
        // because the merge happens in the searchRemote success callback; the order matters, as
        // the cache must be set before the response arrives.
        if (showProject) {//显示的是项目
            if (TextUtils.isEmpty(keyword)) {
                // With an empty keyword the full local list is used instead of a filtered one.
                cachedResults = manager.getPhoneContacts();
            } else cachedResults = manager.searchByKeyword(keyword);
            searchRemote(keyword);
        } else {//表示搜索的是中心
            // Center mode shows local matches only and never contacts the server.
            List<SearchDetailData> orgList;
            if (TextUtils.isEmpty(keyword)) {
                orgList = manager.getPhoneContacts();
                detailAdapter.setItems(orgList);
            } else {
                orgList = manager.searchByKeyword(keyword);
            }
            detailAdapter.setItems(orgList);
            // Mode 1 marks a list without merged local project entries; the merged project list
            // uses mode 0.
            detailAdapter.setMode(1);
            if (orgList != null && orgList.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                llEmpty1.setVisibility(View.GONE);
                llRecentSearch.setVisibility(View.GONE);
            } else {
                // No matches hides the list and shows the empty panel without the recent-empty
                // part.
                listView.setVisibility(View.GONE);
                llRecentEmpty.setVisibility(View.GONE);
                llEmpty1.setVisibility(View.VISIBLE);
                tvContent.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * @describe:全局搜索, 根据关键字搜索
     */
    private Callback.Cancelable searchCall;
    private void searchRemote(String keyword) {
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().searchPath);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("type", searchType);
        params.put("sing_type", singleType);
        params.put("search_content", keyword);
        // The response class decides how the JSON is parsed; for example S_TYPE 2 with
        // S_SINGLE_TYPE 2 parses a CoreSearchBean and also sends project_id, while an unmatched
        // single type falls back to BaseBean.
        Class clazz= BaseBean.class;
        if (searchType == 1) {//普通搜索
            clazz = SearchBean.class;
            if (singleType == 3) {
                params.put("project_id", projectId);
            }
        } else if (searchType == 2) {//单独搜索
            if (singleType == 0) {
                params.put("page", page);
                clazz = ProjectSearchBean.class;
            } else if (singleType == 1) {
                clazz = HospitalSearchBean.class;
            } else if (singleType == 2) {
                params.put("project_id", projectId);
                clazz = CoreSearchBean.class;
            }
        }
        // Cancelling before assigning keeps at most one search request in flight.
        if (searchCall != null) searchCall.cancel();
        searchCall = ApiClient.getInstance().request(context, url, params, clazz, new ResponseCallback() {
            @Override
            public void onSuccess(Response resp, int targetType, String errorMsg) {
                if (searchType == 1) {//全局搜索
                    SearchBean remoteSearchBean = (SearchBean) resp;
                    searchResults = remoteSearchBean.getData();
                    if (singleType == 0) {//项目,本地和网络需要综合搜索
                        // Server results come first and local cache entries are appended after
                        // them, then mode 0 shows the merged list.
                        searchResults.addAll(cachedResults);
                        detailAdapter.setItems(searchResults);
                        detailAdapter.setMode(0);
                    } else {
                        detailAdapter.setItems(searchResults);
                        detailAdapter.setMode(1);
                    }
                } else if (searchType == 2) {//单独搜索
                    if (singleType == 0) {//搜索项目
                        ProjectSearchBean data = (ProjectSearchBean) resp;
                        // listItems is replaced per response, and a new adapter is set each time
                        // rather than updating the old one.
                        listItems = data.getData();
                        listView.setAdapter(new ProjectSearchAdapter(CommonSearchActivity.this, listItems));
                    } else if (singleType == 2) {//搜索中心
                        CoreSearchBean data = (CoreSearchBean) resp;
                        listItems = data.getData();
                        listView.setAdapter(new CoreSearchAdapter(CommonSearchActivity.this, listItems));
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int targetType) {
                // On failure both result holders are reset, so onFinished shows the no-results
                // state after the toast.
                searchResults = null;
                listItems = new ArrayList();
                ToastUtils2.showText("搜索失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // If the user cleared the box while this request ran, the empty-keyword branch
                // already set the screen up, so the result state is not shown over it.
                if (TextUtils.isEmpty(CommonSearchActivity.this.keyword)) return;
                if (searchType == 1) {//全局搜索
                    if (searchResults != null && searchResults.size() > 0) {
                        showResultState(true);
                    } else showResultState(false);
                } else if (searchType == 2) {
                    // Single search judges emptiness from listItems, global search from
                    // searchResults, matching where each path stores its data.
                    if (listItems != null && listItems.size() > 0) {
                        showResultState(true);
                    } else showResultState(false);
                }
            }
        });
    }

    /**
     * @describe：按健康度和关键字搜索项目
     */
    private void searchHealthProjects(String keyword) {
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().healthSearchPath);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        // Filters by the health degree passed in the launching intent together with the typed
        // keyword, always asking for page 1.
        params.put("health_degree_key", healthy);
        params.put("page", page);
        params.put("key_word", keyword);
        if (searchCall != null) searchCall.cancel();
        searchCall = ApiClient.getInstance().request(context, url, params, ProjectSearchBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response resp, int targetType, String errorMsg) {
                ProjectSearchBean searchBean = (ProjectSearchBean) resp;
                // Fills listItems with project beans, which matches the cast in the list click
                // handler for singleType 0.
                listItems = searchBean.getData();
                listView.setAdapter(new ProjectSearchAdapter(CommonSearchActivity.this, listItems));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int targetType) {
                // An empty list, not null, so onFinished shows the no-results state.
                listItems = new ArrayList();
                ToastUtils2.showText("搜索失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Same stale-result guard as in searchRemote: nothing is shown once the input is
                // empty.
                if (TextUtils.isEmpty(CommonSearchActivity.this.keyword)) return;
                if (listItems != null && listItems.size() > 0) showResultState(true);
                else showResultState(false);
            }
        });
    }

    /**
     * Switches between the result list and the no-results message; the recent-empty part is hidden
     * so only the message text shows in the empty panel.
     */
    private void showResultState(boolean hasData) {
        if (hasData) {
            listView.setVisibility(View.VISIBLE);
            llEmpty1.setVisibility(View.GONE);
            llRecentSearch.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            llRecentEmpty.setVisibility(View.GONE);
            llEmpty1.setVisibility(View.VISIBLE);
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText("未搜到相关结果");
            tvContent.setTextColor(getResources().getColor(R.color.add_report_hint));
        }
    }
}
