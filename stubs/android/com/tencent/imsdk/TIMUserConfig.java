// Stand-in for TIMUserConfig of the Tencent IM SDK (com.tencent.imsdk, not served): the listeners of
// a login. The in-memory stand-in sends none of their events, so they are not kept.
package com.tencent.imsdk;

public class TIMUserConfig {

    public TIMUserConfig setUserStatusListener(TIMUserStatusListener listener) {
        return this;
    }

    public TIMUserConfig setConnectionListener(TIMConnListener listener) {
        return this;
    }

    public TIMUserConfig setRefreshListener(TIMRefreshListener listener) {
        return this;
    }
}
