// Stand-in for FriendshipMessageView of the Tencent IM demo's presentation module (not served): the
// screen told of pending friend requests (none are pending in the stand-in).
package com.tencent.qcloud.presentation.viewfeatures;

import com.tencent.imsdk.ext.sns.TIMFriendFutureItem;

import java.util.List;

public interface FriendshipMessageView {
    void onGetFriendshipLastMessage(TIMFriendFutureItem message, long unreadCount);

    void onGetFriendshipMessage(List<TIMFriendFutureItem> messages);
}
