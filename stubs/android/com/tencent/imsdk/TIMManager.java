// Stand-in for TIMManager of the Tencent IM SDK (com.tencent.imsdk, not served): there is no IM
// server here, so login always succeeds and records the user, and each user's conversations are
// kept in memory.
package com.tencent.imsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TIMManager {

    private static final TIMManager instance = new TIMManager();
    private final Map<String, List<TIMConversation>> conversations = new HashMap<>();
    private String loginUser;

    public static TIMManager getInstance() {
        return instance;
    }

    /** Nothing to set up for the in-memory stand-in. */
    public void init(Context context, TIMSdkConfig config) {
    }

    /** No offline pushes arrive here, so the listener is not kept. */
    public void setOfflinePushListener(TIMOfflinePushListener listener) {
    }

    /** None of the config's events are sent here, so it is not kept. */
    public void setUserConfig(TIMUserConfig config) {
    }

    /**
     * Records the user as logged in; the sig is not checked.
     */
    public void login(String identifier, String userSig, TIMCallBack callBack) {
        loginUser = identifier;
        callBack.onSuccess();
    }

    public void logout(TIMCallBack callBack) {
        loginUser = null;
        callBack.onSuccess();
    }

    /**
     * The logged-in user's identifier, or null.
     */
    public String getLoginUser() {
        return loginUser;
    }

    /**
     * The logged-in user's conversations, the live list.
     */
    public List<TIMConversation> getConversationList() {
        List<TIMConversation> list = conversations.get(loginUser);
        if (list == null) {
            list = new ArrayList<>();
            conversations.put(loginUser, list);
        }
        return list;
    }

    /**
     * The logged-in user's conversation with the peer, added to the list if new.
     */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        for (TIMConversation conversation : getConversationList()) {
            if (conversation.getType() == type && conversation.getPeer().equals(peer)) {
                return conversation;
            }
        }
        TIMConversation conversation = new TIMConversation(type, peer);
        getConversationList().add(conversation);
        return conversation;
    }
}
