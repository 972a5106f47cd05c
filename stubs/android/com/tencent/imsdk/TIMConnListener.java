// Stand-in for TIMConnListener of the Tencent IM SDK (com.tencent.imsdk, not served): connection
// events. The in-memory stand-in has no connection, so none are sent.
package com.tencent.imsdk;

public interface TIMConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);

    void onWifiNeedAuth(String name);
}
