// Stand-in for TIMRefreshListener of the Tencent IM SDK (com.tencent.imsdk, not served): sync events
// from the IM server. The in-memory stand-in has no server to sync with, so none are sent.
package com.tencent.imsdk;

import java.util.List;

public interface TIMRefreshListener {
    void onRefresh();

    void onRefreshConversation(List<TIMConversation> conversations);
}
