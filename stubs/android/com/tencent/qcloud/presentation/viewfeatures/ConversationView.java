// Stand-in for ConversationView of the Tencent IM demo's presentation module (not served): the screen
// that shows the conversation list, fed by ConversationPresenter.
package com.tencent.qcloud.presentation.viewfeatures;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.group.TIMGroupCacheInfo;

import java.util.List;

public interface ConversationView {
    /** The conversations, as the list starts. */
    void initView(List<TIMConversation> conversationList);

    /** A new last message of a conversation. */
    void updateMessage(TIMMessage message);

    void updateFriendshipMessage();

    void removeConversation(String identify);

    void updateGroupInfo(TIMGroupCacheInfo info);

    void refresh();
}
