/*
 * Robolectric tests for the contact and project picker screens and for the search screens,
 * including their search history. setUp signs in as user 1 against the in-process ApiServer.
 * Picker tests check the result code and the extras a screen sets. Search tests type a keyword,
 * wait until a matching row appears, tap it, and read the intent that was started. The search
 * helper returns whether a text showed up, and tapFound asserts a row and returns what tapping it
 * launched. Both helpers only work on CommonSearchActivity.
 */
package cn.galvavex.mymedbanks.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.Robo;
import cn.galvavex.mymedbanks.RoboRunner;
import cn.galvavex.mymedbanks.activity.contact.ChooseProjectActivity;
import cn.galvavex.mymedbanks.activity.contact.ChoseGroupActivity;
import cn.galvavex.mymedbanks.activity.contact.CommonSearchActivity;
import cn.galvavex.mymedbanks.activity.contact.SearchActivity;
import cn.galvavex.mymedbanks.activity.project.AddCoreActivity;
import cn.galvavex.mymedbanks.activity.project.CoreActivity;
import cn.galvavex.mymedbanks.activity.project.ProjectActivity;
import cn.galvavex.mymedbanks.activity.project.ProjectScheduleActivity;
import cn.galvavex.mymedbanks.bean.BaseBean;
import cn.galvavex.mymedbanks.greendao.entity.SearchDetailData;
import cn.galvavex.mymedbanks.greendao.manager.SearchDataManager;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.server.ApiServer;
import cn.galvavex.mymedbanks.view.CloudTag.TagCloudLayout;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The pickers (project, group tags) and the searches with their history. */
@RunWith(RoboRunner.class)
public class ContactSearchTest {
    /**
     * Search history and the data searched are read back from server.store.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // The server comes first, because signing in goes through it.
        server = Robo.server();
        Robo.signIn("13800000001", "123456", 1);
    }

    /** ChooseProjectActivity hands back the tapped project. */
    @Test
    public void chooseProjectReturnsThePick() {
        ChooseProjectActivity screen = Robo.start(ChooseProjectActivity.class);
        // The list is wrapped in a PullToRefreshBase, so its rows live in the refreshable view
        // inside it.
        ListView rows = ((PullToRefreshBase<ListView>) screen.findViewById(R.id.listView)).getRefreshableView();
        assertTrue(Robo.idleUntil(() -> Robo.row(rows, "糖尿病新药II期临床研究") != null));
        View row = Robo.row(rows, "糖尿病新药II期临床研究");
        // Goes through performItemClick with the row's position, because the screen answers item
        // clicks.
        rows.performItemClick(row, rows.getPositionForView(row), 0);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The project id comes back as the string "2", next to the name shown on the row.
        assertEquals("2", shadowOf(screen).getResultIntent().getStringExtra("chose_project_id"));
        assertEquals("糖尿病新药II期临床研究", shadowOf(screen).getResultIntent().getStringExtra("chose_project_name"));
    }

    /** ChoseGroupActivity needs a role and a relation and hands back both. */
    @Test
    public void choseGroupNeedsARoleAndARelation() {
        ChoseGroupActivity screen = Robo.start(ChoseGroupActivity.class);
        TagCloudLayout roles = screen.findViewById(R.id.tag_cloud_1);
        TagCloudLayout relations = screen.findViewById(R.id.tag_cloud_2);
        // The role tags must be exactly these three, in this order, before one is picked.
        assertTrue(Robo.idleUntil(() -> Robo.texts(roles).equals(Arrays.asList("研究者", "CRC", "监查员"))));
        // The tap goes to the tag's tv_label, not to the tag view itself.
        Robo.row(roles, "CRC").findViewById(R.id.tv_label).performClick();
        Robo.click(screen.findViewById(R.id.btn_search));
        // With a role but no relation, saving only shows this toast.
        assertEquals("请选择关系", Robo.lastToast());

        Robo.row(relations, "同事").findViewById(R.id.tv_label).performClick();
        Robo.click(screen.findViewById(R.id.btn_search));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Worked: CRC has id 2 and 同事 has id 6, so the ids come back as "2,6". The names come back
        // as "CRC | 同事", role first, joined by " | ".
        assertEquals("2,6", shadowOf(screen).getResultIntent().getStringExtra("chose_group_id"));
        assertEquals("CRC | 同事", shadowOf(screen).getResultIntent().getStringExtra("chose_group_name"));
    }

    /** All contacts (from the tab): a search on Done is kept and shown next time; an empty box shows the history. */
    @Test
    public void contactSearchKeepsItsHistory() {
        // S_TYPE 1 with S_SINGLE_TYPE 0 is the all-contacts search. At first, the history
        // container shows only the stored keyword 王.
        CommonSearchActivity search = Robo.start(CommonSearchActivity.class, new Intent().putExtra("S_TYPE", 1).putExtra("S_SINGLE_TYPE", 0));
        assertTrue(Robo.idleUntil(() -> Robo.texts(search.findViewById(R.id.container)).equals(Collections.singletonList("王"))));
        EditText input = search.findViewById(R.id.et_input);
        ListView results = search.findViewById(R.id.listView);
        // Results appear while typing, before Done is pressed.
        input.setText("李");
        assertTrue(Robo.idleUntil(() -> Robo.row(results, "李娜") != null));
        // Done is what saves the keyword into search_history. Typing alone is not checked to do
        // so.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(Robo.idleUntil(() -> server.store.first("search_history", "search_title", "李") != null));
        Robo.row(results, "李娜").performClick();
        assertEquals("13800000002", Robo.nextStarted(search).getStringExtra("person_phone"));

        // Clearing the box hides the results list and brings the recent searches back.
        input.setText("");
        assertEquals(View.GONE, results.getVisibility());
        assertTrue(search.findViewById(R.id.ll_recent_search).isShown());

        CommonSearchActivity again = Robo.start(CommonSearchActivity.class, new Intent().putExtra("S_TYPE", 1).putExtra("S_SINGLE_TYPE", 0));
        TagCloudLayout tags = again.findViewById(R.id.container);
        // On a fresh screen, the keyword just saved (李) comes before the older 王.
        assertTrue(Robo.idleUntil(() -> Robo.texts(tags).equals(Arrays.asList("李", "王"))));
        // Tapping a history tag, here the second one (王), runs that search again.
        tags.getChildAt(1).performClick();
        ListView found = again.findViewById(R.id.listView);
        assertTrue(Robo.idleUntil(() -> Robo.row(found, "王强") != null));
    }

    /** The company (browse mode), the phone book (local, a one-character name) and one project's contacts. */
    @Test
    public void contactSearchInOneBook() {
        // S_SINGLE_TYPE 1 searches the company book. The helper adds S_TYPE 1.
        assertTrue(search(new Intent().putExtra("S_SINGLE_TYPE", 1), "陈", "陈静"));

        SearchDetailData phone = new SearchDetailData();
        phone.setRealname("林");
        phone.setPhone("13700000001");
        phone.setBgColor(String.valueOf(R.color.defualt_color));
        // Stores one local phone book entry with a one-character name. The entry's bgColor is a
        // color resource id written as a string.
        SearchDataManager.getInstance().savePhoneContacts(Collections.singletonList(phone));
        // Phone book results show the number, so the test looks for the phone and not the name.
        assertTrue(search(new Intent().putExtra("S_SINGLE_TYPE", 2), "林", "13700000001"));

        // The same intent is used for two searches. Project 1 holds 王强 but not 陈静, so 陈 gets the
        // no-result text.
        Intent project = new Intent().putExtra("S_SINGLE_TYPE", 3).putExtra("project_id", 1);
        assertTrue(search(project, "王", "王强"));
        assertTrue(search(project, "陈", "未搜到相关结果"));
    }

    /** Projects, warned projects of one level, and a project's centers (from CoreActivity) each open their screen. */
    @Test
    public void projectSideSearches() {
        // S_TYPE 2 searches projects. The tapped project's id arrives as an int extra.
        CommonSearchActivity projects = Robo.start(CommonSearchActivity.class, new Intent().putExtra("S_TYPE", 2).putExtra("S_SINGLE_TYPE", 0));
        assertEquals(2, tapFound(projects, "糖尿病", "糖尿病新药II期临床研究").getIntExtra("project_id", 0));

        // With warning set and healthy "danger", only warned projects of that level are searched.
        // Tapping one opens ProjectScheduleActivity.
        CommonSearchActivity warned = Robo.start(CommonSearchActivity.class, new Intent().putExtra("S_TYPE", 2)
                .putExtra("warning", true).putExtra("healthy", "danger"));
        assertEquals(ProjectScheduleActivity.class.getName(), tapFound(warned, "研究", "肺癌靶向药III期临床研究").getComponent().getClassName());

        CoreActivity coreList = Robo.start(CoreActivity.class, new Intent()
                .putExtra(ProjectActivity.EXTRA_PROJECT_ID, 1).putExtra(ProjectActivity.EXTRA_PROJECT_NAME, "肺癌"));
        // The center search is started from CoreActivity. Starting it with that started intent
        // keeps the project extras it carries.
        Robo.click(coreList.findViewById(R.id.et_input));
        CommonSearchActivity centers = Robo.start(CommonSearchActivity.class, Robo.nextStarted(coreList));
        Intent core = tapFound(centers, "协和", "北京协和医院");
        assertEquals(AddCoreActivity.class.getName(), core.getComponent().getClassName());
        assertEquals(2, core.getIntExtra("core_id", 0));
        // The center's screen gets both core_id 2 and the project id 1 passed on by CoreActivity.
        assertEquals(1, core.getIntExtra(ProjectActivity.EXTRA_PROJECT_ID, 0));
    }

    /** SearchActivity finds a project's centers, and for AddCoreActivity returns a hospital's department. */
    @Test
    public void centerSearchAndHospitalPick() {
        // In SearchActivity, S_SINGLE_TYPE 2 searches a project's centers. Here the project id is
        // passed as the string "1".
        SearchActivity centers = Robo.start(SearchActivity.class, new Intent().putExtra("S_TYPE", 2).putExtra("S_SINGLE_TYPE", 2)
                .putExtra(ProjectActivity.EXTRA_PROJECT_ID, "1").putExtra(ProjectActivity.EXTRA_PROJECT_NAME, "肺癌"));
        ExpandableListView found = centers.findViewById(R.id.listView);
        Robo.type(centers, R.id.et_input, "上海");
        assertTrue(Robo.idleUntil(() -> Robo.row(found, "上海市第一人民医院") != null));
        Robo.row(found, "上海市第一人民医院").performClick();
        // Tapping a center starts a screen with that center's core_id, which is 1 here.
        assertEquals(1, Robo.nextStarted(centers).getIntExtra("core_id", 0));

        // S_SINGLE_TYPE 1 lists hospitals as groups, with their departments as children.
        SearchActivity hospitals = Robo.start(SearchActivity.class, new Intent().putExtra("S_TYPE", 2).putExtra("S_SINGLE_TYPE", 1));
        ExpandableListView list = hospitals.findViewById(R.id.listView);
        Robo.type(hospitals, R.id.et_input, "协和");
        assertTrue(Robo.idleUntil(() -> Robo.row(list, "北京协和医院") != null));
        // The departments only show once the first hospital's group is expanded.
        list.expandGroup(0);
        assertTrue(Robo.idleUntil(() -> Robo.row(list, "肿瘤科") != null));
        View department = Robo.row(list, "肿瘤科");
        // The child is clicked through performItemClick with its flat list position.
        list.performItemClick(department, list.getPositionForView(department), 0);

        assertEquals(Activity.RESULT_OK, shadowOf(hospitals).getResultCode());
        // The pick comes back as a serialized HashMap under "data". The hospital name is under
        // name_hos and the department id under dep_id.
        HashMap<String, String> picked = (HashMap<String, String>) shadowOf(hospitals).getResultIntent().getSerializableExtra("data");
        assertEquals("北京协和医院", picked.get("name_hos"));
        assertEquals("21", picked.get("dep_id"));
    }

    /** A search that fails, with an unreadable reply (hospitals) or a failure code (centers), shows no result rather than the previous keyword's. */
    @Test
    public void failedSearchHidesTheOldResults() {
        SearchActivity hospitals = Robo.start(SearchActivity.class, new Intent().putExtra("S_TYPE", 2).putExtra("S_SINGLE_TYPE", 1));
        ExpandableListView list = hospitals.findViewById(R.id.listView);
        // A first search that works fills the list, so the test can check that the failure below
        // clears it.
        Robo.type(hospitals, R.id.et_input, "协和");
        assertTrue(Robo.idleUntil(() -> Robo.row(list, "北京协和医院") != null));
        JsonObject broken = new JsonObject();
        broken.addProperty("name", "北京大学第一医院");
        broken.addProperty("department", "内科"); // not a list: the reply can't be read
        // Adds a hospital whose department is a plain string, so the reply to the next search
        // contains a row the app can't read.
        server.store.table("hospitals").add(broken);
        Robo.type(hospitals, R.id.et_input, "北京");
        // After the unreadable reply, the toast must show and the list must be hidden, not left
        // showing the 协和 results.
        assertTrue(Robo.idleUntil(() -> "搜索失败".equals(Robo.lastToast()) && !list.isShown()));

        SearchActivity centers = Robo.start(SearchActivity.class, new Intent().putExtra("S_TYPE", 2).putExtra("S_SINGLE_TYPE", 2)
                .putExtra(ProjectActivity.EXTRA_PROJECT_ID, "1").putExtra(ProjectActivity.EXTRA_PROJECT_NAME, "肺癌"));
        ExpandableListView found = centers.findViewById(R.id.listView);
        Robo.type(centers, R.id.et_input, "上海");
        assertTrue(Robo.idleUntil(() -> Robo.row(found, "上海市第一人民医院") != null));
        // Logs out through the API directly, so the next center search gets a failure code back
        // instead of results.
        Robo.call("user/logout", ApiClient.getInstance().newParams(), BaseBean.class);
        Robo.type(centers, R.id.et_input, "协和");
        // The expired-login toast shows, and the earlier 上海 results are hidden.
        assertTrue(Robo.idleUntil(() -> "登录已过期，请重新登录".equals(Robo.lastToast()) && !found.isShown()));
    }

    /** Types the keyword into a contact search of the given mode; true once a row shows the text. */
    private static boolean search(Intent mode, String keyword, String shown) {
        // putExtra changes the caller's intent, so reusing one intent for two searches only sets
        // S_TYPE again.
        CommonSearchActivity search = Robo.start(CommonSearchActivity.class, mode.putExtra("S_TYPE", 1));
        Robo.type(search, R.id.et_input, keyword);
        // Returns the outcome of the wait instead of asserting, so that callers can assert it.
        return Robo.idleUntil(() -> Robo.texts(search.getWindow().getDecorView()).contains(shown));
    }

    /** Types the keyword, taps the row showing the text and returns the screen it started. */
    private static Intent tapFound(CommonSearchActivity search, String keyword, String shown) {
        Robo.type(search, R.id.et_input, keyword);
        ListView found = search.findViewById(R.id.listView);
        // Asserts the row is there before tapping, because Robo.row gives null while results are
        // still loading.
        assertTrue(Robo.idleUntil(() -> Robo.row(found, shown) != null));
        View row = Robo.row(found, shown);
        // Item clicks go through the list's listener, with the row's position taken from the list.
        found.performItemClick(row, found.getPositionForView(row), 0);
        return Robo.nextStarted(search);
    }
}
