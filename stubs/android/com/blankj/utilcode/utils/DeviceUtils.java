// Stand-in for DeviceUtils of the utilcode library (1.x package com.blankj.utilcode.utils, not served).
package com.blankj.utilcode.utils;

import android.provider.Settings;

public class DeviceUtils {

    /**
     * The device's ANDROID_ID.
     */
    public static String getAndroidID() {
        return Settings.Secure.getString(Utils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
