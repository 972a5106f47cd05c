/*
 * Checks that every activity in the manifest opens while signed in. It starts the server, signs in
 * with company 1, and first flags any manifest activity missing from the screens() table. It then
 * builds each table entry through Robolectric with its extras, checks that it is RESUMED with
 * content inflated, lets its requests settle, and tears it down. Failures are gathered rather than
 * thrown, so one run reports every broken screen in a single assertion.
 */
package cn.galvavex.mymedbanks;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.galvavex.mymedbanks.activity.MainActivity;
import cn.galvavex.mymedbanks.activity.contact.*;
import cn.galvavex.mymedbanks.activity.explore.WebViewActivity;
import cn.galvavex.mymedbanks.activity.login.LaunchActivity;
import cn.galvavex.mymedbanks.activity.login.LoginActivity;
import cn.galvavex.mymedbanks.activity.login.SwitchCompanyActivity;
import cn.galvavex.mymedbanks.activity.message.MessageNoticeListActivity;
import cn.galvavex.mymedbanks.activity.project.*;
import cn.galvavex.mymedbanks.activity.report.*;
import cn.galvavex.mymedbanks.activity.settings.*;
import cn.galvavex.mymedbanks.module.Module;
import cn.galvavex.mymedbanks.network.ApiClient;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.xutils.x;

/**
 * Every screen of the manifest opens, signed in, with the extras its caller sends: it reaches
 * RESUMED with its layout inflated and survives the answers to its first requests (a path the
 * server lacks answers 404, which goes to the app's onError).
 */
@RunWith(RoboRunner.class)
public class ScreensTest {

    /**
     * This project name is passed as an extra to several screens.
     */
    private static final String PROJECT = "肺癌靶向药III期临床研究";

    @Test
    public void everyScreenOpens() throws Exception {
        // The server must be running before signIn, because signIn's requests go to it and the
        // user it saves is the one the screens open with.
        Robo.server();
        Robo.signIn("13800000001", "123456", 1);
        // Because errors are rethrown, an error handler that throws surfaces inside the try below,
        // during setup or idling, and is recorded against that screen.
        x.Ext.setDebug(true); // xUtils then rethrows what an onError throws
        // The LinkedHashMap keeps insertion order, so screens open, and failures are listed, in
        // table order.
        Map<Class<? extends Activity>, Intent> screens = screens();
        List<String> failures = new ArrayList<>();
        for (ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            // Names are compared fully qualified. A manifest activity absent from the table is
            // only reported, never opened, and table entries outside the manifest are not checked
            // here.
            if (screens.keySet().stream().noneMatch(c -> c.getName().equals(info.name))) {
                failures.add(info.name + ": not in the table");
            }
        }
        for (Map.Entry<Class<? extends Activity>, Intent> screen : screens.entrySet()) {
            String name = screen.getKey().getSimpleName();
            try {
                // setClass points the table's own Intent at the screen, which is why each Intent
                // is used only once.
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen.getKey(),
                        screen.getValue().setClass(RuntimeEnvironment.getApplication(), screen.getKey()));
                Activity activity = controller.setup().get();
                Stage stage = ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity);
                ViewGroup content = activity.findViewById(android.R.id.content); // SelectCoreActivity has no layout
                // An empty content view means no layout was set, and SelectCoreActivity is exempt
                // from that check. A screen left in STOPPED with no views is reported as, for
                // example, "XActivity: STOPPED, 0 views".
                if (stage != Stage.RESUMED || (content.getChildCount() == 0 && screen.getKey() != SelectCoreActivity.class)) {
                    failures.add(name + ": " + stage + ", " + content.getChildCount() + " views");
                }
                // This waits until xUtils has finished every request and the looper has handled
                // their answers, so those answers arrive before this screen is destroyed rather
                // than during the next one.
                Robo.idleUntil(Robo::requestsDone);
                controller.pause().stop().destroy();
            } catch (Throwable t) {
                // The cause is appended after " <- " when there is one, since wrapped errors often
                // hide the real failure there.
                failures.add(name + ": " + t + (t.getCause() == null ? "" : " <- " + t.getCause()));
            }
        }
        // Each failure is on its own line of the message, and the test passes only when there are
        // none.
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    /** Each screen with the extras its (main) caller sends; screens nothing starts get none. */
    private static Map<Class<? extends Activity>, Intent> screens() {
        // Extra keys and value types follow what each caller sends. For example, project_id is the
        // String "1" for some screens and the int 1 for others, and a screen reading it with the
        // wrong type would get its default.
        Map<Class<? extends Activity>, Intent> s = new LinkedHashMap<>();
        // Screens given a bare Intent open with no extras.
        s.put(LaunchActivity.class, new Intent());
        s.put(LoginActivity.class, new Intent());
        s.put(SwitchCompanyActivity.class, new Intent());
        s.put(ForgetPasswordActivity.class, new Intent());
        s.put(ChangeSecretActivity.class, new Intent());
        s.put(SettingActivity.class, new Intent());
        s.put(AboutPaiActivity.class, new Intent());
        // The web screen loads the client's privacy-policy URL.
        s.put(WebViewActivity.class, new Intent().putExtra("url_webview", ApiClient.getInstance().privacyPolicyUrl));
        s.put(MainActivity.class, new Intent());
        s.put(MessageNoticeListActivity.class, new Intent().putExtra("project_id", "1").putExtra("project_name", PROJECT));
        // The chat opens a one-to-one conversation with the given identify.
        s.put(ChatActivity.class, new Intent().putExtra("identify", "u13800000002").putExtra("type", TIMConversationType.C2C));
        // contacts
        s.put(ChooseProjectActivity.class, new Intent());
        s.put(ChoseGroupActivity.class, new Intent());
        s.put(CommonSearchActivity.class, new Intent().putExtra("S_TYPE", 1).putExtra("S_SINGLE_TYPE", 0));
        s.put(CompanyContactActivity.class, new Intent());
        s.put(ContactAddActivity.class, new Intent());
        s.put(ContactsDetailActivity.class, new Intent().putExtra("jump_from_person_fragment", true).putExtra("person_name", "张伟"));
        s.put(ContactsInfoActivity.class, new Intent().putExtra("person_phone", "13800000002")
                .putExtra("person_color", "#E94E77").putExtra("project_id", "1"));
        s.put(PhoneContactActivity.class, new Intent());
        s.put(ProjectContactActivity.class, new Intent().putExtra("project_name", PROJECT).putExtra("project_id", 1)
                .putExtra("jump_from_contact", true));
        s.put(SearchActivity.class, new Intent().putExtra("S_TYPE", 2).putExtra("S_SINGLE_TYPE", 2)
                .putExtra("project_id", "1").putExtra("project_name", PROJECT));
        s.put(UpdateInfoActivity.class, new Intent().putExtra("detail_content_mark", 0).putExtra("detail_content", "上海")
                .putExtra("detail_title", "工作区域").putExtra("detail_key", "work_area").putExtra("detail_type", 1));
        // projects: the project home's modules (ProjectIndexAdapter) and their children
        s.put(ProjectActivity.class, new Intent().putExtra("project_id", 1).putExtra("JUMP_FROM_PROJECT", true)
                .putExtra("project_name", PROJECT));
        s.put(AddProjectActivity.class, new Intent().putExtra("module__", 3));
        // These module screens get their Intent from Module.of, called with project 1 and the
        // module's title.
        s.put(FteActivity.class, Module.of(1, "FTE"));
        s.put(CoreListActivity.class, Module.of(1, "项目核心组"));
        s.put(MyInputDetailActivity.class, Module.of(1, "投入明细"));
        s.put(MyWeeklySummaryActivity.class, Module.of(1, "项目周报"));
        s.put(CloseProjectActivity.class, Module.of(1, "项目关闭"));
        s.put(CriticalTimeListActivity.class, Module.of(1, "项目关键时间"));
        s.put(DailyReportListActivity.class, Module.of(1, "项目上报"));
        s.put(ProjectProgressListActivity.class, Module.of(1, "项目进展"));
        s.put(ProjectScheduleActivity.class, Module.of(1, "项目进度"));
        s.put(ContractListActivity.class, Module.of(1, "合同审批"));
        s.put(AddContractActivity.class, new Intent().putExtra("module_tag", 1).putExtra("PRODUCTID", 1));
        s.put(AddCoreActivity.class, new Intent().putExtra("project_id", 1).putExtra("project_name", PROJECT)
                .putExtra("core_moudle", 0));
        s.put(CriticalTimeActivity.class, new Intent().putExtra("critical_time_type", 0).putExtra("project_id", 1));
        s.put(ProjectProgressActivity.class, new Intent().putExtra("project_progress_type", 0).putExtra("project_id", 1));
        s.put(NoticeProjectListActivity.class, new Intent().putExtra("healthy", "danger"));
        s.put(ApproveCommonsActivity.class, new Intent().putExtra("approver_type", 1).putExtra("project_id", 1));
        s.put(SelectApplicantActivity.class, new Intent());
        s.put(TotalTimeItemDetailActivity.class, new Intent().putExtra("project_id", 1).putExtra("key", 1)
                .putExtra("title", "合同工时"));
        s.put(WorkLoadActivity.class, new Intent());
        s.put(CoreActivity.class, new Intent());
        s.put(ProjectSearchActivity.class, new Intent());
        s.put(PeopleActivity.class, new Intent());
        s.put(SelectCoreActivity.class, new Intent());
        s.put(ReportReviewActivity.class, new Intent());
        s.put(EditTextActivity.class, new Intent());
        // daily reports, FTE, input details and weekly reports
        s.put(AddDailyActivity.class, new Intent().putExtra("project_id", 1));
        s.put(AddDailyInBlukActivity.class, new Intent());
        // The literal is a long, so putExtra stores a long extra, and reading it needs
        // getLongExtra.
        s.put(AddDailyProListActivity.class, new Intent().putExtra("come_from", 0).putExtra("daily_date", 1767225600000L));
        s.put(DailyApproveCommonsActivity.class, new Intent().putExtra("approver_type", 2).putExtra("daily_id", 1));
        // Casting null to String selects the putExtra(String, String) overload, which a bare null
        // would leave ambiguous.
        s.put(WorkContentActivity.class, new Intent().putExtra("project_id", 1).putExtra("workContent", (String) null)
                .putExtra("id", (String) null));
        s.put(DailyActivity.class, new Intent());
        s.put(MyFTEActivity.class, new Intent().putExtra("person_name", "张伟").putExtra("person_phone", "13800000001")
                .putExtra("jump_from_person_fragment", true));
        s.put(FTEDetailActivity.class, new Intent().putExtra("person_phone", "13800000001").putExtra("person_name", "张伟")
                .putExtra("date", "1767225600"));
        s.put(AddInputDetailActivity.class, new Intent().putExtra("status_tag", 0).putExtra("project_id", 1));
        s.put(AddWeeklyReportActivity.class, new Intent().putExtra("model", 3).putExtra("project_id", 1));
        s.put(InputSummaryDetailActivity.class, new Intent());
        return s;
    }
}
