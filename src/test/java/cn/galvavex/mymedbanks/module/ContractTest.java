/*
 * Drives the contract list and contract screens against the local ApiServer, and checks both the
 * UI and the rows in server.store's contracts table. Before each test, setUp installs a server,
 * signs in and clears the UiFlags contracts-changed flag. The add test relies on that flag to make
 * the paused list reload on resume. Project 1's contracts 1 and 2 are the fixtures: 1 has
 * payments, 2 can be deleted, and a new contract gets id 3; project 2 has none.
 */
package cn.galvavex.mymedbanks.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.ptr.PullToRefreshListView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.Robo;
import cn.galvavex.mymedbanks.RoboRunner;
import cn.galvavex.mymedbanks.activity.project.AddContractActivity;
import cn.galvavex.mymedbanks.activity.project.ContractListActivity;
import cn.galvavex.mymedbanks.server.ApiServer;
import cn.galvavex.mymedbanks.utils.constant.UiFlags;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A project's contracts: list, add, view, edit and delete (ContractListActivity, AddContractActivity). */
@RunWith(RoboRunner.class)
public class ContractTest {
    /**
     * Kept from setUp so the tests can read the stored rows through server.store after the UI has
     * saved.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Robo.server();
        Robo.signIn("13800000001", "123456", 1);
        UiFlags.getInstance().setContractsChanged(false); // a save in an earlier test leaves the list's reload flag set
    }

    /** The project's stored contracts are listed; a tap opens one, which shows its terms and paid total. */
    @Test
    public void listAndView() {
        // Module.of supplies the extras the project home sends for a module of project 1.
        ContractListActivity list = Robo.start(ContractListActivity.class, Module.of(1, "合同审批"));
        // The rows live in the PullToRefreshListView's inner ListView, so the adapter and the row
        // views are read through getRefreshableView.
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.contract_listView)).getRefreshableView();
        // The list fills after start, so the count is polled; 2 is the number of contracts stored
        // for project 1.
        assertTrue(Robo.idleUntil(() -> rows.getAdapter().getCount() == 2));
        assertTrue(Robo.texts(Module.row(rows, 1)).contains("HY-2026-001-HYZY1"));

        // performItemClick with the laid-out row runs the list's item click listener as a tap
        // would; Module.row waits until that row exists.
        rows.performItemClick(Module.row(rows, 0), 0, 0);
        Intent open = Robo.nextStarted(list);
        assertEquals(1, open.getIntExtra("id", 0));
        // The item opens contract id 1 with module_tag 2, the same tag the open helper below sends
        // for an existing contract.
        assertEquals(2, open.getIntExtra("module_tag", 0));
        // The Intent the list sent is passed to Robo.start unchanged, so the contract screen is
        // built with exactly those extras.
        AddContractActivity view = Robo.start(AddContractActivity.class, open);
        assertTrue(Robo.idleUntil(() -> "上海市第一人民医院".equals(Robo.text(view, R.id.contract_partner_text))));
        // The price is shown with grouping and two decimals, while the paid total below is shown
        // as a plain number.
        assertEquals("100,000.00", Robo.text(view, R.id.contract_price_text));
        assertEquals("两两", Robo.text(view, R.id.contract_mode_text));
        assertEquals("30000", Robo.text(view, R.id.contract_payed_text));
        // The payment points are child views of addlayout, so their texts are searched there.
        assertTrue(Robo.texts(view.findViewById(R.id.addlayout)).contains("首付款"));
    }

    /** A contract with a center picked from the partners gets its number and is stored; the list reloads. */
    @Test
    public void addReloadsTheList() {
        // The list is built through an ActivityController rather than Robo.start so the test can
        // stop it now and resume it later; setClass points the extras' Intent at
        // ContractListActivity.
        ActivityController<ContractListActivity> list = Robolectric.buildActivity(ContractListActivity.class,
                Module.of(1, "合同审批").setClass(RuntimeEnvironment.getApplication(), ContractListActivity.class)).setup();
        Robo.click(list.get().findViewById(R.id.right_btn));
        AddContractActivity add = Robo.start(AddContractActivity.class, Robo.nextStarted(list.get()));
        // The list is paused and stopped while the add screen is in front, so resuming it after
        // the save goes through its reload path.
        list.pause().stop();

        // The partner button opens a picker of the centers, and picking item 1 changes the auto
        // number to that center's.
        Robo.click(add.findViewById(R.id.contract_partner_next));
        Module.pick(1);
        assertEquals("HY-2026-001-BJXH1", Robo.text(add, R.id.contract_number_auto));
        Robo.type(add, R.id.contract_unitprice_edit, "150");
        Robo.type(add, R.id.contract_price_edit, "80000");
        Robo.type(add, R.id.contract_backpoint_edit, "首付款");
        Robo.click(add.findViewById(R.id.save_to_server));

        // The screen finishes after a successful save; waiting for isFinishing ensures the request
        // has returned before the store is read.
        assertTrue(Robo.idleUntil(add::isFinishing));
        // The new contract is stored as id 3, after the two fixtures.
        JsonObject stored = server.store.byId("contracts", 3);
        assertEquals("北京协和医院", stored.get("hospital_name").getAsString());
        // contract_price is read as a string, the typed text 80000 as sent.
        assertEquals("80000", stored.get("contract_price").getAsString());
        assertEquals("首付款", stored.getAsJsonArray("contract_node").get(0).getAsJsonObject().get("title").getAsString());
        // Resuming the list after the save makes it reload, and the count grows from 2 to 3.
        list.start().resume();
        ListView rows = ((PullToRefreshListView) list.get().findViewById(R.id.contract_listView)).getRefreshableView();
        assertTrue(Robo.idleUntil(() -> rows.getAdapter().getCount() == 3));
    }

    /** Edit from the view's menu; the prices go as text, the points changed, and the view shows the saved terms. */
    @Test
    public void edit() {
        AddContractActivity view = open(1);
        Robo.click(view.findViewById(R.id.right_btn));
        // The right button opens the app's menu dialog, and tapInDialog taps its edit item in the
        // dialog shown last.
        Module.tapInDialog(R.id.dg_edit);
        Robo.type(view, R.id.contract_unitprice_edit, "250");
        Robo.type(view, R.id.contract_shouldmoney_edit, "35000");
        Robo.click(view.findViewById(R.id.save_to_server));

        // After the save, the view shows the unit price with two decimals (250 becomes 250.00),
        // which is the sign that the save came back.
        assertTrue(Robo.idleUntil(() -> "250.00".equals(Robo.text(view, R.id.contract_unitprice_text))));
        JsonObject stored = server.store.byId("contracts", 1);
        // The server keeps the typed text 250, not the formatted 250.00.
        assertEquals("250", stored.get("unit_price").getAsString());
        JsonObject node = stored.getAsJsonArray("contract_node").get(0).getAsJsonObject();
        // The edited node keeps id 1, so the save updated the existing payment point rather than
        // adding one; shouldmoney is stored as its hope_money.
        assertEquals(1, node.get("id").getAsInt());
        assertEquals("35000", node.get("hope_money").getAsString());
    }

    /** A contract without payments is deleted from the view's menu. */
    @Test
    public void delete() {
        AddContractActivity view = open(2);
        Robo.click(view.findViewById(R.id.right_btn));
        // Only the delete item is tapped; no confirmation is needed before the request goes out.
        Module.tapInDialog(R.id.dg_delete);

        assertTrue(Robo.idleUntil(view::isFinishing));
        // byId returns null once the row is gone from the table.
        assertNull(server.store.byId("contracts", 2));
    }

    /** A contract with payments is refused: the server's message shows and the screen stays; a project without contracts shows the empty view. */
    @Test
    public void refusedDeleteAndEmptyList() {
        AddContractActivity view = open(1);
        Robo.click(view.findViewById(R.id.right_btn));
        Module.tapInDialog(R.id.dg_delete);
        // The refusal arrives as a toast carrying the server's message, so lastToast is polled for
        // it.
        assertTrue(Robo.idleUntil(() -> "该合同已有回款，不能删除".equals(Robo.lastToast())));
        assertFalse(view.isFinishing());
        assertNotNull(server.store.byId("contracts", 1));

        // Project 2 has no contracts, so the list should end on the no_meesage view.
        ContractListActivity list = Robo.start(ContractListActivity.class, Module.of(2, "合同审批"));
        assertTrue(Robo.idleUntil(() -> list.findViewById(R.id.no_meesage).getVisibility() == View.VISIBLE));
    }

    private static AddContractActivity open(int id) {
        AddContractActivity view = Robo.start(AddContractActivity.class,
                new Intent().putExtra("id", id).putExtra("module_tag", 2).putExtra("PRODUCTID", 1));
        // The contract number fills only after the contract loads, so a non-empty number is the
        // sign that the screen is ready.
        assertTrue(Robo.idleUntil(() -> !Robo.text(view, R.id.contract_number_text).isEmpty()));
        return view;
    }
}
