/*
 * Drives MainActivity against the test server, signed in afresh for each test. It covers tab
 * switching, the phone book sync through the PhoneBook provider, the version check with its
 * download and install, and the reload after a company switch. That last test keeps an
 * ActivityController so that the same instance can be paused, handed a new intent and resumed.
 */
package cn.galvavex.mymedbanks.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.Robo;
import cn.galvavex.mymedbanks.RoboRunner;
import cn.galvavex.mymedbanks.activity.MainActivity;
import cn.galvavex.mymedbanks.activity.login.SwitchCompanyActivity;
import cn.galvavex.mymedbanks.fragment.MessageFragment;
import cn.galvavex.mymedbanks.fragment.MineFragment;
import cn.galvavex.mymedbanks.greendao.manager.SearchDataManager;
import cn.galvavex.mymedbanks.server.ApiServer;
import cn.galvavex.mymedbanks.service.MyDownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** MainActivity: the tabs, the version check and the phone book sync; the tabs' reload after a company switch. */
@RunWith(RoboRunner.class)
public class MainTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Robo.server();
        Robo.signIn("13800000001", "123456", 1);
    }

    /** The four tabs switch the pages; once the contacts permissions are granted the phone book is stored. */
    @Test
    public void tabsSwitchAndThePhoneBookIsSynced() {
        // The contacts query during the sync reads PhoneBook's single row.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        MainActivity main = Robo.start(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.viewpager);
        int[] tabs = {R.id.rb_messager, R.id.rb_contact, R.id.rb_project, R.id.rb_mine};
        // Going from the last tab to the first, every click changes the page. Starting on the
        // message tab would leave the first click with nothing to change.
        for (int page = tabs.length - 1; page >= 0; page--) {
            main.findViewById(tabs[page]).performClick();
            assertEquals(page, pager.getCurrentItem());
        }

        // The permissions the activity itself asked for are granted, then the result is delivered
        // with request code 101 and three grants.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        main.onRequestPermissionsResult(101, asked, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The stored number has its spaces and dash removed: "139 0000-0001" becomes
        // "13900000001".
        assertEquals("13900000001", SearchDataManager.getInstance().searchByKeyword("王芳").get(0).getPhone());
    }

    /**
     * A newer version on the server is offered; on yes (permissions granted earlier)
     * MyDownloadService saves the server's file and opens it.
     */
    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        // A copy of version 1 with versionCode 2, so the server reports a newer version.
        JsonObject version = server.store.byId("versions", 1).deepCopy();
        version.addProperty("versionCode", 2);
        version.addProperty("version", "2.0");
        version.addProperty("app_title", "发现新版本 2.0");
        server.store.insert("versions", version);
        // Granted before the start, so the download is not held up by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robo.start(MainActivity.class);
        Robo.idleUntil(() -> updateDialog() != null);
        Dialog dialog = updateDialog();
        assertEquals("发现新版本 2.0", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());

        // Confirming starts MyDownloadService rather than downloading in the activity.
        dialog.findViewById(R.id.dialog_submit).performClick();
        assertEquals("已开始下载新版本，请在通知栏中查看下载进度", Robo.lastToast());
        Intent download = shadowOf(main).getNextStartedService();
        assertEquals(MyDownloadService.class.getName(), download.getComponent().getClassName());

        // The service runs in the test's thread, and when it is done the activity is asked to
        // start the install intent.
        Robolectric.buildService(MyDownloadService.class, download).create().startCommand(0, 1);
        Intent install = Robo.nextStarted(main);
        // The file must hold exactly the text the server serves for the new version.
        File file = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
        assertEquals(Uri.fromFile(file), install.getData());
        assertEquals("mymedbanks 2.0", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** No newer version on the server (its answer's "data":{}): nothing is offered. */
    @Test
    public void noNewerVersionOffersNothing() {
        Robo.start(MainActivity.class);
        // Every request is awaited first, so the missing dialog is not just a late one.
        Robo.idleUntil(Robo::requestsDone);
        assertNull(updateDialog());
    }

    /**
     * A company switch from the mine tab brings the same main screen back (singleTask) on the message
     * tab, and the message and mine tabs reload for the new company.
     */
    @Test
    public void companySwitchReloadsTheTabs() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Robo.clearStarted(main); // the main screen's permission request: the start taken after the switch must be the switch's own
        main.findViewById(R.id.rb_mine).performClick();
        Robo.idleUntil(() -> Robo.texts(Robo.page(main, MineFragment.class)).contains("华研临床科技"));
        Robo.click(Robo.page(main, MineFragment.class).findViewById(R.id.change_company));
        Intent intent = Robo.nextStarted(main);
        // The main screen is paused and stopped while the switcher is in front, as it would be on
        // a device.
        controller.pause().stop();

        SwitchCompanyActivity switcher = Robo.start(SwitchCompanyActivity.class, intent);
        // The second company row is chosen, and the switch is confirmed in its dialog.
        Robo.click(((ListView) switcher.findViewById(R.id.company_listview)).getChildAt(1));
        Robo.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_submit));
        // The switcher's intent is delivered to the same instance before it is restarted, which is
        // how a singleTask screen is reused.
        controller.newIntent(Robo.nextStarted(switcher)).restart().resume();

        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        TextView company = Robo.page(main, MineFragment.class).findViewById(R.id.tv_company);
        // Both the mine tab's company and the message tab's notices must show the new company.
        assertTrue(Robo.idleUntil(() -> "康研医学服务".contentEquals(company.getText())
                && Robo.texts(Robo.page(main, MessageFragment.class)).contains("工作通知：高血压器械上市后研究")));
    }

    /** The update dialog, if one is shown. */
    private static Dialog updateDialog() {
        // The shown dialog that has a dialog_title view, or null if there is none.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.dialog_title) != null)
                .findFirst().orElse(null);
    }

    /** The phone book: one contact with a number written with spaces and a dash. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns follow the caller's projection, and the row's two values fill a
            // two-column projection of name and number.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"王芳", "139 0000-0001"});
            return cursor;
        }

        /**
         * The remaining operations do nothing and return null or zero.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
