/*
 * Drives the center list and center screen against the local ApiServer, checking the expandable
 * list, the preview fields and the rows in server.store's cores table. Before each test, setUp
 * installs a server, signs in and clears ConfigFlags' cores-changed flag. The screen starts two
 * pickers, hospital search and company contacts. Their results come back through deliver, which
 * checks each started Intent's target and feeds the result as RESULT_OK, so no picker screen runs.
 * Project 1 holds centers 1 and 2, and a new center is stored as id 4.
 */
package cn.galvavex.mymedbanks.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.ptr.PullToRefreshExpandableListView;

import java.util.HashMap;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.Robo;
import cn.galvavex.mymedbanks.RoboRunner;
import cn.galvavex.mymedbanks.activity.contact.CompanyContactActivity;
import cn.galvavex.mymedbanks.activity.contact.SearchActivity;
import cn.galvavex.mymedbanks.activity.project.AddCoreActivity;
import cn.galvavex.mymedbanks.activity.project.CoreListActivity;
import cn.galvavex.mymedbanks.bean.AddImageEntity;
import cn.galvavex.mymedbanks.server.ApiServer;
import cn.galvavex.mymedbanks.utils.constant.ConfigFlags;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A project's centers: list, add, edit and delete (CoreListActivity, AddCoreActivity). */
@RunWith(RoboRunner.class)
public class CoreTest {
    /**
     * Kept from setUp so the tests can read stored centers through server.store.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Robo.server();
        Robo.signIn("13800000001", "123456", 1);
        ConfigFlags.getInstance().setCoresChanged(false); // a save in an earlier test leaves the list's reload flag set
    }

    /** The centers with their staff are listed; a tap opens the center. */
    @Test
    public void listOpensACenter() {
        CoreListActivity list = Robo.start(CoreListActivity.class, Module.of(1, "项目核心组"));
        // The rows live in the PullToRefreshExpandableListView's inner ExpandableListView.
        ExpandableListView rows = ((PullToRefreshExpandableListView) list.findViewById(R.id.core_list_listview)).getRefreshableView();
        // The null check lets the wait run before any adapter is set; 2 is the number of project
        // 1's centers.
        assertTrue(Robo.idleUntil(() -> rows.getExpandableListAdapter() != null && rows.getExpandableListAdapter().getGroupCount() == 2));
        assertTrue(Robo.texts(Module.row(rows, 0)).contains("上海市第一人民医院"));
        // This row's text is matched exactly, leading spaces included.
        assertTrue(Robo.texts(Module.row(rows, 1)).contains("  I  李娜"));

        // The group row's view is clicked directly, and its click is expected to start the center
        // screen.
        Module.row(rows, 0).performClick();
        Intent open = Robo.nextStarted(list);
        assertEquals(AddCoreActivity.class.getName(), open.getComponent().getClassName());
        // The center is opened with core_moudle 1 (spelled as the app spells it) and its id, the
        // same extras the open helper below sends.
        assertEquals(1, open.getIntExtra("core_moudle", 0));
        assertEquals(1, open.getIntExtra("core_id", 0));
    }

    /** A center with a picked hospital/department and staff from the company book is stored; the list reloads. */
    @Test
    public void addReloadsTheList() {
        // The list is kept in a controller so it can be stopped while the add screen is in front
        // and resumed after the save, which makes it reload.
        ActivityController<CoreListActivity> list = Robolectric.buildActivity(CoreListActivity.class,
                Module.of(1, "项目核心组").setClass(RuntimeEnvironment.getApplication(), CoreListActivity.class)).setup();
        list.get().findViewById(R.id.right_btn).performClick();
        AddCoreActivity add = Robo.start(AddCoreActivity.class, Robo.nextStarted(list.get()));
        list.pause().stop();

        // The select button starts SearchActivity, which deliver checks before handing back the
        // hospital.
        Robo.click(add.findViewById(R.id.core_select));
        // The hospital comes back as a map of strings, ids included as text, under the data extra.
        HashMap<String, String> hospital = new HashMap<>();
        hospital.put("name_hos", "华山医院");
        hospital.put("name_dep", "心内科");
        hospital.put("id", "7");
        hospital.put("dep_id", "71");
        deliver(add, SearchActivity.class, new Intent().putExtra("data", hospital));
        Robo.type(add, R.id.core_add_research_name, "刘洋");
        // Item 0 of the CRC grid starts the company contact picker; the test clicks it as a grid
        // item after Module.row has laid it out.
        GridView crc = add.findViewById(R.id.core_add_crc);
        crc.performItemClick(Module.row(crc, 0), 0, 0);
        HashMap<String, AddImageEntity> staff = new HashMap<>();
        AddImageEntity person = new AddImageEntity();
        person.setName("张伟");
        person.setPhone("13800000001");
        // The picked staff map is keyed by phone and holds one person.
        staff.put("13800000001", person);
        deliver(add, CompanyContactActivity.class, new Intent().putExtra("data", staff));
        Robo.click(add.findViewById(R.id.save_to_server));

        // The screen finishes after a successful save; only then is the store read.
        assertTrue(Robo.idleUntil(add::isFinishing));
        JsonObject core = server.store.byId("cores", 4);
        assertEquals("华山医院", core.get("hospital_name").getAsString());
        assertEquals("心内科", core.get("dept_name").getAsString());
        assertEquals("刘洋", core.get("pi_name").getAsString());
        // The picked person is stored in the crc array with the phone it was given.
        assertEquals("13800000001", core.getAsJsonArray("crc").get(0).getAsJsonObject().get("phone").getAsString());
        list.start().resume();
        ExpandableListView rows = ((PullToRefreshExpandableListView) list.get().findViewById(R.id.core_list_listview)).getRefreshableView();
        // Resuming the list makes it reload, and the group count grows from 2 to 3.
        assertTrue(Robo.idleUntil(() -> rows.getExpandableListAdapter().getGroupCount() == 3));
    }

    /** Edit from the center's menu; the stored center and the view show the change, the staff kept. */
    @Test
    public void edit() {
        AddCoreActivity view = open(1);
        // The preview joins hospital and department with " - ".
        assertEquals("上海市第一人民医院 - 呼吸内科", Robo.text(view, R.id.preview_core_center));
        view.findViewById(R.id.right_btn).performClick();
        Module.tapInDialog(R.id.dg_edit);
        Robo.type(view, R.id.core_add_research_name, "王磊");
        Robo.click(view.findViewById(R.id.save_to_server));

        assertTrue(Robo.idleUntil(() -> "王磊".equals(Robo.text(view, R.id.preview_core_research_name))));
        JsonObject core = server.store.byId("cores", 1);
        assertEquals("王磊", core.get("pi_name").getAsString());
        // The fields left out of the edit keep their stored values: the hospital and the first
        // staff member.
        assertEquals("上海市第一人民医院", core.get("hospital_name").getAsString());
        assertEquals("李娜", core.getAsJsonArray("crc").get(0).getAsJsonObject().get("name").getAsString());
    }

    /** Delete from the center's menu, confirmed. */
    @Test
    public void delete() {
        AddCoreActivity view = open(2);
        view.findViewById(R.id.right_btn).performClick();
        Module.tapInDialog(R.id.dg_delete);
        // Deleting a center asks for confirmation, so dialog_submit is tapped in the confirm
        // dialog, the one shown last.
        Module.tapInDialog(R.id.dialog_submit);

        assertTrue(Robo.idleUntil(view::isFinishing));
        // byId returns null once the center is gone from the table.
        assertNull(server.store.byId("cores", 2));
    }

    private static AddCoreActivity open(int coreId) {
        AddCoreActivity view = Robo.start(AddCoreActivity.class, new Intent().putExtra("project_id", 1)
                .putExtra("project_name", Module.PROJECT).putExtra("core_moudle", 1).putExtra("core_id", coreId));
        // The PI name fills only after the center loads, so a non-empty name is the sign that the
        // screen is ready.
        assertTrue(Robo.idleUntil(() -> !Robo.text(view, R.id.preview_core_research_name).isEmpty()));
        return view;
    }

    /** Hands the pick's result to the screen, as the picker it started would on finishing. */
    private static void deliver(Activity activity, Class<? extends Activity> picker, Intent result) {
        // Each deliver takes one started Intent, so the calls must come in the order the screen
        // started its pickers.
        Intent started = Robo.nextStarted(activity);
        assertEquals(picker.getName(), started.getComponent().getClassName());
        // receiveResult passes the result to the activity under the request code used when that
        // Intent was started.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
    }
}
