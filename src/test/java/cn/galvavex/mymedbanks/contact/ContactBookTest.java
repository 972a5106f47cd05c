/*
 * Signs in the user with phone 13800000001 and drives MainActivity's contact tab and
 * CompanyContactActivity in the modes its Intent extras select: plain browsing, adding members to
 * a project, and picking members to hand back. Between steps the tests change server.store
 * directly, so each later check proves the screen reloaded from the server. Child screens such as
 * the project and group pickers are not run; their answers are fed back with receiveResult.
 * ProjectContactTest.chooseGroup is shared to answer the group picker from ContactAddActivity.
 */
package cn.galvavex.mymedbanks.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.HashMap;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.Robo;
import cn.galvavex.mymedbanks.RoboRunner;
import cn.galvavex.mymedbanks.activity.MainActivity;
import cn.galvavex.mymedbanks.activity.contact.CompanyContactActivity;
import cn.galvavex.mymedbanks.activity.contact.ContactAddActivity;
import cn.galvavex.mymedbanks.activity.contact.ContactsInfoActivity;
import cn.galvavex.mymedbanks.activity.contact.ProjectContactActivity;
import cn.galvavex.mymedbanks.bean.AddImageEntity;
import cn.galvavex.mymedbanks.fragment.ContactFragment;
import cn.galvavex.mymedbanks.server.ApiServer;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The contact tab and the company book: browse, add members to a project, pick members for a caller. */
@RunWith(RoboRunner.class)
public class ContactBookTest {
    /**
     * Kept to rename projects and to read stored contacts directly on the server.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Robo.server();
        Robo.signIn("13800000001", "123456", 1);
    }

    /**
     * The tab lists the user's projects and opens one; a pull, and a return after a contact
     * was added, show what the server has now.
     */
    @Test
    public void contactTabListsProjects() {
        // The controller is kept so MainActivity can be paused and resumed later, as when another
        // screen covers it and then closes.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Robo.click(main.findViewById(R.id.rb_contact));
        // The list sits inside a PullToRefreshBase, which is kept so the test can trigger a pull
        // on it.
        PullToRefreshBase<?> ptr = Robo.page(main, ContactFragment.class).findViewById(R.id.listView);
        ListView list = (ListView) ptr.getRefreshableView();
        assertTrue(Robo.idleUntil(() -> Robo.texts(list).contains("糖尿病新药II期临床研究")));
        assertTrue(Robo.texts(list).contains("肺癌靶向药III期临床研究"));

        // Renames project 2 only on the server; the list shows the new name only after the pull
        // reloads it.
        server.store.byId("projects", 2).addProperty("project_name", "糖尿病新药III期临床研究");
        Robo.pull(ptr);
        assertTrue(Robo.idleUntil(() -> Robo.texts(list).contains("糖尿病新药III期临床研究")));

        // Row 1 is project id 1, as the extras below confirm.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent started = Robo.nextStarted(main);
        assertEquals(ProjectContactActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("project_id", 0));
        assertEquals("肺癌靶向药III期临床研究", started.getStringExtra("project_name"));

        // Project 1 is renamed while the tab is still up, then the tab is paused, so only a reload
        // on resume can show the new name.
        server.store.byId("projects", 1).addProperty("project_name", "肺癌靶向药IV期临床研究");
        controller.pause();
        ContactAddActivity add = Robo.start(ContactAddActivity.class, new Intent()
                .putExtra("jump_from_project_contact", true).putExtra("project_id", 1));
        Robo.type(add, R.id.add_input_name, "赵六");
        Robo.type(add, R.id.add_input_phone, "13900000009");
        Robo.type(add, R.id.add_input_company, "华山医院");
        // Answers the group picker with groups 1 and 5, so the add screen has every field it needs
        // to submit.
        ProjectContactTest.chooseGroup(add, Activity.RESULT_OK, "1,5");
        Robo.click(add.findViewById(R.id.btn_search));
        // The add screen finishes itself once the server has stored the contact, so finishing
        // marks success.
        assertTrue(Robo.idleUntil(add::isFinishing));
        controller.resume();
        // After resume the tab shows the name changed on the server, so it reloads when the user
        // returns.
        assertTrue(Robo.idleUntil(() -> Robo.texts(list).contains("肺癌靶向药IV期临床研究")));
    }

    /** Opened from the tab's header the book shows the company's people by department and opens a card. */
    @Test
    public void companyBookOpensACard() {
        CompanyContactActivity book = Robo.start(CompanyContactActivity.class);
        // The cast is unchecked; the book's list view is an ExpandableListView inside the
        // pull-to-refresh wrapper.
        ExpandableListView list = ((PullToRefreshBase<ExpandableListView>) book.findViewById(R.id.listView)).getRefreshableView();
        assertTrue(Robo.idleUntil(() -> Robo.texts(list).contains("临床运营部")));
        assertTrue(Robo.texts(list).contains("肿瘤科"));

        list.expandGroup(0);
        // A department's people load only when it is expanded, so the test waits for a member
        // name.
        assertTrue(Robo.idleUntil(() -> Robo.texts(list).contains("李娜")));
        // Flat position 2 falls inside the expanded department; the test expects it to open the
        // card of the person with phone 13800000002.
        list.performItemClick(list.getChildAt(2), 2, 0);
        Intent started = Robo.nextStarted(book);
        assertEquals(ContactsInfoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("13800000002", started.getStringExtra("person_phone"));
    }

    /** In "add to project" mode (the tab's menu) the picked project, group and members are stored. */
    @Test
    public void companyBookAddsMembersToAProject() {
        CompanyContactActivity book = Robo.start(CompanyContactActivity.class, new Intent()
                .putExtra("add_by_company", true).putExtra("show_chose_project", true).putExtra("is_chage_params", true));
        ExpandableListView list = ((PullToRefreshBase<ExpandableListView>) book.findViewById(R.id.listView)).getRefreshableView();
        TextView projectName = book.findViewById(R.id.tv_project_name);
        // Before any choice, the project shown comes from the server's data.
        assertTrue(Robo.idleUntil(() -> "肺癌靶向药III期临床研究".equals(projectName.getText().toString())));

        Robo.click(book.findViewById(R.id.ll_choose_project));
        // Answers the project picker as if project 2 had been chosen; the id arrives as a String
        // extra.
        shadowOf(book).receiveResult(Robo.nextStarted(book), Activity.RESULT_OK, new Intent()
                .putExtra("chose_project_id", "2").putExtra("chose_project_name", "糖尿病新药II期临床研究"));
        assertTrue(Robo.idleUntil(() -> "糖尿病新药II期临床研究".equals(projectName.getText().toString())));
        Robo.click(book.findViewById(R.id.ll_choose_group));
        // Group ids go back as one comma-separated String, which the server later stores as it is.
        shadowOf(book).receiveResult(Robo.nextStarted(book), Activity.RESULT_OK, new Intent()
                .putExtra("chose_group_id", "2,6").putExtra("chose_group_name", "CRC | 同事"));

        list.expandGroup(2);
        // Robo.row finds the row showing that name; the wait covers the department's people
        // loading after expansion.
        assertTrue(Robo.idleUntil(() -> Robo.row(list, "陈静") != null));
        Robo.row(list, "陈静").findViewById(R.id.cb_select).performClick();
        // The toolbar button sends the ticked members with the chosen project and groups to the
        // server.
        Robo.click(book.findViewById(R.id.toolbar_right_tv_btn));

        assertTrue(Robo.idleUntil(book::isFinishing));
        assertEquals("添加成功", Robo.lastToast());
        // The new project contact is found by the ticked person's phone.
        JsonObject added = server.store.first("project_contacts", "phone", "13900000002");
        assertEquals(2, added.get("project_id").getAsInt());
        // The subgroup holds the same "2,6" the group picker returned, unchanged.
        assertEquals("2,6", added.get("subgroup").getAsString());
    }

    /** In "pick" mode (AddCoreActivity's CRC/PA) the ticked members go back to the caller. */
    @Test
    public void companyBookReturnsPickedMembers() {
        CompanyContactActivity book = Robo.start(CompanyContactActivity.class, new Intent()
                .putExtra("add_by_company", true).putExtra("show_chose_project", false).putExtra("hint_share_group", true));
        ExpandableListView list = ((PullToRefreshBase<ExpandableListView>) book.findViewById(R.id.listView)).getRefreshableView();
        assertTrue(Robo.idleUntil(() -> Robo.texts(list).contains("临床运营部")));
        list.expandGroup(0);
        assertTrue(Robo.idleUntil(() -> Robo.row(list, "李娜") != null));
        Robo.row(list, "李娜").findViewById(R.id.cb_select).performClick();
        Robo.click(book.findViewById(R.id.toolbar_right_tv_btn));

        assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());
        // The "data" extra is a HashMap of the ticked people as AddImageEntity; the cast is
        // unchecked.
        HashMap<String, AddImageEntity> picked = (HashMap<String, AddImageEntity>) shadowOf(book).getResultIntent().getSerializableExtra("data");
        assertEquals("13800000002", picked.values().iterator().next().getPhone());
        // Only the one ticked person is returned, with no one else added.
        assertEquals(1, picked.size());
    }
}
