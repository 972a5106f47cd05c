package cn.galvavex.mymedbanks.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.ptr.PullToRefreshSwipeMenuExpandableListView;

import java.util.Arrays;
import java.util.HashMap;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.Robo;
import cn.galvavex.mymedbanks.RoboRunner;
import cn.galvavex.mymedbanks.activity.MainActivity;
import cn.galvavex.mymedbanks.activity.project.ApproveCommonsActivity;
import cn.galvavex.mymedbanks.activity.project.WorkContentActivity;
import cn.galvavex.mymedbanks.activity.project.WorkLoadActivity;
import cn.galvavex.mymedbanks.fragment.ProjectFragment;
import cn.galvavex.mymedbanks.server.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** Work content choice (WorkContentActivity), workload records (ProjectFragment, WorkLoadActivity), approvals (ApproveCommonsActivity). */
@RunWith(RoboRunner.class)
public class WorkTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Robo.server();
        Robo.signIn("13800000001", "123456", 1);
    }

    /** The project's groups are listed; a child is chosen and handed back as name path and id path. */
    @Test
    public void workContentIsChosen() {
        WorkContentActivity choose = Robo.start(WorkContentActivity.class, new Intent().putExtra("project_id", 1)
                .putExtra("workContent", (String) null).putExtra("id", (String) null));
        ExpandableListView groups = ((PullToRefreshSwipeMenuExpandableListView) choose.findViewById(R.id.listView)).getRefreshableView();
        assertTrue(Robo.idleUntil(() -> groups.getExpandableListAdapter().getGroupCount() == 2));
        assertTrue(Robo.texts(Module.row(groups, 1)).contains("受试者访视"));
        groups.expandGroup(1);
        Module.row(groups, 2).performClick();

        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        HashMap<?, ?> data = (HashMap<?, ?>) shadowOf(choose).getResultIntent().getSerializableExtra("data");
        assertEquals("2,21", data.get("受试者访视/筛选访视"));
    }

    /** From the project tab a project is picked and its workload submitted; the workload list shows it. */
    @Test
    public void workloadIsSubmittedAndListed() {
        MainActivity main = Robo.start(MainActivity.class);
        main.findViewById(R.id.rb_project).performClick();
        assertTrue(Robo.idleUntil(() -> Robo.page(main, ProjectFragment.class) != null));
        Robo.clearStarted(main); // what the main screen started on its own
        Robo.click(Robo.page(main, ProjectFragment.class).findViewById(R.id.workload));
        assertTrue(Robo.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.work_content) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup projects = dialog.findViewById(R.id.work_content);
        assertEquals(3, projects.getChildCount());
        projects.getChildAt(1).performClick();
        dialog.findViewById(R.id.work_submit).performClick();

        Intent open = Robo.nextStarted(main);
        assertEquals(WorkLoadActivity.class.getName(), open.getComponent().getClassName());
        JsonObject record = server.store.byId("workloads", 1);
        assertEquals(1, record.get("project_id").getAsInt());
        WorkLoadActivity list = Robo.start(WorkLoadActivity.class, open);
        ListView rows = list.findViewById(R.id.workload_listview);
        assertTrue(Robo.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2));
        assertTrue(Robo.texts(Module.row(rows, 0)).containsAll(Arrays.asList("肺癌靶向药III期临床研究", record.get("add_time").getAsString())));
    }

    /** The pending approver agrees with a comment: the project's trail and status show it, the screen closes with RESULT_OK. */
    @Test
    public void approvalIsStored() {
        ApproveCommonsActivity approve = approve(1, "资料齐全");

        assertTrue(Robo.idleUntil(approve::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(approve).getResultCode());
        JsonObject project = server.store.byId("projects", 1);
        JsonObject step = project.getAsJsonArray("approval").get(1).getAsJsonObject();
        assertEquals(2, step.get("approver_type").getAsInt());
        assertEquals("资料齐全", step.get("comment").getAsString());
        assertEquals(2, project.get("approval_type").getAsInt());
    }

    /** A refusal, its reason left out (optional): the step and the project are refused, the screen closes with RESULT_OK. */
    @Test
    public void refusalWithoutAReasonIsStored() {
        ApproveCommonsActivity approve = approve(2, "");

        assertTrue(Robo.idleUntil(approve::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(approve).getResultCode());
        JsonObject project = server.store.byId("projects", 1);
        assertEquals(3, project.getAsJsonArray("approval").get(1).getAsJsonObject().get("approver_type").getAsInt());
        assertEquals(3, project.get("approval_type").getAsInt());
    }

    /** A second answer to an approval already given is refused: the screen stays open with the comment and no RESULT_OK. */
    @Test
    public void refusedAnswerStaysOpen() {
        assertTrue(Robo.idleUntil(approve(1, "资料齐全")::isFinishing));
        ApproveCommonsActivity again = approve(2, "资料不全");

        assertTrue(Robo.idleUntil(() -> "您不是该项目的审批人".equals(Robo.lastToast())));
        assertFalse(again.isFinishing());
        assertEquals("资料不全", Robo.text(again, R.id.approve_comments_txt));
    }

    /** Opens the approval as AddProjectActivity does (agree 1, refuse 2) for the project's pending approver and submits the comment. */
    private static ApproveCommonsActivity approve(int type, String comment) {
        Robo.signIn("13800000002", "654321", 1);
        ApproveCommonsActivity approve = Robo.start(ApproveCommonsActivity.class,
                new Intent().putExtra("approver_type", type).putExtra("project_id", 1));
        Robo.type(approve, R.id.approve_comments_txt, comment);
        Robo.click(approve.findViewById(R.id.save_to_server));
        return approve;
    }
}
