// Stand-in for DensityUtil of the Tencent IM demo's chat module (com.tencent.qcloud.timchat, not
// served).
package com.tencent.qcloud.timchat.utils;

import android.content.Context;

public class DensityUtil {

    /**
     * dp to pixels, rounded.
     */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
