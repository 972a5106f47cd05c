// Stand-in for MessageEvent of the Tencent IM demo's presentation module (not served): tells its
// observers of each new message (here the ones ChatActivity sends).
package com.tencent.qcloud.presentation.event;

import com.tencent.imsdk.TIMMessage;

import java.util.Observable;

public class MessageEvent extends Observable {

    private static final MessageEvent instance = new MessageEvent();

    public static MessageEvent getInstance() {
        return instance;
    }

    /**
     * Passes the message to every observer.
     */
    public void onNewMessage(TIMMessage message) {
        setChanged();
        notifyObservers(message);
    }
}
