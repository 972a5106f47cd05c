// Stand-in for TIMConversation of the Tencent IM SDK (com.tencent.imsdk, not served): a conversation
// with one peer and its messages, kept in memory.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {

    private final TIMConversationType type;
    private final String peer;
    private final List<TIMMessage> messages = new ArrayList<>();

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    /**
     * The peer's identifier (or the group id).
     */
    public String getPeer() {
        return peer;
    }

    /**
     * The messages, oldest first.
     */
    public List<TIMMessage> getMessages() {
        return messages;
    }

    /**
     * Sends a text from the logged-in user: the message is added to this conversation.
     */
    public TIMMessage sendMessage(String text) {
        TIMMessage message = new TIMMessage(this, TIMManager.getInstance().getLoginUser(), text);
        messages.add(message);
        return message;
    }
}
