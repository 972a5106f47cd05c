/*
 * Shows one pull-to-refresh list that merges server project notices with instant-messaging
 * conversations, and reports their combined unread count to the hosting MainActivity. Notices
 * arrive through loadNotices over ApiClient into noticeList. Conversations arrive through the
 * ConversationPresenter callbacks (initView, updateMessage and the friendship and group-management
 * callbacks) into conversations. rebuildItems joins the two lists into items, notices first, and
 * the adapter and every click handler index into items. The handlers read list position 1 as items
 * index 0. A broadcast receiver registered in initData and released in onDestroy either reloads
 * notices or opens a contact page.
 */
package cn.galvavex.mymedbanks.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.MessageListAdapter;
import cn.galvavex.mymedbanks.activity.MainActivity;
import cn.galvavex.mymedbanks.activity.contact.ContactsDetailActivity;
import cn.galvavex.mymedbanks.activity.message.MessageNoticeListActivity;
import cn.galvavex.mymedbanks.activity.project.AddDailyInBlukActivity;
import cn.galvavex.mymedbanks.base.BaseFragment;
import cn.galvavex.mymedbanks.bean.MessageNoticeDataBean;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.constant.ConfigFlags;
import cn.galvavex.mymedbanks.utils.ViewHelper;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.ptr.PullToRefreshSwipeMenuListView;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuListView;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.group.TIMGroupCacheInfo;
import com.tencent.imsdk.ext.group.TIMGroupPendencyItem;
import com.tencent.imsdk.ext.sns.TIMFriendFutureItem;
import com.tencent.qcloud.presentation.presenter.ConversationPresenter;
import com.tencent.qcloud.presentation.viewfeatures.ConversationView;
import com.tencent.qcloud.presentation.viewfeatures.FriendshipMessageView;
import com.tencent.qcloud.presentation.viewfeatures.GroupManageMessageView;
import com.tencent.qcloud.timchat.model.Conversation;
import com.tencent.qcloud.timchat.model.CustomMessage;
import com.tencent.qcloud.timchat.model.FriendshipConversation;
import com.tencent.qcloud.timchat.model.GroupManageConversation;
import com.tencent.qcloud.timchat.model.MessageFactory;
import com.tencent.qcloud.timchat.model.NomalConversation;
import com.tencent.qcloud.timchat.utils.PushUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ViewInject;

/**
 * Acts as its own pull-to-refresh listener and as the view for the conversation, friendship and
 * group-management presenters, so every data source reports back into the same fields.
 */
public class MessageFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>, ConversationView, FriendshipMessageView, GroupManageMessageView {
    @ViewInject(R.id.title_tv)
    private TextView titleView;
    @ViewInject(R.id.listView)
    private PullToRefreshSwipeMenuListView listView;
    /**
     * Inflated in initData and added as the list's header view the first time items is non-empty;
     * loadNotices removes it again when the list becomes empty.
     */
    private View separatorView;
    @ViewInject(R.id.empty_view)
    private LinearLayout emptyView;

    private MessageListAdapter adapter;
    private MessageReceiver receiver;
    //会话提供器
    private static ConversationPresenter presenter;
    /**
     * Created on the first friendship callback and then updated in place, so these callbacks add
     * at most one friendship entry to conversations.
     */
    private FriendshipConversation friendshipConversation;
    /**
     * Same lazy create-then-update rule as friendshipConversation, applied to group-management
     * requests.
     */
    private GroupManageConversation groupManageConversation;
    //Adapter上显示的item
    private List<Object> items = new ArrayList<>();
    private AlertDialog dialog;

    /**
     * Replaced as a whole by the server list in loadNotices rather than merged.
     */
    private List<MessageNoticeDataBean.MessageData> noticeList = new ArrayList<>();
    private List<Conversation> conversations = new ArrayList<>();
    private List<String> peerIds = new ArrayList<>();

    @ViewInject(R.id.right_btn)
    ImageView rightButton;

    @ViewInject(R.id.left_btn)
    ImageView leftButton;

    @Override
    public View createView() {
        View mRootView = View.inflate(activity, R.layout.fragment_message, null);
        MobclickAgent.onEvent(getActivity(), "event_103");
        return mRootView;
    }

    @Override
    public void initData() {
        titleView.setText(getString(R.string.tab_message));
        rightButton.setImageResource(R.mipmap.btn_add_daily_bluk);
        rightButton.setVisibility(View.VISIBLE);
        leftButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, AddDailyInBlukActivity.class));
                MobclickAgent.onEvent(activity, "event_141");
            }
        });
        // The adapter must exist before refresh runs; refresh returns early while it is null.
        adapter = new MessageListAdapter(activity);
        listView.setAdapter(adapter);
        separatorView = View.inflate(activity, R.layout.top_free_sep_15, null);
        listView.setOnRefreshListener(this);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Reads the date saved under the key "message", which onPullDownToRefresh writes.
        listView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新：" + ViewHelper.getStoredDate(activity, "message"));
        listView.setOnItemClickListener((parent, view, position, id) -> {

            // The list position is offset by one, so tapping the first data row (position 1) reads
            // items[0]. Notice rows open the notice list for their project, and every other row is
            // treated as a Conversation.
            if (items.get(position - 1) instanceof MessageNoticeDataBean.MessageData) {
                startActivity(new Intent(activity, MessageNoticeListActivity.class)
                        .putExtra("project_id", ((MessageNoticeDataBean.MessageData) items.get(position - 1)).getProject_id())
                        .putExtra("project_name", ((MessageNoticeDataBean.MessageData) items.get(position - 1)).getProject_name()));
            } else {
                ((Conversation) items.get(position - 1)).navToDetail(activity);
            }

        });
        // Registered before the presenter starts, so notice broadcasts that arrive during setup
        // are already received.
        registerReceiver();
        presenter = new ConversationPresenter(this);
        presenter.getConversation();


        // Returning true consumes the long press after the delete dialog opens.
        listView.getRefreshableView().setOnItemLongClickListener((parent, view, position, id) -> {
            showDeleteDialog(position);
            return true;
        });

        // Notices load asynchronously, so the refresh below first shows only what is already in
        // conversations; loadNotices rebuilds the list again when its response arrives.
        loadNotices();
        loadConversations();

        refresh();

        PushUtil.getInstance().reset();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Roles "1" and "2" hide the bulk daily-entry button and every other role shows it. This
        // runs after initData, so it overrides the VISIBLE set there.
        if ("1".equals(MyApplication.getInstance().getUserInfo().getData().getRole()) || "2".equals(MyApplication.getInstance().getUserInfo().getData().getRole())) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
        }
        // The flag is cleared right after the reload, so one change causes one reload on the next
        // resume.
        if (ConfigFlags.getInstance().getNoticesChanged()) {
            loadNotices();
            loadConversations();
            refresh();
            PushUtil.getInstance().reset();
            ConfigFlags.getInstance().setNoticesChanged(false);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
        // Same reload as onResume. The label is then set to today and saved, and initData reads it
        // on the next start.
        loadNotices();
        loadConversations();
        refresh();
        PushUtil.getInstance().reset();
        listView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新：" + ViewHelper.getTodayDate());
        ViewHelper.saveCurrentDate(activity, "message");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {

    }


    /**
     * position is the raw list position and is read as items[position - 1]. Only normal
     * conversations and notices can be deleted here; any other row just closes the dialog. The
     * second listener is left empty.
     */
    private void showDeleteDialog(final int position) {
        dialog = ViewHelper.showWidthDialog(activity, v -> {
            Object messageItem = items.get(position - 1);

            if (messageItem instanceof NomalConversation) {
                NomalConversation conversation = (NomalConversation) messageItem;
                // The conversation leaves the local list only when the presenter reports that the
                // delete succeeded.
                if (presenter.delConversation(conversation.getType(), conversation.getIdentify())) {
                    conversations.remove(conversation);
                    rebuildItems();
                    adapter.setItems(items);
                }
            } else if (messageItem instanceof MessageNoticeDataBean.MessageData) {
                // The notice is removed later, in the server callback inside deleteNotice.
                deleteNotice((MessageNoticeDataBean.MessageData) messageItem);
            }


            // Runs for every item type, so the dialog closes even when nothing was deleted.
            dialog.dismiss();
        }, v -> {
        }, R.layout.item_case_label_menu, 0.6);
    }

    /**
     * 重新加载会话列表
     */
    public static void reloadConversations() {
        if (null != presenter) {
            presenter.getConversation();
        }
    }

    /**
     * 加载会话列表
     */
    private void loadConversations() {
        if (null != presenter) {
            presenter.getConversation();
        }
    }

    @Override
    public void initView(List<TIMConversation> conversationList) {
        conversations.clear();
        for (TIMConversation item : conversationList) {
            switch (item.getType()) {
                case C2C:
                case Group:
                    conversations.add(new NomalConversation(item));
                    peerIds.add(item.getPeer());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void updateMessage(TIMMessage message) {
        if (message == null) {
            adapter.notifyDataSetChanged();
            return;
        }
        if (message.getConversation().getType() == TIMConversationType.System) {
            return;
        }
        if (MessageFactory.getMessage(message) instanceof CustomMessage) {
            return;
        }
        // This instance is only used for the equals check below and is kept when no listed
        // conversation matches.
        NomalConversation conversation = new NomalConversation(message.getConversation());

        Iterator<Conversation> iterator = conversations.iterator();
        while (iterator.hasNext()) {
            Conversation c = iterator.next();
            //如果会话列表中有这个会话，删除原来的会话
            if (conversation.equals(c)) {
                // Reusing the listed object keeps the state it already holds, and removing it
                // before the re-add avoids a duplicate entry.
                conversation = (NomalConversation) c;
                iterator.remove();
                break;
            }
        }
        //将该会话放在第一位
        conversation.setLastMessage(MessageFactory.getMessage(message));
        conversations.add(conversation);
        // The final order comes from Conversation's natural ordering; refresh sorts the list again
        // before rebuilding.
        Collections.sort(conversations);
        //刷新
        refresh();
    }

    @Override
    public void updateFriendshipMessage() {

    }

    @Override
    public void removeConversation(String identify) {
        Iterator<Conversation> iterator = conversations.iterator();
        while (iterator.hasNext()) {
            Conversation conversation = iterator.next();
            if (conversation.getIdentify() != null && conversation.getIdentify().equals(identify)) {
                iterator.remove();
                rebuildItems();
                adapter.setItems(items);
                break;
            }
        }
    }

    @Override
    public void updateGroupInfo(TIMGroupCacheInfo info) {
        for (Conversation conversation : conversations) {
            if (conversation.getIdentify() != null && conversation.getIdentify().equals(info.getGroupInfo().getGroupId())) {
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void refresh() {
        if (null == adapter) return;
        Collections.sort(conversations);
        rebuildItems();
        adapter.setItems(items);
    }

    /**
     * Also decides the empty view and adds the separator header once. The header is never removed
     * here, only in loadNotices. It ends by recomputing the badge.
     */
    private void rebuildItems() {
        items.clear();
        items.addAll(noticeList);
        items.addAll(conversations);
        if (items != null && items.size() > 0) {
            emptyView.setVisibility(View.GONE);
            if (listView.getRefreshableView().getHeaderViewsCount() == 0) {
                listView.getRefreshableView().addHeaderView(separatorView);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        updateUnreadBadge();
    }

    /**
     * Adds notice getNum values and conversation getUnreadNum values. For example, two notices
     * with 2 and 3 plus one conversation with 4 give a badge of 9. The badge is skipped while
     * detached or without an activity, and the cast expects MainActivity as the host.
     */
    private void updateUnreadBadge() {
        if (!isDetached()) {
            long unreadCount = 0;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof MessageNoticeDataBean.MessageData) {
                    unreadCount += ((MessageNoticeDataBean.MessageData) items.get(i)).getNum();
                } else {
                    unreadCount += ((Conversation) items.get(i)).getUnreadNum();
                }
            }
            if (getActivity() != null) {
                ((MainActivity) getActivity()).setMessageCount(unreadCount);
            }

        }
    }

    @Override
    public void onGetFriendshipLastMessage(TIMFriendFutureItem timFriendFutureItem, long unRead) {
        if (friendshipConversation == null) {
            friendshipConversation = new FriendshipConversation(timFriendFutureItem);
            conversations.add(friendshipConversation);
        } else {
            friendshipConversation.setLastMessage(timFriendFutureItem);
        }
        friendshipConversation.setUnreadCount(unRead);
        Collections.sort(conversations);
        refresh();
    }

    @Override
    public void onGetFriendshipMessage(List<TIMFriendFutureItem> timFriendFutureItems) {

    }

    @Override
    public void onGetGroupManageLastMessage(TIMGroupPendencyItem timGroupPendencyItem, long unRead) {
        if (groupManageConversation == null) {
            groupManageConversation = new GroupManageConversation(timGroupPendencyItem);
            conversations.add(groupManageConversation);
        } else {
            groupManageConversation.setLastMessage(timGroupPendencyItem);
        }
        groupManageConversation.setUnreadCount(unRead);
        Collections.sort(conversations);
        refresh();
    }

    @Override
    public void onGetGroupManageMessage(List<TIMGroupPendencyItem> timGroupPendencyItems) {

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Object messageItem = items.get(info.position - 1);
        if (messageItem instanceof NomalConversation) {
            menu.add(0, 1, Menu.NONE, getString(R.string.conversation_del));
        } else if (messageItem instanceof MessageNoticeDataBean.MessageData) {
            menu.add(0, 2, Menu.NONE, getString(R.string.conversation_del));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Object messageItem = items.get(adapterContextMenuInfo.position - 1);
        switch (item.getItemId()) {
            case 1:
                NomalConversation conversation = (NomalConversation) messageItem;
                if (null != conversation) {
                    if (presenter.delConversation(conversation.getType(), conversation.getIdentify())) {
                        items.remove(conversation);
                        adapter.setItems(items);
                    }
                }
                break;
            case 2:
                final MessageNoticeDataBean.MessageData notice = (MessageNoticeDataBean.MessageData) messageItem;
                if (null != notice) {
                    deleteNotice(notice);
                }
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Asks the server to delete the notices of the notice's project. Only response code 1 removes
     * the notice locally, from both noticeList and items. rebuildItems then rebuilds items from
     * the remaining lists and updates the badge. Network errors show the exception message.
     */
    private void deleteNotice(final MessageNoticeDataBean.MessageData notice) {
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().deleteNoticeUrl);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("project_id", notice.getProject_id());
        ApiClient.getInstance().request(activity, url, params, 0, MessageNoticeDataBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response result, int statusCode, String info) {
                // The notice stays when the server refuses the delete.
                if (result.getCode() != 1) {
                    ToastUtils2.showText(result.getMessage());
                    return;
                }
                noticeList.remove(notice);
                items.remove(notice);
                adapter.setItems(items);
                rebuildItems();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int statusCode) {
                ToastUtils2.showText(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Replaces noticeList with the server list and rebuilds items. It then adds the separator
     * header when there are rows and removes it when there are none. Errors show nothing.
     */
    private void loadNotices() {
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().noticeListUrl);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        ApiClient.getInstance().request(activity, url, params, 0, MessageNoticeDataBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response result, int statusCode, String info) {
                noticeList = ((MessageNoticeDataBean) result).getData();
                rebuildItems();
                if (items != null && items.size() > 0) {
                    adapter.setItems(items);
                    emptyView.setVisibility(View.GONE);
                    if (listView.getRefreshableView().getHeaderViewsCount() == 0) {
                        listView.getRefreshableView().addHeaderView(separatorView);
                    }
                } else {
                    // An empty result hands the adapter a fresh empty list.
                    adapter.setItems(new ArrayList<>());
                    emptyView.setVisibility(View.VISIBLE);
                    if (listView.getRefreshableView().getHeaderViewsCount() > 0) {
                        listView.getRefreshableView().removeHeaderView(separatorView);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int statusCode) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success and after error, so the pull-to-refresh spinner always stops.
                listView.onRefreshComplete();
            }
        });
    }

    //自定义接受消息的广播
    class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("MessageNotice")) {
                loadNotices();
            } else if (intent.getAction().equals("ONCLICK_HEAD_ChatAdapter")) {
                Intent i = new Intent(context, ContactsDetailActivity.class);
                i.putExtra("identify", intent.getStringExtra("identify"));
                i.putExtra("person_name", intent.getStringExtra("person_name"));
                i.putExtra("jump_from_chat", true);
                startActivity(i);
            }
        }
    }

    //注册需要用的广播
    private void registerReceiver() {
        // The receiver object is reused if it exists, but a new registration is made on each call.
        if (null == receiver) {
            receiver = new MessageReceiver();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("MessageNotice");
        filter.addAction("ONCLICK_HEAD_ChatAdapter");

        // From Android 13 the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }


    @Override
    public void onDestroy() {
        if (null != receiver) {
            activity.unregisterReceiver(receiver);
        }
        if (null != presenter) {
            presenter.stop();
            presenter = null;
        }
        super.onDestroy();
    }
}
