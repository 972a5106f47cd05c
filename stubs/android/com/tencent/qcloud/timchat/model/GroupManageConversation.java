// Stand-in for GroupManageConversation of the Tencent IM demo's chat module
// (com.tencent.qcloud.timchat, not served): the list row for pending group requests. The stand-in has
// no groups, so none is ever made.
package com.tencent.qcloud.timchat.model;

import android.content.Context;

import com.tencent.imsdk.ext.group.TIMGroupPendencyItem;

public class GroupManageConversation extends Conversation {

    private long unreadCount;

    public GroupManageConversation(TIMGroupPendencyItem lastMessage) {
    }

    public void setLastMessage(TIMGroupPendencyItem lastMessage) {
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
        return "群管理";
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

    /** There is no group screen here. */
    @Override
    public void navToDetail(Context context) {
    }
}
