// Stand-in for XGPushConfig of the Tencent push SDK (not served): there is no push service here.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    /** Debug logging of the push SDK; nothing to log here. */
    public static void enableDebug(Context context, boolean debug) {
    }
}
