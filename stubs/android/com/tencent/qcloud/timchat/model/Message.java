// Stand-in for Message of the Tencent IM demo's chat module (com.tencent.qcloud.timchat, not served):
// a message as the conversation list shows it.
package com.tencent.qcloud.timchat.model;

import com.tencent.imsdk.TIMMessage;

public class Message {

    private final TIMMessage message;

    public Message(TIMMessage message) {
        this.message = message;
    }

    public TIMMessage getMessage() {
        return message;
    }

    /**
     * The text shown in the conversation list.
     */
    public String getSummary() {
        return message.getText();
    }
}
