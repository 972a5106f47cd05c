// Stand-in for TIMSdkConfig of the Tencent IM SDK (com.tencent.imsdk, not served): SDK setup. The
// in-memory stand-in needs no app id and writes no log, so nothing is kept.
package com.tencent.imsdk;

public class TIMSdkConfig {

    public TIMSdkConfig(int sdkAppId) {
    }

    public TIMSdkConfig enableLogPrint(boolean enable) {
        return this;
    }

    public TIMSdkConfig setLogLevel(TIMLogLevel level) {
        return this;
    }
}
