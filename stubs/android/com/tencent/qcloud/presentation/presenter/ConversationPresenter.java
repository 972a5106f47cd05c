// Stand-in for ConversationPresenter of the Tencent IM demo's presentation module (not served): feeds
// a ConversationView with the logged-in user's conversations from TIMManager, and with each new
// message that MessageEvent tells of.
package com.tencent.qcloud.presentation.presenter;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.presentation.viewfeatures.ConversationView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ConversationPresenter implements Observer {

    private final ConversationView view;

    public ConversationPresenter(ConversationView view) {
        this.view = view;
        MessageEvent.getInstance().addObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        view.updateMessage((TIMMessage) data);
    }

    /**
     * Gives the view the conversations that have messages, then each one's last message.
     */
    public void getConversation() {
        List<TIMConversation> list = new ArrayList<>();
        for (TIMConversation conversation : TIMManager.getInstance().getConversationList()) {
            if (!conversation.getMessages().isEmpty()) {
                list.add(conversation);
            }
        }
        view.initView(list);
        for (TIMConversation conversation : list) {
            view.updateMessage(conversation.getMessages().get(conversation.getMessages().size() - 1));
        }
    }

    /**
     * Deletes the conversation with its messages; false when there is none.
     */
    public boolean delConversation(TIMConversationType type, String id) {
        Iterator<TIMConversation> iterator = TIMManager.getInstance().getConversationList().iterator();
        while (iterator.hasNext()) {
            TIMConversation conversation = iterator.next();
            if (conversation.getType() == type && conversation.getPeer().equals(id)) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * Stops feeding the view: it is no longer told of new messages.
     */
    public void stop() {
        MessageEvent.getInstance().deleteObserver(this);
    }
}
