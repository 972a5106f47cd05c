package cn.galvavex.mymedbanks.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Conversions between dp and px, and the screen width.
 */
public class DensityUtils {

    /**
     * dp to px with the screen density, rounded, e.g. 10 dp is 30 px at density 3.
     */
    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * px to dp with the context's density, rounded, e.g. 1080 px is 360 dp at density 3.
     */
    public static int pxToDp(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
