// Stand-in for TIMOfflinePushListener of the Tencent IM SDK (com.tencent.imsdk, not served): offline
// pushes. The in-memory stand-in has no push service, so none arrive.
package com.tencent.imsdk;

public interface TIMOfflinePushListener {
    void handleNotification(TIMOfflinePushNotification notification);
}
