/*
 * Shows one person's FTE work hours for one day, grouped by project, with buttons that move one
 * day back or forward. The person's phone and name and a timestamp come from the intent. Each load
 * sends the phone and the current timestamp, keeps the returned data list and renders only its
 * first entry. Rows are inflated by hand into a LinearLayout, one header per project followed by
 * one row per event.
 */
package cn.galvavex.mymedbanks.activity.project;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.FteDetailExpandableAdapter;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.FteDetailBean;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;
import cn.galvavex.mymedbanks.utils.DateUtils;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;
import cn.galvavex.mymedbanks.view.HistogramView;

import com.blankj.utilcode.utils.EmptyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_ftedetail)
public class FTEDetailActivity  extends BaseActivity{
    @ViewInject(R.id.fte_date) TextView dateView;
    @ViewInject(R.id.no_meesage) TextView emptyView;
    @ViewInject(R.id.fte_caculate_content) LinearLayout detailContainer;

    private String personPhone, personName;
    /**
     * Seconds-based timestamp; the day buttons shift it by 86400.
     */
    private int dayTimestamp; // 当前显示的时间戳
    private List<FteDetailBean.DataBean> dayItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        personPhone = getIntent().getStringExtra("person_phone");
        personName = getIntent().getStringExtra("person_name");
        // The "date" extra must be a decimal integer string, or parseInt throws and the screen
        // fails to open.
        dayTimestamp = Integer.parseInt(getIntent().getStringExtra("date"));
        setupTitleBarWithRightText(true, personName+"FTE", "");
        String date = DateUtils.formatDate(dayTimestamp);
        dateView.setText(date);
        loadDetail();
    }

    private void loadDetail(){
        showLoading("请稍候...");
        String path = ApiClient.getInstance().buildUrl(ApiClient.getInstance().fteDetailPath);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("phone", personPhone);
        params.put("day", dayTimestamp);
        ApiClient.getInstance().request(context, path, params, FteDetailBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response result, int code, String message) {
                FteDetailBean fteDetailBean = (FteDetailBean) result;
                ToastUtils2.showText(fteDetailBean.getMessage());
                dayItems = fteDetailBean.getData();
                showFirstDay();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int code) {
                // Clears the previous day's rows so a failed load doesn't leave stale data under
                // the new date.
                detailContainer.removeAllViews();
                emptyView.setVisibility(View.VISIBLE);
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

    @Event({R.id.fte_pre, R.id.fte_next})
    private void click(View view){
        switch (view.getId()){
            case R.id.fte_pre:
                // 24*60*60 = 86400 seconds, one day. loadDetail reads dayTimestamp when called, so
                // it is updated first; the date label changes before the response arrives.
                dayTimestamp -= 24*60*60;
                loadDetail();
                dateView.setText(DateUtils.formatDate(dayTimestamp));
                break;
            case R.id.fte_next:
                dayTimestamp += 24*60*60;
                loadDetail();
                dateView.setText(DateUtils.formatDate(dayTimestamp));
                break;
        }
    }


    private void showFirstDay(){
        // Only the first entry of the data list is shown; the list must hold at least one element.
        FteDetailBean.DataBean dataBean = dayItems.get(0);
        if (EmptyUtils.isEmpty(dataBean.getList()))
            emptyView.setVisibility(View.VISIBLE);
        else emptyView.setVisibility(View.GONE);
        // renderItems clears the container first, so an empty list leaves it blank while the empty
        // view shows.
        renderItems(dataBean.getList());
    }


    // 渲染listItem，（没有使用adapter，而是线性布局，参照group， child布局自己写随意定制）
    private void renderItems(List<FteDetailBean.DataBean.ListBean> items){
        detailContainer.removeAllViews();
        // Holds the project id of the previous row. Example: ids 5, 5, 7 show a header on the
        // first 5, hide it on the second and show it again on 7. Same-project rows share a header
        // only when they are adjacent.
        int preId = 0;
        for (FteDetailBean.DataBean.ListBean listBean : items) {
            LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.fte_caculate_title_layout, null);
            // The adapter's holder classes are used here only to bundle the row's views, which are
            // attached as the view tag.
            FteDetailExpandableAdapter.GroupViewHolder holder = new FteDetailExpandableAdapter.GroupViewHolder();
            holder.coreView = (TextView) view.findViewById(R.id.fte_caculate_core);
            holder.classView= (TextView) view.findViewById(R.id.fte_caculate_pi);
            holder.projectNameView = (TextView) view.findViewById(R.id.fte_caculate_project_name);
            holder.divider = view.findViewById(R.id.fte_caculate_top_line);
            holder.timeView = (TextView) view.findViewById(R.id.fte_caculate_time);
            if (preId == listBean.getProject_id()) {
                holder.divider.setVisibility(View.GONE);
                holder.projectNameView.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
                holder.projectNameView.setVisibility(View.VISIBLE);
                preId = listBean.getProject_id();
            }
            // The name is set even when hidden, so the row is complete if the view is reused.
            holder.projectNameView.setText(listBean.getProject_name());
            holder.coreView.setText(listBean.getHospital_name());
            holder.classView.setText(listBean.getPi_name());
            holder.timeView.setText("工时："+listBean.getHours()+"h");
            view.setTag(holder);
            detailContainer.addView(view);

            // Events are added directly under their project row, giving a fixed, always-expanded
            // two-level layout.
            if (EmptyUtils.isNotEmpty(listBean.getEvent())){
                // 渲染child
                for (FteDetailBean.DataBean.ListBean.EventBean eventBean : listBean.getEvent()) {
                    LinearLayout childView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.fte_caculate_children_layout, null);
                    FteDetailExpandableAdapter.ChildViewHolder childHolder= new FteDetailExpandableAdapter.ChildViewHolder();
                    childHolder.nameView = (TextView) childView.findViewById(R.id.fte_caculate_chilren_name);
                    childHolder.valueView = (TextView) childView.findViewById(R.id.fte_caculate_chilren_value);
                    childHolder.timeView = (TextView) childView.findViewById(R.id.fte_caculate_chilren_time);
                    childHolder.processView = (HistogramView) childView.findViewById(R.id.fte_caculate_chilren_process);
                    childHolder.nameView.setText(eventBean.getName());
                    // The raw percentage is shown as text; the bar gets percentToFloat of the same
                    // value.
                    childHolder.valueView.setText(eventBean.getEvent_pct()+"");
                    childHolder.timeView.setText("工时："+eventBean.getTime()+"h");
                    childHolder.processView.setProgress(CommonUiUtils.percentToFloat(eventBean.getEvent_pct()));
                    childHolder.processView.setRateBackgroundColor("#e4f6eb");
                    childHolder.processView.setOrientation(0);
                    // Animation rate is that float times 30, truncated; e.g. 0.5 gives 15.
                    childHolder.processView.setAnimRate((int) (CommonUiUtils.percentToFloat(eventBean.getEvent_pct()) * 30.0F));
                    childView.setTag(childHolder);
                    detailContainer.addView(childView);
                }
            }
        }
    }

}
