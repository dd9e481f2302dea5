package com.app.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.altavio.youxuetong.R;
import com.app.bean.Student;
import com.app.core.MyApplication;
import com.app.testsupport.StandIn;
import com.app.widget.ChatInputArea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * One-to-one chat of the parent 13800000002 (role 202) with the teacher 13800000001 (role 101), opened the way the
 * contact's profile opens it ("jid" and the contact as "STU"); the teacher is a bare XMPP client.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingChatTest {

    private static Intent chatWithTeacher() {
        Student teacher = new Student();
        teacher.setId("101");
        teacher.setUid("10001");
        teacher.setRoleType(1);
        teacher.setFullname("王芳");
        teacher.setPhoneNumber("13800000001");
        return new Intent(MyApplication.getInstance(), ChatActivity.class).putExtra("jid", "10001").putExtra("STU", teacher);
    }

    @Test
    public void textGoesBothWays() throws Exception {
        MessagingSessions.login("13800000002", "123456", "202");
        try (MessagingSessions.Peer teacher = new MessagingSessions.Peer("13800000001", "123456")) {
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWithTeacher()).setup().get();
            ListView list = (ListView) chat.findViewById(R.id.chat_dialog_listview);
            ChatInputArea input = (ChatInputArea) chat.findViewById(R.id.chatInputArea);

            input.getEditText().setText("老师好");
            chat.findViewById(R.id.btnSend).performClick();
            MessagingSessions.waitFor(() -> list.getAdapter().getCount() == 1);
            String got = teacher.await("老师好");
            assertTrue(got, got.contains("<toId>101</toId>") && got.contains("<fromId>202</fromId>"));
            assertTrue(StandIn.get("/standin/store").contains("\"body\":\"老师好\""));

            // The teacher answers as the app does (role extensions), then as a plain client: both show.
            teacher.send("<message type=\"chat\" id=\"t1\" to=\"10002@im.example/android\"><body type=\"text\">收到</body>"
                    + "<fromId>101</fromId><fromType>1</fromType><fromName>王芳</fromName><toId>202</toId><toType>2</toType></message>");
            MessagingSessions.waitFor(() -> list.getAdapter().getCount() == 2);
            assertEquals("收到", ((Bundle) list.getAdapter().getItem(1)).getString("text"));
            teacher.await("received");

            teacher.send("<message type=\"chat\" id=\"t2\" to=\"10002@im.example/android\"><body>在吗</body></message>");
            MessagingSessions.waitFor(() -> list.getAdapter().getCount() == 3);
            assertEquals("在吗", ((Bundle) list.getAdapter().getItem(2)).getString("text"));
        }
    }

    @Test
    public void readOnceNoticeFromThePeerRemovesTheMessage() throws Exception {
        MessagingSessions.login("13800000002", "123456", "202");
        try (MessagingSessions.Peer teacher = new MessagingSessions.Peer("13800000001", "123456")) {
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWithTeacher()).setup().get();
            ListView list = (ListView) chat.findViewById(R.id.chat_dialog_listview);
            ChatInputArea input = (ChatInputArea) chat.findViewById(R.id.chatInputArea);
            int before = list.getAdapter().getCount();
            input.getEditText().setText("看完就删");
            chat.findViewById(R.id.btnSend).performClick();
            MessagingSessions.waitFor(() -> list.getAdapter().getCount() == before + 1);
            String id = ((Bundle) list.getAdapter().getItem(before)).getString("id");
            teacher.await("看完就删");

            teacher.send("<message type=\"burn\" id=\"b2\" to=\"10002@im.example/android\"><burn id=\"" + id + "\"/></message>");
            MessagingSessions.waitFor(() -> list.getAdapter().getCount() == before);
            assertEquals(before, list.getAdapter().getCount());
        }
    }
}
