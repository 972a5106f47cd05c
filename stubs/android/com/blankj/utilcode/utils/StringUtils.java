// Stand-in for StringUtils of the utilcode library (1.x package com.blankj.utilcode.utils, not served).
package com.blankj.utilcode.utils;

import android.text.TextUtils;

public class StringUtils {

    /**
     * True when both are null or have the same characters.
     */
    public static boolean equals(CharSequence a, CharSequence b) {
        return TextUtils.equals(a, b);
    }
}
