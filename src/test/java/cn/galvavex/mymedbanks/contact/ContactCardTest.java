/*
 * Robolectric tests for the contact card and the contact detail screens, run against the
 * in-process ApiServer. Each test checks two things: the intents the screens start, and what the
 * server's store holds afterwards. setUp signs in as user 1, so the "own" cases edit that user's
 * rows. Screens are started with Robo.start and waited on with Robo.idleUntil until a condition
 * holds. The next launched intent is read with Robo.nextStarted. Where a screen waits for a
 * result, the test hands the other screen's result back through receiveResult, because each screen
 * here is started on its own.
 */
package cn.galvavex.mymedbanks.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ListView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import app.MyApplication;
import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.Robo;
import cn.galvavex.mymedbanks.RoboRunner;
import cn.galvavex.mymedbanks.activity.contact.ContactsDetailActivity;
import cn.galvavex.mymedbanks.activity.contact.ContactsInfoActivity;
import cn.galvavex.mymedbanks.activity.contact.UpdateInfoActivity;
import cn.galvavex.mymedbanks.activity.project.MyFTEActivity;
import cn.galvavex.mymedbanks.server.ApiServer;
import cn.galvavex.mymedbanks.view.PopWindow.PickerPopupWindow;

import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The contact card and the detail, with one's own profile edits (a tall screen shows the whole detail). */
@RunWith(RoboRunner.class)
@Config(qualifiers = "h1500dp")
public class ContactCardTest {
    /**
     * Opens the detail as the signed-in user's own profile. That is why the edits in the tests
     * using it land on user 1's rows (users id 1, profiles user_id "1").
     */
    private static final Intent OWN = new Intent().putExtra("jump_from_person_fragment", true).putExtra("person_name", "张伟");

    /**
     * The test reads server.store after each action to see what the app actually persisted, not
     * only what it shows.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // The server has to exist before signing in, because the sign-in goes through it.
        server = Robo.server();
        // Signs in as id 1, the id every later store lookup in this class uses.
        Robo.signIn("13800000001", "123456", 1);
    }

    /** The card of a colleague calls, writes, chats (after a friend request), opens the detail and the FTE. */
    @Test
    public void cardActions() {
        ContactsInfoActivity card = Robo.start(ContactsInfoActivity.class, new Intent().putExtra("person_phone", "13800000002"));
        // The card fills in asynchronously, so its texts are only checked once the colleague's
        // name has appeared.
        assertTrue(Robo.idleUntil(() -> Robo.texts(card.getWindow().getDecorView()).contains("李娜")));
        assertTrue(Robo.texts(card.getWindow().getDecorView()).containsAll(Arrays.asList("临床运营部", "lina@example.com")));

        card.findViewById(R.id.tv_phone).performClick();
        // Tapping the phone row starts an intent whose data is the tel: URI of the card's number.
        assertEquals(Uri.parse("tel:13800000002"), Robo.nextStarted(card).getData());
        card.findViewById(R.id.tv_email).performClick();
        // The started intent carries the mail intent under EXTRA_INTENT, so the recipient is read
        // from that inner intent.
        Intent mail = Robo.nextStarted(card).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("lina@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Per the test's comment, the first tap goes through the friend request. Only the second
        // tap is expected to start ChatActivity, so removing either tap changes what nextStarted
        // returns.
        card.findViewById(R.id.tv_send).performClick();
        card.findViewById(R.id.tv_send).performClick();
        assertEquals(ChatActivity.class.getName(), Robo.nextStarted(card).getComponent().getClassName());
        card.findViewById(R.id.rl_more_info).performClick();
        // The "more info" row passes the same phone on to the detail it opens.
        assertEquals("13800000002", Robo.nextStarted(card).getStringExtra("person_phone"));
        card.findViewById(R.id.rl_check_fte).performClick();
        assertEquals(MyFTEActivity.class.getName(), Robo.nextStarted(card).getComponent().getClassName());
    }

    /** The full detail of a contact added by hand, not editable. */
    @Test
    public void detailOfAContact() {
        // A contact added by hand is looked up by phone, name and project id.
        ContactsDetailActivity detail = Robo.start(ContactsDetailActivity.class, new Intent()
                .putExtra("person_phone", "13900000001").putExtra("person_name", "王强").putExtra("project_id", "1"));
        ListView list = detail.findViewById(R.id.listView);
        // The rows load asynchronously. Waiting until all four values appear also covers the
        // status text 未激活.
        assertTrue(Robo.idleUntil(() -> Robo.texts(list).containsAll(Arrays.asList("未激活", "王强", "男", "主任医师"))));
        // The hidden iv_direct is what this test takes as the sign that the rows can't be edited.
        assertFalse(detail.findViewById(R.id.iv_direct).isShown());
    }

    /** One's own text field through UpdateInfoActivity; a full-length entry (100 units) is saved. */
    @Test
    public void ownTextFieldIsSaved() {
        ContactsDetailActivity detail = Robo.start(ContactsDetailActivity.class, OWN);
        ListView list = detail.findViewById(R.id.listView);
        // Waits for the 职位 row to exist before tapping it, because Robo.row would return null
        // while the list is still loading.
        assertTrue(Robo.idleUntil(() -> Robo.row(list, "职位") != null));
        Robo.row(list, "职位").performClick();
        // The edit intent is kept so that receiveResult can later answer this exact request.
        Intent edit = Robo.nextStarted(detail);
        UpdateInfoActivity update = Robo.start(UpdateInfoActivity.class, edit);
        // new char[50] holds fifty '\0' chars. Replacing each one gives 50 characters of 临, which
        // the test's comment counts as 100 units.
        String full = new String(new char[50]).replace("\0", "临");
        Robo.type(update, R.id.et_input_one_line, full);
        // right_tv is the save action. The screen finishes only after the server has answered.
        update.findViewById(R.id.right_tv).performClick();

        assertTrue(Robo.idleUntil(update::isFinishing));
        assertEquals(full, shadowOf(update).getResultIntent().getStringExtra("detail_content"));
        // The value must reach the users row (post_name), not only the result intent.
        assertEquals(full, server.store.byId("users", 1).get("post_name").getAsString());
        // Delivers the editor's result back to the detail, as the platform would, so that the
        // detail's list refreshes.
        shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, shadowOf(update).getResultIntent());
        assertTrue(Robo.idleUntil(() -> Robo.texts(list).contains(full)));
    }

    /** One's own date, then gender; the gender sends its own value, not the date picked before. */
    @Test
    public void ownDateThenGender() {
        ContactsDetailActivity detail = Robo.start(ContactsDetailActivity.class, OWN);
        ListView list = detail.findViewById(R.id.listView);
        assertTrue(Robo.idleUntil(() -> Robo.row(list, "出生日期") != null));
        // Opens the date dialog and accepts the date it shows.
        Robo.row(list, "出生日期").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The profiles row may not exist until the first save, so it is checked for null before
        // reading birthday.
        assertTrue(Robo.idleUntil(() -> server.store.first("profiles", "user_id", "1") != null
                && server.store.first("profiles", "user_id", "1").has("birthday")));

        Robo.row(list, "性别").performClick();
        ((PickerPopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()).confirmButton.performClick();
        assertTrue(Robo.idleUntil(() -> server.store.first("profiles", "user_id", "1").has("sex")));
        // The sex field holds "1", not the birthday picked just before. That is the case the test
        // guards.
        assertEquals("1", server.store.first("profiles", "user_id", "1").get("sex").getAsString());
        assertTrue(Robo.idleUntil(() -> Robo.texts(list).contains("男")));
    }

    /** A new head image is taken, cropped and uploaded; the server keeps it and serves it. */
    @Test
    public void ownAvatarIsCapturedCroppedAndUploaded() throws Exception {
        // Granting the permissions up front keeps the flow from stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers an activity for ACTION_IMAGE_CAPTURE, so the app finds a camera to launch.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ContactsDetailActivity detail = Robo.start(ContactsDetailActivity.class, OWN);
        ListView list = detail.findViewById(R.id.listView);
        assertTrue(Robo.idleUntil(() -> list.getChildCount() > 0));

        // The first row of the own detail is the head image.
        list.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        Intent capture = Robo.nextStarted(detail);
        // The app chooses where the photo goes through EXTRA_OUTPUT. The test writes three bytes
        // there, standing in for the capture.
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(photo.getPath()).toPath(), new byte[]{1, 2, 3});
        // The result data is null because the photo reaches the app through the output file.
        shadowOf(detail).receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = Robo.nextStarted(detail);
        // After the capture comes back, the app asks for a crop. The crop result then triggers the
        // upload.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, null);

        // the server stores the image before it answers: wait for the app to take the answer
        assertTrue(Robo.idleUntil(() -> !TextUtils.isEmpty(MyApplication.getInstance().getUserInfo().getData().getHeadimg())));
        // The URL the server stored must equal the one the app holds.
        String url = server.store.byId("users", 1).get("headimg").getAsString();
        assertEquals(url, MyApplication.getInstance().getUserInfo().getData().getHeadimg());
        try (InputStream in = new URL(url).openStream()) {
            // Reads at most 8 bytes from that URL. Getting 3 shows the server serves the three
            // bytes that were uploaded.
            assertEquals(3, in.read(new byte[8]));
        }
    }
}
