/*
 * Checks the My FTE screen's three pages (the list of months and days, the month's pie chart and
 * the month's calculated hours) against the test server, signed in as the CRC. Setup seeds this
 * month's reports, so every expected text is derived from `first` and from those reports. The
 * helpers at the end rebuild the date, weekday and FTE texts from the calendar, so the tests hold
 * in any month. Each page loads asynchronously, so each check first waits with Robo.idleUntil.
 */
package cn.galvavex.mymedbanks.fte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.TextStyle;
import java.util.Arrays;
import java.util.Locale;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.Robo;
import cn.galvavex.mymedbanks.RoboRunner;
import cn.galvavex.mymedbanks.activity.project.FTEDetailActivity;
import cn.galvavex.mymedbanks.activity.project.MyFTEActivity;
import cn.galvavex.mymedbanks.fragment.FteCalculateFragment;
import cn.galvavex.mymedbanks.fragment.FteChartFragment;
import cn.galvavex.mymedbanks.fragment.FteListFragment;
import cn.galvavex.mymedbanks.server.ApiServer;

import com.handmark.pulltorefresh.library.ptr.PullToRefreshSuspendingExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** My FTE: a person's days by month, the month's chart by project and center, the calculated hours by work content. */
@RunWith(RoboRunner.class)
public class MyFteTest {
    /**
     * The first day of the current month; first.plusDays(1) always stays in the same month, since
     * every month has at least 28 days.
     */
    private final LocalDate first = LocalDate.now().withDayOfMonth(1);
    private ApiServer server;

    /** The CRC's reports of this month (8 h: 4 h on the 1st in two items at centre 1, 4 h on the 2nd at centre 2), and one of another person. */
    @Before
    public void setUp() throws Exception {
        server = Robo.server();
        Robo.signIn(Fte.CRC, "654321", 1);
        // Emptied first so that only the reports seeded below count toward the totals.
        server.store.table("daily_reports").clear();
        Fte.report(server, Fte.CRC, first, 1, "2,21", 3);
        Fte.report(server, Fte.CRC, first, 1, "1", 1);
        Fte.report(server, Fte.CRC, first.plusDays(1), 2, "2,22", 4);
        // Another person's report: the CRC's 8 h come only from the three reports above (3 + 1 +
        // 4), so any leak of this one would change every total.
        Fte.report(server, Fte.PM, first, 3, "1", 5);
    }

    /** Job: the year's months with their FTE, a month's days with their hours; a day opens its detail. */
    @Test
    public void daysByMonth() {
        MyFTEActivity fte = Robo.start(MyFTEActivity.class, Fte.mine());
        ExpandableListView rows = rows(fte);
        // One group, because only the current month has hours.
        assertTrue(Robo.idleUntil(() -> rows.getExpandableListAdapter().getGroupCount() == 1));
        rows.expandGroup(0);
        // Nine texts: the month row's three (month, label, FTE) plus three for each of the two
        // days (date, weekday, hours).
        assertTrue(Robo.idleUntil(() -> Robo.texts(rows).size() == 9));
        // Days are listed newest first, so the 2nd comes before the 1st. The 8 h give e.g. fte(8,
        // …) = "0.05" in a month of 22 working days.
        assertEquals(Arrays.asList(first.getMonthValue() + "月", "FTE：", fte(8, first), day(first.plusDays(1)),
                week(first.plusDays(1)), "4.0", day(first), week(first), "4.0"), Robo.texts(rows));

        // The detail intent carries the phone, the name and the day in the form Fte.seconds gives.
        Robo.row(rows, day(first)).performClick();
        Intent detail = Robo.nextStarted(fte);
        assertEquals(FTEDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(Arrays.asList(Fte.CRC, "李娜", Fte.seconds(first)), Arrays.asList(detail.getStringExtra("person_phone"),
                detail.getStringExtra("person_name"), detail.getStringExtra("date")));
    }

    /** Job: the month's pie by project and center, its first slice told; a tap on the other half tells that one. */
    @Test
    public void monthChart() {
        MyFTEActivity fte = Robo.start(MyFTEActivity.class, Fte.mine());
        Robo.click(fte.findViewById(R.id.rb_fte_chart));
        View chart = Robo.page(fte, FteChartFragment.class);
        TextView hospital = chart.findViewById(R.id.tv_hs_name);
        // The hospital name appears only after the chart's data has loaded.
        assertTrue(Robo.idleUntil(() -> "上海市第一人民医院".equals(hospital.getText().toString())));
        // The first slice is centre 1's 4 h out of the CRC's 8, hence 50.00% and fte(4, first).
        assertEquals(Arrays.asList(label(first), Fte.PROJECT, "上海市第一人民医院", "王强", "月FTE：", "月FTE " + fte(4, first),
                "占比：", "50.00%"), Robo.texts(chart));

        View pie = chart.findViewById(R.id.lotteryView);
        long now = SystemClock.uptimeMillis();
        // A press and a release 50 ms apart at the same point make a tap on the upper half of the
        // pie, which selects the other slice (centre 2).
        pie.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pie.getWidth() / 2f, pie.getHeight() / 4f, 0));
        pie.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, pie.getWidth() / 2f, pie.getHeight() / 4f, 0));
        assertTrue(Robo.idleUntil(() -> "北京协和医院".equals(hospital.getText().toString())));
        assertEquals("陈静", Robo.text(chart, R.id.tv_pi_name));
        assertEquals(Color.parseColor("#7ED321"), ((TextView) chart.findViewById(R.id.tv_fte_per)).getCurrentTextColor());
    }

    /** Job: the month's hours by project and center, each split by work content with its share. */
    @Test
    public void calculatedHours() {
        MyFTEActivity fte = Robo.start(MyFTEActivity.class, Fte.mine());
        Robo.click(fte.findViewById(R.id.rb_caculate));
        // The page may not exist until the tab is chosen, so the null check must come before the
        // text check.
        assertTrue(Robo.idleUntil(() -> Robo.page(fte, FteCalculateFragment.class) != null
                && Robo.texts(Robo.page(fte, FteCalculateFragment.class)).contains(Fte.PROJECT)));
        // The heading pads no month, unlike label(). Per centre, each work content's share of its
        // hours: 3 of 4 h = 75%, 1 of 4 h = 25%, and at centre 2 4 of 4 h = 100%.
        assertEquals(Arrays.asList(first.getYear() + "年" + first.getMonthValue() + "月", Fte.PROJECT, "上海市第一人民医院", "王强", "工时：4.0h",
                "受试者访视/筛选访视", "75%", "工时：3.0h", "中心启动", "25%", "工时：1.0h",
                "北京协和医院", "陈静", "工时：4.0h", "受试者访视/随机访视", "100%", "工时：4.0h"),
                Robo.texts(Robo.page(fte, FteCalculateFragment.class)));
    }

    /** A month without hours says so in the chart and the calculation; so does a year without any in the list. */
    @Test
    public void monthWithoutHours() {
        MyFTEActivity fte = Robo.start(MyFTEActivity.class, Fte.mine());
        View list = Robo.page(fte, FteListFragment.class);
        // The step back is taken only after the current period has loaded.
        assertTrue(Robo.idleUntil(() -> rows(fte).getExpandableListAdapter().getGroupCount() == 1));
        // Steps back one period, which has no seeded reports, so the empty view replaces the list.
        list.findViewById(R.id.iv_left).performClick();
        assertTrue(Robo.idleUntil(() -> list.findViewById(R.id.no_meesage).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, list.findViewById(R.id.listView).getVisibility());

        Robo.click(fte.findViewById(R.id.rb_fte_chart));
        View chart = Robo.page(fte, FteChartFragment.class);
        // Waiting for the current month's project keeps the stepped request as the latest one.
        assertTrue(Robo.idleUntil(() -> ((TextView) chart.findViewById(R.id.tv_project_name)).length() > 0));
        chart.findViewById(R.id.iv_left).performClick();
        assertTrue(Robo.idleUntil(() -> chart.findViewById(R.id.no_meesage).getVisibility() == View.VISIBLE));
        // Of the chart only the previous month's label and the no-data text remain.
        assertEquals(Arrays.asList(label(first.minusMonths(1)), "暂无数据"), Robo.texts(chart));

        Robo.click(fte.findViewById(R.id.rb_caculate));
        // The current month is loaded (its project shown) before the calculation steps back.
        assertTrue(Robo.idleUntil(() -> Robo.page(fte, FteCalculateFragment.class) != null
                && Robo.texts(Robo.page(fte, FteCalculateFragment.class)).contains(Fte.PROJECT)));
        View calculation = Robo.page(fte, FteCalculateFragment.class);
        Robo.click(calculation.findViewById(R.id.fte_pre));
        LocalDate before = first.minusMonths(1);
        // The exact list is awaited, since the current month's rows must be gone as well.
        assertTrue(Robo.idleUntil(() -> Robo.texts(calculation).equals(Arrays.asList(before.getYear() + "年" + before.getMonthValue() + "月", "暂无数据"))));
    }

    /** A month of one digit (the first ahead) shows its hours in the chart, its label with a leading zero. */
    @Test
    public void singleDigitMonth() {
        // Finds the fewest steps forward that reach a month of 1 to 9: from October, +1 (11) and
        // +2 (12) fail and +3 gives January, so steps is 3. From March, steps is 1.
        int steps = 1;
        while (first.plusMonths(steps).getMonthValue() > 9) {
            steps++;
        }
        LocalDate ahead = first.plusMonths(steps);
        // An 8 h report at centre 3, the only one in that month, hence the 100.00% below.
        Fte.report(server, Fte.CRC, ahead, 3, "1", 8);
        MyFTEActivity fte = Robo.start(MyFTEActivity.class, Fte.mine());
        Robo.click(fte.findViewById(R.id.rb_fte_chart));
        View chart = Robo.page(fte, FteChartFragment.class);
        assertTrue(Robo.idleUntil(() -> ((TextView) chart.findViewById(R.id.tv_project_name)).length() > 0));
        // Each press of the right arrow moves the chart one month ahead.
        for (int i = 0; i < steps; i++) {
            chart.findViewById(R.id.iv_right).performClick();
        }
        assertTrue(Robo.idleUntil(() -> "华山医院".equals(Robo.text(chart, R.id.tv_hs_name))));
        // label() pads the month, so month 4 shows as "04月".
        assertEquals(Arrays.asList(label(ahead), "糖尿病新药II期临床研究", "华山医院", "赵敏", "月FTE：", "月FTE " + fte(8, ahead),
                "占比：", "100.00%"), Robo.texts(chart));
    }

    /**
     * The pull-to-refresh wrapper holds the actual ExpandableListView.
     */
    private static ExpandableListView rows(MyFTEActivity fte) {
        return ((PullToRefreshSuspendingExpandableListView) Robo.page(fte, FteListFragment.class).findViewById(R.id.listView))
                .getRefreshableView();
    }

    /** The hours' FTE in the month as the server reckons it: over 8 h a working day. */
    private static String fte(double hours, LocalDate month) {
        // Weekdays from the 1st to the last day (datesUntil excludes its end, hence plusDays(1)).
        // Holidays are not excluded.
        long workingDays = YearMonth.from(month).atDay(1).datesUntil(YearMonth.from(month).atEndOfMonth().plusDays(1))
                .filter(d -> d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY).count();
        // Rounds to two decimals: 8 h over 22 days is 8 / 176 = 0.04545, ×100 = 4.545, rounded to
        // 5, giving "0.05". String.valueOf prints no trailing zero, e.g. "0.1".
        return String.valueOf(Math.round(hours / (8 * workingDays) * 100) / 100.0);
    }

    private static String label(LocalDate month) {
        // Year and zero-padded month, as the chart shows them.
        return String.format(Locale.ROOT, "%d年%02d月", month.getYear(), month.getMonthValue());
    }

    private static String day(LocalDate day) {
        // Month and day, both zero-padded.
        return String.format(Locale.ROOT, "%02d月%02d日", day.getMonthValue(), day.getDayOfMonth());
    }

    private static String week(LocalDate day) {
        // The full weekday name in Chinese.
        return day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.CHINA);
    }
}
