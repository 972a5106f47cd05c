package cn.galvavex.mymedbanks;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import app.MyApplication;
import cn.galvavex.mymedbanks.bean.UserInfoBean;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.server.ApiServer;
import cn.galvavex.mymedbanks.utils.PrefsStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.HttpTask;

/** What the job tests share: the server, idling until the app's requests came back, starts, taps, rows and texts, signing in as the app does. */
public final class Robo {
    /** The pool xUtils runs its requests on (a private field of its HttpTask). */
    private static final ThreadPoolExecutor HTTP = ((PriorityExecutor) ReflectionHelpers.getStaticField(
            HttpTask.class, "HTTP_EXECUTOR")).getThreadPoolExecutor();
    private static long finished = -1;

    private Robo() {
    }

    /** The API server replacement on the base URL's port, its data reset to the seed. */
    public static ApiServer server() throws Exception {
        return ApiServer.shared();
    }

    /** Runs the main looper (where xUtils hands back answers) until the condition holds; false on timeout. */
    public static boolean idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /**
     * True when every request xUtils took has finished and none finished since the last look: the
     * looper ran in between, so their answers (and the requests those started) have been handled.
     */
    public static boolean requestsDone() {
        long done = HTTP.getCompletedTaskCount();
        boolean settled = HTTP.getTaskCount() == done && done == finished;
        finished = done;
        return settled;
    }

    /** Creates, starts and resumes the screen with the Intent its caller sends. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent());
    }

    /**
     * The newest start not yet taken, waiting for one; null if none. Robolectric keeps one list for
     * all screens, so a start still queued (a permission request) comes back at once: take those first.
     */
    public static Intent nextStarted(Activity activity) {
        Intent[] found = new Intent[1];
        idleUntil(() -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return found[0];
    }

    /**
     * Takes every start not yet taken (a screen's own, such as MainActivity's permission request), so
     * the next one taken is the one the test brings about.
     */
    public static void clearStarted(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /**
     * Taps the view as a person would. xUtils drops an {@code @Event} click that comes within 300 ms
     * of the last one it took (real time, kept across tests, whoever tapped), so this waits that
     * long since then.
     */
    public static void click(View view) {
        long last = ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(Robo.class.getClassLoader(),
                "org.xutils.view.EventListenerManager$DynamicHandler"), "lastClickTime");
        long wait = last + 301 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        view.performClick();
    }

    /** Pulls the pull-to-refresh view down from its top, far enough to refresh. */
    public static void pull(View refresh) {
        long now = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 700, 0));
    }

    /** Checks the choice of that text in the screen's single-choice list (its row's checkedView), once the list shows it. */
    public static void pick(Activity screen, int listId, String text) {
        View list = screen.findViewById(listId);
        assertTrue(idleUntil(() -> row(list, text) != null));
        row(list, text).findViewById(R.id.checkedView).performClick();
    }

    /** The view of the activity's fragment of that type (a tab of MainActivity), null if it has none yet. */
    public static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the visible TextViews under the view, in order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /** The row (direct child) of the list that shows the text, or null. */
    public static View row(View list, String text) {
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            if (texts(((ViewGroup) list).getChildAt(i)).contains(text)) {
                return ((ViewGroup) list).getChildAt(i);
            }
        }
        return null;
    }

    /** The text of the screen's TextView (or EditText) of that id. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of the TextView (or EditText) of that id under the view. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Sets the text of the screen's field (TextView or EditText) of that id, as typing it would leave it. */
    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Signs in as LoginActivity does: the user saved and marked signed in (loginn_success), its
     * session open on the server, no company picked yet.
     */
    public static UserInfoBean logIn(String phone, String password) {
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("username", phone);
        params.put("password", password);
        UserInfoBean user = call(ApiClient.getInstance().loginPath, params, UserInfoBean.class);
        MyApplication.getInstance().saveUserInfo(user);
        PrefsStore.saveBoolean("loginn_success", true);
        return user;
    }

    /**
     * Signs in as LoginActivity does (logIn) and picks the company as SwitchCompanyActivity does: the
     * user saved, its session open on the server.
     */
    public static UserInfoBean signIn(String phone, String password, int companyId) {
        logIn(phone, password);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("username", phone);
        params.put("companyid", companyId);
        UserInfoBean user = call(ApiClient.getInstance().SWITCH_COMPANY_PATH, params, UserInfoBean.class);
        MyApplication.getInstance().saveUserInfo(user);
        return user;
    }

    /** One request through the app's client, waited for. */
    public static <T extends Response> T call(String path, Map<String, Object> params, Class<T> type) {
        Object[] answer = new Object[1];
        ApiClient.getInstance().request(RuntimeEnvironment.getApplication(), ApiClient.getInstance().buildUrl(path),
                params, type, new ResponseCallback() {
                    @Override
                    public void onSuccess(Response response, int code, String raw) {
                        answer[0] = response;
                    }

                    @Override
                    public void onError(Throwable t, boolean isOnCallback, int code) {
                        answer[0] = t;
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
        idleUntil(() -> answer[0] != null);
        if (!type.isInstance(answer[0])) {
            throw new AssertionError("no answer from " + path + ": " + answer[0]);
        }
        return type.cast(answer[0]);
    }
}
