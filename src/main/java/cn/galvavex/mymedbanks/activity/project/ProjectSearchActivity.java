/*
 * Searches for projects, hospitals or centers, with the kind chosen by the "sing_type" intent
 * extra, and shows the user's recent searches as a tag cloud. On start it loads the search history
 * from the server. When a search is submitted from the keyboard, it runs the query and also posts
 * the keyword back to the server as a history entry. Server callbacks store data in fields and
 * either update views directly or post codes to handler4. Three shared fields decide which of the
 * result list, the history cloud and the empty layout is visible: historyList, resultList and
 * searchType.
 */
package cn.galvavex.mymedbanks.activity.project;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.SearchHistoryAdapter;
import cn.galvavex.mymedbanks.adapter.ProjectSearchAdapter;
import cn.galvavex.mymedbanks.adapter.CoreSearchAdapter;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.AddSearchHistory;
import cn.galvavex.mymedbanks.bean.BaseBean;
import cn.galvavex.mymedbanks.bean.CoreSearchBean;
import cn.galvavex.mymedbanks.bean.HospitalSearchBean;
import cn.galvavex.mymedbanks.bean.ProjectSearchBean;
import cn.galvavex.mymedbanks.bean.SearchHistory;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;
import cn.galvavex.mymedbanks.view.CloudTag.TagCloudLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 项目搜索
 */
@ContentView(R.layout.activity_project_search)
public class ProjectSearchActivity extends BaseActivity {
    @ViewInject(R.id.et_input)
    private EditText searchInput;
    @ViewInject(R.id.listView)
    private ListView resultListView;
    @ViewInject(R.id.ll_empty)
    private LinearLayout emptyLayout;
    @ViewInject(R.id.container)
    private TagCloudLayout tagCloudLayout;
    @ViewInject(R.id.ll_recent_search)
    private LinearLayout recentSearchLayout;

    /**
     * Found inside emptyLayout in onCreate; handler4 rewrites its text depending on whether there
     * are no results or no history.
     */
    private TextView emptyTextView;//空数据提示文字
    private LinearLayout recentEmptyLayout;

    private String keyword;
    private int searchType;//搜索的类型  0项目 1医院 2中心
    /**
     * Filled by loadSearchHistory's success callback; it stays null until then, which the
     * visibility checks treat as no history.
     */
    private List<SearchHistory.DataBean> historyList;
    private SearchHistoryAdapter tagAdapter;

    @Event(R.id.btn_right)
    private void onClick_btnRight(View v) {
        finishSelf();
    }

    @Override
    protected void finishSelf() {
        super.finishSelf();
        finish();
        overridePendingTransition(0, R.anim.search_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //搜索  0项目 1医院 2中心
        searchType = getIntent().getIntExtra("sing_type", 0);
        // The project id and name are only sent with center searches (type 2) and passed on when a
        // center result is opened.
        projectId = getIntent().getIntExtra(ProjectActivity.EXTRA_PROJECT_ID, 0);
        projectName = getIntent().getStringExtra(ProjectActivity.EXTRA_PROJECT_NAME);

        // Any searchType other than 0, 1 or 2 leaves the input without a hint.
        if (searchType == 1) {
            searchInput.setHint("搜索医院");
        } else if (searchType ==2) {
            searchInput.setHint("搜索中心");
        } else if (searchType == 0){
            searchInput.setHint("搜索项目");
        }
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The search runs only for a non-empty keyword on the IME search action or an Enter key
        // event; returning true consumes the action, while returning false lets the editor handle
        // it as usual.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                keyword = searchInput.getEditableText().toString();
                if (!TextUtils.isEmpty(keyword) && !TextUtils.equals("", keyword)
                        && (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    searchProjects(keyword);
                    // Only keyboard-submitted searches are recorded in history; searches started
                    // from a history tag skip this call.
                    submitSearch();
                    return true;
                }
                return false;
            }
        });


        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the input hides the result list and shows the history cloud if any
                // entries exist, or else the empty-history message via handler code 2; the
                // previous results are cleared.
                if (TextUtils.isEmpty(s)) {
                    resultListView.setVisibility(View.GONE);

                    if (historyList != null && historyList.size() > 0) {
                        recentSearchLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        recentSearchLayout.setVisibility(View.GONE);
                        handler4.sendEmptyMessage(2);
                    }
                    if (resultList != null) {
                        resultList.clear();
                    }
                } else {
                    resultListView.setVisibility(View.VISIBLE);
                }
            }
        });


        tagAdapter = new SearchHistoryAdapter(context);
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast must match what searchProjects stored in resultList for the same
                // searchType; a tap on a project result opens ProjectActivity for that project.
                if (searchType == 0) {
                    ProjectSearchBean.DataBean bean = (ProjectSearchBean.DataBean) resultList.get(position);
                    startActivity(new Intent(context, ProjectActivity.class)
                            .putExtra(ProjectActivity.EXTRA_PROJECT_ID, bean.getId())

                            .putExtra(ProjectActivity.EXTRA_PROJECT_NAME, bean.getProject_name()));
                } else if (searchType == 2) {
                    // A tap on a center result opens AddCoreActivity with core_moudle 1, the
                    // project id and name from this screen's intent, and the chosen center's
                    // core_id; hospital results (type 1) start nothing.
                    CoreSearchBean.DataBean bean = (CoreSearchBean.DataBean) resultList.get(position);
                    startActivity(new Intent(ProjectSearchActivity.this, AddCoreActivity.class)
                            .putExtra("core_moudle", 1)
                            .putExtra(ProjectActivity.EXTRA_PROJECT_ID, projectId)

                            .putExtra(ProjectActivity.EXTRA_PROJECT_NAME, projectName)
                            .putExtra("core_id", bean.getCore_id()));
                }
            }
        });

        resultListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Returning false leaves long presses unconsumed.
                return false;
            }
        });

        emptyTextView = (TextView) emptyLayout.findViewById(R.id.tv_content);
        recentEmptyLayout = (LinearLayout) emptyLayout.findViewById(R.id.ll_recent_empty);
        emptyLayout.setVisibility(View.GONE);
        tagCloudLayout.setItemClickListener(new TagCloudLayout.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Tapping a history tag searches for its title and puts that text in the input;
                // setText triggers afterTextChanged, which makes the result list visible again.
                String search_title = historyList.get(position).getSearch_title();
                searchProjects(search_title);
                searchInput.setText(search_title);
                // Moves the cursor to the end of the restored text.
                searchInput.setSelection(searchInput.getText().length());
            }
        });

        // Asks for the soft keyboard to be shown whenever this window gets focus, so the user can
        // type at once.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        loadSearchHistory();
    }

    /**
     * Adds the current keyword to the server's search history, tagged with type 2 and the current
     * searchType; every callback is empty, so the outcome, including failure, is ignored.
     */
    private void submitSearch() {
        String requestUrl = ApiClient.getInstance().buildUrl(ApiClient.getInstance().addSearchHistoryPath);
        Map<String, Object> map = ApiClient.getInstance().newParams();
        map.put("type", 2);
        map.put("search_title", keyword);
        map.put("search_type", searchType);//0项目 1医院 2中心

        ApiClient.getInstance().request(context, requestUrl, map, 0, AddSearchHistory.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int method, String key) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int method) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending handler4 messages so none of them touch the views after the activity is
        // destroyed.
        handler4.removeCallbacksAndMessages(null);
    }

    /**
     * 加载最近搜索记录
     */
    private void loadSearchHistory() {
        String requestUrl = ApiClient.getInstance().buildUrl(ApiClient.getInstance().searchHistoryPath);
        Map<String, Object> map = ApiClient.getInstance().newParams();
        map.put("type", 2);
        map.put("search_type", searchType);//0项目 1医院 2中心
        // On success the list is stored and code 0 is posted to bind it to the tag cloud;
        // onFinished then picks the layout from historyList, so after an error or an empty reply
        // the empty layout and the empty-history text (code 2) are shown.
        ApiClient.getInstance().request(context, requestUrl, map, 0, SearchHistory.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int method, String key) {
                SearchHistory searchHistory = (SearchHistory) response;
                historyList = searchHistory.getData();
                handler4.sendEmptyMessage(0);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int method) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                if (historyList != null && historyList.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    recentSearchLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    handler4.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Created as a field of the activity, so it is bound to the main thread's looper and its
     * messages update views there. Code 0 binds historyList to the tag cloud, code 1 shows the
     * no-results text, and code 2 shows the empty-history text and layout.
     */
    Handler handler4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    tagAdapter.setData(historyList);
                    tagCloudLayout.setAdapter(tagAdapter);
                    break;
                case 1:
                    emptyTextView.setText("未搜到相关结果");
                    break;
                case 2:
                    emptyTextView.setText(R.string.search_history_empty);
                    emptyTextView.setTextColor(getResources().getColor(R.color.add_report_hint));
                    recentEmptyLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Nothing in this class changes page, so every project search requests page 1.
     */
    private int page = 1;
    /**
     * A raw list whose element type depends on searchType: ProjectSearchBean.DataBean for 0 and
     * CoreSearchBean.DataBean for 2. Each successful search replaces it.
     */
    private List resultList = new ArrayList();

    private int projectId;
    private String projectName;
    /**
     * 搜索项目
     */
    private void searchProjects(String keyword) {
        showLoading(getResources().getString(R.string.listview_loading));
        String requestUrl = ApiClient.getInstance().buildUrl(ApiClient.getInstance().searchPath);
        Map<String, Object> map = ApiClient.getInstance().newParams();
        map.put("type", 2);

        map.put("sing_type", searchType);//搜索类型   0项目 1医院 2中心
        map.put("search_content", keyword);//搜索内容
        Class beanClass = BaseBean.class;
        if (searchType == 0) {
            map.put("page", page);
            beanClass = ProjectSearchBean.class;
        }  else if (searchType == 1) {
            beanClass = HospitalSearchBean.class;
        }   else if (searchType == 2) {
            map.put("project_id", projectId);
            beanClass = CoreSearchBean.class;
        }
        ApiClient.getInstance().request(context, requestUrl, map, beanClass, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int method, String key) {
                // Only project and center replies are shown: a new adapter is built over the
                // returned list each time.
                if (searchType == 0) {
                    ProjectSearchBean projectSearchBean = (ProjectSearchBean) response;
                    resultList = projectSearchBean.getData();
                    ProjectSearchAdapter adapter = new ProjectSearchAdapter(ProjectSearchActivity.this, resultList);
                    resultListView.setAdapter(adapter);

                } else if (searchType == 2) {
                    CoreSearchBean coreSearchBean = (CoreSearchBean) response;
                    resultList = coreSearchBean.getData();
                    CoreSearchAdapter adapter = new CoreSearchAdapter(ProjectSearchActivity.this, resultList);
                    resultListView.setAdapter(adapter);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int method) {
                resultList = new ArrayList();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Always runs after success or error, so the loading indicator is dismissed on
                // both paths before the views are chosen.
                dismissLoading();
                CommonUiUtils.logout(ProjectSearchActivity.this);
                // On error resultList is emptied, so the no-result layout is shown.
                if (resultList != null && resultList.size() > 0) {
                    resultListView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    recentSearchLayout.setVisibility(View.GONE);
                } else {
                    resultListView.setVisibility(View.GONE);
                    // When there are no results, the recent-empty part stays hidden and code 1
                    // swaps the text to the no-results message.
                    recentEmptyLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    handler4.sendEmptyMessage(1);
                }
            }
        });
    }
}
