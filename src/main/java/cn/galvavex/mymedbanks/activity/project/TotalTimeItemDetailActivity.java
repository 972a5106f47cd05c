/*
 * Shows one work-content entry as rows of date, planned hours and actual hours for the current
 * user and a project. onCreate reads the title and ids from the launching Intent, then loadDetail
 * sends one request. On a success code, showItems and addItemView turn the response rows into
 * inflated views appended to contentLayout. The empty-state view and detailLayout are toggled so
 * that only one of them shows once a result or an error arrives.
 */
package cn.galvavex.mymedbanks.activity.project;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.WorkContentDataBean;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;

import com.blankj.utilcode.utils.EmptyUtils;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * @desc: 总工时条目详情
 */

@ContentView(R.layout.activity_totaltime_item_detail_layout)
public class TotalTimeItemDetailActivity extends BaseActivity {


    @ViewInject(R.id.total_time_item_detail_content)
    LinearLayout contentLayout;
    @ViewInject(R.id.no_meesage)
    TextView noMessageView;
    @ViewInject(R.id.detail_ll)
    LinearLayout detailLayout;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The left title button closes the screen; its title text comes from the "title" extra.
        setupLeftImageTitle(true, getIntent().getStringExtra("title")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadDetail();
    }

    private void loadDetail() {
        // project_id and work_content_id fall back to 0 when their extras are missing, so the
        // server gets 0 rather than no key.
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().totalTimeDetailUrl);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        params.put("project_id", getIntent().getIntExtra(ProjectActivity.EXTRA_PROJECT_ID, 0));
        params.put("work_content_id", getIntent().getIntExtra("key", 0));
        // Paired with dismissLoading in onFinished, which runs after success, error or cancel.
        showLoading("");
        ApiClient.getInstance().request(TotalTimeItemDetailActivity.this, url, params, WorkContentDataBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int code, String errorMsg) {
                WorkContentDataBean dataBean = (WorkContentDataBean) response;
                // The server message is toasted for every response, including ones whose code is
                // not 1.
                ToastUtils2.showText(dataBean.getMessage());
                // Only code 1 changes the views; any other code leaves the layout as inflated.
                if (dataBean.getCode() == 1) {
                    if (EmptyUtils.isEmpty(dataBean.getData())) {
                        noMessageView.setVisibility(View.VISIBLE);
                        detailLayout.setVisibility(View.GONE);
                    } else {
                        noMessageView.setVisibility(View.GONE);
                        detailLayout.setVisibility(View.VISIBLE);
                        showItems(dataBean);
                    }
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b, int errorCode) {
                // A failed request shows the same empty state as a response with no rows.
                noMessageView.setVisibility(View.VISIBLE);
                detailLayout.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                dismissLoading();

            }
        });

    }

    /**
     * Rows are appended in server order and nothing clears contentLayout first, so this relies on
     * loadDetail running once, from onCreate.
     */
    private void showItems(WorkContentDataBean dataBean) {
        for (WorkContentDataBean.DataBean dataBean1 : dataBean.getData()
                ) {
            addItemView(dataBean1);
        }
    }

    private void addItemView(WorkContentDataBean.DataBean dataBean) {
        // Inflated with no parent, so the row root's layout attributes are not applied and addView
        // gives it the container's default layout parameters.
        LinearLayout viewContainer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_three_textview_layout, null);
        TextView timeTv = (TextView) viewContainer.findViewById(R.id.item_three_time);
        TextView planTv = (TextView) viewContainer.findViewById(R.id.item_three_plan);
        TextView realityTv = (TextView) viewContainer.findViewById(R.id.item_three_actual);
        // Concatenating with "" turns each field into display text whatever its type.
        timeTv.setText(dataBean.getDate_time() + "");
        planTv.setText(dataBean.getPlan_hours() + "");
        realityTv.setText(dataBean.getActual() + "");
        contentLayout.addView(viewContainer);
    }
}
