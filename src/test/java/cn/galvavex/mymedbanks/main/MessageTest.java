package cn.galvavex.mymedbanks.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.ptr.PullToRefreshSwipeMenuListView;

import java.util.Arrays;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.Robo;
import cn.galvavex.mymedbanks.RoboRunner;
import cn.galvavex.mymedbanks.activity.MainActivity;
import cn.galvavex.mymedbanks.activity.message.MessageNoticeListActivity;
import cn.galvavex.mymedbanks.activity.project.AddDailyActivity;
import cn.galvavex.mymedbanks.activity.project.ProjectActivity;
import cn.galvavex.mymedbanks.fragment.MessageFragment;
import cn.galvavex.mymedbanks.server.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The message tab: the project notices (counts, refresh, delete) and a project's notice list. */
@RunWith(RoboRunner.class)
public class MessageTest {
    static final String LUNG = "工作通知：肺癌靶向药III期临床研究";
    private static final String DIABETES = "工作通知：糖尿病新药II期临床研究";

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Robo.server();
        Robo.signIn("13800000001", "123456", 1);
    }

    /**
     * The project notices with their unread counts; one opens its project's notices, whose
     * action opens the screen it names; back on the main screen the read notices no longer count.
     */
    @Test
    public void noticesOpenTheirProjectsNotices() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ListView list = messages(main);
        Robo.idleUntil(() -> Robo.texts(list).contains(DIABETES));
        assertTrue(Robo.texts(list).containsAll(Arrays.asList(LUNG, "[日报] 李娜的日报待审批", "2")));
        TextView badge = main.findViewById(R.id.message_number_text);
        assertEquals("3", badge.getText().toString());

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent intent = Robo.nextStarted(main);
        assertEquals("1", intent.getStringExtra("project_id"));
        controller.pause().stop();
        MessageNoticeListActivity notices = Robo.start(MessageNoticeListActivity.class, intent);
        ListView rows = notices.findViewById(R.id.notice_listView);
        Robo.idleUntil(() -> Robo.texts(rows).contains("李娜的日报待审批"));
        rows.getChildAt(1).findViewById(R.id.click_area_layout).performClick();
        Intent daily = Robo.nextStarted(notices);
        assertEquals(AddDailyActivity.class.getName(), daily.getComponent().getClassName());
        assertEquals(1, daily.getIntExtra(ProjectActivity.EXTRA_PROJECT_ID, 0));
        assertEquals(2, daily.getIntExtra("daily_id", 0));

        notices.finish();
        controller.restart().resume();
        assertTrue(Robo.idleUntil(() -> "1".contentEquals(badge.getText())));
        assertTrue(server.store.byId("notices", 2).get("read").getAsBoolean());
    }

    /** A deleted notice is gone from the list and the server and stays gone; a pull shows what was added since. */
    @Test
    public void deletedNoticeStaysGone() {
        MainActivity main = Robo.start(MainActivity.class);
        ListView list = messages(main);
        Robo.idleUntil(() -> Robo.texts(list).contains(DIABETES));
        delete(list, 1);
        Robo.idleUntil(() -> !Robo.texts(list).contains(LUNG));
        assertEquals(1, server.store.where("notices", "project_id", "1").size()); // 李娜's

        JsonObject notice = server.store.byId("notices", 3).deepCopy();
        notice.addProperty("title", "FTE更新");
        notice.addProperty("add_time", 1767700000);
        server.store.insert("notices", notice);
        Robo.pull(Robo.page(main, MessageFragment.class).findViewById(R.id.listView));
        assertTrue(Robo.idleUntil(() -> Robo.texts(list).contains("[FTE更新] 李娜的FTE已更新")));
        assertFalse(Robo.texts(list).contains(LUNG));
    }

    /** A delete the server refuses (it lost the session) keeps the notice, there and in the list, with the server's message. */
    @Test
    public void refusedDeleteKeepsTheNotice() {
        MainActivity main = Robo.start(MainActivity.class);
        ListView list = messages(main);
        Robo.idleUntil(() -> Robo.texts(list).contains(DIABETES));
        Robo.idleUntil(Robo::requestsDone); // the other tabs' first answers, with the session still there
        server.store.reset();
        delete(list, 1);
        assertTrue(Robo.idleUntil(() -> "登录已过期，请重新登录".equals(Robo.lastToast())));
        assertTrue(Robo.texts(list).contains(LUNG));
        assertEquals(3, server.store.where("notices", "project_id", "1").size());
    }

    /** No notices stored: the empty view and no badge. */
    @Test
    public void noNoticesShowTheEmptyView() {
        server.store.table("notices").clear();
        MainActivity main = Robo.start(MainActivity.class);
        Robo.idleUntil(Robo::requestsDone);
        assertEquals(View.VISIBLE, Robo.page(main, MessageFragment.class).findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.message_number_text).getVisibility());
    }

    /** The message tab's list (inside its pull-to-refresh view). */
    static ListView messages(MainActivity main) {
        return ((PullToRefreshSwipeMenuListView) Robo.page(main, MessageFragment.class).findViewById(R.id.listView))
                .getRefreshableView();
    }

    /** Long-presses the row and taps the delete entry. */
    static void delete(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        ShadowDialog.getLatestDialog().findViewById(R.id.title).performClick();
    }
}
