// Stand-in for MobclickAgent of the Umeng analytics SDK (not served): analytics cannot be sent from
// here, so every call is accepted and nothing is recorded. a/b/c are the SDK's short member names as
// the code calls them.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    /** A switch of the SDK, called at start; nothing to switch here. */
    public static void a(boolean enabled) {
    }

    /** A switch of the SDK, called at start; nothing to switch here. */
    public static void b(boolean enabled) {
    }

    /** A switch of the SDK, called at start; nothing to switch here. */
    public static void c(boolean enabled) {
    }

    /** Counts an event under its id; not recorded here. */
    public static void a(Context context, String eventId) {
    }

    /** Counts an event under its id; not recorded here. */
    public static void onEvent(Context context, String eventId) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
