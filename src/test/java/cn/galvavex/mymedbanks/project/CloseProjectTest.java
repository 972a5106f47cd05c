package cn.galvavex.mymedbanks.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.Robo;
import cn.galvavex.mymedbanks.RoboRunner;
import cn.galvavex.mymedbanks.activity.project.CloseProjectActivity;
import cn.galvavex.mymedbanks.server.ApiServer;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** A project's closing record. */
@RunWith(RoboRunner.class)
public class CloseProjectTest {

    /** Job 4: the record is filled and saved (the project takes the status, the tab's filtered list follows), viewed, then deleted. */
    @Test
    public void fillSaveViewDelete() throws Exception {
        ApiServer server = Robo.server();
        Robo.signIn("13800000001", "123456", 1);
        ProjectTab tab = new ProjectTab();
        ProjectListTest.pick(tab, R.id.pro_projectprocess_txt, "执行");
        assertTrue(Robo.idleUntil(() -> "项目（1）".equals(tab.title())));

        CloseProjectActivity close = Robo.start(CloseProjectActivity.class, new Intent().putExtra("project_id", 1)
                .putExtra("data_id", "").putExtra("module_name", "项目关闭").putExtra("project_name", "肺癌靶向药III期临床研究")
                .putExtra("module__", 2).putExtra("user_identity", 12).putExtra("editable", 1).putExtra("JUMP_FROM_PROJECT", true));
        assertTrue(Robo.idleUntil(() -> "执行".equals(text(close, R.id.close_pro_status))));
        Robo.click(close.findViewById(R.id.right_btn));
        ShadowDialog.getLatestDialog().findViewById(R.id.dg_edit).performClick();
        ListView statuses = close.findViewById(R.id.close_edit_listview);
        assertTrue(Robo.idleUntil(() -> statuses.getChildCount() == 4));
        statuses.getChildAt(2).findViewById(R.id.checkedView).performClick();
        ((EditText) close.findViewById(R.id.close_edit_sign)).setText("120000");
        ((EditText) close.findViewById(R.id.close_edit_vote)).setText("100000");
        ((EditText) close.findViewById(R.id.close_edit_payment)).setText("80000");
        ((EditText) close.findViewById(R.id.close_edit_other)).setText("按期结束");
        close.findViewById(R.id.save_to_server).performClick();

        assertTrue(Robo.idleUntil(() -> "结束".equals(text(close, R.id.close_pro_status))));
        assertEquals(View.VISIBLE, close.findViewById(R.id.pro_close_preview).getVisibility());
        assertEquals("120000", text(close, R.id.close_pro_sign_money));
        assertEquals("按期结束", text(close, R.id.close_pro_other_value));
        JsonObject project = server.store.byId("projects", 1);
        assertEquals("3", project.get("type").getAsString());
        assertEquals("80000", project.getAsJsonObject("close").get("payment_money").getAsString());
        tab.resume();
        assertTrue(Robo.idleUntil(() -> tab.view(R.id.no_meesage).getVisibility() == View.VISIBLE));

        Robo.click(close.findViewById(R.id.right_btn));
        ShadowDialog.getLatestDialog().findViewById(R.id.dg_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_submit).performClick();
        assertTrue(Robo.idleUntil(close::isFinishing));
        assertFalse(server.store.byId("projects", 1).has("close"));
    }

    private static String text(CloseProjectActivity close, int id) {
        return ((EditText) close.findViewById(id)).getText().toString();
    }
}
