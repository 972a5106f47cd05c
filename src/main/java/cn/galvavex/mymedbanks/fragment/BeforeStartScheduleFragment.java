/*
 * Loads the pre-start schedule of one project into an expandable list. createView reads the
 * project id from the "pId" argument, and initData sends it as project_id in a single request. A
 * reply with code 1 builds an adapter over the returned data, and an empty data set makes the
 * no-message text visible. The loading indicator shown before the request is dismissed in
 * onFinished.
 */
package cn.galvavex.mymedbanks.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.ScheduleBeforeStartAdapter;
import cn.galvavex.mymedbanks.base.BaseFragment;
import cn.galvavex.mymedbanks.bean.ScheduleBeforStartBean;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;

import com.blankj.utilcode.utils.EmptyUtils;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ViewInject;

/**
 * 开工前准备
 */

public class BeforeStartScheduleFragment extends BaseFragment {
    @ViewInject(R.id.schedule_bs_lv)
    ExpandableListView scheduleList;
    @ViewInject(R.id.no_meesage)
    TextView noMessage;
    private ScheduleBeforeStartAdapter adapter;
    private int projectId;

    @Override
    public View createView() {
        // Without arguments, or without a "pId" entry, projectId stays 0, and the request is sent
        // with project_id 0.
        Bundle args = getArguments();
        if (args != null) {
            projectId = args.getInt("pId");
        }

        return View.inflate(getActivity(), R.layout.fragment_beforstart_schedule, null);
    }

    @Override
    public void initData() {
        super.initData();

        loadSchedule();
    }

    private void loadSchedule() {
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("project_id", projectId);
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().beforeStartScheduleUrl);
        showLoading("");
        ApiClient.getInstance().request(activity, url, params, ScheduleBeforStartBean.class, new ResponseCallback() {
                @Override
                public void onSuccess(Response response, int code, String desc) {
                    ScheduleBeforStartBean bean = (ScheduleBeforStartBean) response;
                    // The server message is toasted for every reply, whatever its code.
                    ToastUtils2.showText(bean.getMessage());
                    if (bean.getCode() == 1) {
                        // The adapter is created only here, once data has arrived, so the list has
                        // no adapter until a reply with code 1 comes back.
                        adapter = new ScheduleBeforeStartAdapter(activity, bean.getData());
                        scheduleList.setAdapter(adapter);
                        // The adapter is set even when the data is empty; that case only changes
                        // the visibility of noMessage.
                        if (EmptyUtils.isEmpty(bean.getData())) {
                            noMessage.setVisibility(View.VISIBLE);
                        }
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
                    // Closes the loading indicator opened by showLoading just before the request.
                    dismissLoading();
                }
            }
        );
    }
}
