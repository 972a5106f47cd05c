// Stand-in for ToastUtils of the utilcode library (1.x package com.blankj.utilcode.utils, not served).
package com.blankj.utilcode.utils;

import android.widget.Toast;

public class ToastUtils {

    /**
     * Shows the string resource as a long toast.
     */
    public static void showLongToast(int resId) {
        Toast.makeText(Utils.getContext(), resId, Toast.LENGTH_LONG).show();
    }
}
