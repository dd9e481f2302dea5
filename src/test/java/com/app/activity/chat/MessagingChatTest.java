/*
 * Runs the one-to-one chat screen end to end. MessagingSessions logs in the app's user, a Peer
 * connects as the teacher, and openChat starts ChatActivity with the intent from chatWithTeacher.
 * Each test acts on the screen, through the send button, face panel, album or record button, or
 * has the Peer send a stanza. It then checks the message list's adapter and the raw stanza the
 * Peer receives. Two tests need no session and check that GroupChatXml and GroupXml escape the
 * body once however often the packet is rebuilt.
 */
package com.app.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.viewpager.widget.ViewPager;

import com.altavio.youxuetong.R;
import com.app.bean.Student;
import com.app.core.MyApplication;
import com.app.testsupport.StandIn;
import com.app.widget.ChatInputArea;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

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
    @org.junit.After
    public void closeChats() {
        // Runs after every test, passed or failed, so no chat left open by one test is still open
        // in the next.
        MessagingSessions.closeChats();
    }

    /**
     * The teacher's uid goes in as "jid" and the whole Student as "STU"; the id "101" set here is
     * what outgoing stanzas carry as toId.
     */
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
            ChatActivity chat = MessagingSessions.openChat(chatWithTeacher());
            ListView list = (ListView) chat.findViewById(R.id.chat_dialog_listview);
            ChatInputArea input = (ChatInputArea) chat.findViewById(R.id.chatInputArea);

            // Clicking the text box puts the input area into its keyboard state; the main looper
            // is then idled so the send button's visibility change is applied before the check.
            input.getEditText().performClick();                                        // the keyboard state shows the send button
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(android.view.View.VISIBLE, chat.findViewById(R.id.btnSend).getVisibility());
            input.getEditText().setText("老师好");
            chat.findViewById(R.id.btnSend).performClick();
            // The row is added after the send has run, so the test polls the adapter count rather
            // than asserting at once.
            MessagingSessions.waitFor(() -> list.getAdapter().getCount() == 1);
            String got = teacher.await("老师好");
            // The stanza carries role ids, not user ids: toId 101 for the teacher and fromId 202
            // for this user.
            assertTrue(got, got.contains("<toId>101</toId>") && got.contains("<fromId>202</fromId>"));
            // The body appearing in the server's JSON store shows the server kept the message as
            // well as relaying it.
            assertTrue(StandIn.get("/standin/store").contains("\"body\":\"老师好\""));

            // The teacher answers as the app does (role extensions), then as a plain client: both show.
            teacher.send("<message type=\"chat\" id=\"t1\" to=\"10002@im.example/android\"><body type=\"text\">收到</body>"
                    + "<fromId>101</fromId><fromType>1</fromType><fromName>王芳</fromName><toId>202</toId><toType>2</toType></message>");
            // The first reply carries fromId, fromType, fromName, toId and toType extensions and
            // becomes the list's second row.
            MessagingSessions.waitFor(() -> list.getAdapter().getCount() == 2);
            assertEquals("收到", ((Bundle) list.getAdapter().getItem(1)).getString("text"));
            // The app answers the shown reply with a stanza containing "received", and the Peer
            // waits for it before the next step.
            teacher.await("received");
            // getView with a null convertView builds a fresh row, whose text view is tapped to
            // start the full-screen viewer.
            list.getAdapter().getView(1, null, list).findViewById(R.id.chat_text).performClick();   // a tapped line opens full screen
            // The captured intent is used to build the viewer, to check that it shows the same
            // text as the row.
            Intent big = shadowOf(chat).getNextStartedActivity();
            android.app.Activity shown = Robolectric.buildActivity(com.app.activity.imageviewer.ChatTextViewActivity.class, big).setup().get();
            assertEquals("收到", ((android.widget.TextView) shown.findViewById(R.id.text)).getText().toString());

            // A plain client's line (no role extensions) reaches the open chat through the com.app.chatMsg broadcast.
            teacher.send("<message type=\"chat\" id=\"t2\" to=\"10002@im.example/android\"><body>在吗</body></message>");
            // The bare line has no role extensions, yet it still becomes the third row of this
            // chat.
            MessagingSessions.waitFor(() -> list.getAdapter().getCount() == 3);
            assertEquals("在吗", ((Bundle) list.getAdapter().getItem(2)).getString("text"));
        }
    }

    @Test
    public void plainLineFromAnotherContactStaysOutOfThisChat() throws Exception {
        MessagingSessions.login("13800000002", "123456", "202");
        try (MessagingSessions.Peer teacher = new MessagingSessions.Peer("13800000001", "123456");
             MessagingSessions.Peer other = new MessagingSessions.Peer("13800000006", "123456")) {
            ChatActivity chat = MessagingSessions.openChat(chatWithTeacher());
            ListView list = (ListView) chat.findViewById(R.id.chat_dialog_listview);
            // Counted first because the chat can already hold history from earlier tests against
            // the same server.
            int before = list.getAdapter().getCount();
            other.send("<message type=\"chat\" id=\"o1\" to=\"10002@im.example/android\"><body>别人的话</body></message>");
            teacher.send("<message type=\"chat\" id=\"t3\" to=\"10002@im.example/android\"><body>老师的话</body></message>");
            // The test waits until the teacher's line is last, then requires exactly one new row.
            // This shows that the other contact's line, sent before it, was not added to this
            // chat.
            MessagingSessions.waitFor(() -> list.getAdapter().getCount() > before
                    && "老师的话".equals(((Bundle) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getString("text")));
            assertEquals(before + 1, list.getAdapter().getCount());
        }
    }

    @Test
    public void groupChatPacketBuiltAgainCarriesTheBodyEscapedOnce() {
        // The body "A&B <C>" contains all three characters XML escapes. Building twice shows the
        // second build escapes the raw body again, not the first build's output, which would have
        // produced &amp;amp;.
        GroupChatXml xml = new GroupChatXml("m1", "10001", "11", "一年级1班", "1", "101", "1", "王芳", "text", "A&B <C>", "0", "", "10002");
        xml.buildGroupXml();
        String again = xml.buildGroupXml().getChildElementXML();                  // e.g. a resend
        assertTrue(again, again.contains("<body type=\"text\">A&amp;B &lt;C&gt;</body>"));
        // After both builds getBodyText still returns the unescaped text.
        assertEquals("A&B <C>", xml.getBodyText());
    }

    @Test
    public void groupPacketBuiltAgainCarriesTheBodyEscapedOnce() {
        // The same check for GroupXml, whose constructor takes a longer argument list with the
        // group id "11" in a different place.
        GroupXml xml = new GroupXml("m2", "10001", "group", "101", "1", "王芳", "text", "A&B <C>", "0", "", "", "", "11", "", "10002");
        xml.buildGroupXml();
        String again = xml.buildGroupXml().getChildElementXML();                  // e.g. a resend
        assertTrue(again, again.contains("<body type=\"text\">A&amp;B &lt;C&gt;</body>"));
        assertEquals("A&B <C>", xml.getBodyText());
    }

    @Test
    public void readOnceNoticeFromThePeerRemovesTheMessage() throws Exception {
        MessagingSessions.login("13800000002", "123456", "202");
        try (MessagingSessions.Peer teacher = new MessagingSessions.Peer("13800000001", "123456")) {
            ChatActivity chat = MessagingSessions.openChat(chatWithTeacher());
            ListView list = (ListView) chat.findViewById(R.id.chat_dialog_listview);
            ChatInputArea input = (ChatInputArea) chat.findViewById(R.id.chatInputArea);
            int before = list.getAdapter().getCount();
            input.getEditText().setText("看完就删");
            chat.findViewById(R.id.btnSend).performClick();
            MessagingSessions.waitFor(() -> list.getAdapter().getCount() == before + 1);
            // The new row at index before holds the message id that the burn notice below must
            // name.
            String id = ((Bundle) list.getAdapter().getItem(before)).getString("id");
            teacher.await("看完就删");

            // A stanza of type "burn" whose child names that id makes the app remove the message,
            // so the count returns to its earlier value.
            teacher.send("<message type=\"burn\" id=\"b2\" to=\"10002@im.example/android\"><burn id=\"" + id + "\"/></message>");
            MessagingSessions.waitFor(() -> list.getAdapter().getCount() == before);
            assertEquals(before, list.getAdapter().getCount());
        }
    }

    @Test
    public void faceFromThePanelGoesOutAsItsSymbol() throws Exception {
        MessagingSessions.login("13800000002", "123456", "202");
        try (MessagingSessions.Peer teacher = new MessagingSessions.Peer("13800000001", "123456")) {
            ChatActivity chat = MessagingSessions.openChat(chatWithTeacher());
            ChatInputArea input = (ChatInputArea) chat.findViewById(R.id.chatInputArea);
            chat.findViewById(R.id.btnFace).performClick();
            // The looper is advanced 300 ms, past the panel's 200 ms delay, so the face layout is
            // visible when checked.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));   // the panel opens 200 ms later
            assertEquals(View.VISIBLE, chat.findViewById(R.id.lytFace).getVisibility());
            // The face pager is the first child of the tab host's current view.
            ViewPager pager = (ViewPager) ((ViewGroup) ((TabHost) chat.findViewById(R.id.tabHost)).getCurrentView()).getChildAt(0);
            // instantiateItem builds the first page directly, so its GridView can be clicked
            // without laying out the pager.
            GridView faces = (GridView) pager.getAdapter().instantiateItem(pager, 0);          // the first page of default faces
            // Position 1 with id 1 picks the second face, whose symbol text is put into the box.
            faces.performItemClick(faces.getAdapter().getView(1, null, faces), 1, 1);      // the second face: [/拜拜]
            assertEquals("[/拜拜]", input.getEditText().getText().toString());
            // The face panel has its own send button, sendbutton1, separate from btnSend.
            chat.findViewById(R.id.sendbutton1).performClick();
            String got = teacher.await("[/拜拜]");
            assertTrue(got, got.contains("<body type=\"text\">[/拜拜]</body>"));
        }
    }

    @Test
    public void pictureFromTheAlbumReachesThePeerWithItsUploadedUrl() throws Exception {
        MessagingSessions.login("13800000002", "123456", "202");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 200x260 PNG is compressed into memory; its byte count and width are compared
        // later with what comes back from the server.
        Bitmap.createBitmap(200, 260, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/77");
        // The content resolver serves the PNG for this content URI, so the pick result can be read
        // like a gallery image.
        shadowOf(MyApplication.getInstance().getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        try (MessagingSessions.Peer teacher = new MessagingSessions.Peer("13800000001", "123456")) {
            ChatActivity chat = MessagingSessions.openChat(chatWithTeacher());
            ListView list = (ListView) chat.findViewById(R.id.chat_dialog_listview);
            int before = list.getAdapter().getCount();
            chat.findViewById(R.id.btnOther).performClick();
            MessagingSessions.waitFor(() -> chat.findViewById(R.id.lyOther).getVisibility() == View.VISIBLE);
            chat.findViewById(R.id.btnAlbum).performClick();
            // The album button starts an ACTION_PICK activity for result; the test answers that
            // same request with the URI as if the user had chosen it.
            Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
            // The image row is already present right after the result is delivered, with no wait.
            assertEquals(before + 1, list.getAdapter().getCount());
            assertEquals("image", ((Bundle) list.getAdapter().getItem(before)).getString("type"));

            String got = teacher.await("</maximageurl>");
            // 13 is the length of "<maximageurl>", so the substring starts just after the opening
            // tag and ends at the closing one.
            String url = got.substring(got.indexOf("<maximageurl>") + 13, got.indexOf("</maximageurl>"));
            assertTrue(got, got.contains("<body type=\"image\">"));
            // Fetching the URL and matching the byte count shows the stored upload has the same
            // size as the PNG sent.
            try (java.io.InputStream in = new java.net.URL(url).openStream()) {
                assertEquals(png.size(), in.readAllBytes().length);                     // the picture as stored
            }

            // Tapped in the chat, the picture opens full size in the photo viewer.
            list.getAdapter().getView(before, null, list).findViewById(R.id.chat_image).performClick();
            Intent viewer = shadowOf(chat).getNextStartedActivity();
            assertEquals(com.app.activity.imageviewer.PhotoViewerActivity.class.getName(), viewer.getComponent().getClassName());
            assertEquals(url, viewer.getStringExtra("url"));
            Activity photo = Robolectric.buildActivity(com.app.activity.imageviewer.PhotoViewerActivity.class, viewer).setup().get();
            android.widget.ImageView shown = (android.widget.ImageView) photo.findViewById(R.id.photoView);
            // The viewer loads the picture in the background, so the test waits for the loading
            // indicator to go and a drawable to appear. A width of 200 matches the bitmap created
            // above.
            MessagingSessions.waitFor(() -> photo.findViewById(R.id.pgbLoading).getVisibility() == View.GONE && shown.getDrawable() != null);
            assertEquals(200, shown.getDrawable().getIntrinsicWidth());
        }
    }

    @Test
    public void heldRecordButtonSendsAVoiceNoteWithItsLength() throws Exception {
        MessagingSessions.login("13800000002", "123456", "202");
        // Recording needs RECORD_AUDIO, granted on the shadow application before the screen opens.
        shadowOf(MyApplication.getInstance()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        try (MessagingSessions.Peer teacher = new MessagingSessions.Peer("13800000001", "123456")) {
            ChatActivity chat = MessagingSessions.openChat(chatWithTeacher());
            ListView list = (ListView) chat.findViewById(R.id.chat_dialog_listview);
            int before = list.getAdapter().getCount();
            chat.findViewById(R.id.btnSound).performClick();
            View record = chat.findViewById(R.id.btnSoundRecord);
            long t = android.os.SystemClock.uptimeMillis();
            // Both touch events use t as their down time; the up event is stamped 2.9 s later,
            // matching the 0.8 s hold plus 2.1 s recorded.
            record.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));    // held: recording starts after 0.8 s
            Thread.sleep(2100);                                                         // the length counts wall-clock seconds
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));   // the recorder's frames follow the device clock
            record.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 2900, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
            MessagingSessions.waitFor(() -> list.getAdapter().getCount() == before + 1);
            Bundle voice = (Bundle) list.getAdapter().getItem(before);
            assertEquals("audio", voice.getString("type"));
            String length = voice.getString("duration");
            // About 2.1 s is recorded after the 0.8 s delay, so the length is at least 2. The
            // exact value depends on timing, so the stanza is matched against whatever the row
            // holds.
            assertTrue(length, Integer.parseInt(length) >= 2);
            String got = teacher.await("</duration>");
            assertTrue(got, got.contains("<body type=\"audio\">") && got.contains("<duration>" + length + "</duration>"));
        }
    }

    @Test
    public void typingPastTheLimitIsCutAndAnEmptyBoxSendsNothing() throws Exception {
        MessagingSessions.login("13800000002", "123456", "202");
        try (MessagingSessions.Peer teacher = new MessagingSessions.Peer("13800000001", "123456")) {
            ChatActivity chat = MessagingSessions.openChat(chatWithTeacher());
            ListView list = (ListView) chat.findViewById(R.id.chat_dialog_listview);
            android.widget.EditText box = ((ChatInputArea) chat.findViewById(R.id.chatInputArea)).getEditText();
            int before = list.getAdapter().getCount();
            // With the box empty, the click adds no row.
            chat.findViewById(R.id.btnSend).performClick();
            assertEquals(before, list.getAdapter().getCount());

            // 175 characters plus ten appended make 185; the box keeps 180, so the first five
            // appended characters stay and the sent text ends with them.
            box.setText(new String(new char[175]).replace('\0', '好'));
            box.setSelection(175);
            box.append("一二三四五六七八九十");                                           // typed on past 180
            assertEquals(180, box.length());
            // The limit toast is shown only after the looper is idled.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals("您输入的字数已经超过了限制", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            chat.findViewById(R.id.btnSend).performClick();
            assertEquals(before + 1, list.getAdapter().getCount());
            assertTrue(((Bundle) list.getAdapter().getItem(before)).getString("text").endsWith("好一二三四五"));
            assertTrue(teacher.await("好一二三四五<").contains("好一二三四五</body>"));
        }
    }
}
