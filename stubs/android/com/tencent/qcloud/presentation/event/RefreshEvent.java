// Stand-in for RefreshEvent of the Tencent IM demo's presentation module (not served): sync events of
// the IM server. The in-memory stand-in has none, so the config is returned as it is.
package com.tencent.qcloud.presentation.event;

import com.tencent.imsdk.TIMUserConfig;

public class RefreshEvent {

    private static final RefreshEvent instance = new RefreshEvent();

    public static RefreshEvent getInstance() {
        return instance;
    }

    public TIMUserConfig init(TIMUserConfig config) {
        return config;
    }
}
