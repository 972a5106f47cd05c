/*
 * Exercises the project form, AddProjectActivity, whose nine fields are drawn from the server
 * before they can be filled. Pickers are driven by capturing the Intent a click started and
 * feeding a result back through Robolectric's shadow, and by clicking the latest dialog. Outcomes
 * are checked three ways: the Intent started next, the record in server.store, and the project
 * tab's list after resume. startModule opens an existing project in view mode through the tab row
 * and the project home, and keeps that home and its Intent so that deleteProject can hand the
 * form's result back to it.
 */
package cn.galvavex.mymedbanks.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.Robo;
import cn.galvavex.mymedbanks.RoboRunner;
import cn.galvavex.mymedbanks.activity.contact.CompanyContactActivity;
import cn.galvavex.mymedbanks.activity.project.AddProjectActivity;
import cn.galvavex.mymedbanks.activity.project.ProjectActivity;
import cn.galvavex.mymedbanks.activity.project.SelectApplicantActivity;
import cn.galvavex.mymedbanks.bean.AddImageEntity;
import cn.galvavex.mymedbanks.server.ApiServer;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.ptr.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** Adding a project on the server's form, and viewing, editing and deleting one. */
@RunWith(RoboRunner.class)
public class AddProjectTest {
    /**
     * The test server, whose store is read directly to check what a save or a delete changed.
     */
    private ApiServer server;
    /** The project home {@link #startModule} went through, and the Intent it started the form with. */
    private ProjectActivity home;
    /**
     * The Intent is kept so the home can be sent the form's result as a reply to that exact
     * request.
     */
    private Intent addIntent;

    @Before
    public void setUp() throws Exception {
        server = Robo.server();
        Robo.signIn("13800000001", "123456", 1);
    }

    /** The tab's add button, the server's fields filled through their pickers, saved; the new project's home opens and the tab lists it. */
    @Test
    public void addProject() {
        // Every click in this test is made from the tab, so the tab's main screen is the one whose
        // started Intents are read.
        ProjectTab tab = new ProjectTab();
        Robo.click(tab.view(R.id.pro_list_add));
        // The form is opened from the Intent the add button started.
        AddProjectActivity add = Robo.start(AddProjectActivity.class, Robo.nextStarted(tab.main));
        ViewGroup form = form(add);
        ((EditText) form.findViewWithTag("project_name").findViewById(R.id.pro_add_string_value)).setText("乳腺癌新药I期临床研究");
        form.findViewWithTag("applicant").findViewById(R.id.pro_add_button).performClick();
        Intent pick = Robo.nextStarted(add);
        assertEquals(SelectApplicantActivity.class.getName(), pick.getComponent().getClassName());
        // The picker's key 3 and name come back as its result; the button then shows the name, and
        // the stored form keeps applicant 3.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("key", 3).putExtra("value", "华东医药集团"));
        form.findViewWithTag("type").findViewById(R.id.pro_add_button).performClick();
        // The first entry of the type dialog is confirmed; it shows as 立项 and is stored as type
        // "1".
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getListView().performItemClick(null, 0, 0);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ListView health = form.findViewWithTag("health").findViewById(R.id.pro_add_single_listview);
        // Waits until all four health options are drawn; the third one ends up stored as
        // "healthy".
        Robo.idleUntil(() -> health.getChildCount() == 4);
        health.getChildAt(2).findViewById(R.id.checkedView).performClick();
        TextView start = form.findViewWithTag("start_time").findViewById(R.id.pro_add_button);
        start.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GridView staff = form.findViewWithTag("staff").findViewById(R.id.pro_add_people_ll);
        staff.performItemClick(null, 0, 0);
        // Tapping the first cell of the staff grid opens the company contacts screen.
        Intent book = Robo.nextStarted(add);
        assertEquals(CompanyContactActivity.class.getName(), book.getComponent().getClassName());
        AddImageEntity lina = new AddImageEntity();
        lina.setName("李娜");
        lina.setPhone("13800000002");
        HashMap<String, AddImageEntity> picked = new HashMap<>();
        picked.put("u2", lina);
        // The contacts come back as a HashMap under "data"; after the save, members holds [1,2].
        shadowOf(add).receiveResult(book, Activity.RESULT_OK, new Intent().putExtra("data", picked));
        // Waits until the start date has been written into its button.
        Robo.idleUntil(() -> !start.getText().toString().isEmpty());
        assertEquals("华东医药集团", Robo.text(form.findViewWithTag("applicant"), R.id.pro_add_button));
        assertEquals("立项", Robo.text(form.findViewWithTag("type"), R.id.pro_add_button));

        Robo.click(add.findViewById(R.id.pro_add_server));
        Intent home = Robo.nextStarted(add);
        assertEquals(ProjectActivity.class.getName(), home.getComponent().getClassName());
        // The seed holds three projects, so the new one gets id 4, and its bid_name XM-0004
        // carries that id padded to four digits.
        assertEquals(4, home.getIntExtra("project_id", 0));
        assertEquals("乳腺癌新药I期临床研究", home.getStringExtra("project_name"));
        // On a successful save the form closes itself and starts the new project's home.
        assertTrue(add.isFinishing());
        JsonObject project = server.store.byId("projects", 4);
        assertEquals("XM-0004", project.get("bid_name").getAsString());
        assertEquals("1", project.get("type").getAsString());
        assertEquals("healthy", project.get("health").getAsString());
        assertEquals(3, project.getAsJsonObject("form").get("applicant").getAsInt());
        assertEquals("[1,2]", project.get("members").toString());
        // start_time is stored in seconds, so it is multiplied by 1000 before being formatted in
        // the local time zone.
        assertEquals(start.getText().toString(), new SimpleDateFormat("yyyy-MM-dd")
                .format(new Date(project.getAsJsonObject("form").get("start_time").getAsLong() * 1000)));

        tab.resume();
        // The tab counts the projects it lists: three here, while the store holds four.
        assertTrue(Robo.idleUntil(() -> "项目（3）".equals(tab.title())));
        assertEquals("乳腺癌新药I期临床研究", tab.rows().get(0));
    }

    /** A required field left empty: the server names it, nothing is stored, the form stays. */
    @Test
    public void requiredFieldLeftEmpty() {
        // Opened directly, without going through the tab.
        AddProjectActivity add = Robo.start(AddProjectActivity.class, new Intent().putExtra("module__", 3));
        // Waits for the nine fields, so the save goes out with the fields drawn but left empty.
        form(add);
        Robo.click(add.findViewById(R.id.pro_add_server));
        assertTrue(Robo.idleUntil(() -> "项目名称不能为空".equals(Robo.lastToast())));
        // Still only the three seeded projects.
        assertEquals(3, server.store.table("projects").size());
        assertFalse(add.isFinishing());
    }

    /** From the tab's row and the home's first module, the project is viewed, edited and saved; the tab shows the new name. */
    @Test
    public void viewAndEditProject() {
        ProjectTab tab = new ProjectTab();
        // Row 1 of the tab is project 1, the record read back below.
        AddProjectActivity add = startModule(tab, 1);
        List<String> shown = Robo.texts(add.findViewById(R.id.pro_preview_content));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("肺癌靶向药III期临床研究", "HY-2026-001", "华研制药有限公司",
                "执行", "已签约", "危险", "2026-01-01", "李娜", "张伟", "发起")));

        Robo.click(add.findViewById(R.id.right_btn));
        // The menu's edit entry turns the preview into the form, filled in from the project.
        ShadowDialog.getLatestDialog().findViewById(R.id.dg_edit).performClick();
        EditText name = form(add).findViewWithTag("project_name").findViewById(R.id.pro_add_string_value);
        assertEquals("肺癌靶向药III期临床研究", name.getText().toString());
        name.setText("肺癌靶向药III期扩展研究");
        Robo.click(add.findViewById(R.id.pro_add_server));

        assertTrue(Robo.idleUntil(() -> Robo.texts(add.findViewById(R.id.pro_preview_content)).contains("肺癌靶向药III期扩展研究")));
        JsonObject project = server.store.byId("projects", 1);
        assertEquals("肺癌靶向药III期扩展研究", project.get("project_name").getAsString());
        // Fields left alone keep their stored values after the edit, including the start_time
        // seconds.
        assertEquals("2", project.get("type").getAsString());
        assertEquals("danger", project.get("health").getAsString());
        assertEquals(1767225600L, project.getAsJsonObject("form").get("start_time").getAsLong());
        assertEquals("[1,2]", project.get("members").toString());
        tab.resume();
        assertTrue(Robo.idleUntil(() -> tab.rows().contains("肺癌靶向药III期扩展研究")));
    }

    /** The manager deletes the project from its first module; the home closes and the tab no longer lists it. */
    @Test
    public void deleteProject() {
        ProjectTab tab = new ProjectTab();
        // Row 0 of the tab is project 2, the one found gone below.
        AddProjectActivity add = startModule(tab, 0);
        Robo.click(add.findViewById(R.id.right_btn));
        ShadowDialog.getLatestDialog().findViewById(R.id.dg_delete).performClick();
        // Delete asks for a confirmation in a second dialog, so the latest dialog is looked up
        // again.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_submit).performClick();

        assertTrue(Robo.idleUntil(add::isFinishing));
        assertNull(server.store.byId("projects", 2));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The home is handed the form's RESULT_OK as the reply to addIntent and closes in
        // response.
        shadowOf(home).receiveResult(addIntent, Activity.RESULT_OK, null);
        assertTrue(home.isFinishing());
        tab.resume();
        // The count drops from two to one.
        assertTrue(Robo.idleUntil(() -> "项目（1）".equals(tab.title())));
    }

    /** Taps the tab's row, then the home's 项目启动 module: the project in view mode. */
    private AddProjectActivity startModule(ProjectTab tab, int row) {
        ((PullToRefreshListView) tab.view(R.id.main_lv)).getRefreshableView().getChildAt(row).findViewById(R.id.pro_list_rl).performClick();
        home = Robo.start(ProjectActivity.class, Robo.nextStarted(tab.main));
        Robo.idleUntil(() -> ProjectHomeTest.module(home, "项目启动") != null);
        ProjectHomeTest.module(home, "项目启动").performClick();
        addIntent = Robo.nextStarted(home);
        AddProjectActivity add = Robo.start(AddProjectActivity.class, addIntent);
        // The preview is ready once it holds more than one child.
        Robo.idleUntil(() -> ((ViewGroup) add.findViewById(R.id.pro_preview_content)).getChildCount() > 1);
        return add;
    }

    /** The form once the server's fields are drawn. */
    private static ViewGroup form(AddProjectActivity add) {
        ViewGroup form = add.findViewById(R.id.pro_content);
        // Nine children means every field from the server has been drawn.
        assertTrue(Robo.idleUntil(() -> form.getChildCount() == 9));
        return form;
    }
}
