package cn.galvavex.mymedbanks;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the API server replacement, then, as the phone would, app.MyApplication and the
 * manifest's launcher activity. On a fresh install that is the first guide page; the start swipes to
 * the last page and taps its button, as a person would, and shows the screen reached. Each screen's
 * name and visible texts are printed and a screenshot saved under target/screenshots.
 * Not matched by the default test run: {@code mvn -B test -Dtest=RunApp}.
 */
@RunWith(RoboRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void start() throws Exception {
        Robo.server();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
        Activity activity = Robo.start(screen, launcher);
        show(activity, "start.png");

        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        Robo.idleUntil(() -> activity.findViewById(R.id.click_enter) != null);
        activity.findViewById(R.id.click_enter).performClick();
        Intent next = Robo.nextStarted(activity);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> nextScreen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        show(Robo.start(nextScreen, next), "after_guide.png");
    }

    private static void show(Activity activity, String file) throws Exception {
        Robo.idleUntil(() -> false == activity.isFinishing() && activity.getWindow().getDecorView().isShown());
        View root = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getName());
        for (String text : Robo.texts(root)) {
            System.out.println("  " + text);
        }
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 360, 640);
        Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, file))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: target/screenshots/" + file);
    }
}
