/*
 * Drives the project schedule screen against the test server with the seeded user signed in, and
 * reads back what each of its four fragment pages draws. Each test first gets a page's view
 * through page(), then waits for that page's own data before it reads or clicks rows. The last
 * test follows a click on the total hours page to the Intent the screen tried to start, and opens
 * the month-by-month detail screen from it.
 */
package cn.galvavex.mymedbanks.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.ptr.PullToRefreshExpandableListView;

import java.util.Arrays;
import java.util.List;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.Robo;
import cn.galvavex.mymedbanks.RoboRunner;
import cn.galvavex.mymedbanks.activity.project.ProjectScheduleActivity;
import cn.galvavex.mymedbanks.activity.project.TotalTimeItemDetailActivity;
import cn.galvavex.mymedbanks.fragment.BeforeStartScheduleFragment;
import cn.galvavex.mymedbanks.fragment.CoreHoursFragment;
import cn.galvavex.mymedbanks.fragment.ScheduleExecuteFragment;
import cn.galvavex.mymedbanks.fragment.TotalHoursFragment;
import cn.galvavex.mymedbanks.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A project's schedule (ProjectScheduleActivity): total hours, center hours, before-start schedule
 * and execution, each page from its own call; a work content's hours by month (TotalTimeItemDetailActivity).
 * The hours worked are the seed's daily reports (project 1: 2.5 h on 中心启动, 8.5 h on 受试者访视, in 2026-12).
 */
@RunWith(RoboRunner.class)
public class ScheduleTest {
    /**
     * The screen opened fresh in setUp; page() looks its fragments up in it.
     */
    private ProjectScheduleActivity schedule;

    @Before
    public void setUp() throws Exception {
        // The server comes first so that the sign-in and the screen's page calls have the seed to
        // answer from.
        Robo.server();
        Robo.signIn("13800000001", "123456", 1);
        schedule = Robo.start(ProjectScheduleActivity.class, Module.of(1, "项目进度"));
    }

    /** The four pages show the stored plan, hours, critical times and progress numbers. */
    @Test
    public void fourPages() {
        // Waits until the total hours page shows the health text and both seeded work contents.
        assertTrue(Robo.idleUntil(() -> Robo.texts(page(TotalHoursFragment.class)).containsAll(Arrays.asList("良好", "中心启动", "受试者访视"))));

        ExpandableListView centers = ((PullToRefreshExpandableListView) page(CoreHoursFragment.class).findViewById(R.id.listview)).getRefreshableView();
        // There is one month group because all of the seed's reported hours fall in 2026-12; its
        // row's 11 is the 2.5 h plus the 8.5 h.
        assertTrue(Robo.idleUntil(() -> centers.getExpandableListAdapter().getGroupCount() == 1));
        assertTrue(Robo.texts(Module.row(centers, 0)).containsAll(Arrays.asList("2026", "12月", "11")));
        // Rows are counted over the flat list, so once group 0 is open, row 1 is its first child.
        centers.expandGroup(0);
        assertTrue(Robo.texts(Module.row(centers, 1)).containsAll(Arrays.asList("上海市第一人民医院", "5.5h")));

        ExpandableListView before = page(BeforeStartScheduleFragment.class).findViewById(R.id.schedule_bs_lv);
        assertTrue(Robo.idleUntil(() -> before.getExpandableListAdapter() != null));
        // Unexpanded, rows 0 and 1 are the two center groups; the date goes through DateUtils so
        // it matches the page's own format.
        assertTrue(Robo.texts(Module.row(before, 0)).containsAll(Arrays.asList("上海市第一人民医院 王强", "伦理批件", DateUtils.formatDate(1767830400L))));
        assertTrue(Robo.texts(Module.row(before, 1)).containsAll(Arrays.asList("北京协和医院 陈静", "未开始")));
    }

    /** Five totals take two pages of four: the last page shows the fifth alone. */
    @Test
    public void executionPagerEndsOnAPartPage() {
        View execute = page(ScheduleExecuteFragment.class);
        // Two dots mean two pages: five totals at four per page round up to 2.
        assertTrue(Robo.idleUntil(() -> ((ViewGroup) execute.findViewById(R.id.schedule_exe_dot)).getChildCount() == 2));
        ViewPager pager = execute.findViewById(R.id.schedule_exe_viewpager);
        // Measured at a fixed 1080 px width and laid out by hand, the pager builds and sizes its
        // pages before their texts are read.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        pager.layout(0, 0, 1080, 400);
        // The pager keeps the neighbouring page attached, so the texts span both pages: the first
        // page's four totals, then the fifth alone.
        List<String> texts = Robo.texts(pager);
        assertEquals(Arrays.asList("32", "计划例数", "3", "筛选例数", "1", "随机例数", "0", "SAE例数", "0", "脱落例数"), texts);
    }

    /** A work content's title opens its planned and actual hours by month. */
    @Test
    public void workContentHoursByMonth() {
        assertTrue(Robo.idleUntil(() -> Robo.texts(page(TotalHoursFragment.class)).contains("中心启动")));
        // findViewById returns the first title, the 中心启动 row.
        page(TotalHoursFragment.class).findViewById(R.id.total_item_title).performClick();
        Intent open = Robo.nextStarted(schedule);
        // The extra "key" carries the work content's id, 1 here.
        assertEquals(1, open.getIntExtra("key", 0));
        TotalTimeItemDetailActivity detail = Robo.start(TotalTimeItemDetailActivity.class, open);

        View rows = detail.findViewById(R.id.total_time_item_detail_content);
        // The 2026-11 row carries 20 and 0.0; the 2026-12 row carries the seed's 2.5 h of 中心启动.
        assertTrue(Robo.idleUntil(() -> Robo.texts(rows).containsAll(Arrays.asList("2026-11", "20", "0.0", "2026-12", "2.5"))));
    }

    private View page(Class<? extends Fragment> type) {
        // A one-element array lets the lambda keep the view it found, since a lambda may only read
        // effectively final locals.
        View[] view = new View[1];
        Robo.idleUntil(() -> (view[0] = Robo.page(schedule, type)) != null);
        return view[0];
    }
}
