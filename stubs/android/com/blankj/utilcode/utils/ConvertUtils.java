// Stand-in for ConvertUtils of the utilcode library (1.x package com.blankj.utilcode.utils, not served).
package com.blankj.utilcode.utils;

public class ConvertUtils {

    /**
     * dp to pixels, rounded, with the density of Utils' context.
     */
    public static int dp2px(float dpValue) {
        float scale = Utils.getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
