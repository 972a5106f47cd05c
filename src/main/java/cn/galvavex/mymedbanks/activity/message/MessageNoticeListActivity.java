/*
 * Shows the notices of one project, identified by the project_id and project_name extras. Notices
 * are fetched from the server on create, again on each "MessageNotice" broadcast, and again when a
 * new intent arrives for this activity. The header icon opens ProjectActivity for the same
 * project. The broadcast receiver is registered while the list is set up and unregistered in
 * onDestroy.
 */
package cn.galvavex.mymedbanks.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.NoticeDetailAdapter;
import cn.galvavex.mymedbanks.activity.project.ProjectActivity;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.MessageNoticeListDataBean;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.constant.ConfigFlags;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback.CancelledException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.message_notice_list_activity)
public class MessageNoticeListActivity extends BaseActivity {
    @ViewInject(R.id.notice_listView)
    private ListView noticeListView;

    private List<MessageNoticeListDataBean.NoticeListData> noticeList = new ArrayList<>();
    private NoticeDetailAdapter noticeAdapter;
    /**
     * Kept as the raw string extra. It is sent as-is in the request and parsed to an int only when
     * opening ProjectActivity.
     */
    private String projectId;

    private NoticeReceiver noticeReceiver;

    /**
     * Every broadcast reloads the full list from the server rather than appending the new notice.
     */
    class NoticeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadNotices();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupHeader runs first, so projectId is set before its loadNotices call. That request's
        // success callback uses noticeAdapter, which setupListView creates next.
        setupHeader();
        setupListView();
    }

    private void setupListView() {
        noticeAdapter = new NoticeDetailAdapter(context, getIntent().getStringExtra("project_name"));
        noticeListView.setAdapter(noticeAdapter);
        noticeListView.addFooterView(View.inflate(context, R.layout.top_free_sep_20, null));

        // 注册广播：有新通知
        registerNoticeReceiver();
    }

    private void setupHeader() {
        projectId = getIntent().getStringExtra("project_id");
        setupRightImageTitle(true, getIntent().getStringExtra("project_name"), R.mipmap.btn_pro_list)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Integer.parseInt throws if project_id is missing or not numeric, so the
                        // header click needs a numeric id.
                        startActivity(new Intent(MessageNoticeListActivity.this, ProjectActivity.class)
                                .putExtra(ProjectActivity.EXTRA_PROJECT_ID, Integer.parseInt(projectId))
                                .putExtra(ProjectActivity.EXTRA_PROJECT_NAME, getIntent().getStringExtra("project_name")));
                    }
                });

        loadNotices();
    }

    private void loadNotices() {
        showLoading("请稍候...");
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().MESSAGE_NOTICE_LIST_PATH);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("project_id", projectId);
        ApiClient.getInstance().request(context, url, params, 0, MessageNoticeListDataBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int flag, String result) {
                // The server list replaces the current one. Selecting index size - 1 scrolls to
                // the last notice, and the notices-changed flag tells other screens to refresh
                // their counts.
                noticeList = ((MessageNoticeListDataBean) response).getData();
                noticeAdapter.setNotices(noticeList);
                noticeListView.setSelection(noticeList.size() - 1);
                ConfigFlags.getInstance().setNoticesChanged(true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int code) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissLoading();
            }
        });
    }

    private void registerNoticeReceiver() {
        // The receiver object is created once and reused. Registration happens only from
        // setupListView, which onNewIntent does not call, so it is registered once per activity.
        if (noticeReceiver == null) {
            noticeReceiver = new NoticeReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MessageNotice");
        // From Android 13 a runtime receiver must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app or the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(noticeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(noticeReceiver, intentFilter);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Set before setupHeader so it reads the new project_id. The adapter is rebuilt with the
        // new project_name.
        setIntent(intent);
        super.onNewIntent(intent);
        noticeAdapter = new NoticeDetailAdapter(context, intent.getStringExtra("project_name"));
        noticeListView.setAdapter(noticeAdapter);
        setupHeader();
    }

    @Override
    public void onDestroy() {
        // The null check covers a destroy that happens before the receiver was created.
        if (noticeReceiver != null) {
            unregisterReceiver(noticeReceiver);
        }
        super.onDestroy();
    }
}
