/*
 * Checks the main screen's project tab through ProjectTab, against a server whose store the tests
 * edit directly. The first test reads the loaded list and health counts, then inserts a project
 * and pulls to refresh. It then narrows the list with both filter popups through pick. The second
 * test checks what each button starts, and the third signs in another account. The counts load by
 * their own request, so each check that follows a change waits with Robo.idleUntil instead of
 * reading at once.
 */
package cn.galvavex.mymedbanks.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.Robo;
import cn.galvavex.mymedbanks.RoboRunner;
import cn.galvavex.mymedbanks.activity.contact.CommonSearchActivity;
import cn.galvavex.mymedbanks.activity.project.AddProjectActivity;
import cn.galvavex.mymedbanks.activity.project.NoticeProjectListActivity;
import cn.galvavex.mymedbanks.server.ApiServer;

import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The project tab: the user's projects, filters, health warnings and buttons. */
@RunWith(RoboRunner.class)
public class ProjectListTest {
    /**
     * Kept from setUp so that a test can insert rows into server.store between loads.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Robo.server();
        // roleOneCannotAdd signs in again over this session before building its own tab.
        Robo.signIn("13800000001", "123456", 1);
    }

    /** The projects of the company (newest first) with the health counts; a pull reloads; each filter narrows the list. */
    @Test
    public void projectsFiltersAndWarnings() {
        ProjectTab tab = new ProjectTab();
        // Two strings per project, name then number; the project numbered HY-2026-002 comes first
        // as the newer one.
        assertEquals(Arrays.asList("糖尿病新药II期临床研究", "HY-2026-002", "肺癌靶向药III期临床研究", "HY-2026-001"), tab.rows());
        assertEquals("项目（2）", tab.title());
        // the counts come with their own request (health_degree)
        Robo.idleUntil(() -> "1".equals(tab.text(R.id.notice_good_number)));
        // The order is danger, abnormal, normal, good, and the two stored projects fall under
        // danger and good.
        assertEquals(Arrays.asList("1", "0", "0", "1"), Arrays.asList(tab.text(R.id.notice_danger_number),
                tab.text(R.id.notice_abnormal_number), tab.text(R.id.notice_normal_number), tab.text(R.id.notice_good_number)));

        // The inserted project has health "abnormal", with pm and members both 1. After the pull,
        // the test expects the total to rise to 3 and the abnormal count to 1.
        server.store.insert("projects", new JsonParser().parse("{\"company_id\": 1, \"project_name\": \"乳腺癌随访研究\","
                + " \"bid_name\": \"XM-0004\", \"bgColor\": \"#BD10E0\", \"pm\": 1, \"members\": [1], \"type\": \"1\","
                + " \"contract_schedule\": \"1\", \"health\": \"abnormal\", \"form\": {}}").getAsJsonObject());
        // A pull on the list view reloads both the list and the counts.
        Robo.pull(tab.view(R.id.main_lv));
        assertTrue(Robo.idleUntil(() -> "项目（3）".equals(tab.title()) && "1".equals(tab.text(R.id.notice_abnormal_number))));
        // As the newest row in the store, it sorts to the top.
        assertEquals("乳腺癌随访研究", tab.rows().get(0));

        // pick returns the popup's five choices; choosing 立项 keeps two of the three projects, the
        // new one first.
        assertEquals(Arrays.asList("全部", "立项", "执行", "结束", "终止"), pick(tab, R.id.pro_projectprocess_txt, "立项"));
        assertTrue(Robo.idleUntil(() -> "项目（2）".equals(tab.title())));
        assertEquals(Arrays.asList("乳腺癌随访研究", "XM-0004", "糖尿病新药II期临床研究", "HY-2026-002"), tab.rows());
        assertEquals("立项", tab.text(R.id.pro_projectprocess_txt));

        assertEquals(Arrays.asList("全部", "未签约", "签约中", "已签约"), pick(tab, R.id.pro_contractprocess_txt, "已签约"));
        // No project passes both filters, so the title loses its count and the empty view shows.
        assertTrue(Robo.idleUntil(() -> "项目".equals(tab.title())));
        assertEquals(View.VISIBLE, tab.view(R.id.no_meesage).getVisibility());
    }

    /** The buttons of the tab (the ids its @Event list holds as numbers) open what their cases say. */
    @Test
    public void buttonsOpenTheirScreens() {
        ProjectTab tab = new ProjectTab();
        Robo.click(tab.view(R.id.pro_list_add));
        Intent add = Robo.nextStarted(tab.main);
        assertEquals(AddProjectActivity.class.getName(), add.getComponent().getClassName());
        // Adding from the tab sends module__ 3, while ProjectHomeTest expects 2 from a project's
        // modules.
        assertEquals(3, add.getIntExtra("module__", 0));

        Robo.click(tab.view(R.id.pro_search));
        Intent search = Robo.nextStarted(tab.main);
        assertEquals(CommonSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(2, search.getIntExtra("S_TYPE", 0));
        // The default -1 separates an explicit 0 from an absent extra.
        assertEquals(0, search.getIntExtra("S_SINGLE_TYPE", -1));

        // Each health box must start the notice list with its own key; the normal box sends
        // "healthy", not "normal".
        int[] levels = {R.id.notice_danger_ll, R.id.notice_abnormal_ll, R.id.notice_normal_ll, R.id.notice_good_ll};
        for (int i = 0; i < levels.length; i++) {
            Robo.click(tab.view(levels[i]));
            Intent notices = Robo.nextStarted(tab.main);
            assertEquals(NoticeProjectListActivity.class.getName(), notices.getComponent().getClassName());
            assertEquals(new String[]{"danger", "abnormal", "healthy", "good"}[i], notices.getStringExtra("healthy"));
        }

        Robo.click(tab.view(R.id.notice_help));
        // The help button opens a dialog only, so no started intent is taken.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Roles 1 and 2 may not add projects: the add button is hidden. */
    @Test
    public void roleOneCannotAdd() {
        // A second sign-in replaces setUp's session before the tab is built; this account sees one
        // project.
        Robo.signIn("13800000002", "654321", 1);
        ProjectTab tab = new ProjectTab();
        assertEquals(Arrays.asList("肺癌靶向药III期临床研究", "HY-2026-001"), tab.rows());
        assertEquals(View.GONE, tab.view(R.id.pro_list_add).getVisibility());
    }

    /** Taps the filter box, checks its popup hangs under it, taps the choice; the popup's choices. */
    static List<String> pick(ProjectTab tab, int box, String choice) {
        Robo.click(tab.view(box));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // mAnchor is PopupWindow's weak reference to the view it was shown under; reading it
        // checks that the popup hangs under the tapped box.
        assertSame(tab.view(box), ReflectionHelpers.<WeakReference<View>>getField(popup, "mAnchor").get());
        // The choices are the children of the content's first child.
        ViewGroup rows = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
        List<String> choices = Robo.texts(rows);
        // The choice is found by its index among the texts, which holds while each choice view
        // gives one text.
        rows.getChildAt(choices.indexOf(choice)).performClick();
        // Choosing closes the popup, so the next pick opens a fresh one.
        assertTrue(!popup.isShowing());
        return choices;
    }
}
