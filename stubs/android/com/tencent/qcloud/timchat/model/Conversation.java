// Stand-in for Conversation of the Tencent IM demo's chat module (com.tencent.qcloud.timchat, not
// served): one row of the conversation list; sorted newest last message first.
package com.tencent.qcloud.timchat.model;

import android.content.Context;

public abstract class Conversation implements Comparable<Conversation> {

    /**
     * The peer's identifier, or null for the rows that stand for requests.
     */
    public abstract String getIdentify();

    public abstract String getName();

    public abstract String getLastMessageSummary();

    /**
     * The last message's time in seconds, 0 when there is none.
     */
    public abstract long getLastMessageTime();

    public abstract long getUnreadNum();

    /**
     * The avatar URL; the stand-in has no avatars, so it is empty.
     */
    public String getHeadImaUrl() {
        return "";
    }

    /**
     * Opens the conversation.
     */
    public abstract void navToDetail(Context context);

    @Override
    public int compareTo(Conversation other) {
        return Long.compare(other.getLastMessageTime(), getLastMessageTime());
    }
}
