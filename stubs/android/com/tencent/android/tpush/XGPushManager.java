// Stand-in for XGPushManager of the Tencent push SDK (not served): there is no push service here,
// so registering an account receives nothing and records nothing.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {

    public static void registerPush(Context context, String account) {
    }

    public static void unregisterPush(Context context) {
    }
}
