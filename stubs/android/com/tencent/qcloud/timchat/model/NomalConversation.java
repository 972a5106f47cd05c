// Stand-in for NomalConversation of the Tencent IM demo's chat module (com.tencent.qcloud.timchat,
// not served): a conversation with a user or group; equal to another for the same peer and type.
package com.tencent.qcloud.timchat.model;

import android.content.Context;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.timchat.ui.ChatActivity;

public class NomalConversation extends Conversation {

    private final TIMConversation conversation;
    private Message lastMessage;

    public NomalConversation(TIMConversation conversation) {
        this.conversation = conversation;
    }

    public TIMConversationType getType() {
        return conversation.getType();
    }

    @Override
    public String getIdentify() {
        return conversation.getPeer();
    }

    /**
     * The peer's identifier (the stand-in has no profiles of others).
     */
    @Override
    public String getName() {
        return conversation.getPeer();
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    @Override
    public String getLastMessageSummary() {
        return lastMessage == null ? "" : lastMessage.getSummary();
    }

    @Override
    public long getLastMessageTime() {
        return lastMessage == null ? 0 : lastMessage.getMessage().timestamp();
    }

    /**
     * Always 0: no messages arrive from others here.
     */
    @Override
    public long getUnreadNum() {
        return 0;
    }

    @Override
    public void navToDetail(Context context) {
        ChatActivity.navToChat(context, getIdentify(), getType());
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NomalConversation && ((NomalConversation) obj).getType() == getType()
                && ((NomalConversation) obj).getIdentify().equals(getIdentify());
    }

    @Override
    public int hashCode() {
        return getIdentify().hashCode();
    }
}
