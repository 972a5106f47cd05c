/*
 * Signs in against the local server, opens the main screen's mine tab and checks that the user's
 * card shows the stored profile. It then taps each entry of the tab in turn through open, which
 * takes the Intent that tap started and checks its target screen. Each Intent's extras are
 * compared with the card's name and phone, fixed flags, and URLs built by ApiClient; the help
 * pages carry company_id=1.
 */
package cn.galvavex.mymedbanks.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import java.util.Arrays;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.Robo;
import cn.galvavex.mymedbanks.RoboRunner;
import cn.galvavex.mymedbanks.activity.MainActivity;
import cn.galvavex.mymedbanks.activity.contact.ContactsDetailActivity;
import cn.galvavex.mymedbanks.activity.explore.WebViewActivity;
import cn.galvavex.mymedbanks.activity.login.SwitchCompanyActivity;
import cn.galvavex.mymedbanks.activity.project.DailyReportListActivity;
import cn.galvavex.mymedbanks.activity.project.MyFTEActivity;
import cn.galvavex.mymedbanks.activity.settings.SettingActivity;
import cn.galvavex.mymedbanks.fragment.MineFragment;
import cn.galvavex.mymedbanks.network.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The mine tab: the user's own card and its entries. */
@RunWith(RoboRunner.class)
public class MineTest {

    /** The own card from the server; each entry opens its screen with the extras the code sends. */
    @Test
    public void ownCardAndEntries() throws Exception {
        Robo.server();
        Robo.signIn("13800000001", "123456", 1);
        MainActivity main = Robo.start(MainActivity.class);
        // Clicking the tab button shows the mine page; Robo.page then finds the MineFragment's
        // view inside main.
        main.findViewById(R.id.rb_mine).performClick();
        View mine = Robo.page(main, MineFragment.class);
        // The card is polled until its title text appears before the other values are asserted, so
        // the check does not run against a card that has not loaded yet.
        Robo.idleUntil(() -> Robo.texts(mine).contains("项目经理"));
        assertTrue(Robo.texts(mine).containsAll(Arrays.asList("张伟", "项目经理", "13800000001", "上海", "华研临床科技")));
        // The tv_img view carries text rather than an image, and that text is expected to be the
        // full name.
        assertEquals("张伟", Robo.text(mine, R.id.tv_img));

        // Each open call taps one entry and takes the next started Intent, so the calls run in
        // order and each checks only the Intent of its own tap. The settings entry is checked for
        // its target alone.
        open(main, R.id.btn_right, SettingActivity.class);
        Intent card = open(main, R.id.me_person_info_rl, ContactsDetailActivity.class);
        assertTrue(card.getBooleanExtra("jump_from_person_fragment", false));
        assertEquals("张伟", card.getStringExtra("person_name"));
        Intent fte = open(main, R.id.rl_fte, MyFTEActivity.class);
        assertEquals("张伟", fte.getStringExtra("person_name"));
        assertEquals("13800000001", fte.getStringExtra("person_phone"));
        assertTrue(fte.getBooleanExtra("jump_from_person_fragment", false));
        // The default of 0 passed to getIntExtra makes a missing com_from extra fail this check.
        assertEquals(1, open(main, R.id.rl_report_apply, DailyReportListActivity.class).getIntExtra("com_from", 0));
        assertTrue(open(main, R.id.change_company, SwitchCompanyActivity.class).getBooleanExtra("from_person_fragment", false));
        // The expected URLs come from buildUrl on the same ApiClient singleton the app uses, so
        // the checks do not depend on the base address.
        ApiClient api = ApiClient.getInstance();
        assertEquals(api.buildUrl("page/tnm"), open(main, R.id.tnm, WebViewActivity.class).getStringExtra("url_webview"));
        assertEquals(api.buildUrl("page/operation_help?company_id=1"),
                open(main, R.id.rl_operation_help, WebViewActivity.class).getStringExtra("url_webview"));
        assertEquals(api.buildUrl("page/center_help?company_id=1"),
                open(main, R.id.rl_center_help, WebViewActivity.class).getStringExtra("url_webview"));
    }

    /** Taps the mine tab's entry and returns the Intent it started, checking its screen. */
    private static Intent open(MainActivity main, int entry, Class<?> screen) {
        // Robo.page is called on each tap, so the entry is found in whatever fragment view main
        // shows at that moment.
        Robo.click(Robo.page(main, MineFragment.class).findViewById(entry));
        Intent intent = Robo.nextStarted(main);
        // An Intent without a component would throw here instead of failing the assert.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
