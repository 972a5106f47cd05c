// Stand-in for TIMOfflinePushNotification of the Tencent IM SDK (com.tencent.imsdk, not served): an
// offline push. The in-memory stand-in has no push service, so none is ever made.
package com.tencent.imsdk;

import android.content.Context;

public class TIMOfflinePushNotification {

    /** Shows the push as a system notification; there are none here. */
    public void doNotify(Context context, int iconResId) {
    }
}
