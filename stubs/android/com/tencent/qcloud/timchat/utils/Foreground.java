// Stand-in for Foreground of the Tencent IM demo's chat module (com.tencent.qcloud.timchat, not
// served): tracks whether the app is in front, for message notifications. The stand-in shows no
// notifications, so nothing is tracked.
package com.tencent.qcloud.timchat.utils;

import android.app.Application;

public class Foreground {

    public static void init(Application application) {
    }
}
