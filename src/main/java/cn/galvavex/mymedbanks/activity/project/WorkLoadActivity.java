/*
 * Shows the current user's workload records in a ListView. onCreate sets the title bar, adds a
 * spacer footer and calls loadWorkLoads, which requests the records for the logged-in username
 * and, on a success code, builds a WorkLoadAdapter over the returned data.
 */
package cn.galvavex.mymedbanks.activity.project;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ListView;
import android.widget.TextView;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.WorkLoadAdapter;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.WorkLoadListBean;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 工作量记录
 */

@ContentView(R.layout.activity_workload_layout)
public class WorkLoadActivity extends BaseActivity {


    @ViewInject(R.id.workload_listview)
    ListView listView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitleBarWithRightText(true, "workload", "");
        // A blank 160-pixel footer in the background colour leaves space below the last row; it is
        // added before setAdapter, which older platform versions require for footers.
        TextView tvFoot = new TextView(this);
        tvFoot.setHeight(160);
        tvFoot.setBackgroundResource(R.color.color_bg);
        listView.addFooterView(tvFoot);
        //加载网络数据..显示在界面上
        loadWorkLoads();

    }

    private void loadWorkLoads() {
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().workLoadUrl);

        // No loading indicator is shown, and error, cancel and finish do nothing, so a failed
        // request leaves the list empty without notice.
        ApiClient.getInstance().request(WorkLoadActivity.this, url, params, WorkLoadListBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int code, String errorMsg) {
                final WorkLoadListBean listBean = (WorkLoadListBean) response;
                // The message is toasted for every response; only code 1 fills the list.
                ToastUtils2.showText(listBean.getMessage());
                if (listBean.getCode() == 1) {
                    // runOnUiThread runs at once when the callback is already on the main thread
                    // and posts the work otherwise.
                    WorkLoadActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each successful load makes a new adapter rather than updating an old
                            // one.
                            WorkLoadAdapter workLoadAdapter = new WorkLoadAdapter(WorkLoadActivity.this, listBean.getData());
                            listView.setAdapter(workLoadAdapter);
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b, int i) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
