/*
 * Lists the user's projects as the first step of adding a daily report. The list comes from the
 * server, and the list adapter gets the daily_date millis passed in by the caller. An empty view
 * replaces the list when nothing was shown. When an activity started with request code 0 returns
 * RESULT_OK, this screen closes too.
 */
package cn.galvavex.mymedbanks.activity.project;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.ProjectListAdapter2;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.AddDailyProListBean;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;

import java.util.Map;

import org.xutils.common.Callback.CancelledException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_add_daily_pro_list_layout)
public class AddDailyProListActivity extends BaseActivity {

    @ViewInject(R.id.add_daily_pro_listview)
    ListView projectListView;

    @ViewInject(R.id.no_meesage)
    TextView noMessageView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupLeftImageTitle(true, "项目列表").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadProjects();
    }

    private void loadProjects() {
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().ADD_DAILY_PRO_LIST_PATH);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        showLoading("");

        ApiClient.getInstance().request(this, url, params, AddDailyProListBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int flag, String result) {
                AddDailyProListBean bean = (AddDailyProListBean) response;
                // The adapter is set only for code 1. Otherwise the list keeps its previous
                // adapter, or none on the first load, which onFinished treats as empty.
                if (bean.getCode() == 1) {
                    projectListView.setAdapter(new ProjectListAdapter2(
                            AddDailyProListActivity.this, bean.getData(),
                            getIntent().getLongExtra("daily_date",0L)));
                }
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
                // Running in onFinished means the empty state is also applied after an error, when
                // no adapter was set and the count is 0.
                if (projectListView.getCount() == 0) {
                    projectListView.setVisibility(View.GONE);
                    noMessageView.setVisibility(View.VISIBLE);
                } else {
                    projectListView.setVisibility(View.VISIBLE);
                    noMessageView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closing on request code 0 with RESULT_OK returns the user past this list to the screen
        // that opened it.
        if (requestCode == 0 && resultCode == RESULT_OK)
            finish();
    }
}
