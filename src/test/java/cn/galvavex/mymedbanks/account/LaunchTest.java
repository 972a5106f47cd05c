package cn.galvavex.mymedbanks.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.tencent.imsdk.TIMManager;

import java.time.Duration;

import app.MyApplication;
import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.Robo;
import cn.galvavex.mymedbanks.RoboRunner;
import cn.galvavex.mymedbanks.activity.MainActivity;
import cn.galvavex.mymedbanks.activity.login.LaunchActivity;
import cn.galvavex.mymedbanks.activity.login.LoginActivity;
import cn.galvavex.mymedbanks.activity.login.SwitchCompanyActivity;
import cn.galvavex.mymedbanks.im.ImManager;
import cn.galvavex.mymedbanks.server.ApiServer;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;
import cn.galvavex.mymedbanks.utils.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The app's start: the guide on a first run, then the login screen or the auto-login. */
@RunWith(RoboRunner.class)
public class LaunchTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Robo.server();
    }

    /** Three guide pages, the last page's button goes to LoginActivity; not shown again for this version. */
    @Test
    public void firstRunShowsTheGuideOnce() {
        LaunchActivity launch = Robo.start(LaunchActivity.class);
        ViewPager pager = launch.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        Robo.idleUntil(() -> launch.findViewById(R.id.click_enter) != null);
        Robo.click(launch.findViewById(R.id.click_enter));
        assertEquals(LoginActivity.class.getName(), Robo.nextStarted(launch).getComponent().getClassName());

        LaunchActivity again = Robo.start(LaunchActivity.class);
        assertNull(((ViewPager) again.findViewById(R.id.pager)).getAdapter());
        assertEquals(LoginActivity.class.getName(), afterSplash(again));
    }

    /** A long swipe to the left on the last guide page goes to LoginActivity too. */
    @Test
    public void longSwipeOnTheLastGuidePageGoesToLogin() {
        LaunchActivity launch = Robo.start(LaunchActivity.class);
        ViewPager pager = launch.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        long now = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 100, 0));
        assertEquals(LoginActivity.class.getName(), Robo.nextStarted(launch).getComponent().getClassName());
        assertTrue(PrefsStore.readBoolean("first_in", false));
    }

    /** A saved user the server knows as signed in goes straight to MainActivity, signed in to the chat too. */
    @Test
    public void autoLoginGoesToMain() {
        Robo.signIn("13800000002", "654321", 1);
        ImManager.logoutIm();
        assertEquals(MainActivity.class.getName(), afterSplash(startAgain()));
        assertEquals("u13800000002", TIMManager.getInstance().getLoginUser());
    }

    /** Signed in with no company chosen (-1): SwitchCompanyActivity; the server lost the session (10026): LoginActivity. */
    @Test
    public void autoLoginWithoutCompanyOrSession() {
        Robo.logIn("13800000001", "123456");
        assertEquals(SwitchCompanyActivity.class.getName(), afterSplash(startAgain()));

        server.store.reset();
        assertEquals(LoginActivity.class.getName(), afterSplash(startAgain()));
    }

    /** LaunchActivity as on a start after the guide was seen for this version. */
    private static LaunchActivity startAgain() {
        PrefsStore.saveBoolean("first_in", true);
        PrefsStore.saveInt("app_code", CommonUiUtils.getAppVersionCode(MyApplication.getInstance()));
        return Robo.start(LaunchActivity.class);
    }

    /** The screen LaunchActivity goes to after its one-second splash. */
    private static String afterSplash(LaunchActivity launch) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return Robo.nextStarted(launch).getComponent().getClassName();
    }
}
