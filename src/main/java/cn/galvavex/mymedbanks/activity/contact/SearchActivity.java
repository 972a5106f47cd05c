/*
 * Runs a live search screen whose mode comes from intent extras: S_SINGLE_TYPE 1 searches
 * hospitals, 2 searches centers within a project, and S_TYPE goes to the history endpoints as
 * "type". On open it loads past search titles into a tag cloud. Each text change sends a new
 * search and cancels the one still running. A hospital department tap returns the hospital and
 * department as the activity result. The fields keyword, pendingRequest, coreList and hospitalList
 * are shared by the text watcher and the async callbacks. Visibility of the result list,
 * recent-search block and shared empty layout is switched in several places, each choosing one of
 * those states.
 */
package cn.galvavex.mymedbanks.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.CoreListAdapter;
import cn.galvavex.mymedbanks.adapter.HospitalListAdapter;
import cn.galvavex.mymedbanks.adapter.SearchHistoryAdapter;
import cn.galvavex.mymedbanks.activity.project.ProjectActivity;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.AddSearchHistory;
import cn.galvavex.mymedbanks.bean.BaseBean;
import cn.galvavex.mymedbanks.bean.CoreListBean;
import cn.galvavex.mymedbanks.bean.HospitalSearchBean;
import cn.galvavex.mymedbanks.bean.SearchHistory;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;
import cn.galvavex.mymedbanks.utils.ViewHelper;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;
import cn.galvavex.mymedbanks.view.CloudTag.TagCloudLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * initViews runs right after super.onCreate and dereferences the injected views at once, so they
 * must already be bound from this layout by then.
 */
@ContentView(R.layout.activity_search_multi)
public class SearchActivity extends BaseActivity{

    @ViewInject(R.id.et_input)
    public EditText searchInput;

    @ViewInject(R.id.listView)
    private ExpandableListView resultList;

    @ViewInject(R.id.ll_empty)
    private LinearLayout emptyLayout;

    @ViewInject(R.id.container)
    private TagCloudLayout tagLayout;

    @ViewInject(R.id.ll_recent_search)
    private LinearLayout recentSearchLayout;

    @ViewInject(R.id.rl_tip)
    private RelativeLayout tipLayout;

    private TextView emptyText;
    private String keyword;
    private List<SearchHistory.DataBean> historyList;
    private SearchHistoryAdapter historyAdapter;
    private LinearLayout recentEmptyLayout;
    private String projectId;
    private CoreListAdapter resultAdapter;
    /**
     * Handle of the latest doSearch request. It is also cancelled when the input becomes empty, so
     * a late reply cannot redraw results over the history view.
     */
    private Callback.Cancelable pendingRequest;
    private String extraParam;
    private int searchType;
    /**
     * 1 selects hospital search and 2 center search. This value picks the hint, endpoint,
     * parameters, response class and click handling, and is also sent as "search_type" to the
     * history endpoints. Other values match neither branch.
     */
    private int singleType;
    /**
     * Set to the server data or to null by the search callbacks, so every reader checks for null
     * first.
     */
    private List<CoreListBean.DataBean> coreList = new ArrayList<>();
    private List<HospitalSearchBean.DataBean> hospitalList = new ArrayList<>();
    private int pageIndex = 1;
    private LinearLayout hospitalEmptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0 for both types.
        searchType = getIntent().getIntExtra("S_TYPE", 0);
        singleType = getIntent().getIntExtra("S_SINGLE_TYPE", 0);
        projectId = getIntent().getStringExtra(ProjectActivity.EXTRA_PROJECT_ID);
        // The project name is passed on unchanged to both result adapters.
        extraParam = getIntent().getStringExtra(ProjectActivity.EXTRA_PROJECT_NAME);
        initViews();
    }

    @Event(value = R.id.btnRight)
    private void onClick_btnRight(View view) {
        finishSelf();
    }

    @Override
    protected void finishSelf() {
        super.finishSelf();
        finish();
        // The 0 means no enter animation for the screen underneath. Only this one's exit plays
        // search_exit.
        overridePendingTransition(0, R.anim.search_exit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message on the inherited handler, so
        // none runs after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        historyAdapter = new SearchHistoryAdapter(context);
        if (singleType == 2) {
            searchInput.setHint("搜索中心");
            // Returning true consumes group clicks in center mode, so the groups expanded after
            // each search cannot be collapsed.
            resultList.setOnGroupClickListener((parent, v, groupPosition, id) -> true);
        } else if (singleType == 1) {
            searchInput.setHint("搜索医院");
        }
        resultList.setGroupIndicator(null);
        // These children of emptyLayout let one layout show three states: no history, no results
        // and the hospital-specific empty view.
        emptyText = (TextView) emptyLayout.findViewById(R.id.tv_content);
        recentEmptyLayout = (LinearLayout) emptyLayout.findViewById(R.id.ll_recent_empty);
        hospitalEmptyLayout = (LinearLayout) emptyLayout.findViewById(R.id.ll_hospital_empty);
        emptyLayout.setVisibility(View.GONE);
        bindEditorAction();
        bindSearchWatcher();
        // A tag tap searches that history title at once. setText then fires the text watcher too,
        // and setSelection puts the cursor after the inserted title.
        tagLayout.setItemClickListener((position) -> {
            String search_title = historyList.get(position).getSearch_title();
            doSearch(search_title);
            searchInput.setText(search_title);
            searchInput.setSelection(searchInput.getText().length());
        });

        // Opens the keyboard with the screen so typing can start immediately.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Loads history asynchronously. historyList stays null until it succeeds, and the tag
        // cloud has no adapter before then.
        loadSearchHistory();

        // Acts only in hospital mode. Ids are turned into strings by + "", so hospital id 12 is
        // sent as "12". The HashMap goes back under "data", and the activity closes.
        resultList.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            if(singleType == 1){
                // 医院筛选条件
                HospitalSearchBean.DataBean.DepartmentBean department = hospitalList.get(groupPosition)
                        .getDepartment().get(childPosition);
                HospitalSearchBean.DataBean hospital = hospitalList.get(groupPosition);
                HashMap<String, String> map = new HashMap<>();
                map.put("name_hos", hospital.getName());
                map.put("name_dep", department.getName());
                map.put("id", hospital.getId() + "");
                map.put("dep_id", department.getId() + "");
                setResult(RESULT_OK, new Intent().putExtra("data", map));
                finish();
            }
            return false;
        });
    }

    private void bindSearchWatcher() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Kept in the field so the search callback's onFinished can tell whether the input
                // has been cleared since the request started.
                keyword = s.toString();
                if (!TextUtils.isEmpty(keyword)) {
                    doSearch(keyword);
                }
                // Clearing the input cancels the running search and empties coreList. Then the
                // history tags are shown if any loaded, or the empty-history hint if none did.
                if (TextUtils.isEmpty(keyword)) {
                    if (pendingRequest != null) {
                        pendingRequest.cancel();
                    }
                    if (coreList != null) {
                        coreList.clear();
                    }
                    resultList.setVisibility(View.GONE);
                    if (historyList != null && historyList.size() > 0) {
                        recentSearchLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        recentSearchLayout.setVisibility(View.GONE);
                        emptyText.setText(R.string.search_history_empty);
                        emptyText.setTextColor(getResources().getColor(R.color.add_report_hint));
                        recentEmptyLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The list is shown before the reply arrives. onFinished later hides it if
                    // nothing matched.
                    resultList.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void bindEditorAction() {
        // 指定键盘上的完成按钮
        searchInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            keyword = searchInput.getEditableText().toString();
            if (!TextUtils.isEmpty(keyword) && !TextUtils.equals("", keyword)) {
                // Accepts the keyboard's done action or an Enter key event. event can be null for
                // an IME action, hence the check.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() ==
                        KeyEvent.KEYCODE_ENTER)) {
                    // Only an explicit submit is saved to history. Searches made by typing are not
                    // saved.
                    recordSearch(keyword);
                    CommonUiUtils.hideKeyboard(this);
                    handled = true;
                }
            }
            // Returning false lets the system handle actions that were not consumed here.
            return handled;
        });
    }

    /**
     * Saves the keyword to server history without waiting. All outcomes are ignored, and the tag
     * cloud is not reloaded, so the new title appears only when history is loaded again.
     */
    public void recordSearch(String keyword) {
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().addSearchHistoryPath);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("type", searchType);
        params.put("search_title", keyword);
        params.put("search_type", singleType);
        ApiClient.getInstance().request(context, url, params, 0, AddSearchHistory.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response result, int what, String url) {}

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int what) {}

            @Override
            public void onCancelled(Callback.CancelledException cex) {}

            @Override
            public void onFinished() {}
        });
    }


    private void loadSearchHistory() {
        // The loading indicator is dismissed in this request's onFinished.
        showLoading(getResources().getString(R.string.listview_loading));
        String hUrl = ApiClient.getInstance().buildUrl(ApiClient.getInstance().searchHistoryPath);
        Map<String, Object> hParams = ApiClient.getInstance().newParams();
        hParams.put("type", searchType);
        hParams.put("search_type", singleType);

        ApiClient.getInstance().request(context, hUrl, hParams, 0, SearchHistory.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response result, int what, String url) {
                SearchHistory entity = (SearchHistory) result;
                // The list is replaced wholesale. It can be null if the response carries no data,
                // which onFinished treats as empty history.
                historyList = entity.getData();
                historyAdapter.setData(historyList);
                tagLayout.setAdapter(historyAdapter);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int what) {}

            @Override
            public void onCancelled(Callback.CancelledException cex) {}

            @Override
            public void onFinished() {
                dismissLoading();
                // Visibility is decided here rather than in onSuccess, so a failed load also falls
                // back to the empty-history hint.
                if (historyList != null && historyList.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    recentSearchLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText(R.string.search_history_empty);
                    emptyText.setTextColor(getResources().getColor(R.color.add_report_hint));
                    recentEmptyLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        });

    }


    /**
     * Center mode sends project_id and search_content. Hospital mode sends only word. The response
     * class passed to the request decides what onSuccess casts the result to.
     */
    private void doSearch(final String keyword) {
        String url = null;
        Map<String, Object> searchParams = ApiClient.getInstance().newParams();
        Class resultClass = BaseBean.class;
        if (singleType == 2) {
            url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().searchCenterApi);
            resultClass = CoreListBean.class;
            searchParams.put("project_id", this.projectId);
            searchParams.put("search_content", keyword);
        } else if (singleType == 1) {
            url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().searchHospitalApi);
            resultClass = HospitalSearchBean.class;
            searchParams.put("word", keyword);
        }

        // Keeps the handle so a cleared input can cancel this request. Any earlier request is
        // cancelled first so its response cannot replace newer results.
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        // This overload returns the Cancelable that later searches and an empty input use to stop
        // this request.
        pendingRequest = ApiClient.getInstance().request(context, url, searchParams, resultClass, new ResponseCallback() {
            @Override
            public void onSuccess(Response result, int what, String url) {
                if (singleType == 2) {
                    CoreListBean coreListBean = (CoreListBean) result;
                    // The server message is shown as a toast on every center reply, whatever its
                    // code.
                    ToastUtils2.showText(coreListBean.getMessage());

                    // Only code 1 fills coreList. Any other code empties it, so the previous
                    // keyword's centers are not shown as this one's.
                    if (coreListBean.getCode() == 1) {
                        coreList = coreListBean.getData();
                        // A new adapter is made for each reply instead of reusing the old one.
                        resultAdapter = new CoreListAdapter(context);
                        resultList.setAdapter(resultAdapter);
                        // projectId must be a numeric string. For example "42" gives 42, while
                        // null or non-digits make parseInt throw NumberFormatException.
                        resultAdapter.setData(coreList, "", Integer.parseInt(projectId), extraParam);
                        // Expands every group so centers show their children without a tap. The
                        // group-click handler from initViews keeps them open.
                        ViewHelper.expandAllGroups(coreList, resultList);
                    } else {
                        coreList = null;
                    }
                } else if (singleType == 1) {
                    HospitalSearchBean hospitalSearchBean = (HospitalSearchBean) result;
                    ToastUtils2.showText(hospitalSearchBean.getMessage());
                    // The hospital list is taken whatever the response code. An empty or null list
                    // shows the hospital empty view in onFinished.
                    hospitalList = hospitalSearchBean.getData();
                    resultList.setAdapter(new HospitalListAdapter(context, hospitalList, projectId, extraParam));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int what) {
                // Both lists are nulled so onFinished shows the no-result state for either mode.
                coreList = null;
                hospitalList = null;
                ToastUtils2.showText("搜索失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Skipped when either the current input or this request's keyword is empty.
                if (TextUtils.isEmpty(SearchActivity.this.keyword) || TextUtils.isEmpty(keyword)) {
                    return;
                }
                // In hospital mode, the tip bar is shown only with results, and the
                // hospital-specific empty view only without them.
                if (singleType == 1) {
                    if (hospitalList != null && hospitalList.size() > 0) {
                        showResult(true);
                        tipLayout.setVisibility(View.VISIBLE);
                        hospitalEmptyLayout.setVisibility(View.GONE);
                    } else {
                        showResult(false);
                        hospitalEmptyLayout.setVisibility(View.VISIBLE);
                        tipLayout.setVisibility(View.GONE);
                    }
                } else if (singleType == 2) {
                    if (coreList != null && coreList.size() > 0) {
                        showResult(true);
                    } else {
                        showResult(false);
                    }
                }
            }
        });
    }

    /**
     * Switches between the result list and the shared empty layout. The false branch hides the
     * empty-history block so only the no-result text shows.
     */
    private void showResult(boolean hasResult) {
        if (hasResult) {
            resultList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            recentSearchLayout.setVisibility(View.GONE);
        } else {
            resultList.setVisibility(View.GONE);
            recentEmptyLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("未搜到相关结果");
            emptyText.setTextColor(getResources().getColor(R.color.add_report_hint));
        }
    }
}
