// Stand-in for TIMUserStatusListener of the Tencent IM SDK (com.tencent.imsdk, not served): forced
// offline and expired sig. The in-memory stand-in has no other device and no sig expiry, so neither
// is sent.
package com.tencent.imsdk;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
