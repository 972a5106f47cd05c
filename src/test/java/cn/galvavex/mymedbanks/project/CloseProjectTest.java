/*
 * Walks one project's closing record from fill to delete, in a single test whose steps depend on
 * each other. The project tab is first filtered to the 执行 status, so that a later resume shows
 * whether the project left it. The closing screen is then edited through its menu dialog and
 * saved, and the result is checked in the screen, in the store's project 1, and in the now empty
 * filtered tab. Finally the record is deleted through the menu and a confirmation dialog, which
 * removes only the project's "close" object.
 */
package cn.galvavex.mymedbanks.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.Robo;
import cn.galvavex.mymedbanks.RoboRunner;
import cn.galvavex.mymedbanks.activity.project.CloseProjectActivity;
import cn.galvavex.mymedbanks.module.Module;
import cn.galvavex.mymedbanks.server.ApiServer;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** A project's closing record. */
@RunWith(RoboRunner.class)
public class CloseProjectTest {

    /** The record is filled and saved (the project takes the status, the tab's filtered list follows), viewed, then deleted. */
    @Test
    public void fillSaveViewDelete() throws Exception {
        ApiServer server = Robo.server();
        Robo.signIn("13800000001", "123456", 1);
        ProjectTab tab = new ProjectTab();
        // The filter matches a single project, which the title shows as 项目（1）.
        ProjectListTest.pick(tab, R.id.pro_projectprocess_txt, "执行");
        assertTrue(Robo.idleUntil(() -> "项目（1）".equals(tab.title())));

        CloseProjectActivity close = Robo.start(CloseProjectActivity.class, Module.of(1, "", "项目关闭", Module.PROJECT, 12));
        // Before the close, the screen shows the project's current status, 执行.
        assertTrue(Robo.idleUntil(() -> "执行".equals(Robo.text(close, R.id.close_pro_status))));
        Robo.click(close.findViewById(R.id.right_btn));
        ShadowDialog.getLatestDialog().findViewById(R.id.dg_edit).performClick();
        ListView statuses = close.findViewById(R.id.close_edit_listview);
        // Waits for all four status rows; picking the third stores type "3" and shows 结束.
        assertTrue(Robo.idleUntil(() -> statuses.getChildCount() == 4));
        statuses.getChildAt(2).findViewById(R.id.checkedView).performClick();
        // The amounts are typed as text; payment_money comes back stored as the string "80000".
        Robo.type(close, R.id.close_edit_sign, "120000");
        Robo.type(close, R.id.close_edit_vote, "100000");
        Robo.type(close, R.id.close_edit_payment, "80000");
        Robo.type(close, R.id.close_edit_other, "按期结束");
        close.findViewById(R.id.save_to_server).performClick();

        assertTrue(Robo.idleUntil(() -> "结束".equals(Robo.text(close, R.id.close_pro_status))));
        // After the save, the screen switches to its preview.
        assertEquals(View.VISIBLE, close.findViewById(R.id.pro_close_preview).getVisibility());
        assertEquals("120000", Robo.text(close, R.id.close_pro_sign_money));
        assertEquals("按期结束", Robo.text(close, R.id.close_pro_other_value));
        JsonObject project = server.store.byId("projects", 1);
        assertEquals("3", project.get("type").getAsString());
        assertEquals("80000", project.getAsJsonObject("close").get("payment_money").getAsString());
        tab.resume();
        // The project is no longer in 执行, so the filtered tab is left empty and shows its
        // no-message view.
        assertTrue(Robo.idleUntil(() -> tab.view(R.id.no_meesage).getVisibility() == View.VISIBLE));

        Robo.click(close.findViewById(R.id.right_btn));
        ShadowDialog.getLatestDialog().findViewById(R.id.dg_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_submit).performClick();
        assertTrue(Robo.idleUntil(close::isFinishing));
        // Deleting the record leaves the project itself in the store, minus its "close" object.
        assertFalse(server.store.byId("projects", 1).has("close"));
    }
}
