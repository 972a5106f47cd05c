/*
 * Shows project hour totals. The current user's name and the project id from the arguments are
 * posted to the total-hours endpoint, and a non-empty reply becomes views appended to
 * totalContainer. fillTotalHours adds, in order, a summary header built from total_item, one row
 * per list entry and a unit legend. The header and the rows use the same scheme: planned and
 * actual hours, plus contract hours when is_contract_hours is 1, drawn as RoundRectView bars
 * divided by a shared maxValue. Tapping a row title opens the detail screen for that entry's key.
 */
package cn.galvavex.mymedbanks.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.AddImageAdapter;
import cn.galvavex.mymedbanks.activity.project.ProjectActivity;
import cn.galvavex.mymedbanks.activity.project.TotalTimeItemDetailActivity;
import cn.galvavex.mymedbanks.base.BaseFragment;
import cn.galvavex.mymedbanks.bean.AddImageEntity;
import cn.galvavex.mymedbanks.bean.TotalTimeBean;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;
import cn.galvavex.mymedbanks.view.RoundRectView;

import com.blankj.utilcode.utils.EmptyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能描述： 活动类别组别
 */
public class TotalHoursFragment extends BaseFragment {

    @ViewInject(R.id.total_content)
    LinearLayout totalContainer;

    @ViewInject(R.id.no_meesage)
    TextView noMessageView;

    @ViewInject(R.id.scrollview)
    ScrollView scrollView;

    /**
     * Stays 0 when the arguments or the "pId" entry are absent. It is sent as project_id and also
     * passed to the detail screen.
     */
    private int projectId;

    /**
     * Holds the last parsed reply. onSuccess sets it before checking it and passing it to
     * fillTotalHours.
     */
    private TotalTimeBean totalData;

    @Override
    public View createView() {
        Bundle bundle = getArguments();
        if (bundle != null) {
           projectId = bundle.getInt("pId");
        }
        return View.inflate(getActivity(), R.layout.fragment_total_hours_schedule, null);
    }

    @Override
    public void initData() {
        super.initData();
        loadTotalHours();
    }

    /**
     * 加载类别组别的数据
     */
    private void loadTotalHours() {
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().TOTAL_HOURS_PATH);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        // The username comes from the user info held by MyApplication.
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        params.put("project_id", projectId);

        showLoading("");

        ApiClient.getInstance().request(activity, url, params, TotalTimeBean.class, new ResponseCallback() {

            @Override
            public void onSuccess(Response result, int status, String msg) {

                totalData = (TotalTimeBean) result;
                // The server message is toasted whatever the code, and codes other than 1 change
                // no view.
                ToastUtils2.showText(totalData.getMessage());
                if (totalData.getCode() == 1) {
                    // A missing data object and an empty list both show the no-message text, so
                    // fillTotalHours only runs with a non-empty list.
                    if(EmptyUtils.isEmpty(totalData.getData()) || EmptyUtils.isEmpty(totalData.getData().getList())){
                        noMessageView.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);

                    } else {
                        noMessageView.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);
                        fillTotalHours(totalData);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int status) {
                // A failed request shows the same state as an empty reply.
                noMessageView.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Closes the indicator opened before the request, whichever callback ran first.
                dismissLoading();
            }
        });
    }


    private void fillTotalHours(TotalTimeBean data) {
        // Views are appended in call order: the header first, then the rows in list order, then
        // the unit legend last.
        LinearLayout titleLayout = createTitleView(data);
        totalContainer.addView(titleLayout);
        for (TotalTimeBean.DataBean.ListBeanX item : data.getData().getList()) {
            // The flag becomes a boolean here, so rows treat every value other than 1 as no
            // contract hours, while the header checks for 1 and 0 separately.
            LinearLayout itemLayout = createItemView(item, data.getData().getIs_contract_hours() == 1 ? true : false);
            totalContainer.addView(itemLayout);
        }
        //单位说明
        totalContainer.addView(createUnitView());

    }

    private LinearLayout createUnitView() {

        return (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.hours_unit_layout, null);

    }

    /**
     * Scales value against totalValue for the bar. Value 30 with a total of 120 gives 0.25
     * progress and an animation rate of (int) 2.5 = 2, and a full bar gives 10. A zero total keeps
     * progress at 0 instead of dividing into NaN or Infinity.
     */
    private void bindProgress(RoundRectView progressView, int progressColor, double value, double totalValue) {

        double process = 0.0D;
        if (totalValue != 0) {
            process = (double) (value /  totalValue);
        }
        progressView.setProgress(process);
        progressView.setRateBackgroundColor(progressColor);

        progressView.setAnimRate((int) (process * 10));
        // The label shows the raw value, and a double keeps its decimal point, so 30 prints as
        // "30.0".
        progressView.setLabel(value + "", 13, R.color.color_8f);
    }

    /**
     * Same as the double overload, but for an int value. Dividing by the double totalValue
     * promotes value to double, so 3 over 4.0 gives 0.75 instead of integer division, and the
     * label prints without decimals.
     */
    private void bindProgress(RoundRectView progressView, int progressColor, int value, double totalValue) {

        double process = 0.0D;
        if (totalValue != 0) {
            process = (double)  (value / totalValue);
        }
        progressView.setProgress(process);
        progressView.setRateBackgroundColor(progressColor);
        //注意此处设置时间来控制动画的播放时间
        progressView.setAnimRate((int) (process * 10));
        progressView.setLabel(value + "", 13, R.color.color_8f);
    }


    private LinearLayout createTitleView(final TotalTimeBean data) {
        LinearLayout titleLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.title_total_time_layout, null);
        //加载圆环
        RoundRectView contractCircle = (RoundRectView) titleLayout.findViewById(R.id.contract_time);
        RoundRectView planCircle = (RoundRectView) titleLayout.findViewById(R.id.plan_time);
        RoundRectView actualCircle = (RoundRectView) titleLayout.findViewById(R.id.actual_time);

        LinearLayout contractTimeLayout = (LinearLayout) titleLayout.findViewById(R.id.total_contract_ll);
        TextView workTimeState = (TextView) titleLayout.findViewById(R.id.total_health);

        TotalTimeBean.DataBean.TotalItemBean totalItem = data.getData().getTotal_item();

        // The health degree sets both the state text and its color, and it also colors the
        // actual-hours bar below.
        workTimeState.setText(CommonUiUtils.translateNoticeLevel(data.getData().getTotal_item().getHealth_degree()));
        workTimeState.setTextColor(activity.getResources().
                getColor(CommonUiUtils.getNoticeLevelColor(data.getData().getTotal_item().getHealth_degree())));


        // If is_contract_hours is neither 1 nor 0, maxValue stays 0 and bindProgress leaves every
        // bar at 0 progress.
        double maxValue = 0.0D;

        if (data.getData().getIs_contract_hours() == 1) {
            contractTimeLayout.setVisibility(View.VISIBLE);
            // Whatever maxOfThree returns becomes the divisor for all three bars, so each bar
            // shows its value as a fraction of that number.
            maxValue = CommonUiUtils.maxOfThree(totalItem.getContract_hours(),
                    totalItem.getPlan_hours(),totalItem.getActual() );
        } else if (data.getData().getIs_contract_hours() == 0) {
            contractTimeLayout.setVisibility(View.GONE);
            maxValue = CommonUiUtils.maxOfIntAndDouble( totalItem.getPlan_hours(),totalItem.getActual() );
        }

        // The contract bar is bound even when its layout is hidden.
        bindProgress(contractCircle, R.color.color_b7cdc3,  totalItem.getContract_hours(), maxValue);
        bindProgress(planCircle, R.color.color_c7e8ac,  totalItem.getPlan_hours(), maxValue);
        bindProgress(actualCircle, CommonUiUtils.getNoticeLevelColor( totalItem.getHealth_degree()),  totalItem.getActual(), maxValue);

        return titleLayout;
    }


    private LinearLayout createItemView(final TotalTimeBean.DataBean.ListBeanX data, boolean is_contract_hours) {
        LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_total_time, null);

        TextView titleView = (TextView) itemLayout.findViewById(R.id.total_item_title);
        titleView.setText(data.getName());
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail screen receives the project id, this entry's key, and its name as the
                // title. data is final so the listener can refer to this row's entry.
                startActivity(new Intent(activity, TotalTimeItemDetailActivity.class).putExtra(ProjectActivity.EXTRA_PROJECT_ID, projectId).putExtra("key", data.getKey()).putExtra("title", data.getName()));
            }
        });
        LinearLayout contractTimeLayout = (LinearLayout) itemLayout.findViewById(R.id.total_item_contract_time_ll);
        RoundRectView contractCircle = (RoundRectView) itemLayout.findViewById(R.id.total_item_contract_time);
        RoundRectView planCircle = (RoundRectView) itemLayout.findViewById(R.id.total_item_plan_time);
        RoundRectView actualCircle = (RoundRectView) itemLayout.findViewById(R.id.total_item_actual_time);

        double maxValue = 0.0D;

        if (is_contract_hours) {
            contractTimeLayout.setVisibility(View.VISIBLE);
            maxValue = CommonUiUtils.maxOfThree(data.getContract_hours(),
                    data.getPlan_hours(), data.getActual());
        } else {
            contractTimeLayout.setVisibility(View.GONE);
            maxValue = CommonUiUtils.maxOfIntAndDouble(data.getPlan_hours(), data.getActual());
        }

        bindProgress(contractCircle, R.color.color_b7cdc3, data.getContract_hours(), maxValue);
        bindProgress(planCircle, R.color.color_c7e8ac, data.getPlan_hours(), maxValue);
        bindProgress(actualCircle, CommonUiUtils.getNoticeLevelColor(data.getHealth_degree()) , data.getActual(), maxValue);

        TextView pm = (TextView) itemLayout.findViewById(R.id.total_item_pm);
        pm.setText(data.getItems().getSub_name());

        GridView gridView = (GridView) itemLayout.findViewById(R.id.total_item_gridview);

        // Each member in the entry's items list becomes an AddImageEntity with its background
        // color, head image and name, kept in list order for the grid adapter.
        final List<AddImageEntity> herders = new ArrayList<>();
        for (TotalTimeBean.DataBean.ListBeanX.ItemsBean.ListBean item : data.getItems().getList()) {
            AddImageEntity headData = new AddImageEntity();
            headData.setColor(item.getBgColor());
            headData.setHeadimg(item.getHeadimg());
            headData.setName(item.getName());
            herders.add(headData);
        }
        gridView.setAdapter(new AddImageAdapter(activity, herders));

        return itemLayout;
    }

}
