package cn.galvavex.mymedbanks.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.Robo;
import cn.galvavex.mymedbanks.RoboRunner;
import cn.galvavex.mymedbanks.activity.contact.ProjectContactActivity;
import cn.galvavex.mymedbanks.activity.project.*;
import cn.galvavex.mymedbanks.activity.report.MyInputDetailActivity;
import cn.galvavex.mymedbanks.activity.report.MyWeeklySummaryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

/** The project home: the modules the server grants, each opening its screen. */
@RunWith(RoboRunner.class)
public class ProjectHomeTest {

    @Before
    public void setUp() throws Exception {
        Robo.server();
        Robo.signIn("13800000001", "123456", 1);
    }

    /** The manager of project 1 has every module; each opens its screen with the project's extras, its id as request code. */
    @Test
    public void modulesOpenTheirScreens() {
        ProjectActivity home = open(1, "肺癌靶向药III期临床研究");
        assertTrue(Robo.texts(home.getWindow().getDecorView()).containsAll(Arrays.asList("项目管理", "项目执行", "工作汇报")));
        Object[][] modules = {{1, "项目启动", AddProjectActivity.class}, {2, "FTE", FteActivity.class},
                {3, "项目核心组", CoreListActivity.class}, {4, "项目人员", ProjectContactActivity.class},
                {5, "投入明细", MyInputDetailActivity.class}, {6, "项目周报", MyWeeklySummaryActivity.class},
                {7, "项目关闭", CloseProjectActivity.class}, {8, "项目关键时间", CriticalTimeListActivity.class},
                {9, "项目上报", DailyReportListActivity.class}, {10, "项目进展", ProjectProgressListActivity.class},
                {11, "项目进度", ProjectScheduleActivity.class}, {12, "合同审批", ContractListActivity.class}};
        for (Object[] module : modules) {
            module(home, (String) module[1]).performClick();
            ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
            Intent intent = started.intent;
            assertEquals(((Class<?>) module[2]).getName(), intent.getComponent().getClassName());
            assertEquals(module[0], started.requestCode);
            assertEquals(1, intent.getIntExtra("project_id", 0));
            assertEquals("肺癌靶向药III期临床研究", intent.getStringExtra("project_name"));
            assertEquals(module[1], intent.getStringExtra("module_name"));
            assertEquals(Arrays.asList(5, 6, 8, 9, 10).contains(module[0]) ? "1" : "", intent.getStringExtra("data_id"));
            assertEquals(2, intent.getIntExtra("module__", 0));
            assertEquals(12, intent.getIntExtra("user_identity", 0));
            assertEquals(1, intent.getIntExtra("editable", 0));
            assertTrue(intent.getBooleanExtra("JUMP_FROM_PROJECT", false));
        }
    }

    /**
     * A module without power shows as the others and says so when tapped, not while drawn; one that
     * needs a centre of one's own says it is missing; the report module opens for the manager without one.
     */
    @Test
    public void moduleWithoutPowerOrCentre() {
        Robo.signIn("13800000002", "654321", 1);
        ProjectActivity home = open(1, "肺癌靶向药III期临床研究");
        assertNotEquals("您没有权限", Robo.lastToast());
        module(home, "项目关闭").performClick();
        assertEquals("您没有权限", Robo.lastToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        Robo.signIn("13800000001", "123456", 1);
        home = open(2, "糖尿病新药II期临床研究");
        module(home, "项目关键时间").performClick();
        assertEquals("还未添加您负责的中心", Robo.lastToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        module(home, "项目上报").performClick();
        assertEquals(DailyReportListActivity.class.getName(), Robo.nextStarted(home).getComponent().getClassName());
    }

    /** The project home as a row of the project tab opens it, its modules drawn. */
    public static ProjectActivity open(int projectId, String name) {
        ProjectActivity home = Robo.start(ProjectActivity.class, new Intent().putExtra("project_id", projectId)
                .putExtra("JUMP_FROM_PROJECT", true).putExtra("project_name", name));
        assertTrue(Robo.idleUntil(() -> module(home, "合同审批") != null));
        return home;
    }

    /** The module of that name in the home's grids, null if not drawn. */
    public static View module(Activity home, String name) {
        ArrayList<View> found = new ArrayList<>();
        home.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.getId() == R.id.index_item && ((TextView) view).getText().toString().equals(name)) {
                return view;
            }
        }
        return null;
    }
}
