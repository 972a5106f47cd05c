// Stand-in for ScreenUtils of the utilcode library (1.x package com.blankj.utilcode.utils, not served).
package com.blankj.utilcode.utils;

public class ScreenUtils {

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth() {
        return Utils.getContext().getResources().getDisplayMetrics().widthPixels;
    }
}
