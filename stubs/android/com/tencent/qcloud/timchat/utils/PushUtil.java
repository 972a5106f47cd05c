// Stand-in for PushUtil of the Tencent IM demo's chat module (com.tencent.qcloud.timchat, not
// served): message notifications. No messages arrive from others here, so there are none to show or
// clear.
package com.tencent.qcloud.timchat.utils;

public class PushUtil {

    private static final PushUtil instance = new PushUtil();

    public static PushUtil getInstance() {
        return instance;
    }

    /** Clears the message notifications; there are none. */
    public void reset() {
    }
}
