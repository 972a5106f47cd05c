package cn.galvavex.mymedbanks.fte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.Arrays;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.Robo;
import cn.galvavex.mymedbanks.RoboRunner;
import cn.galvavex.mymedbanks.activity.project.FteActivity;
import cn.galvavex.mymedbanks.activity.project.ProjectActivity;
import cn.galvavex.mymedbanks.module.Module;
import cn.galvavex.mymedbanks.project.ProjectHomeTest;
import cn.galvavex.mymedbanks.server.ApiServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** A project's FTE form: the fields the server defines, created, viewed, edited and deleted from the project's module. */
@RunWith(RoboRunner.class)
public class FteFormTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Robo.server();
        Robo.signIn(Fte.PM, "123456", 1);
    }

    /** Job: a project without a record opens an empty form; saved, it is stored and shown; the module then opens it. */
    @Test
    public void createThenView() {
        Intent module = fteModule();
        assertEquals("", module.getStringExtra("data_id"));
        FteActivity form = Robo.start(FteActivity.class, module);
        ViewGroup rows = form.findViewById(R.id.fte_content);
        assertTrue(Robo.idleUntil(() -> rows.getChildCount() == 3));
        assertEquals(Arrays.asList("新建FTE", "入组", "平均:", "累计:", "访视", "平均:", "累计:", "备注", "保存"),
                Robo.texts(form.findViewById(android.R.id.content)));
        String[] typed = {"2", "10", "3", "15", "首月"};
        for (int i = 0; i < typed.length; i++) {
            fields(rows)[i].setText(typed[i]);
        }
        Robo.click(form.findViewById(R.id.save_to_server));
        assertTrue(Robo.idleUntil(() -> form.findViewById(R.id.save_to_server).getVisibility() == View.GONE));
        JsonObject stored = server.store.first("fte_forms", "project_id", "1");
        assertEquals(new JsonParser().parse("{'avg_in':'2','sum_in':'10','avg_visit':'3','sum_visit':'15','remark':'首月'}"),
                stored.get("data"));
        assertEquals("保存成功", Robo.lastToast());
        assertFalse(fields(rows)[0].isEnabled());
        assertEquals("10", fields(rows)[1].getText().toString());

        assertEquals(stored.get("id").getAsString(), fteModule().getStringExtra("data_id"));
    }

    /** Job: the record opens for view; edit saves the change; delete, confirmed, removes it and closes the screen. */
    @Test
    public void editThenDelete() {
        FteActivity form = Robo.start(FteActivity.class, record());
        ViewGroup rows = form.findViewById(R.id.fte_content);
        assertTrue(Robo.idleUntil(() -> rows.getChildCount() == 3));
        assertEquals("按月核算", fields(rows)[4].getText().toString());
        assertEquals(View.GONE, form.findViewById(R.id.save_to_server).getVisibility());

        form.findViewById(R.id.right_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dg_edit).performClick();
        assertEquals("修改FTE", Robo.text(form, R.id.title_tv));
        assertTrue(fields(rows)[4].isEnabled());
        fields(rows)[4].setText("按周核算");
        Robo.click(form.findViewById(R.id.save_to_server));
        assertTrue(Robo.idleUntil(() -> form.findViewById(R.id.save_to_server).getVisibility() == View.GONE));
        assertEquals("按周核算", server.store.byId("fte_forms", 1).getAsJsonObject("data").get("remark").getAsString());

        form.findViewById(R.id.right_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dg_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_submit).performClick();
        assertTrue(Robo.idleUntil(form::isFinishing));
        assertTrue(server.store.table("fte_forms").isEmpty());
    }

    /** One without the project's edit right may view the record but neither edit nor delete it. */
    @Test
    public void viewOnlyWithoutEditRight() {
        Robo.signIn(Fte.CRC, "654321", 1);
        FteActivity form = Robo.start(FteActivity.class, record());
        ViewGroup rows = form.findViewById(R.id.fte_content);
        assertTrue(Robo.idleUntil(() -> rows.getChildCount() == 3));
        for (int button : new int[]{R.id.dg_edit, R.id.dg_delete}) {
            form.findViewById(R.id.right_btn).performClick();
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
            assertEquals(form.getString(R.string.no_power), Robo.lastToast());
        }
        assertFalse(fields(rows)[0].isEnabled());
        assertEquals(View.GONE, form.findViewById(R.id.save_to_server).getVisibility());
        assertFalse(form.isFinishing());
    }

    /** The Intent project 1's home sends when its FTE module is tapped. */
    private static Intent fteModule() {
        ProjectActivity home = ProjectHomeTest.open(1, Fte.PROJECT);
        ProjectHomeTest.module(home, "FTE").performClick();
        return Robo.nextStarted(home);
    }

    /** What project 2's home sends for its FTE module, whose record is seeded. */
    private static Intent record() {
        return Module.of(2, "1", "FTE", "糖尿病新药II期临床研究", 12);
    }

    /** The form's fields in order: each two-value row's average and total, then the one-value row. */
    private static EditText[] fields(ViewGroup rows) {
        return new EditText[]{rows.getChildAt(0).findViewById(R.id.fte_double_average_value),
                rows.getChildAt(0).findViewById(R.id.fte_double_sum_value),
                rows.getChildAt(1).findViewById(R.id.fte_double_average_value),
                rows.getChildAt(1).findViewById(R.id.fte_double_sum_value),
                rows.getChildAt(2).findViewById(R.id.fte_single_value)};
    }
}
