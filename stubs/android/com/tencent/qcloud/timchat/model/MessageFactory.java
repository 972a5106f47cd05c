// Stand-in for MessageFactory of the Tencent IM demo's chat module (com.tencent.qcloud.timchat, not
// served).
package com.tencent.qcloud.timchat.model;

import com.tencent.imsdk.TIMMessage;

public class MessageFactory {

    /**
     * The message as the chat module shows it (all messages here are text).
     */
    public static Message getMessage(TIMMessage message) {
        return new Message(message);
    }
}
