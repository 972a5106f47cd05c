/*
 * Drives the progress list and report screen against the local ApiServer and checks the rows in
 * server.store's progress table. The report screen uses project_progress_type 0 to add a report
 * and 1 to view the report given by projectDebrief_id. Editing starts from the menu dialog.
 * Numbers are typed into the add_input of each lv_date row, and the date is set by pickDay, which
 * turns the picker's wheels through their change listener before confirming.
 */
package cn.galvavex.mymedbanks.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.ptr.PullToRefreshListView;

import java.util.Arrays;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.Robo;
import cn.galvavex.mymedbanks.RoboRunner;
import cn.galvavex.mymedbanks.activity.project.ProjectProgressActivity;
import cn.galvavex.mymedbanks.activity.project.ProjectProgressListActivity;
import cn.galvavex.mymedbanks.server.ApiServer;
import cn.galvavex.mymedbanks.utils.DateUtils;
import cn.galvavex.mymedbanks.utils.constant.UiFlags;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/** A project's progress reports: list, add, edit and delete (ProjectProgressListActivity, ProjectProgressActivity). */
@RunWith(RoboRunner.class)
public class ProgressTest {
    /**
     * Kept from setUp so the tests can read stored reports through server.store.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Robo.server();
        Robo.signIn("13800000001", "123456", 1);
        // The flag is cleared so this test does not inherit a reload request.
        UiFlags.getInstance().setProgressChanged(false); // a save in an earlier test leaves the list's reload flag set
    }

    /** The stored reports are listed with their numbers; a tap opens one. */
    @Test
    public void listOpensAReport() {
        ProjectProgressListActivity list = Robo.start(ProjectProgressListActivity.class, Module.of(1, "项目进展"));
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView();
        assertTrue(Robo.idleUntil(() -> rows.getAdapter().getCount() == 1));
        // The row shows the center, its staff and one of the report's numbers.
        assertTrue(Robo.texts(Module.row(rows, 0)).containsAll(Arrays.asList("上海市第一人民医院", "李娜", "3")));

        Module.row(rows, 0).performClick();
        Intent open = Robo.nextStarted(list);
        // A tap opens report 1 with type 1, the view mode that open below also uses.
        assertEquals(1, open.getIntExtra("project_progress_type", 0));
        assertEquals(1, open.getIntExtra("projectDebrief_id", 0));
    }

    /** A center picked and the numbers filled; the report is stored. */
    @Test
    public void add() {
        ProjectProgressActivity add = Robo.start(ProjectProgressActivity.class,
                new Intent().putExtra("project_progress_type", 0).putExtra("project_id", 1));
        ListView centers = add.findViewById(R.id.lv_center);
        // The centers load after start, so the three rows are awaited before one is checked.
        assertTrue(Robo.idleUntil(() -> centers.getAdapter().getCount() == 3));
        // Row 1's checkbox picks the center stored below as core_id 2.
        Module.row(centers, 1).findViewById(R.id.checkedView).performClick();
        // The four numbers fill the first four lv_date rows in order; the first is stored as
        // screening_num and the last as drop_num.
        String[] numbers = {"5", "2", "0", "1"};
        // Each row's input is reached through Module.row, which waits until that row is laid out.
        for (int i = 0; i < numbers.length; i++) {
            ((EditText) Module.row(add.findViewById(R.id.lv_date), i).findViewById(R.id.add_input)).setText(numbers[i]);
        }
        Robo.type(add, R.id.tv_input, "第二家中心开始筛选");
        Robo.click(add.findViewById(R.id.tv_send));

        // The screen finishes after a successful save; only then is the store read.
        assertTrue(Robo.idleUntil(add::isFinishing));
        // The new report is stored as id 2, after the fixture.
        JsonObject report = server.store.byId("progress", 2);
        assertEquals(2, report.get("core_id").getAsInt());
        assertEquals("5", report.getAsJsonObject("values").get("screening_num").getAsString());
        assertEquals("1", report.getAsJsonObject("values").get("drop_num").getAsString());
        assertEquals("第二家中心开始筛选", report.get("comment").getAsString());
    }

    /** Edit from the menu; the changed number and the date as last corrected are stored and the view comes back. */
    @Test
    public void edit() {
        ProjectProgressActivity view = open();
        View send = view.findViewById(R.id.tv_send);
        view.findViewById(R.id.right_btn).performClick();
        Module.tapInDialog(R.id.dg_edit);
        // send shows once the screen has switched to edit mode, and the inputs are typed only
        // after that.
        assertTrue(Robo.idleUntil(() -> send.getVisibility() == View.VISIBLE));
        ((EditText) Module.row(view.findViewById(R.id.lv_date), 1).findViewById(R.id.add_input)).setText("2");
        // The day is picked twice, and only the second day, 2027-04-09, is expected in the store,
        // so a later pick replaces an earlier one.
        pickDay(view, 2027, 4, 1);
        pickDay(view, 2027, 4, 9);
        Robo.click(send);

        // send hides again when the save returns the screen to view mode.
        assertTrue(Robo.idleUntil(() -> send.getVisibility() == View.GONE));
        JsonObject report = server.store.byId("progress", 1);
        // Row 1's number is stored as random_num, as the typed text.
        assertEquals("2", report.getAsJsonObject("values").get("random_num").getAsString());
        // The stored time is in seconds and is compared as a formatted day.
        assertEquals("2027-04-09", DateUtils.formatDate(report.get("time").getAsLong()));
    }

    /** Delete from the menu, confirmed. */
    @Test
    public void delete() {
        ProjectProgressActivity view = open();
        view.findViewById(R.id.right_btn).performClick();
        Module.tapInDialog(R.id.dg_delete);
        // The confirm button here is btn_ok, not the dialog_submit of the center screen's dialog.
        Module.tapInDialog(R.id.btn_ok);

        assertTrue(Robo.idleUntil(view::isFinishing));
        assertNull(server.store.byId("progress", 1));
    }

    /** Taps the date row and turns the picker's year, month and day wheels to the day, then confirms it. */
    private static void pickDay(ProjectProgressActivity view, int... day) {
        // Row 0 of lv_item is the report's date, and tapping it shows the date picker dialog.
        Module.row(view.findViewById(R.id.lv_item), 0).performClick();
        // The wheels sit at even child indexes of the dialog's view, year at 0, month at 2 and day
        // at 4, so wheel i is child 2*i.
        ViewGroup wheels = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        for (int i = 0; i < day.length; i++) {
            NumberPicker wheel = (NumberPicker) wheels.getChildAt(2 * i);
            // The change listener is called directly with the old and new values, so the picker
            // updates its date as if the wheel were turned; month 4 yields April, as the stored
            // 2027-04-09 shows.
            shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, wheel.getValue(), day[i]);
        }
        // The picker is confirmed after all wheels are set, so the report takes the whole date at
        // once.
        Module.pickDate();
    }

    private static ProjectProgressActivity open() {
        ProjectProgressActivity view = Robo.start(ProjectProgressActivity.class, new Intent()
                .putExtra("project_progress_type", 1).putExtra("project_id", 1).putExtra("projectDebrief_id", 1));
        // The scroll view becomes visible once the report has loaded, before the menu is used.
        assertTrue(Robo.idleUntil(() -> view.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE));
        return view;
    }
}
