/*
 * Runs project 1's weekly-report module for the second account. MyWeeklySummaryActivity groups
 * reports by center, and AddWeeklyReportActivity adds, previews, edits and deletes them. setUp
 * opens the list and waits for the first center's group. Each screen the list starts is built by
 * hand from the recorded intent, and results are fed back with receiveResult so the list reloads.
 * The add test first stores a dated input entry with one PID row, so the new report can take that
 * week's counts from it; the other tests check week_reports in server.store.
 */
package cn.galvavex.mymedbanks.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.Robo;
import cn.galvavex.mymedbanks.RoboRunner;
import cn.galvavex.mymedbanks.activity.report.AddWeeklyReportActivity;
import cn.galvavex.mymedbanks.activity.report.MyWeeklySummaryActivity;
import cn.galvavex.mymedbanks.module.Module;
import cn.galvavex.mymedbanks.server.ApiServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.ptr.PullToRefreshExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** A project's weekly reports (module 6): list, add, view, edit, delete. */
@RunWith(RoboRunner.class)
public class WeeklyReportTest {
    private ApiServer server;
    /**
     * Opened in setUp and shared with open and groups, which read its expandable list.
     */
    private MyWeeklySummaryActivity list;

    @Before
    public void setUp() throws Exception {
        server = Robo.server();
        Robo.signIn("13800000002", "654321", 1);
        list = Robo.start(MyWeeklySummaryActivity.class, Module.of(1, "项目周报"));
        // The group row of the stored report's center marks the list as loaded.
        assertTrue(Robo.idleUntil(() -> Robo.row(groups(), "上海市第一人民医院") != null));
    }

    /** Job: the list shows the user's stored report; a new one takes the center's counts of the week and shows up in the list. */
    @Test
    public void addReport() {
        // A group shows center, reporter, month, week and both counts; the empty course count
        // shows as 未填.
        assertEquals(Arrays.asList("上海市第一人民医院", "王强", "2026/03", "第10周", "病例数", "10", "疗程数", "未填"), Robo.texts(groups()));
        // Adds an input entry dated today for core_id 2, with one PID row of 3 courses, for the
        // new report to count.
        server.store.insert("input_details", new JsonParser().parse("{\"user\": 2, \"project_id\": 1, \"core_id\": 2, \"add_time\": \""
                + today() + "\", \"remark\": \"\"}").getAsJsonObject());
        server.store.insert("input_detail_pids", new JsonParser().parse("{\"detail_id\": 2, \"pid\": \"P9\", \"pid_type\": 1,"
                + " \"counum\": 3, \"cou_type\": 1, \"many_remark\": \"\"}").getAsJsonObject());

        Robo.click(list.findViewById(R.id.right_btn));
        AddWeeklyReportActivity add = Robo.start(AddWeeklyReportActivity.class, Robo.nextStarted(list));
        Robo.pick(add, R.id.add_report_db_lv, "北京协和医院 肿瘤科");
        // For the picked center, the new course count 3 is that row's counum and the new case
        // count 1 is its single PID.
        assertTrue(Robo.idleUntil(() -> "3".equals(Robo.text(add, R.id.add_report_detail_new_course_count))));
        assertEquals("1", Robo.text(add, R.id.add_report_detail_new_case_count));
        Robo.type(add, R.id.add_report_detail_case_count, "8");
        Robo.type(add, R.id.add_report_other, "新中心");
        Robo.click(add.findViewById(R.id.right_tv));

        assertTrue(Robo.idleUntil(add::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The new report gets id 3 because two reports were stored before.
        JsonObject stored = server.store.byId("week_reports", 3);
        assertEquals(today(), stored.get("add_time").getAsString());
        assertEquals("8", stored.get("pidnum_plan").getAsString());
        // The course count was left empty and is stored as 999.
        assertEquals("999", stored.get("counum_plan").getAsString());
        // counum_add keeps the 3 drawn from the input details rather than a typed value.
        assertEquals(3, stored.get("counum_add").getAsInt());
        shadowOf(list).receiveResult(new Intent(list, AddWeeklyReportActivity.class), Activity.RESULT_OK, null);
        assertTrue(Robo.idleUntil(() -> Robo.row(groups(), "北京协和医院") != null));
        assertTrue(Robo.texts(groups()).containsAll(Arrays.asList("陈静", "8", "上海市第一人民医院")));
    }

    /** Job: a report opens read-only; edit starts from its stored date and values, and saving shows what was stored. */
    @Test
    public void viewAndEditReport() {
        AddWeeklyReportActivity report = open();
        assertTrue(Robo.texts(report.findViewById(R.id.preview_layout)).containsAll(Arrays.asList("李娜", "上海市第一人民医院 呼吸内科",
                "2026-03-02", "第10周", "10", "未填", "入组顺利")));

        Robo.click(report.findViewById(R.id.right_tv));
        // Edit starts from the stored date, not from today.
        assertEquals("2026-03-02", Robo.text(report, R.id.add_report_time));
        assertEquals("10", Robo.text(report, R.id.add_report_detail_case_count));
        Robo.type(report, R.id.add_report_detail_course_count, "20");
        Robo.type(report, R.id.add_report_other, "补充了疗程");
        Robo.click(report.findViewById(R.id.right_tv));

        // Waiting for the preview's remark means the save has returned and the preview has been
        // redrawn.
        assertTrue(Robo.idleUntil(() -> "补充了疗程".equals(Robo.text(report, R.id.pre_other))));
        assertEquals("20", Robo.text(report, R.id.pre_course_count));
        assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
        JsonObject stored = server.store.byId("week_reports", 1);
        assertEquals("20", stored.get("counum_plan").getAsString());
        assertEquals("2026-03-02", stored.get("add_time").getAsString());
        // core_id stays 1, so editing keeps the report's center.
        assertEquals(1, stored.get("core_id").getAsInt());
    }

    /** Job: delete, confirmed in the dialog, removes the report and closes the screen. */
    @Test
    public void deleteReport() {
        AddWeeklyReportActivity report = open();
        Robo.click(report.findViewById(R.id.right_tv));
        Robo.click(report.findViewById(R.id.delete_week_report));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_submit).performClick();

        assertTrue(Robo.idleUntil(report::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
        assertNull(server.store.byId("week_reports", 1));
        // One of the two stored reports remains.
        assertEquals(1, server.store.table("week_reports").size());
    }

    /** A delete the server refuses (the report is gone) shows its message, keeps the screen and closes the loading dialog. */
    @Test
    public void refusedDeleteClosesLoading() {
        AddWeeklyReportActivity report = open();
        Robo.click(report.findViewById(R.id.right_tv));
        // Removing the report after the screen loaded makes the server refuse the delete that
        // follows.
        server.store.table("week_reports").remove(server.store.byId("week_reports", 1));
        Robo.click(report.findViewById(R.id.delete_week_report));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_submit).performClick();
        // Read right after the confirm, the latest dialog is the loading dialog the delete shows.
        Dialog loading = ShadowDialog.getLatestDialog();

        assertTrue(Robo.idleUntil(() -> "周报不存在".equals(Robo.lastToast())));
        // The refusal must close the loading dialog as well as show the message.
        assertFalse(loading.isShowing());
        assertFalse(report.isFinishing());
    }

    /** Saving without a center (the required row) only asks for one; nothing is stored. */
    @Test
    public void addWithoutCenterAsksForOne() {
        Robo.click(list.findViewById(R.id.right_btn));
        AddWeeklyReportActivity add = Robo.start(AddWeeklyReportActivity.class, Robo.nextStarted(list));
        assertTrue(Robo.idleUntil(() -> Robo.row(add.findViewById(R.id.add_report_db_lv), "北京协和医院 肿瘤科") != null));
        Robo.click(add.findViewById(R.id.right_tv));

        assertEquals("请选择中心", Robo.lastToast());
        assertFalse(add.isFinishing());
        // Still the two stored reports: the refused save stored nothing.
        assertEquals(2, server.store.table("week_reports").size());
    }

    private AddWeeklyReportActivity open() {
        // Here the group row itself opens the report, whereas the input list opens through an
        // inner view.
        Robo.row(groups(), "上海市第一人民医院").performClick();
        Intent intent = Robo.nextStarted(list);
        assertEquals(1, intent.getIntExtra("report_id", 0));
        AddWeeklyReportActivity report = Robo.start(AddWeeklyReportActivity.class, intent);
        // The reporter's name showing in the preview means the report has loaded.
        assertTrue(Robo.idleUntil(() -> "李娜".equals(Robo.text(report, R.id.pre_name))));
        return report;
    }

    private ViewGroup groups() {
        return ((PullToRefreshExpandableListView) list.findViewById(R.id.my_weekly_summary_lv)).getRefreshableView();
    }

    /**
     * The yyyy-MM-dd form matches the stored add_time; InputDetailTest uses this too.
     */
    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
