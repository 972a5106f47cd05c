// Stand-in for TIMMessage of the Tencent IM SDK (com.tencent.imsdk, not served): a text message of a
// conversation.
package com.tencent.imsdk;

public class TIMMessage {

    private final TIMConversation conversation;
    private final String sender;
    private final String text;
    private final long timestamp = System.currentTimeMillis() / 1000;

    TIMMessage(TIMConversation conversation, String sender, String text) {
        this.conversation = conversation;
        this.sender = sender;
        this.text = text;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    /**
     * The sender's identifier.
     */
    public String getSender() {
        return sender;
    }

    public String getText() {
        return text;
    }

    /**
     * The send time in seconds.
     */
    public long timestamp() {
        return timestamp;
    }
}
