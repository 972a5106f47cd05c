// Stand-in for TIMCallBack of the Tencent IM SDK (com.tencent.imsdk, not served): result of a call.
package com.tencent.imsdk;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
