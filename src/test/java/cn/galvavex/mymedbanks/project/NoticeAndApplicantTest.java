/*
 * Drives two project screens against the test server that setUp starts and signs in to. The
 * health-level list is checked by its title count and rows, and a row tap must start the schedule
 * screen with the project id. The applicant picker is typed into twice before a row is tapped.
 * Each test waits with Robo.idleUntil for loaded content before asserting, because the lists fill
 * only after the server replies. The picker test then reads the result the activity set, through
 * its shadow.
 */
package cn.galvavex.mymedbanks.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.Robo;
import cn.galvavex.mymedbanks.RoboRunner;
import cn.galvavex.mymedbanks.activity.project.NoticeProjectListActivity;
import cn.galvavex.mymedbanks.activity.project.ProjectScheduleActivity;
import cn.galvavex.mymedbanks.activity.project.SelectApplicantActivity;

import com.handmark.pulltorefresh.library.ptr.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The projects of one health level, and the applicant pick of the project form. */
@RunWith(RoboRunner.class)
public class NoticeAndApplicantTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts with a fresh server and the same account signed in, so both tests see
        // the same stored projects and sponsors.
        Robo.server();
        Robo.signIn("13800000001", "123456", 1);
    }

    /** The danger level lists its project; a row opens the project's schedule. */
    @Test
    public void projectsOfOneHealthLevel() {
        // The "healthy" extra selects the level; "danger" holds one stored project, so the title
        // awaited next reads a count of 1.
        NoticeProjectListActivity notices = Robo.start(NoticeProjectListActivity.class, new Intent().putExtra("healthy", "danger"));
        TextView title = notices.findViewById(R.id.notice_pro_list_title);
        // The title carries the count only once the list has loaded, so waiting on it means the
        // rows read below are present.
        assertTrue(Robo.idleUntil(() -> "项目（1）".equals(title.getText().toString())));
        ListView list = ((PullToRefreshListView) notices.findViewById(R.id.notice_pro_listView)).getRefreshableView();
        // Robo.texts gives each row's texts in order, the project name and then its number, so one
        // project yields two strings.
        assertEquals(Arrays.asList("肺癌靶向药III期临床研究", "HY-2026-001"), Robo.texts(list));

        // The click goes to the row's inner layout rather than to the list, since that view starts
        // the schedule screen.
        list.getChildAt(0).findViewById(R.id.pro_list_rl).performClick();
        Intent schedule = Robo.nextStarted(notices);
        assertEquals(ProjectScheduleActivity.class.getName(), schedule.getComponent().getClassName());
        // The default 0 separates a missing extra from the expected project id 1.
        assertEquals(1, schedule.getIntExtra("project_id", 0));
    }

    /** The sponsors of the company, narrowed as one types (none found says so); the tapped one goes back. */
    @Test
    public void applicantPickReturnsTheChoice() {
        SelectApplicantActivity select = Robo.start(SelectApplicantActivity.class);
        ListView list = select.findViewById(R.id.result_listView);
        // Three rows is the unfiltered sponsor list; it is awaited so that the typing below
        // filters a full load.
        assertTrue(Robo.idleUntil(() -> list.getChildCount() == 3));

        // A query matching no sponsor hides the list and shows the empty message with the query
        // quoted inside it.
        Robo.type(select, R.id.et_input, "无此");
        TextView none = select.findViewById(R.id.tv_content);
        assertTrue(Robo.idleUntil(() -> none.isShown()));
        assertEquals("未搜到\"无此\"的相关结果，请通知公司管理员添加", none.getText().toString());

        Robo.type(select, R.id.et_input, "华");
        // Also waiting on isShown confirms the list returns after the empty message; the query
        // narrows three rows to two.
        assertTrue(Robo.idleUntil(() -> list.isShown() && list.getChildCount() == 2));
        assertEquals(Arrays.asList("华研制药有限公司", "华东医药集团"), Robo.texts(list));
        // Position 1 is the second filtered row; the key 3 expected below differs from that
        // position, so it comes from the item's data.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(3, shadowOf(select).getResultIntent().getIntExtra("key", 0));
        assertEquals("华东医药集团", shadowOf(select).getResultIntent().getStringExtra("value"));
        assertTrue(select.isFinishing());
    }
}
