/*
 * Drives the daily report screens under Robolectric against an in-process ApiServer, checking both
 * the views and the rows the server stores. Each test signs in as the project manager in setUp and
 * starts screens through Robo. Picker answers are fed back with receiveResult, asynchronous loads
 * are awaited with Robo.idleUntil, and server.store is then read directly. The open helper starts
 * AddDailyActivity the way a list row does and blocks until the requested report has loaded; items
 * flattens a stored report's work items so they can be compared.
 */
package cn.galvavex.mymedbanks.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.Robo;
import cn.galvavex.mymedbanks.RoboRunner;
import cn.galvavex.mymedbanks.activity.project.AddDailyActivity;
import cn.galvavex.mymedbanks.activity.project.DailyApproveCommonsActivity;
import cn.galvavex.mymedbanks.activity.project.DailyReportListActivity;
import cn.galvavex.mymedbanks.activity.project.WorkContentActivity;
import cn.galvavex.mymedbanks.server.ApiServer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.ptr.PullToRefreshSwipeMenuExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Writing a daily report, viewing, editing and deleting one's own, approving and refusing. */
@RunWith(RoboRunner.class)
public class AddDailyTest {
    /**
     * Kept so that tests can check what the screens stored by reading server.store directly
     * instead of the UI.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // The server is created before signing in, so the session is made against it; the tests
        // expect a newly stored report to get id 5 after the seeded ones.
        server = Robo.server();
        Robo.signIn(Daily.PM, "123456", 1);
    }

    /** Job: from the project's list, a report with a center, a stage and two items is stored, and the list shows it. */
    @Test
    public void writeReport() {
        // Built through a controller rather than Robo.start so the list can be paused and resumed
        // at the end of the test.
        ActivityController<DailyReportListActivity> controller = Robolectric.buildActivity(DailyReportListActivity.class,
                Daily.module().setClass(RuntimeEnvironment.getApplication(), DailyReportListActivity.class)).setup();
        DailyReportListActivity list = controller.get();
        // The add button only becomes visible once the list's load has finished, so the test waits
        // for it before clicking.
        assertTrue(Robo.idleUntil(() -> list.findViewById(R.id.right_btn).getVisibility() == View.VISIBLE));
        Robo.click(list.findViewById(R.id.right_btn));
        // AddDailyActivity is started from the Intent the list launched, so it gets the project
        // extras the list passes.
        AddDailyActivity add = Robo.start(AddDailyActivity.class, Robo.nextStarted(list));
        Robo.pick(add, R.id.single_listview, "上海市第一人民医院");
        Robo.pick(add, R.id.gradation_single_listview, "筛选期");
        // Item 0 gets 3 half-hour steps (1.5 h) and work content path 2,21; after add_ll creates
        // item 1, that item gets 2 steps (1.0 h), so the footer total is 1.5 + 1.0 = 2.5.
        Daily.fill(add, 0, 3, "受试者访视/筛选访视", "2,21", "筛选访视1例");
        Robo.click(add.findViewById(R.id.add_ll));
        Daily.fill(add, 1, 2, "中心启动", "1", "");
        Robo.type(add, R.id.remark_edittext, "顺利");
        assertEquals("工时 2.5h", Robo.text(add, R.id.daily_sum_hours));
        Robo.click(add.findViewById(R.id.save_to_server));

        // Saving is asynchronous: the screen finishes with RESULT_OK only after the server has
        // accepted the report.
        assertTrue(Robo.idleUntil(add::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Fields come back as text, with approval_type 0 for a report not yet reviewed and the
        // picked center and stage both stored as id 1.
        JsonObject report = server.store.byId("daily_reports", 5);
        assertEquals(Arrays.asList(Daily.PM, "1", "1", "1", Daily.day(0), "2.5", "0", "顺利"), Daily.fields(report,
                "user", "project_id", "core_id", "gradation", "start_time", "hours", "approval_type", "remark"));
        // Each item is stored as its content id path, hours and detail; the second item's empty
        // detail leaves a trailing space.
        assertEquals(Arrays.asList("2,21 1.5 筛选访视1例", "1 1.0 "), items(report));
        // The test relies on the list reloading on resume, after which a row dated today appears.
        controller.pause().resume();
        assertTrue(Robo.idleUntil(() -> Robo.row(Daily.rows(list), Daily.day(0)) != null));
    }

    /** Job: one's own refused report shows its trail; edited, it is stored pending again with its item kept. */
    @Test
    public void viewAndEditOwnReport() {
        // Report 4 is seeded as refused (approval type 2); its preview lists the hours, center,
        // stage, work content and the approver's refusal with its reason.
        AddDailyActivity screen = open(4, "2");
        assertTrue(Robo.texts(screen.findViewById(R.id.daily_preview_ll)).containsAll(Arrays.asList("1.5", "北京协和医院",
                "随访期", "中心启动", "张伟", "拒绝", "工时填写有误")));
        // The right button is shown because the report belongs to the signed-in user; it opens a
        // menu dialog offering edit and delete.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.right_btn).getVisibility());

        Robo.click(screen.findViewById(R.id.right_btn));
        // Choosing edit turns the preview into the form, prefilled with the stored item.
        ShadowDialog.getLatestDialog().findViewById(R.id.dg_edit).performClick();
        ViewGroup item = Daily.item(screen, 0);
        assertEquals("中心启动", Robo.text(item, R.id.event_value));
        ((SeekBar) item.findViewById(R.id.seekbar)).setProgress(4);
        // The SeekBar was just set to 4 half-hour steps, so the saved hours become 2.0.
        Robo.type(screen, R.id.remark_edittext, "已更正");
        Robo.click(screen.findViewById(R.id.save_to_server));

        // After saving, the screen returns to the preview; the new remark appearing there marks
        // the end of the save.
        assertTrue(Robo.idleUntil(() -> "已更正".equals(Robo.text(screen, R.id.daily_preview_remark))));
        JsonObject report = server.store.byId("daily_reports", 4);
        // Editing resets approval_type to 0 (pending) and keeps center id 2 from the stored
        // report.
        assertEquals(Arrays.asList("2.0", "0", "2"), Daily.fields(report, "hours", "approval_type", "core_id"));
        // The item keeps its stored id 5 instead of being replaced by a new item.
        assertEquals(5, report.getAsJsonArray("event").get(0).getAsJsonObject().get("id").getAsInt());
    }

    /** Job: one's own report is deleted after the confirmation and the screen closes. */
    @Test
    public void deleteOwnReport() {
        AddDailyActivity screen = open(4, "2");
        Robo.click(screen.findViewById(R.id.right_btn));
        ShadowDialog.getLatestDialog().findViewById(R.id.dg_delete).performClick();
        // Delete asks for confirmation in a second dialog, and only dialog_submit sends the
        // request.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_submit).performClick();

        assertTrue(Robo.idleUntil(screen::isFinishing));
        // byId returns null once the row has been removed.
        assertNull(server.store.byId("daily_reports", 4));
    }

    /** Job: the manager agrees to a pending report and goes on to the next; refuses that one with a reason; then none is left. */
    @Test
    public void approveAndRefuse() {
        // Report 3 is seeded as pending and is opened with the pending filter, so agreeing can
        // move on to the next pending report.
        AddDailyActivity screen = open(3, "0");
        assertTrue(Robo.texts(screen.findViewById(R.id.daily_approval_content)).containsAll(Arrays.asList("张伟", "待审核")));
        screen.findViewById(R.id.pro_approval_agree).performClick();

        // After agreeing, the screen loads the next pending report, report 2, whose date replaces
        // report 3's.
        assertTrue(Robo.idleUntil(() -> "2026-12-02".equals(Robo.text(screen, R.id.pro_preview_date_value))));
        // Report 3 is now approved (approval_type 1) and has one approval record.
        assertEquals(Arrays.asList("1", "1"), Daily.fields(server.store.byId("daily_reports", 3), "approval_type", "approvals"));
        screen.findViewById(R.id.pro_approval_disagree).performClick();
        // Refusing does not send anything at once; it starts DailyApproveCommonsActivity with the
        // shown report's id, 2, to collect a reason.
        Intent intent = Robo.nextStarted(screen);
        assertEquals(2, intent.getIntExtra("daily_id", 0));
        DailyApproveCommonsActivity reason = Robo.start(DailyApproveCommonsActivity.class, intent);
        Robo.type(reason, R.id.approve_comments_txt, "工时偏多");
        Robo.click(reason.findViewById(R.id.save_to_server));

        // The reason screen finishes with RESULT_OK only once the refusal and its comment are
        // stored.
        assertTrue(Robo.idleUntil(reason::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(reason).getResultCode());
        JsonObject report = server.store.byId("daily_reports", 2);
        assertEquals(2, report.get("approval_type").getAsInt());
        assertEquals("工时偏多", report.getAsJsonArray("approvals").get(0).getAsJsonObject().get("comment").getAsString());
        // Handing the reason screen's result back makes AddDailyActivity look for another pending
        // report; none is left, so it shows the completion toast.
        shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(Robo.idleUntil(() -> "审核已完成".equals(Robo.lastToast())));
    }

    /** A refusal without a reason is not sent. */
    @Test
    public void refusalNeedsReason() {
        // Started directly with the extras a refusal passes: approver_type 2 and report 2.
        DailyApproveCommonsActivity reason = Robo.start(DailyApproveCommonsActivity.class,
                new Intent().putExtra("approver_type", 2).putExtra("daily_id", 2));
        Robo.click(reason.findViewById(R.id.save_to_server));

        // With the reason field empty, saving only shows a toast and the screen stays open.
        assertEquals("请输入拒绝理由", Robo.lastToast());
        assertFalse(reason.isFinishing());
        // Report 2 stays pending with no approval records, which shows that nothing reached the
        // server.
        assertEquals(Arrays.asList("0", "0"), Daily.fields(server.store.byId("daily_reports", 2), "approval_type", "approvals"));
    }

    /** After an item is removed, the work content picked for a new item fills that item only. */
    @Test
    public void pickFillsOneItem() {
        // project_id 1 opens a blank form for that project with one empty item.
        AddDailyActivity add = Robo.start(AddDailyActivity.class, new Intent().putExtra("project_id", 1));
        Robo.pick(add, R.id.single_listview, "北京协和医院");
        // Two adds give items 0, 1 and 2; deleting item 1 leaves two, and the next add creates a
        // new item at index 2.
        Robo.click(add.findViewById(R.id.add_ll));
        Robo.click(add.findViewById(R.id.add_ll));
        Daily.item(add, 1).findViewById(R.id.item_delete).performClick();
        Robo.click(add.findViewById(R.id.add_ll));
        Daily.fill(add, 2, 1, "中心启动", "1", "");

        // The picker's answer must land only in the item that launched it, so items 0 and 1 stay
        // empty.
        assertEquals(Arrays.asList("", "", "中心启动"), Arrays.asList(value(add, 0), value(add, 1), value(add, 2)));
    }

    /**
     * Opened without a project (the list from Mine), a new report offers every project's centers and the
     * company's work contents, and is stored in the center's project.
     */
    @Test
    public void newReportWithoutProject() {
        // project_id 0 opens the form as the Mine list does, with no project chosen.
        AddDailyActivity add = Robo.start(AddDailyActivity.class, new Intent().putExtra("project_id", 0));
        Robo.pick(add, R.id.single_listview, "华山医院");
        // Without a project there is no stage to pick, so the stage section is hidden.
        assertEquals(View.GONE, add.findViewById(R.id.gradation_ll).getVisibility());
        Daily.item(add, 0).findViewById(R.id.event_value).performClick();
        Intent picker = Robo.nextStarted(add);
        // The picker is also given project_id 0 and lists the company's work contents.
        assertEquals(0, picker.getIntExtra("project_id", -1));
        WorkContentActivity choose = Robo.start(WorkContentActivity.class, picker);
        ExpandableListView groups = ((PullToRefreshSwipeMenuExpandableListView) choose.findViewById(R.id.listView)).getRefreshableView();
        // Work contents load asynchronously in the picker.
        assertTrue(Robo.idleUntil(() -> Robo.row(groups, "数据管理") != null));
        View row = Robo.row(groups, "数据管理");
        // Clicking the row makes the picker set its result Intent, which is then handed back to
        // the form.
        groups.performItemClick(row, groups.getPositionForView(row), 0);
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        Robo.click(add.findViewById(R.id.save_to_server));

        assertTrue(Robo.idleUntil(add::isFinishing));
        JsonObject report = server.store.byId("daily_reports", 5);
        // No duration was set, so hours are 0.0; the report is stored under project 2, the project
        // of the chosen center 3.
        assertEquals(Arrays.asList("2", "3", "0.0"), Daily.fields(report, "project_id", "core_id", "hours"));
        assertEquals(Collections.singletonList("3 0.0 "), items(report));
    }

    /** Opens the report as a row of the list does (approval filter as given) and waits for it. */
    private static AddDailyActivity open(int id, String approvalType) {
        // Mirrors the extras a list row sends, including the approval filter that decides which
        // report agreeing moves to next.
        AddDailyActivity screen = Robo.start(AddDailyActivity.class, new Intent().putExtra("status_tag", 1)
                .putExtra("come_from", 1).putExtra("project_id", 1).putExtra("project_name", "肺癌靶向药III期临床研究")
                .putExtra("daily_id", id).putExtra("daily_crc_phone", "").putExtra("daily_approval_type", approvalType)
                .putExtra("daily_time_type", "").putExtra("com_from", 2));
        // Report 4's seeded day ends in 1, while reports 2 and 3 end in their own id; waiting for
        // that date ensures the requested report has loaded.
        String day = "2026-12-0" + (id == 4 ? 1 : id);
        assertTrue(Robo.idleUntil(() -> day.equals(Robo.text(screen, R.id.pro_preview_date_value))));
        return screen;
    }

    /**
     * Reads the work content field of the form's item at the given index.
     */
    private static String value(Activity screen, int index) {
        return Robo.text(Daily.item(screen, index), R.id.event_value);
    }

    /** The stored work items as "content time detail". */
    private static List<String> items(JsonObject report) {
        // Joins each item's name, time and detail with single spaces, keeping the stored order.
        List<String> items = new ArrayList<>();
        for (JsonElement event : report.getAsJsonArray("event")) {
            JsonObject item = event.getAsJsonObject();
            items.add(item.get("name").getAsString() + " " + item.get("time").getAsString() + " " + item.get("detail").getAsString());
        }
        return items;
    }
}
