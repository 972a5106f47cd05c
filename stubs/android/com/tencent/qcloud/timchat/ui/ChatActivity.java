// Stand-in for ChatActivity of the Tencent IM demo's chat module (com.tencent.qcloud.timchat, not
// served): a plain screen, built in code, that lists the messages of one conversation and sends new
// ones into it; each sent message is told to MessageEvent, so the conversation list gets it.
package com.tencent.qcloud.timchat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.presentation.event.MessageEvent;

public class ChatActivity extends Activity {

    private static final String EXTRA_IDENTIFY = "identify";
    private static final String EXTRA_TYPE = "type";

    private TIMConversation conversation;
    private ArrayAdapter<String> adapter;

    /**
     * Opens the chat with the peer (a user's identifier or a group id).
     */
    public static void navToChat(Context context, String identify, TIMConversationType type) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(EXTRA_IDENTIFY, identify);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String identify = getIntent().getStringExtra(EXTRA_IDENTIFY);
        conversation = TIMManager.getInstance().getConversation(
                (TIMConversationType) getIntent().getSerializableExtra(EXTRA_TYPE), identify);

        // The screen is built in code rather than from a layout: a title showing the raw peer
        // identifier, the message list, and an input bar.
        TextView titleView = new TextView(this);
        titleView.setText(identify);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(18);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        for (TIMMessage message : conversation.getMessages()) {
            adapter.add(line(message));
        }
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        EditText input = new EditText(this);
        Button sendButton = new Button(this);
        sendButton.setText("发送");
        // Only plain text can be sent, and input that is blank after trimming is dropped. The
        // returned message is added to this list and then announced through MessageEvent right
        // away, which is how the conversation list learns of it.
        sendButton.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (text.isEmpty()) {
                return;
            }
            TIMMessage message = conversation.sendMessage(text);
            adapter.add(line(message));
            input.setText("");
            MessageEvent.getInstance().onNewMessage(message);
        });
        LinearLayout inputBar = new LinearLayout(this);
        inputBar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        inputBar.addView(sendButton);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(titleView);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(inputBar);
        setContentView(root);
    }

    /**
     * "我：text" for the logged-in user's messages, "sender：text" for others.
     */
    private String line(TIMMessage message) {
        String sender = TextUtils.equals(message.getSender(), TIMManager.getInstance().getLoginUser())
                ? "我" : message.getSender();
        return sender + "：" + message.getText();
    }
}
