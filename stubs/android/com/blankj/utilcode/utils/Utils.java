// Stand-in for Utils of the utilcode library (1.x package com.blankj.utilcode.utils, not served):
// keeps the application context for the other utilcode stand-ins.
package com.blankj.utilcode.utils;

import android.content.Context;

public class Utils {

    private static Context context;

    /**
     * Keeps the application context; call once from the Application.
     */
    public static void init(Context context) {
        Utils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
