/*
 * Runs project 1's input-detail module for the second account. MyInputDetailActivity lists
 * entries; AddInputDetailActivity adds, previews, edits and deletes one. setUp opens the list and
 * waits for the stored entry P001. Each screen the list starts is built by hand from the intent it
 * recorded, and a finished add or delete is fed back with receiveResult so the list reloads.
 * Assertions read both the screens and server.store, where an entry sits in input_details and its
 * PID rows sit in input_detail_pids, linked by detail_id.
 */
package cn.galvavex.mymedbanks.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.Robo;
import cn.galvavex.mymedbanks.RoboRunner;
import cn.galvavex.mymedbanks.activity.report.AddInputDetailActivity;
import cn.galvavex.mymedbanks.activity.report.MyInputDetailActivity;
import cn.galvavex.mymedbanks.module.Module;
import cn.galvavex.mymedbanks.server.ApiServer;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.ptr.PullToRefreshExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** A project's input details (module 5): list, add, view, edit, delete. */
@RunWith(RoboRunner.class)
public class InputDetailTest {
    /**
     * Read by the helpers below as well as the tests: open, entries and rows all use these fields.
     */
    private ApiServer server;
    private MyInputDetailActivity list;

    @Before
    public void setUp() throws Exception {
        server = Robo.server();
        Robo.signIn("13800000002", "654321", 1);
        list = Robo.start(MyInputDetailActivity.class, Module.of(1, "投入明细"));
        // Waiting on P001 means the stored entry is drawn before any test taps into it.
        assertTrue(Robo.idleUntil(() -> Robo.row(entries(), "P001") != null));
    }

    /** Job: the list shows the stored entry; a new one with two PID rows (one left unfilled) is stored and listed. */
    @Test
    public void addEntry() {
        // Each stored PID row shows its PID, state and course count; the second row's empty count
        // and state show as 未填.
        assertEquals(Arrays.asList("2026-03-03", "上海市第一人民医院", "王强", "PID", "P001", "新增", "疗程数", "2", "新增",
                "PID", "P002", "完善", "疗程数", "未填", "未填", "其他"), Robo.texts(entries()));

        Robo.click(list.findViewById(R.id.right_btn));
        // Robolectric only records a start, so the recorded intent is replayed into a new
        // activity.
        AddInputDetailActivity add = Robo.start(AddInputDetailActivity.class, Robo.nextStarted(list));
        // Picking the center is what allows saving; addWithoutCenterAsksForOne shows the refusal
        // without it.
        Robo.pick(add, R.id.add_input_db_lv, "北京协和医院 肿瘤科");
        fillRow(add, 0, "P100", R.id.input_pid_state_add, "4", R.id.input_course_state_add);
        // Adds a second, blank PID row at index 1.
        Robo.click(add.findViewById(R.id.input_detail_add_item));
        // The row gets no states and no count, and is stored with 999 in pid_type, counum and
        // cou_type.
        fillRow(add, 1, "P101", 0, "", 0);
        Robo.type(add, R.id.input_detail_other, "两例入组");
        Robo.click(add.findViewById(R.id.right_tv));

        assertTrue(Robo.idleUntil(add::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The new entry gets id 2 because the store held one entry before.
        JsonObject entry = server.store.byId("input_details", 2);
        assertEquals(2, entry.get("core_id").getAsInt());
        // The new entry is stamped with today's date in the yyyy-MM-dd form of
        // WeeklyReportTest.today.
        assertEquals(WeeklyReportTest.today(), entry.get("add_time").getAsString());
        assertEquals("两例入组", entry.get("remark").getAsString());
        // The first row's two taps are stored as pid_type 1 and cou_type 1, with the typed count
        // 4.
        assertEquals(Arrays.asList("P100 1 4 1", "P101 999 999 999"), rows(2));
        // Feeds back the result the add screen set, which makes the list load again.
        shadowOf(list).receiveResult(new Intent(list, AddInputDetailActivity.class), Activity.RESULT_OK, null);
        assertTrue(Robo.idleUntil(() -> Robo.row(entries(), "P101") != null));
        assertTrue(Robo.texts(entries()).containsAll(Arrays.asList("北京协和医院", "陈静", "P100", "上海市第一人民医院")));
    }

    /** Job: an entry opens read-only; in edit a row is changed, one removed and one added, and the opened entry is the one saved. */
    @Test
    public void viewAndEditEntry() {
        AddInputDetailActivity detail = open();
        assertTrue(Robo.texts(detail.findViewById(R.id.v_layout)).containsAll(Arrays.asList("上海市第一人民医院 呼吸内科",
                "2026-03-03", "第10周", "P001", "P002", "待补", "本周录入")));

        // The same right_tv button switches to edit mode and, pressed again below, saves.
        Robo.click(detail.findViewById(R.id.right_tv));
        assertEquals("P001", Robo.text(row(detail, 0), R.id.add_input_detail_pid));
        ((TextView) row(detail, 0).findViewById(R.id.add_input_detail_pid)).setText("P001A");
        // The row removed is P002, which must be missing from both the preview and the store
        // afterwards.
        row(detail, 1).findViewById(R.id.add_input_detail_delete).performClick();
        Robo.click(detail.findViewById(R.id.input_detail_add_item));
        // The row added is filled at index 2, using the follow and fill states.
        fillRow(detail, 2, "P003", R.id.input_pid_state_follow, "1", R.id.input_course_state_fill);
        Robo.type(detail, R.id.input_detail_other, "已更正");
        Robo.click(detail.findViewById(R.id.right_tv));

        assertTrue(Robo.idleUntil(() -> "已更正".equals(Robo.text(detail, R.id.v_other))));
        List<String> shown = Robo.texts(detail.findViewById(R.id.item_preview_input_detail));
        assertTrue(shown.containsAll(Arrays.asList("P001A", "P003", "随访")));
        assertFalse(shown.contains("P002"));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Still one entry: the edit updates entry 1 in place instead of adding another.
        assertEquals(1, server.store.table("input_details").size());
        assertEquals("已更正", server.store.byId("input_details", 1).get("remark").getAsString());
        // P001A keeps its states and count, and P003 stores the follow and fill taps as 3 and 2;
        // P002 is gone.
        assertEquals(Arrays.asList("P001A 1 2 1", "P003 3 1 2"), rows(1));
    }

    /** Job: deleting an entry of several PID rows removes them all and closes the screen; the list is then empty. */
    @Test
    public void deleteEntryOfSeveralRows() {
        AddInputDetailActivity detail = open();
        Robo.click(detail.findViewById(R.id.right_tv));
        Robo.click(detail.findViewById(R.id.delete_input_detail));
        // Delete asks for confirmation, and only the dialog's submit sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_submit).performClick();

        assertTrue(Robo.idleUntil(detail::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Both tables end up empty, so the entry's PID rows are removed along with it.
        assertTrue(server.store.table("input_detail_pids").isEmpty());
        assertTrue(server.store.table("input_details").isEmpty());
        shadowOf(list).receiveResult(new Intent(list, AddInputDetailActivity.class), Activity.RESULT_OK, null);
        // The empty view shows once the reloaded list has no entries.
        assertTrue(Robo.idleUntil(() -> list.findViewById(R.id.no_meesage).getVisibility() == View.VISIBLE));
    }

    /** Saving without a center (the required row) only asks for one; nothing is stored. */
    @Test
    public void addWithoutCenterAsksForOne() {
        Robo.click(list.findViewById(R.id.right_btn));
        AddInputDetailActivity add = Robo.start(AddInputDetailActivity.class, Robo.nextStarted(list));
        // Waiting for the center rows proves a choice is offered; the test still saves without
        // making one.
        assertTrue(Robo.idleUntil(() -> Robo.row(add.findViewById(R.id.add_input_db_lv), "北京协和医院 肿瘤科") != null));
        fillRow(add, 0, "P100", R.id.input_pid_state_add, "", 0);
        Robo.click(add.findViewById(R.id.right_tv));

        assertEquals("请选择中心", Robo.lastToast());
        assertFalse(add.isFinishing());
        // Only the stored entry remains, so the refused save added nothing.
        assertEquals(1, server.store.table("input_details").size());
    }

    private AddInputDetailActivity open() {
        // The tap goes to the row's mid_other view, which opens the entry.
        Robo.row(entries(), "P001").findViewById(R.id.mid_other).performClick();
        Intent intent = Robo.nextStarted(list);
        // The detail screen is keyed by detail_id, here entry 1.
        assertEquals(1, intent.getIntExtra("detail_id", 0));
        AddInputDetailActivity detail = Robo.start(AddInputDetailActivity.class, intent);
        // The read-only date field filling in means the entry has loaded.
        assertTrue(Robo.idleUntil(() -> "2026-03-03".equals(Robo.text(detail, R.id.v_time))));
        return detail;
    }

    private ViewGroup entries() {
        return ((PullToRefreshExpandableListView) list.findViewById(R.id.my_input_detail_lv)).getRefreshableView();
    }

    /**
     * PID rows of the form, addressed by index within item_input_detail.
     */
    private static ViewGroup row(Activity screen, int index) {
        return (ViewGroup) ((ViewGroup) screen.findViewById(R.id.item_input_detail)).getChildAt(index);
    }

    /** Types the PID and course count of a PID row and taps its states (0: none). */
    private static void fillRow(Activity screen, int index, String pid, int pidState, String courses, int courseState) {
        ViewGroup row = row(screen, index);
        ((TextView) row.findViewById(R.id.add_input_detail_pid)).setText(pid);
        ((TextView) row.findViewById(R.id.add_input_detail_course_count)).setText(courses);
        // A state of 0 means no tap, so a row can be left without states.
        for (int state : new int[]{pidState, courseState}) {
            if (state != 0) {
                row.findViewById(state).performClick();
            }
        }
    }

    /** The stored PID rows of an entry as "pid pid_type counum cou_type". */
    private List<String> rows(int entryId) {
        // detail_id is matched as a string. Each stored row becomes a single line, which lets a
        // test compare all of an entry's rows in one assertion.
        return server.store.where("input_detail_pids", "detail_id", String.valueOf(entryId)).stream()
                .map(r -> r.get("pid").getAsString() + " " + r.get("pid_type").getAsInt() + " " + r.get("counum").getAsInt()
                        + " " + r.get("cou_type").getAsInt())
                .collect(Collectors.toList());
    }
}
