/*
 * Robolectric tests for one project's contact list, shown as expandable groups, and the ways to
 * change it. The tests cover deleting through a swipe menu that needs a second, confirming tap,
 * and adding a contact through ContactAddActivity, either by hand or from the local phone book.
 * Each test signs in as user 1 and checks the server's project_contacts and contacts tables after
 * acting. open starts the screen and list reaches the inner ExpandableListView. swipeDelete
 * performs the first delete tap, and chooseGroup answers the group picker the way
 * ChoseGroupActivity would.
 */
package cn.galvavex.mymedbanks.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.Robo;
import cn.galvavex.mymedbanks.RoboRunner;
import cn.galvavex.mymedbanks.activity.contact.ContactAddActivity;
import cn.galvavex.mymedbanks.activity.contact.PhoneContactActivity;
import cn.galvavex.mymedbanks.activity.contact.ProjectContactActivity;
import cn.galvavex.mymedbanks.greendao.entity.SearchDetailData;
import cn.galvavex.mymedbanks.greendao.manager.SearchDataManager;
import cn.galvavex.mymedbanks.server.ApiServer;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** One project's contacts: browse, delete, add by hand or from the phone book. */
@RunWith(RoboRunner.class)
public class ProjectContactTest {
    /**
     * Deletions and additions are checked in server.store, not only in the list.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // The server must exist before the sign-in goes through it.
        server = Robo.server();
        Robo.signIn("13800000001", "123456", 1);
    }

    /** The contacts by group; a swipe menu deletes one on the second tap. */
    @Test
    public void deleteTakesTwoTaps() {
        ProjectContactActivity screen = open(1);
        ExpandableListView list = list(screen);
        // The group headers load first. The people in a group show only after it is expanded.
        assertTrue(Robo.idleUntil(() -> Robo.texts(list).containsAll(Arrays.asList("项目成员", "研究者"))));
        list.expandGroup(1);
        assertTrue(Robo.idleUntil(() -> Robo.row(list, "王强") != null));

        // After the first tap, the menu item shows 确认删除. The row count of 1 shows nothing has been
        // deleted yet.
        TextView confirm = swipeDelete(list, "王强");
        assertEquals("确认删除", confirm.getText().toString());
        assertEquals(1, server.store.table("project_contacts").size());
        // Only this second tap sends the delete.
        confirm.performClick();

        assertTrue(Robo.idleUntil(() -> "删除成功".equals(Robo.lastToast())));
        // The project's single membership row is gone, and so is the name in the list.
        assertTrue(server.store.table("project_contacts").isEmpty());
        assertFalse(Robo.texts(list).contains("王强"));
    }

    /** A person in two groups leaves both, each left empty dropped from the list. */
    @Test
    public void deleteLeavesEveryGroup() {
        // Gives 王强's phone a membership in subgroup "3,4", which the list shows under both 研究者 and
        // 监查员.
        server.store.insert("project_contacts", new JsonParser().parse(
                "{\"project_id\": 1, \"phone\": \"13900000001\", \"subgroup\": \"3,4\"}").getAsJsonObject());
        ProjectContactActivity screen = open(1);
        ExpandableListView list = list(screen);
        assertTrue(Robo.idleUntil(() -> Robo.texts(list).containsAll(Arrays.asList("研究者", "监查员"))));
        list.expandGroup(1);
        assertTrue(Robo.idleUntil(() -> Robo.row(list, "王强") != null));
        // One delete covers every group the person is in.
        swipeDelete(list, "王强").performClick();

        assertTrue(Robo.idleUntil(() -> "删除成功".equals(Robo.lastToast())));
        // Both groups are left empty, so neither header remains in the list.
        assertFalse(Robo.texts(list).contains("研究者"));
        assertFalse(Robo.texts(list).contains("监查员"));
    }

    /** The menu's "by hand" adds a contact to this project, and the list reloads with it. */
    @Test
    public void addByHandLandsInTheProject() {
        // Built with an ActivityController instead of Robo.start, so that the test can pause and
        // resume the screen later to reload the list.
        ActivityController<ProjectContactActivity> caller = Robolectric.buildActivity(ProjectContactActivity.class,
                new Intent().putExtra("project_name", "肺癌靶向药III期临床研究").putExtra("project_id", 1)).setup();
        ExpandableListView list = list(caller.get());
        Robo.click(caller.get().findViewById(R.id.right_btn));
        ShadowDialog.getLatestDialog().findViewById(R.id.item_add_input).performClick();
        // ContactAddActivity is started with the intent the menu launched, so the project id
        // travels with it.
        ContactAddActivity add = Robo.start(ContactAddActivity.class, Robo.nextStarted(caller.get()));

        Robo.type(add, R.id.add_input_name, "赵六");
        Robo.type(add, R.id.add_input_phone, "13900000009");
        Robo.type(add, R.id.add_input_company, "华山医院");
        // A cancelled group pick leaves no group. The save then stops at the 请选择分组 toast.
        chooseGroup(add, Activity.RESULT_CANCELED, null);
        Robo.click(add.findViewById(R.id.btn_search));
        assertEquals("请选择分组", Robo.lastToast());
        // Sends the group ids "1,5", as ChoseGroupActivity returns them.
        chooseGroup(add, Activity.RESULT_OK, "1,5");
        Robo.click(add.findViewById(R.id.btn_search));

        assertTrue(Robo.idleUntil(add::isFinishing));
        assertEquals("添加成功", Robo.lastToast());
        // The entered company is stored as unit on the contact.
        assertEquals("华山医院", server.store.first("contacts", "phone", "13900000009").get("unit").getAsString());
        JsonObject added = server.store.first("project_contacts", "phone", "13900000009");
        assertEquals(1, added.get("project_id").getAsInt());
        // Pausing and resuming the project screen is what makes it load the new member.
        caller.pause().resume();
        // The new contact shows under the second group once it is expanded.
        list.expandGroup(1);
        assertTrue(Robo.idleUntil(() -> Robo.texts(list).contains("赵六")));
    }

    /**
     * Once the contacts permission is granted, a phone book entry (local store) picked from a
     * project's menu pre-fills the form and lands in that project.
     */
    @Test
    public void addFromThePhoneBookLandsInTheProject() {
        SearchDetailData one = new SearchDetailData();
        one.setRealname("孙七");
        one.setPhone("13700000002");
        one.setBgColor(String.valueOf(R.color.defualt_color));
        SearchDetailData two = new SearchDetailData();
        two.setRealname("林");
        two.setPhone("13700000001");
        two.setBgColor(String.valueOf(R.color.defualt_color));
        // Both entries go into the local phone book store that PhoneContactActivity reads.
        SearchDataManager.getInstance().savePhoneContacts(Arrays.asList(one, two));

        // Project 2, so the project id passed along can be told apart from project 1, which the
        // other tests use.
        ProjectContactActivity project = open(2);
        Robo.click(project.findViewById(R.id.right_btn));
        ShadowDialog.getLatestDialog().findViewById(R.id.item_add_phone).performClick();
        PhoneContactActivity phoneBook = Robo.start(PhoneContactActivity.class, Robo.nextStarted(project));
        // Takes the permissions the screen asked for and grants them in the shadow application.
        String[] asked = shadowOf(phoneBook).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Robolectric doesn't call the permission callback itself, so the test calls it. The two
        // zeros are PERMISSION_GRANTED, one for each of the two permissions asked.
        phoneBook.onRequestPermissionsResult(105, asked, new int[]{0, 0});
        ListView rows = ((PullToRefreshBase<ListView>) phoneBook.findViewById(R.id.listView)).getRefreshableView();
        assertTrue(Robo.idleUntil(() -> Robo.texts(rows).containsAll(Arrays.asList("林", "孙七"))));
        // 孙七 is clicked through performItemClick with its position in the list.
        rows.performItemClick(Robo.row(rows, "孙七"), rows.getPositionForView(Robo.row(rows, "孙七")), 0);

        Intent started = Robo.nextStarted(phoneBook);
        // The picked entry is passed on to the add form together with project 2.
        assertEquals(2, started.getIntExtra("project_id", 0));
        ContactAddActivity add = Robo.start(ContactAddActivity.class, started);
        // The name from the phone book is already in the form. Only the company and the group are
        // still filled in.
        assertEquals("孙七", Robo.text(add, R.id.add_input_name));
        Robo.type(add, R.id.add_input_company, "华山医院");
        chooseGroup(add, Activity.RESULT_OK, "2,6");
        Robo.click(add.findViewById(R.id.btn_search));

        assertTrue(Robo.idleUntil(add::isFinishing));
        // The membership lands in project 2, the project whose menu was used.
        assertEquals(2, server.store.first("project_contacts", "phone", "13700000002").get("project_id").getAsInt());
    }

    /** A person already in the project is refused (50014) and the form stays open. */
    @Test
    public void addingSomeoneTwiceKeepsTheForm() {
        ContactAddActivity add = Robo.start(ContactAddActivity.class,
                new Intent().putExtra("jump_from_project_contact", true).putExtra("project_id", 1));
        Robo.type(add, R.id.add_input_name, "王强");
        Robo.type(add, R.id.add_input_phone, "13900000001");
        Robo.type(add, R.id.add_input_company, "上海市第一人民医院");
        chooseGroup(add, Activity.RESULT_OK, "1,4");
        // 13900000001 already has a membership in project 1.
        Robo.click(add.findViewById(R.id.btn_search));

        assertTrue(Robo.idleUntil(() -> "该联系人已在此项目中".equals(Robo.lastToast())));
        // On this refusal, the form stays open, and the store still holds only the original row.
        assertFalse(add.isFinishing());
        assertEquals(1, server.store.table("project_contacts").size());
    }

    private static ProjectContactActivity open(int projectId) {
        // Every screen opened here carries jump_from_contact and a placeholder project name.
        return Robo.start(ProjectContactActivity.class, new Intent().putExtra("project_name", "项目")
                .putExtra("project_id", projectId).putExtra("jump_from_contact", true));
    }

    /** Long-presses the person's row and taps the swipe menu's delete once; returns the confirm it turns into. */
    private static TextView swipeDelete(ExpandableListView list, String name) {
        // Calls the long-click listener directly with the row and its position, since this is what
        // opens the swipe menu.
        list.getOnItemLongClickListener().onItemLongClick(list, Robo.row(list, name),
                list.getPositionForView(Robo.row(list, name)), 0);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView()).getChildAt(0).performClick();
        // The first child is the same view after the tap. Its text has changed to the confirm
        // text.
        return (TextView) ((ViewGroup) menu.getContentView()).getChildAt(0);
    }

    private static ExpandableListView list(Activity screen) {
        // The layout's listView is a PullToRefreshBase, so the actual ExpandableListView is taken
        // from inside it.
        return ((PullToRefreshBase<ExpandableListView>) screen.findViewById(R.id.listView)).getRefreshableView();
    }

    /** Taps the group row and answers as ChoseGroupActivity does (null ids: nothing picked). */
    static void chooseGroup(Activity add, int resultCode, String ids) {
        // Tapping the group row starts the picker. Its intent is then answered with receiveResult
        // instead of running the picker.
        Robo.click(add.findViewById(R.id.btn_group_chose));
        // With null ids, the result carries no data, the way a cancelled pick would.
        shadowOf(add).receiveResult(Robo.nextStarted(add), resultCode,
                ids == null ? null : new Intent().putExtra("chose_group_id", ids).putExtra("chose_group_name", "角色 | 关系"));
    }
}
