// Stand-in for FriendshipEvent of the Tencent IM demo's presentation module (not served): friendship
// events of the IM server. The in-memory stand-in has none, so the config is returned as it is.
package com.tencent.qcloud.presentation.event;

import com.tencent.imsdk.TIMUserConfig;

public class FriendshipEvent {

    private static final FriendshipEvent instance = new FriendshipEvent();

    public static FriendshipEvent getInstance() {
        return instance;
    }

    public TIMUserConfig init(TIMUserConfig config) {
        return config;
    }
}
