/*
 * Checks DailyReportListActivity both when opened from Mine with com_from 1, covering all
 * projects, and when opened through a project's module. It drives the approval, day and person
 * filters, checks the extras a row passes to AddDailyActivity, and pages through the list by
 * dragging its end upward. Rows are read as text and only the yyyy-MM-dd entries are kept, so each
 * test can compare the order of report days.
 */
package cn.galvavex.mymedbanks.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.Robo;
import cn.galvavex.mymedbanks.RoboRunner;
import cn.galvavex.mymedbanks.activity.project.AddDailyActivity;
import cn.galvavex.mymedbanks.activity.project.DailyReportListActivity;
import cn.galvavex.mymedbanks.server.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The daily report list, from Mine (every project) and from a project's module. */
@RunWith(RoboRunner.class)
public class DailyListTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Robo.server();
        Robo.signIn(Daily.PM, "123456", 1);
    }

    /** Job: pending reports first; then refused ones, of today, of one person; a report opens; one can be added. */
    @Test
    public void filterOpenAndAdd() {
        // A copy of refused report 4 dated today becomes report 5, so the refused filter finds two
        // reports.
        Daily.copy(server, 4, 0);
        DailyReportListActivity list = Robo.start(DailyReportListActivity.class, new Intent().putExtra("com_from", 1));
        // By default only pending reports are shown: seeded reports 3 and 2, newest first.
        assertTrue(Robo.idleUntil(() -> dates(list).equals(Arrays.asList("2026-12-03", "2026-12-02"))));

        list.findViewById(R.id.daily_refuse).performClick();
        assertTrue(Robo.idleUntil(() -> dates(list).equals(Arrays.asList(Daily.day(0), "2026-12-01"))));
        // Adding the today filter to the refused one leaves only the copy.
        list.findViewById(R.id.time_today).performClick();
        assertTrue(Robo.idleUntil(() -> dates(list).equals(Arrays.asList(Daily.day(0)))));
        Robo.row(Daily.rows(list), Daily.day(0)).performClick();
        Intent open = Robo.nextStarted(list);
        // From the Mine list a row passes project_id 0, the refused filter as approval type 2 and
        // the today filter as time type 1.
        assertEquals(Arrays.asList(AddDailyActivity.class.getName(), "5 0 2 1"), Arrays.asList(open.getComponent().getClassName(),
                open.getIntExtra("daily_id", 0) + " " + open.getIntExtra("project_id", -1) + " "
                        + open.getStringExtra("daily_approval_type") + " " + open.getStringExtra("daily_time_type")));

        // The person filter is a PopupWindow of people; picking someone who owns none of the shown
        // reports leaves the list empty.
        list.findViewById(R.id.crc_select).performClick();
        PopupWindow people = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Robo.row(((ViewGroup) people.getContentView()).getChildAt(0), "李娜").performClick();
        assertTrue(Robo.idleUntil(() -> list.findViewById(R.id.no_meesage).getVisibility() == View.VISIBLE));
        assertEquals("李娜", Robo.text(list, R.id.crc_select));

        Robo.click(list.findViewById(R.id.right_btn));
        // Adding from the Mine list starts the form with project_id 0, with no project chosen.
        assertEquals(0, Robo.nextStarted(list).getIntExtra("project_id", -1));
    }

    /** Pulled up, the list adds the next page; past the last page it stays as it is. */
    @Test
    public void lastPage() {
        // Ten copies of report 2, dated 30 to 39 days ago, give the list more than one page.
        for (int i = 0; i < 10; i++) {
            Daily.copy(server, 2, -30 - i);
        }
        DailyReportListActivity list = Robo.start(DailyReportListActivity.class, Daily.module());
        ExpandableListView rows = Daily.rows(list);
        // The first page holds 10 reports, and the next pull brings the remaining 2, for 12 in
        // all.
        assertTrue(Robo.idleUntil(() -> rows.getExpandableListAdapter().getGroupCount() == 10));

        pullUp(list);
        assertTrue(Robo.idleUntil(() -> rows.getExpandableListAdapter().getGroupCount() == 12));
        pullUp(list);
        // The second pull has nothing more to load, so once the requests settle the count stays at
        // 12.
        Robo.idleUntil(Robo::requestsDone);
        assertEquals(12, rows.getExpandableListAdapter().getGroupCount());
    }

    /** The report days the list shows, in order. */
    private static List<String> dates(DailyReportListActivity list) {
        // Keeps only texts shaped like yyyy-MM-dd, dropping names, hours and status.
        return Robo.texts(Daily.rows(list)).stream().filter(t -> t.matches("\\d{4}-\\d{2}-\\d{2}")).collect(Collectors.toList());
    }

    /** Scrolls to the end of the list and drags it up. */
    private static void pullUp(DailyReportListActivity list) {
        ExpandableListView rows = Daily.rows(list);
        // The drag loads more only when the list is at its end, so the list is scrolled to the
        // last row and the test waits until it can't scroll further.
        rows.setSelection(rows.getCount() - 1);
        Robo.idleUntil(() -> !rows.canScrollVertically(1));
        View pull = list.findViewById(R.id.mylistview);
        long now = SystemClock.uptimeMillis();
        // A press at y 600 released 100 ms later at y 100 drags 500 px upward, which the
        // pull-to-refresh view reads as pulling up.
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 600, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 100, 0));
    }
}
