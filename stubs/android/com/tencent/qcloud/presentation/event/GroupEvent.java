// Stand-in for GroupEvent of the Tencent IM demo's presentation module (not served): group events of
// the IM server. The in-memory stand-in has no groups, so the config is returned as it is.
package com.tencent.qcloud.presentation.event;

import com.tencent.imsdk.TIMUserConfig;

public class GroupEvent {

    private static final GroupEvent instance = new GroupEvent();

    public static GroupEvent getInstance() {
        return instance;
    }

    public TIMUserConfig init(TIMUserConfig config) {
        return config;
    }
}
