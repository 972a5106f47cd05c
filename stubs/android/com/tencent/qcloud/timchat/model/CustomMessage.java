// Stand-in for CustomMessage of the Tencent IM demo's chat module (com.tencent.qcloud.timchat, not
// served): a message of the app's own kind, which the conversation list skips. Only text messages are
// sent here, so none is ever made.
package com.tencent.qcloud.timchat.model;

import com.tencent.imsdk.TIMMessage;

public class CustomMessage extends Message {

    public CustomMessage(TIMMessage message) {
        super(message);
    }
}
