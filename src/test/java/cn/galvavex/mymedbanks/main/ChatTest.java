package cn.galvavex.mymedbanks.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.Arrays;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.Robo;
import cn.galvavex.mymedbanks.RoboRunner;
import cn.galvavex.mymedbanks.activity.MainActivity;
import cn.galvavex.mymedbanks.activity.contact.ContactsInfoActivity;
import cn.galvavex.mymedbanks.server.ApiServer;

import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Chat: from a contact's card to the IM chat, and its conversation in the message tab. */
@RunWith(RoboRunner.class)
public class ChatTest {

    /**
     * On a contact's card "send message" first adds the friend (the IM's answer shown), then
     * opens the chat; a sent message shows there and, back on the main screen, in the message tab's
     * conversations. A deleted conversation stays gone when a notice is deleted after it.
     */
    @Test
    public void chatFromAContactsCard() throws Exception {
        ApiServer server = Robo.server();
        // a colleague new to the IM stand-in, whose friends outlive a test
        JsonObject colleague = server.store.first("users", "phone", "13800000002").deepCopy();
        String identifier = "u" + System.nanoTime();
        colleague.addProperty("phone", "13800000003");
        colleague.addProperty("realname", "王芳");
        colleague.addProperty("im_identifier", identifier);
        server.store.insert("users", colleague);
        Robo.signIn("13800000001", "123456", 1);
        MainActivity main = Robo.start(MainActivity.class);
        ContactsInfoActivity card = Robo.start(ContactsInfoActivity.class, new Intent().putExtra("person_phone", "13800000003"));
        TextView name = card.findViewById(R.id.tv_name);
        Robo.idleUntil(() -> "王芳".contentEquals(name.getText()));
        card.findViewById(R.id.tv_send).performClick();
        assertEquals(card.getString(R.string.add_friend_added), Robo.lastToast());
        card.findViewById(R.id.tv_send).performClick();
        Intent intent = Robo.nextStarted(card);
        assertEquals(identifier, intent.getStringExtra("identify"));

        ChatActivity chat = Robo.start(ChatActivity.class, intent);
        ViewGroup screen = (ViewGroup) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup inputBar = (ViewGroup) screen.getChildAt(2);
        ((EditText) inputBar.getChildAt(0)).setText("你好");
        inputBar.getChildAt(1).performClick();
        assertTrue(Robo.idleUntil(() -> Robo.texts(screen.getChildAt(1)).contains("我：你好")));
        chat.finish();

        ListView list = MessageTest.messages(main);
        assertTrue(Robo.idleUntil(() -> Robo.texts(list).containsAll(Arrays.asList(identifier, "你好"))));
        int row = 0;
        while (!Robo.texts(list.getChildAt(row)).contains(identifier)) {
            row++;
        }
        MessageTest.delete(list, row);
        MessageTest.delete(list, 1);
        assertTrue(Robo.idleUntil(() -> !Robo.texts(list).contains(MessageTest.LUNG)));
        assertFalse(Robo.texts(list).contains("你好"));
    }

    /** A contact who is no user has no IM account: the card shows 未激活 and adding the friend fails. */
    @Test
    public void contactWithoutImAccountCannotBeAdded() throws Exception {
        Robo.server();
        Robo.signIn("13800000001", "123456", 1);
        ContactsInfoActivity card = Robo.start(ContactsInfoActivity.class, new Intent().putExtra("person_phone", "13900000001"));
        TextView name = card.findViewById(R.id.tv_name);
        Robo.idleUntil(() -> "王强".contentEquals(name.getText()));
        assertEquals("未激活", Robo.text(card, R.id.tv_img));
        card.findViewById(R.id.tv_send).performClick();
        assertEquals("添加失败，对方未激活", Robo.lastToast());
    }
}
