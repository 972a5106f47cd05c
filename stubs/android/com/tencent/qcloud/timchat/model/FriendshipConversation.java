// Stand-in for FriendshipConversation of the Tencent IM demo's chat module (com.tencent.qcloud.timchat,
// not served): the list row for pending friend requests. Requests are answered at once here, so none
// is ever made.
package com.tencent.qcloud.timchat.model;

import android.content.Context;

import com.tencent.imsdk.ext.sns.TIMFriendFutureItem;

public class FriendshipConversation extends Conversation {

    private long unreadCount;

    public FriendshipConversation(TIMFriendFutureItem lastMessage) {
    }

    public void setLastMessage(TIMFriendFutureItem lastMessage) {
    }

    public void setUnreadCount(long unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Override
    public String getIdentify() {
        return null;
    }

    @Override
    public String getName() {
        return "好友请求";
    }

    @Override
    public String getLastMessageSummary() {
        return "";
    }

    @Override
    public long getLastMessageTime() {
        return 0;
    }

    @Override
    public long getUnreadNum() {
        return unreadCount;
    }

    /** There is no request screen here. */
    @Override
    public void navToDetail(Context context) {
    }
}
