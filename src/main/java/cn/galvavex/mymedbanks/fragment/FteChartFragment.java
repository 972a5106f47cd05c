/*
 * Shows one month's FTE breakdown for the person whose phone the hosting MyFTEActivity holds, as a
 * pie chart with a month stepper. A whole year is fetched at once. buildDataMap packs each month's
 * year, month and total FTE into a string key that maps to that month's slice list, and
 * showChartForMonth finds the selected month by cutting that key back apart. The arrow buttons
 * move year and month together, then loadOrRefresh either redraws from the map or fetches again
 * when the year differs. The selected slice reaches the label views only through handler messages,
 * which onDestroyView clears.
 */
package cn.galvavex.mymedbanks.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.activity.project.MyFTEActivity;
import cn.galvavex.mymedbanks.base.BaseFragment;
import cn.galvavex.mymedbanks.bean.FTEChart;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;
import cn.galvavex.mymedbanks.utils.DensityUtils;
import cn.galvavex.mymedbanks.utils.ViewHelper;
import cn.galvavex.mymedbanks.view.PieView.PieChartPropListener;
import cn.galvavex.mymedbanks.view.PieView.PieItem;
import cn.galvavex.mymedbanks.view.PieView.PieView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class FteChartFragment extends BaseFragment {

    @ViewInject(R.id.lotteryView)
    private PieView pieView;
    @ViewInject(R.id.tv_project_name)
    private TextView projectNameView;
    @ViewInject(R.id.tv_hs_name)
    private TextView hospitalNameView;
    @ViewInject(R.id.tv_pi_name)
    private TextView piNameView;
    @ViewInject(R.id.tv_month_fte)
    private TextView monthFteView;
    @ViewInject(R.id.tv_fte_per)
    private TextView fteperView;
    @ViewInject(R.id.iv_left)
    private ImageView leftButton;// 前一个月
    @ViewInject(R.id.tv_year)
    private TextView yearView;// 年份
    @ViewInject(R.id.iv_right)
    private ImageView rightButton;// 后一个月
    @ViewInject(R.id.ll_chart)
    private LinearLayout chartLayout;
    @ViewInject(R.id.no_meesage)
    private TextView noMessageView;
    @ViewInject(R.id.iv_arrow)
    private ImageView arrowView;

    /**
     * Replaced wholesale by each successful response; buildDataMap reads it to rebuild dataMap.
     */
    private List<FTEChart.DataBean> dataList = new ArrayList<>();
    /**
     * Selected year; sent as the request parameter and compared with the first four characters of
     * the dataMap keys.
     */
    private int year;
    private int month;// 0~11
    /**
     * Kept so that showProjectPopup opens no second popup while this one is still showing.
     */
    private PopupWindow projectPopup;

    private ArrayList<String> colors = new ArrayList<>();// 颜色
    private ArrayList<String> fteperValues = new ArrayList<>();// 各自的比例
    private ArrayList<String> projectNames = new ArrayList<>();// 项目名称
    private ArrayList<String> hospitalNames = new ArrayList<>();// 医院名称
    private ArrayList<String> piNames = new ArrayList<>();// PI名称
    private ArrayList<String> fteValues = new ArrayList<>();// FTE值

    /**
     * 将一个月份的数据信息构建在一个Map中：年份+月份+月份总的FTE+该月份的所有数据
     */
    private ArrayMap<String, List<FTEChart.DataBean.ListBean>> dataMap = new ArrayMap<>();

    /**
     * Kept from createView as the anchor view for the project-name popup.
     */
    private View rootView;

    @Override
    public View createView() {
        rootView = View.inflate(activity, R.layout.fte_chart_layout, null);
        return rootView;
    }

    @Override
    public void init() {
        // Month arrives zero-based (0 to 11), so one is added for display; months before October
        // get a leading 0, e.g. month 2 shows as 03月 while month 10 shows as 11月.
        year = ViewHelper.getCurrentYearOrMonth(1);
        month = ViewHelper.getCurrentYearOrMonth(2);
        if (month == 9 || month == 10 || month == 11) {
            yearView.setText(year + "年" + (month + 1) + "月");
        } else {
            yearView.setText(year + "年" + 0 + (month + 1) + "月");
        }
        // Listeners are set before the first request; the chart itself is filled only when the
        // response arrives.
        bindListeners();
        requestData();
    }

    @Override
    public void onResume() {
        super.onResume();
        pieView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pieView != null) {
            pieView.pause();
        }
    }

    private void bindListeners() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label changes first, then loadOrRefresh decides between the cached map and
                // the network using the new year.
                moveToPrevMonth();
                loadOrRefresh();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToNextMonth();
                loadOrRefresh();
            }
        });
    }

    /**
     * 前一个月
     */
    private void moveToPrevMonth() {
        int year2 = year;
        int month2 = month;
        // January wraps to December of the previous year, e.g. year Y, month 0 becomes year Y-1,
        // month 11.
        if (month2 == 0) {
            month2 = 11;
            year2 = year - 1;
        } else {
            month2--;
        }
        this.year = year2;
        this.month = month2;
        // Same padding rule as init, applied to the month just stored.
        if (month == 9 || month == 10 || month == 11) {
            yearView.setText(year2 + "年" + (month + 1) + "月");
        } else {
            yearView.setText(year2 + "年" + 0 + (month + 1) + "月");
        }
    }

    /**
     * 后一个月
     */
    private void moveToNextMonth() {
        int year2 = year;
        int month2 = month;
        // December wraps to January of the next year, e.g. year Y, month 11 becomes year Y+1,
        // month 0.
        if (month2 == 11) {
            year2 = year + 1;
            month2 = 0;
        } else {
            month2++;
        }
        this.year = year2;
        this.month = month2;
        if (month == 9 || month == 10 || month == 11) {
            yearView.setText(year2 + "年" + (month + 1) + "月");
        } else {
            yearView.setText(year2 + "年" + 0 + (month + 1) + "月");
        }
    }

    /**
     * 根据条件：判断该年下的某月份数据是否已加载，从而判断是刷新，还是网络加载查看
     */
    private void loadOrRefresh() {
        // Only the first key the iterator yields is inspected. A match between its first four
        // characters and the selected year redraws from memory; a different year or an empty map
        // triggers a fetch.
        Iterator iterator = dataMap.keySet().iterator();
        if (iterator.hasNext()) {
            String key = (String) iterator.next();
            String s1 = key.substring(0, 4);
            if (TextUtils.equals(s1, year + "")) {
                showChartForMonth(year, month);
            } else {
                requestData();
            }
        } else {
            requestData();
        }
    }

    /**
     * 请求数据并初始化
     */
    private void requestData() {
        showLoading(getResources().getString(R.string.listview_loading));

        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().fteChartPath);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("year", year);
        // The cast expects the hosting activity to be MyFTEActivity; any other host throws
        // ClassCastException here.
        params.put("phone", ((MyFTEActivity) getActivity()).personPhone);

        ApiClient.getInstance().request(activity, url, params, 0, FTEChart.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response suc, int tag, String desc) {
                FTEChart fte = (FTEChart) suc;
                // Order matters: the map must be rebuilt from the new list before refreshChart
                // looks up the selected month.
                dataList = fte.getData();
                buildDataMap();
                refreshChart();
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback, int tag) {
                // On failure the chart area is hidden and the no-data text shown, while any
                // previously built map stays in place.
                chartLayout.setVisibility(View.GONE);
                noMessageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Closes the loading indicator opened at the start of requestData.
                dismissLoading();
            }
        });
    }

    /**
     * 构建map
     */
    private void buildDataMap() {
        // Cleared first so that months from an earlier year do not linger beside the new ones.
        dataMap.clear();
        for (FTEChart.DataBean dataBean : dataList) {
            StringBuilder builder = new StringBuilder();
            String year = dataBean.getYear(); // 年份

            String month = dataBean.getMonth();// 月份
            double fte = dataBean.getFte(); // 月FTE
            // The key is year, month and total FTE joined together. showChartForMonth assumes four
            // year characters and two month characters, e.g. month "05" and FTE 1.5 give the year
            // followed by 051.5. A later bean with the same key replaces the earlier list.
            builder.append(year).append(month).append(fte);
            List<FTEChart.DataBean.ListBean> chartList = dataBean.getList();// 数据
            dataMap.put(builder.toString(), chartList);
        }
    }

    /**
     * 刷新图表数据&样式
     */
    private void refreshChart() {
        showChartForMonth(year, month);
        // The current item goes through the handler once straight away so the labels are filled
        // before any selection change; later changes arrive through the listener below.
        Message message = new Message();
        message.obj = pieView.getCurrentChartProp();
        handler.sendMessage(message);
        pieView.setChartPropChangeListener(new PieChartPropListener() {
            @Override
            public void onChartPropChanged(PieItem mPieItem) {
                Message message = new Message();
                message.obj = mPieItem;
                handler.sendMessage(message);
            }
        });
        pieView.start();
    }

    /**
     * Finds the month by splitting every key rather than by exact lookup, because the FTE total
     * inside the key is not known beforehand.
     */
    public void showChartForMonth(int year, int month) {
        Iterator<String> iterator = dataMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String s1 = key.substring(0, 4);
            String s2 = key.substring(4, 6);
            String s3 = key.substring(6, key.length());
            // Drops a leading zero so that "05" compares equal to the one-based month 5; "12" is
            // kept as it is.
            String s4 = s2.startsWith("0") ? s2.substring(1, s2.length()) : "" + s2;
            if (TextUtils.equals(s1, "" + year)) {
                if (TextUtils.equals(s4, (month + 1) + "")) {
                    List<FTEChart.DataBean.ListBean> dataBeen = dataMap.get(key);
                    int size = dataBeen.size();
                    // The month's total FTE text from the key is handed to the pie even when the
                    // month has no slices.
                    pieView.setTargetTextValue(s3);
                    // An empty list hides the chart and shows the no-data text; if no key matches
                    // at all, the visibility of both stays as it was.
                    if (dataBeen.size() == 0) {
                        // 无数据
                        chartLayout.setVisibility(View.GONE);
                        noMessageView.setVisibility(View.VISIBLE);
                        break;
                    } else {
                        chartLayout.setVisibility(View.VISIBLE);
                        noMessageView.setVisibility(View.GONE);
                        showSlices(size, dataBeen);// 饼状图展示
                    }
                }
            }
        }
    }

    /**
     * 饼状图展示
     */
    private void showSlices(int size, List<FTEChart.DataBean.ListBean> dataBeen) {
        // The six lists are parallel, with index i of each describing the i-th bean; all are
        // cleared so a previous month's values cannot shift the indexes.
        colors.clear();
        fteperValues.clear();
        projectNames.clear();
        hospitalNames.clear();
        piNames.clear();
        fteValues.clear();

        for (FTEChart.DataBean.ListBean bean : dataBeen) {
            String fteper = bean.getFoot_fteper();// 每个的值
            Number parse = CommonUiUtils.parsePercent(fteper);
            colors.add(bean.getColor());
            // The ratio is stored as text with an f suffix, e.g. a parsed 0.25 becomes "0.25f".
            // Float.parseFloat accepts that suffix, and the handler strips it before formatting
            // the percent.
            fteperValues.add(parse + "f");
            projectNames.add(bean.getProject_name());
            hospitalNames.add(bean.getHospital_name());
            piNames.add(bean.getPi_name());
            fteValues.add(String.valueOf(bean.getFoot_fte()));
        }
        // Items are filled by index from the parallel lists, so this expects createItems to return
        // no more than size items.
        ArrayList<PieItem> targetItems = pieView.createItems(size);// 拿到新的饼状图块
        for (int i = 0; i < targetItems.size(); i++) {
            PieItem item = targetItems.get(i);
            // Color.parseColor throws IllegalArgumentException for a colour string it does not
            // recognise.
            item.setColor(Color.parseColor(colors.get(i)));// 颜色
            item.setRatio(Float.parseFloat(fteperValues.get(i)));// 比值
            item.setProjectName(projectNames.get(i));// 项目名
            item.setHospitalName(hospitalNames.get(i));// 医院名
            item.setPiName(piNames.get(i));// Pi名
            item.setFte(fteValues.get(i));// 每个月的FTE值
            item.setFteper(String.valueOf(fteperValues.get(i)));// fteper
        }
        pieView.reset();
        pieView.refresh();
        // The arrow's top padding is 265dp on screens at least 1440 pixels wide with density up to
        // 4, and 266dp otherwise.
        if (CommonUiUtils.getScreenWidth(activity) >= 1440 && CommonUiUtils.getScreenDensity(activity) <= 4.0f) {
            arrowView.setPadding(0, DensityUtils.dp2px(265.0F), 0, 0);
        } else {
            arrowView.setPadding(0, DensityUtils.dp2px(266.0F), 0, 0);
        }
    }

    /**
     * 点击事件
     */
    @Event(value = {R.id.tv_project_name})
    private void click(View view) {
        // Bound through the xUtils Event annotation to the project-name view only.
        switch (view.getId()) {
            case R.id.tv_project_name:// 项目名称
                showProjectPopup();
                break;
        }
    }

    /**
     * 项目名称Popup
     */
    private void showProjectPopup() {
        // A new popup is built only when none exists or the previous one has been dismissed, so
        // repeated taps do not stack popups.
        if (projectPopup == null || !projectPopup.isShowing()) {
            View inflate = LayoutInflater.from(activity).inflate(R.layout.show_project_name, null);
            LinearLayout bgLayout = (LinearLayout) inflate.findViewById(R.id.ll_bg);
            TextView proNameView = (TextView) inflate.findViewById(R.id.pro_name);
            proNameView.setText(projectNameView.getText().toString());
            // An alpha of 200 out of 255 makes the popup background partly see-through.
            bgLayout.getBackground().setAlpha(200);
            int w = LinearLayout.LayoutParams.WRAP_CONTENT;
            int h = LinearLayout.LayoutParams.WRAP_CONTENT;
            projectPopup = new PopupWindow(inflate, w, h);//宽和高
            projectPopup.setFocusable(true);
            projectPopup.setOutsideTouchable(true);
            // A transparent background drawable together with outside-touchable lets a tap outside
            // close the popup.
            projectPopup.setBackgroundDrawable(new ColorDrawable(0));
            // Shown at the bottom of the root view, raised by 145dp.
            projectPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, DensityUtils.dp2px(145.0F));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops queued slice messages so that none update label views after they are gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Receives the PieItem sent by refreshChart and by the chart listener, and copies its fields
     * into the label views on the looper of the thread that created the fragment.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PieItem targetItem = (PieItem) msg.obj;
            if (targetItem != null) {
                projectNameView.setText(targetItem.getProjectName());// 项目名称
                // Empty hospital or PI names are replaced by fixed placeholder text.
                if (TextUtils.isEmpty(targetItem.getHospitalName())) {
                    hospitalNameView.setText("暂无医院");
                } else {
                    hospitalNameView.setText(targetItem.getHospitalName());// 医院名
                }
                if (TextUtils.isEmpty(targetItem.getPiName())) {
                    piNameView.setText("暂无PI");
                } else {
                    piNameView.setText(targetItem.getPiName());// Pi名
                }
                monthFteView.setText("月FTE " + targetItem.getFte());// 每个月的FTE值
                monthFteView.setTextColor(targetItem.getColor());
                // The f suffix added in showSlices is removed before formatting, e.g. "0.25f"
                // becomes "0.25".
                String free = CommonUiUtils.formatPercent(targetItem.getFteper().replace("f", ""));// fteper
                fteperView.setText(free);
                fteperView.setTextColor(targetItem.getColor());
            }
        }
    };
}
