// Stand-in for MyApplication of the Tencent IM demo's chat module (com.tencent.qcloud.timchat, not
// served): where the app puts its context and the user's identity for the chat screens. The plain
// ChatActivity reads the user from TIMManager and shows no names or avatars of its own, so the
// identity is not kept.
package com.tencent.qcloud.timchat;

import android.content.Context;

public class MyApplication {

    public static Context context;

    public static void setIdentify(String identify) {
    }

    public static void setName(String name) {
    }

    public static void setHeadUrl(String headUrl) {
    }
}
