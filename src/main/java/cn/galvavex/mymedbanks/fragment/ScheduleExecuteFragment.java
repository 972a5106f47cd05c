/*
 * Shows a project's schedule execution statistics. The project id from the fragment arguments goes
 * to the schedule-execute endpoint, and the reply fills a paged summary strip and an expandable
 * list. initData starts the request. The success callback switches between the content views and
 * the no-message text, then builds the pager only when totals exist and attaches the list adapter
 * only when list entries exist. fillTotalPager splits the totals into pages of four and adds one
 * dot per page, and a page-change listener keeps exactly one dot disabled to mark the current
 * page.
 */
package cn.galvavex.mymedbanks.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.ScheduleExcuteAdapter;
import cn.galvavex.mymedbanks.bean.ScheduleExcuteBean;
import cn.galvavex.mymedbanks.base.BaseFragment;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;
import cn.galvavex.mymedbanks.view.WrapContentHeightViewPager;

import com.blankj.utilcode.utils.EmptyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能描述： 日程执行情况统计界面
 */
public class ScheduleExecuteFragment extends BaseFragment {

    @ViewInject(R.id.schedule_exe_lv)
    ExpandableListView scheduleListView;
    @ViewInject(R.id.no_meesage)
    TextView noMessageView;
    @ViewInject(R.id.schedule_exe_ll)
    LinearLayout contentLayout;
    @ViewInject(R.id.schedule_exe_viewpager)
    WrapContentHeightViewPager viewPager;
    @ViewInject(R.id.schedule_exe_dot)
    LinearLayout dotLayout;;
    /**
     * Stays 0 when the fragment has no arguments or no "pId" entry, and is sent as project_id in
     * the request.
     */
    private int projectId;
    private ScheduleExcuteAdapter scheduleAdapter;
    @Override
    public View createView() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            projectId = bundle.getInt("pId");
        }
        return View.inflate(activity, R.layout.fragment_excute_schedule, null);
    }

    @Override
    public void initData() {
        super.initData();

        loadSchedule();
    }

    /**
     * 获取日程的数据
     */
    private void loadSchedule() {

        Map<String, Object> map = ApiClient.getInstance().newParams();
        map.put("project_id", projectId);
        String url = ApiClient.getInstance()
                .buildUrl(ApiClient.getInstance().SCHEDULE_EXECUTE_PATH);

        // Dismissed in onFinished rather than in each branch, so the indicator closes whichever
        // callback ran before it.
        showLoading("");
        ApiClient.getInstance().request(activity, url, map, ScheduleExcuteBean.class, new ResponseCallback() {

            @Override
            public void onSuccess(Response result, int status, String msg) {
                ScheduleExcuteBean bean = (ScheduleExcuteBean) result;
                // The server message is toasted for any code; only code 1 changes the views, so
                // other codes leave the previous visibility as it was.
                ToastUtils2.showText(bean.getMessage());
                if (bean.getCode() == 1) {
                    if (EmptyUtils.isEmpty(bean.getData())) {
                        contentLayout.setVisibility(View.GONE);
                        scheduleListView.setVisibility(View.GONE);
                        noMessageView.setVisibility(View.VISIBLE);
                        // Returning here skips the pager and the list, which would otherwise read
                        // fields of the empty data.
                        return;
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                        scheduleListView.setVisibility(View.VISIBLE);
                        noMessageView.setVisibility(View.GONE);
                    }

                    // fillTotalPager is reached only with a non-empty total list, which guarantees
                    // at least one page and one dot for the dots.get(0) call inside it.
                    if (EmptyUtils.isNotEmpty(bean.getData().getTotal())) {
                        fillTotalPager(bean);
                    }

                    if (EmptyUtils.isNotEmpty(bean.getData().getList())) {

                        // A new adapter is built for each response from the returned list.
                        scheduleAdapter = new ScheduleExcuteAdapter(activity,bean.getData().getList());
                        scheduleListView.setAdapter(scheduleAdapter);

                    }

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int status) {
                // A failed request shows the same empty state as a successful reply with no data.
                contentLayout.setVisibility(View.GONE);
                scheduleListView.setVisibility(View.GONE);
                noMessageView.setVisibility(View.VISIBLE);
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


    /**
     * 填充
     */
    private void fillTotalPager(ScheduleExcuteBean bean) {

        // Ceiling division by four: 10 entries give 10 / 4 = 2 with remainder 2, so 3 pages, and
        // the last page holds entries 8 and 9.
        int pageCount = bean.getData().getTotal().size() / 4;
        if( bean.getData().getTotal().size() % 4 > 0){
            pageCount += 1;
        }

        final List<View> list = new ArrayList<>();
        for (int i = 0; i < pageCount; i++) {
            View view = LayoutInflater.from(activity).inflate(R.layout.fragment_excute_schedule_item, null);
            TextView title_1 = (TextView) view.findViewById(R.id.schedule_exe_title_1);
            TextView title_2 = (TextView) view.findViewById(R.id.schedule_exe_title_2);
            TextView title_3 = (TextView) view.findViewById(R.id.schedule_exe_title_3);
            TextView title_4 = (TextView) view.findViewById(R.id.schedule_exe_title_4);

            TextView value_1 = (TextView) view.findViewById(R.id.schedule_exe_value_1);
            TextView value_2 = (TextView) view.findViewById(R.id.schedule_exe_value_2);
            TextView value_3 = (TextView) view.findViewById(R.id.schedule_exe_value_3);
            TextView value_4 = (TextView) view.findViewById(R.id.schedule_exe_value_4);

            // Arrays let the slot loop index the four fixed title and value views by position.
            TextView[] titles = {title_1, title_2, title_3, title_4};
            TextView[] values = {value_1, value_2, value_3, value_4};
            // Page i shows entries i*4 through i*4+3; the last page leaves the slots past the end
            // empty.
            for (int k = 0; k < 4 && k + i * 4 < bean.getData().getTotal().size(); k++) {
                titles[k].setText(bean.getData().getTotal().get(k + i * 4).getKey());
                // Concatenating with an empty string turns the value into text whatever its type.
                values[k].setText("" + bean.getData().getTotal().get(k + i * 4).getValue());
            }

            list.add(view);
        }

        final List<ImageView> dots = new ArrayList<>();

        //动态创建dot
        for (int i = 0; i < pageCount; i++) {
            ImageView imageView = new ImageView(activity);
            // At density 3.0 the dot is 15 px and the margin 30 px.
            int size = dp2px(activity, 5.0f);
            int margin = dp2px(activity, 10.0f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.drawable.page_dot);
            dotLayout.addView(imageView);
            dots.add(imageView);
        }

        // The first page is shown at the start, so its dot starts disabled, the state that marks
        // the current page.
        dots.get(0).setEnabled(false);


        viewPager.setAdapter(new ExecutePagerAdapter(list));

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Re-enabling every dot before disabling the selected one keeps exactly one dot
                // marking the current page.
                for (ImageView d : dots) {
                    d.setEnabled(true);
                }

                dots.get(position).setEnabled(false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    /**
     * Serves a fixed list of prebuilt page views. Each view is its own key object: it is added to
     * the container when instantiated and removed when destroyed, so the same view objects are
     * reused instead of being inflated again.
     */
    public class ExecutePagerAdapter extends PagerAdapter {

        private List<View> views;

        public ExecutePagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Identity comparison works because instantiateItem returns the view itself as the
            // key.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }
    }


    /**
     * Converts dp to pixels, rounding to the nearest integer by adding 0.5 before the int cast
     * truncates; 5 dp at density 1.5 gives 7.5 + 0.5 = 8.
     */
    public int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
