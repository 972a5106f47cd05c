/*
 * Checks AddDailyInBlukActivity, the one-day view that lists the signed-in user's reports across
 * projects with a day total, steps between days, and adds or deletes reports. Tests seed extra
 * reports by copying report 4 to chosen days with Daily.copy, start the screen, wait for the
 * asynchronous load, and compare the shown cards and totals with server.store. Adding goes through
 * AddDailyProListActivity and then AddDailyActivity, whose result is handed back by hand to close
 * the project list.
 */
package cn.galvavex.mymedbanks.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.Robo;
import cn.galvavex.mymedbanks.RoboRunner;
import cn.galvavex.mymedbanks.activity.project.AddDailyActivity;
import cn.galvavex.mymedbanks.activity.project.AddDailyInBlukActivity;
import cn.galvavex.mymedbanks.activity.project.AddDailyProListActivity;
import cn.galvavex.mymedbanks.server.ApiServer;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** One day's reports across projects, from the message tab. */
@RunWith(RoboRunner.class)
public class DailyBulkTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Robo.server();
        Robo.signIn(Daily.PM, "123456", 1);
    }

    /** Job: today's reports of two projects with the day's total; the day before; one opens; one is deleted. */
    @Test
    public void daysReports() {
        // The copies get ids 5, 6 and 7: two for today and one for yesterday, with the second
        // moved to project 2 and its item set to 2.0 hours.
        Daily.copy(server, 4, 0);
        JsonObject other = Daily.copy(server, 4, 0);
        other.addProperty("project_id", 2);
        other.getAsJsonArray("event").get(0).getAsJsonObject().addProperty("time", 2.0);
        Daily.copy(server, 4, -1);
        AddDailyInBlukActivity bulk = Robo.start(AddDailyInBlukActivity.class);
        ViewGroup cards = bulk.findViewById(R.id.dailybluk_content);
        // Today's total sums the two copies, 1.5 + 2.0 = 3.5; each card shows the project name,
        // work content and hours.
        assertTrue(Robo.idleUntil(() -> "总时长 3.5h".equals(Robo.text(bulk, R.id.dailybluk_sum_hours))));
        assertEquals(Arrays.asList("肺癌靶向药III期临床研究", "中心启动", "1.5", "糖尿病新药II期临床研究", "中心启动", "2.0"),
                Robo.texts(cards));

        // Yesterday holds only the third copy, at 1.5 h.
        Robo.click(bulk.findViewById(R.id.dailybluk_pre));
        assertTrue(Robo.idleUntil(() -> "总时长 1.5h".equals(Robo.text(bulk, R.id.dailybluk_sum_hours))));
        assertEquals(day(-1), Robo.text(bulk, R.id.dailybluk_date));
        Robo.click(bulk.findViewById(R.id.dailybluk_next));
        // Next returns to today, and its two cards are awaited before they are used.
        assertTrue(Robo.idleUntil(() -> cards.getChildCount() == 2));

        // The second card is report 6 in project 2, and it opens AddDailyActivity with status_tag
        // 1 to show that report.
        cards.getChildAt(1).performClick();
        Intent open = Robo.nextStarted(bulk);
        assertEquals(Arrays.asList(1, 6, 2), Arrays.asList(open.getIntExtra("status_tag", 0), open.getIntExtra("daily_id", 0),
                open.getIntExtra("project_id", 0)));
        // Deleting the first card, report 5, after confirmation leaves report 6 in place, so the
        // total falls to 2.0.
        cards.getChildAt(0).findViewById(R.id.dailybluk_item_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_submit).performClick();
        assertTrue(Robo.idleUntil(() -> "总时长 2.0h".equals(Robo.text(bulk, R.id.dailybluk_sum_hours))));
        assertEquals(1, cards.getChildCount());
        assertNull(server.store.byId("daily_reports", 5));
    }

    /** Job: adding picks the project, writes the report for the day shown; the project list closes and the day shows it. */
    @Test
    public void addPicksTheProject() {
        // A controller is kept so the day view can be resumed after the report has been added.
        ActivityController<AddDailyInBlukActivity> controller = Robolectric.buildActivity(AddDailyInBlukActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddDailyInBlukActivity.class)).setup();
        AddDailyInBlukActivity bulk = controller.get();
        // Going back a day first checks that the new report takes the day shown rather than today.
        Robo.click(bulk.findViewById(R.id.dailybluk_pre));
        Robo.click(bulk.findViewById(R.id.dailybluk_add));
        AddDailyProListActivity projects = Robo.start(AddDailyProListActivity.class, Robo.nextStarted(bulk));
        ViewGroup rows = projects.findViewById(R.id.add_daily_pro_listview);
        assertTrue(Robo.idleUntil(() -> Robo.row(rows, "糖尿病新药II期临床研究") != null));
        // The project list shows the user's two projects.
        assertEquals(2, rows.getChildCount());
        Robo.row(rows, "糖尿病新药II期临床研究").findViewById(R.id.pro_list_rl).performClick();
        Intent intent = Robo.nextStarted(projects);
        AddDailyActivity add = Robo.start(AddDailyActivity.class, intent);
        // The form shows the day chosen in the bulk screen.
        assertEquals(day(-1), Robo.text(add, R.id.daily_date));
        ViewGroup centers = add.findViewById(R.id.single_listview);
        // Project 2 has one center, which loads asynchronously.
        assertTrue(Robo.idleUntil(() -> centers.getChildCount() == 1));
        centers.getChildAt(0).findViewById(R.id.checkedView).performClick();
        // 8 half-hour steps give 4.0 hours.
        Daily.fill(add, 0, 8, "中心启动", "1", "");
        Robo.click(add.findViewById(R.id.save_to_server));
        assertTrue(Robo.idleUntil(add::isFinishing));
        // Robolectric does not pass results between activities, so AddDailyActivity's result code
        // is handed to the project list, which then finishes.
        shadowOf(projects).receiveResult(intent, shadowOf(add).getResultCode(), null);

        assertTrue(projects.isFinishing());
        assertEquals(Arrays.asList("2", Daily.day(-1), "4.0"), Daily.fields(server.store.byId("daily_reports", 5),
                "project_id", "start_time", "hours"));
        // After resuming, the day view shows yesterday with the new 4.0 h report as its only one.
        controller.pause().resume();
        assertTrue(Robo.idleUntil(() -> "总时长 4.0h".equals(Robo.text(bulk, R.id.dailybluk_sum_hours))));
    }

    /** A day without reports says so, and the day after today can't be opened. */
    @Test
    public void emptyDay() {
        AddDailyInBlukActivity bulk = Robo.start(AddDailyInBlukActivity.class);
        // The seeded reports lie on other days, so today shows the empty message and a zero total.
        assertTrue(Robo.idleUntil(() -> bulk.findViewById(R.id.no_meesage).getVisibility() == View.VISIBLE));
        assertEquals("总时长 0.0h", Robo.text(bulk, R.id.dailybluk_sum_hours));

        // Moving past today is refused with a toast, and the date stays on today.
        Robo.click(bulk.findViewById(R.id.dailybluk_next));
        assertEquals("不能新建明天的日报", Robo.lastToast());
        assertEquals(day(0), Robo.text(bulk, R.id.dailybluk_date));
    }

    /** The day days from today as the screens show it. */
    private static String day(int days) {
        // Uses the same day arithmetic as Daily.day, formatted with the year, month and day
        // suffixes the bulk screens display.
        return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("yyyy年MM月dd日"));
    }
}
