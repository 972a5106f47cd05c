/*
 * Shows FTE working-hour figures for one month at a time, for the person whose phone the hosting
 * MyFTEActivity holds. Months are fetched a whole year per request and cached in dataList in
 * chronological order; the previous and next buttons step a 1-based index over that cache and
 * request the adjacent year only when the index runs past either end. loadData prepends or appends
 * the new year's months according to its direction and repositions the index, then showMonth
 * rebuilds the month's project and event rows by hand inside contentLayout. The expandable list
 * only has click listeners set.
 */
package cn.galvavex.mymedbanks.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.FteCaculateAdapter.FteChildViewHolder;
import cn.galvavex.mymedbanks.adapter.FteCaculateAdapter.FteGroupViewHolder;
import cn.galvavex.mymedbanks.activity.project.MyFTEActivity;
import cn.galvavex.mymedbanks.base.BaseFragment;
import cn.galvavex.mymedbanks.bean.FteCaculateBean;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;
import cn.galvavex.mymedbanks.view.HistogramView;

import com.blankj.utilcode.utils.EmptyUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * FTE自动计算
 */
public class FteCalculateFragment extends BaseFragment {
    /**
     * Only click listeners are set on this list; the visible rows are added to contentLayout
     * instead.
     */
    @ViewInject(R.id.fte_cal_lv)
    ExpandableListView expandableList;

    @ViewInject(R.id.fte_month)
    TextView monthText;

    @ViewInject(R.id.no_meesage)
    TextView noMessageView;

    @ViewInject(R.id.fte_caculate_content)
    LinearLayout contentLayout;

    /**
     * Every month loaded so far across all fetched years, oldest first; it only grows, at either
     * end.
     */
    private List<FteCaculateBean.DataBean> dataList = new ArrayList<>();

    /**
     * Year sent with the next request; recomputed from the cached ends before loading a
     * neighbouring year.
     */
    private int currentYear;
    /**
     * 1-based index into dataList, not a calendar month: after loading an earlier year it can be
     * 12, after a later year 13 or more.
     */
    private int currentMonth;

    @Override
    public View createView() {
        return View.inflate(activity, R.layout.fte_caculate_layout, null);
    }

    @Override
    public void initView() {
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes group taps, so groups are not expanded or collapsed by a
                // tap.
                return true;
            }
        });
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                return false;
            }
        });

        // The first request covers the current calendar year; direction 0 means neither append-end
        // nor prepend.
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
        loadData(0);
    }

    private void loadData(final int direction) {
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().fteCalculatePath);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        // Casts the host, so this fragment must be attached to MyFTEActivity.
        params.put("phone", ((MyFTEActivity) getActivity()).personPhone);
        params.put("year", currentYear);

        showLoading("");

        ApiClient.getInstance().request(activity, url, params, FteCaculateBean.class, new ResponseCallback() {

            @Override
            public void onSuccess(Response result, int t, String msg) {
                FteCaculateBean resultBean = (FteCaculateBean) result;
                ToastUtils2.showText(resultBean.getMessage());
                // Only code 1 updates the cache; any other code leaves currentMonth where the
                // button handler moved it.
                if (resultBean.getCode() == 1) {
                    if (direction == 0) {
                        dataList.addAll(resultBean.getData());
                        // Initial load assumes the response lists the months in order from
                        // January, so calendar month N sits at index N-1.
                        currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
                    } else if (direction == 1) {
                        dataList.addAll(dataList.size(), resultBean.getData());
                        // Example: 12 cached, 12 appended gives size 24 and currentMonth 24-12+1 =
                        // 13, the first month of the new year.
                        currentMonth = dataList.size() - resultBean.getData().size() + 1;
                    } else if (direction == -1) {
                        dataList.addAll(0, resultBean.getData());
                        // Prepended months shift the old ones right; example: 12 new months put
                        // currentMonth at 12, the last month of the earlier year.
                        currentMonth = resultBean.getData().size();
                    }
                    showMonth();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int t) {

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
    private void onMonthClick(View view) {
        switch (view.getId()) {
            case R.id.fte_pre:
                // Within the cache the step only redisplays; reaching 0 means the month before the
                // oldest cached one is needed.
                currentMonth--;
                if (currentMonth <= 0) {
                    if (EmptyUtils.isNotEmpty(dataList)) {
                        // Steps back from the oldest cached year rather than currentYear, which
                        // may point the other way after a forward load.
                        currentYear = Integer.parseInt(dataList.get(0).getYear()) - 1;
                    } else {
                        currentYear--;
                    }
                    loadData(-1);
                } else {
                    //显示之前缓存数据
                    showMonth();
                }
                break;
            case R.id.fte_next:
                currentMonth++;
                // Example: with 24 months cached, moving from index 24 to 25 triggers loading the
                // year after the newest cached entry.
                if (currentMonth > dataList.size()) {
                    if (EmptyUtils.isNotEmpty(dataList)) {
                        currentYear = Integer.parseInt(dataList.get(dataList.size() - 1).getYear()) + 1;
                    } else {
                        currentYear++;
                    }
                    loadData(1);
                } else {
                    //显示之前缓存数据
                    showMonth();
                }
                break;
        }
    }

    private void showMonth() {
        // Out-of-range indices, such as 0 or size+1 left by a failed load, display nothing and
        // keep the previous rows.
        if (currentMonth <= 0 || currentMonth > dataList.size()) {
            return;
        }
        FteCaculateBean.DataBean dataBean = dataList.get(currentMonth - 1);
        // Shows the empty-month message when the month has no project rows; the month label is
        // still updated.
        if (EmptyUtils.isEmpty(dataBean.getList())) {
            noMessageView.setVisibility(View.VISIBLE);
        } else {
            noMessageView.setVisibility(View.GONE);
        }
        monthText.setText(dataBean.getYear() + "年" + dataBean.getMonth() + "月");
        addItemViews(dataBean.getList());
    }

    private void addItemViews(List<FteCaculateBean.DataBean.ListBean> lists) {
        // Clears the previous month's rows before building new ones, including when the list is
        // null.
        contentLayout.removeAllViews();
        if (lists == null) {
            return;
        }
        // Tracks the previous row's project so consecutive rows of one project show its name and
        // divider only once.
        int lastProjecId = 0;
        for (FteCaculateBean.DataBean.ListBean info : lists) {
            //一级父布局
            LinearLayout parentView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.fte_caculate_title_layout, null);
            FteGroupViewHolder pHolder = new FteGroupViewHolder();
            pHolder.coreText = (TextView) parentView.findViewById(R.id.fte_caculate_core);
            pHolder.subtitleText = (TextView) parentView.findViewById(R.id.fte_caculate_pi);
            pHolder.projectNameText = (TextView) parentView.findViewById(R.id.fte_caculate_project_name);
            pHolder.dividerView = parentView.findViewById(R.id.fte_caculate_top_line);
            pHolder.timeText = (TextView) parentView.findViewById(R.id.fte_caculate_time);
            // Only adjacent rows are compared, so a project that reappears after another project
            // shows its name again.
            if (lastProjecId == info.getProject_id()) {
                pHolder.dividerView.setVisibility(View.GONE);
                pHolder.projectNameText.setVisibility(View.GONE);
            } else {
                pHolder.dividerView.setVisibility(View.VISIBLE);
                pHolder.projectNameText.setVisibility(View.VISIBLE);
                lastProjecId = info.getProject_id();
            }
            pHolder.projectNameText.setText(info.getProject_name());
            pHolder.coreText.setText(info.getHospital_name());
            pHolder.subtitleText.setText(info.getPi_name());
            pHolder.timeText.setText("工时：" + info.getHours() + "h");
            parentView.setTag(pHolder);
            contentLayout.addView(parentView);

            //每一组的子布局
            if (EmptyUtils.isNotEmpty(info.getEvent())) {
                for (FteCaculateBean.DataBean.ListBean.EventBean eventBean : info.getEvent()) {
                    LinearLayout childView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.fte_caculate_children_layout, null);
                    FteChildViewHolder childHolder = new FteChildViewHolder();
                    childHolder.nameText = (TextView) childView.findViewById(R.id.fte_caculate_chilren_name);
                    childHolder.valueText = (TextView) childView.findViewById(R.id.fte_caculate_chilren_value);
                    childHolder.timeText = (TextView) childView.findViewById(R.id.fte_caculate_chilren_time);
                    childHolder.histogramView = (HistogramView) childView.findViewById(R.id.fte_caculate_chilren_process);
                    childHolder.nameText.setText(eventBean.getName());
                    // The percentage is shown as raw text while the histogram uses its converted
                    // float value.
                    childHolder.valueText.setText(eventBean.getEvent_pct() + "");
                    childHolder.timeText.setText("工时：" + eventBean.getTime() + "h");
                    childHolder.histogramView.setProgress(CommonUiUtils.percentToFloat(eventBean.getEvent_pct()));
                    childHolder.histogramView.setRateBackgroundColor("#e4f6eb");
                    childHolder.histogramView.setOrientation(0);
                    // Animation rate scales the converted fraction by 30; example: a converted
                    // value of 0.5 gives a rate of 15.
                    childHolder.histogramView.setAnimRate((int) (CommonUiUtils.percentToFloat(eventBean.getEvent_pct()) * 30.0F));
                    childView.setTag(childHolder);
                    contentLayout.addView(childView);
                }
            }

        }
    }
}
