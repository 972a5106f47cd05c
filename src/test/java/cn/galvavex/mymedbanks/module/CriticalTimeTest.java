/*
 * Drives the critical-time list and entry screen against the local ApiServer, checking the list
 * rows and the critical_times table in server.store. The entry screen is opened with
 * critical_time_type 0 to add an entry and 1 to view the entry given by critical_time_id; editing
 * starts from the menu. Before each test, setUp clears UiFlags' critical-times flag. Dates are
 * compared through DateUtils.formatDate, which takes seconds, so the checks compare days in the
 * format the list shows.
 */
package cn.galvavex.mymedbanks.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.ptr.PullToRefreshListView;

import java.util.Arrays;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.Robo;
import cn.galvavex.mymedbanks.RoboRunner;
import cn.galvavex.mymedbanks.activity.project.CriticalTimeActivity;
import cn.galvavex.mymedbanks.activity.project.CriticalTimeListActivity;
import cn.galvavex.mymedbanks.server.ApiServer;
import cn.galvavex.mymedbanks.utils.DateUtils;
import cn.galvavex.mymedbanks.utils.constant.UiFlags;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A project's critical times: list, add and edit (CriticalTimeListActivity, CriticalTimeActivity). */
@RunWith(RoboRunner.class)
public class CriticalTimeTest {
    /**
     * Kept from setUp so the tests can read and change the stored entries through server.store.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Robo.server();
        Robo.signIn("13800000001", "123456", 1);
        UiFlags.getInstance().setCriticalTimesChanged(false); // a save in an earlier test leaves the list's reload flag set
    }

    /** Each center's entry is listed with the last point reached; its check opens it. */
    @Test
    public void listOpensAnEntry() {
        CriticalTimeListActivity list = Robo.start(CriticalTimeListActivity.class, Module.of(1, "项目关键时间"));
        ListView rows = rows(list);
        // Project 1 holds one stored entry.
        assertTrue(Robo.idleUntil(() -> rows.getAdapter().getCount() == 1));
        View row = Module.row(rows, 0);
        // The row shows the last point reached, its date formatted from the stored seconds, the
        // center and its staff.
        assertTrue(Robo.texts(row).containsAll(Arrays.asList("伦理批件", DateUtils.formatDate(1767830400L), "上海市第一人民医院", "李娜")));

        // The check link inside the row, not the row itself, opens the entry.
        row.findViewById(R.id.tv_check).performClick();
        Intent open = Robo.nextStarted(list);
        assertEquals(1, open.getIntExtra("critical_time_type", 0));
        assertEquals(1, open.getIntExtra("critical_time_id", 0));
        assertEquals(1, open.getIntExtra("project_id", 0));
    }

    /** A center picked, a date point and a remark filled; the submit view stores the entry. */
    @Test
    public void add() {
        // Type 0 opens an empty entry for adding to project 1.
        CriticalTimeActivity add = Robo.start(CriticalTimeActivity.class,
                new Intent().putExtra("critical_time_type", 0).putExtra("project_id", 1));
        ListView centers = add.findViewById(R.id.lv_center);
        // The centers load after start, so the three rows are awaited before one is checked.
        assertTrue(Robo.idleUntil(() -> centers.getAdapter().getCount() == 3));
        // A center is chosen through its checkbox view; row 1 is the center stored below as
        // core_id 2.
        Module.row(centers, 1).findViewById(R.id.checkedView).performClick();
        // Row 3 of the point list is the point stored as kickoff, and tapping it opens the date
        // picker.
        Module.row(add.findViewById(R.id.lv_item), 3).performClick();
        Module.pickDate();
        Robo.type(add, R.id.tv_input, "启动顺利");
        Robo.click(add.findViewById(R.id.tv_send));

        assertTrue(Robo.idleUntil(add::isFinishing));
        // The new entry is stored as id 2, after the fixture.
        JsonObject entry = server.store.byId("critical_times", 2);
        assertEquals(2, entry.get("core_id").getAsInt());
        assertEquals("启动顺利", entry.get("comment").getAsString());
        // The picker confirms the current day, so the stored seconds are compared with now as
        // formatted days rather than as exact values.
        assertEquals(DateUtils.formatDate(System.currentTimeMillis() / 1000),
                DateUtils.formatDate(entry.getAsJsonObject("values").get("kickoff").getAsLong()));
    }

    /** Edit from the menu; the newly picked point is added, the others kept, and the view comes back. */
    @Test
    public void edit() {
        CriticalTimeActivity view = Robo.start(CriticalTimeActivity.class, new Intent().putExtra("critical_time_type", 1)
                .putExtra("project_id", 1).putExtra("critical_time_id", 1));
        // send is looked up once and then watched: it shows in edit mode and hides again when the
        // save returns the screen to view mode.
        View send = view.findViewById(R.id.tv_send);
        // The scroll view becomes visible once the entry has loaded, before the menu is used.
        assertTrue(Robo.idleUntil(() -> view.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE));
        view.findViewById(R.id.right_btn).performClick();
        Module.tapInDialog(R.id.dg_edit);
        assertTrue(Robo.idleUntil(() -> send.getVisibility() == View.VISIBLE));
        // Row 2 is the point stored as contract_signed, which the entry did not yet have.
        Module.row(view.findViewById(R.id.lv_item), 2).performClick();
        Module.pickDate();
        Robo.click(send);

        assertTrue(Robo.idleUntil(() -> send.getVisibility() == View.GONE));
        JsonObject values = server.store.byId("critical_times", 1).getAsJsonObject("values");
        // The point stored before the edit keeps its exact seconds string, and the new one is
        // added beside it.
        assertEquals("1767225600", values.get("ethics_submit").getAsString());
        assertTrue(values.has("contract_signed"));
    }

    /** A failed first load shows the empty view (no crash); the next pull lists what is stored. */
    @Test
    public void listSurvivesAFailedFirstLoad() {
        JsonObject broken = new JsonObject();
        broken.addProperty("project_id", 1);
        // The row is added straight to the table the server reads, for project 1 and with no
        // center.
        server.store.table("critical_times").add(broken); // no center: the server fails on it
        CriticalTimeListActivity list = Robo.start(CriticalTimeListActivity.class, Module.of(1, "项目关键时间"));
        // The failed load ends on the no_meesage view; reaching it without a crash is what this
        // step checks.
        assertTrue(Robo.idleUntil(() -> list.findViewById(R.id.no_meesage).getVisibility() == View.VISIBLE));

        // Removing the same object restores the table to the one fixture entry.
        server.store.table("critical_times").remove(broken);
        // The refresh callback is called directly with a null view, as the pull gesture would call
        // it.
        list.onPullDownToRefresh(null);
        // rows(list) is looked up on each poll; isShown requires the list to be visible again
        // after the empty view.
        assertTrue(Robo.idleUntil(() -> rows(list).getAdapter().getCount() == 1 && rows(list).isShown()));
    }

    private static ListView rows(CriticalTimeListActivity list) {
        // The rows live in the PullToRefreshListView's inner ListView.
        return ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView();
    }
}
