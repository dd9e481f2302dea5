package com.app.activity.chat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.BooleanSupplier;

/** Messaging test helpers: login through the shared Session, list rows, and a bare XMPP client for the other person of a chat. */
public final class MessagingSessions {
    private MessagingSessions() {
    }

    public static void login(String phone, String password, String roleId) throws Exception {
        com.app.testsupport.Session.login(phone, password, roleId);
    }

    /**
     * Controllers of every chat opened since the last closeChats, in opening order.
     */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<ChatActivity>> CHATS = new java.util.ArrayList<>();

    /** Opens a chat screen as its caller starts it; closeChats() closes it again, as leaving the screen does. */
    public static ChatActivity openChat(android.content.Intent intent) {
        // setup() takes the activity through create, start and resume, as the caller starting it
        // would.
        org.robolectric.android.controller.ActivityController<ChatActivity> c = org.robolectric.Robolectric.buildActivity(ChatActivity.class, intent).setup();
        CHATS.add(c);
        return c.get();
    }

    /** Closes the chats a test opened, so that MessageTask does not hand a later test's messages to them (run it @After). */
    public static void closeChats() {
        // Pause, stop and destroy run in lifecycle order for each chat, and the list is then
        // cleared so a second call touches nothing.
        for (org.robolectric.android.controller.ActivityController<ChatActivity> c : CHATS) c.pause().stop().destroy();
        CHATS.clear();
    }

    /** The first data row of a list, null while the list is empty or shows its placeholder row. */
    public static Object firstRow(android.widget.ListView list) {
        android.widget.ListAdapter a = rows(list);
        // Returns null both when the list has no adapter and when the unwrapped adapter is empty.
        return a == null || a.getCount() == 0 ? null : a.getItem(0);
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        com.app.testsupport.Session.waitFor(done);
    }

    /** The list's own adapter (PullListView wraps it with its header and footer rows). */
    public static android.widget.ListAdapter rows(android.widget.ListView list) {
        android.widget.ListAdapter a = list.getAdapter();
        // An adapter that is not wrapped is returned as it is.
        return a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The other side of a chat: a plain XMPP client logged in to the stand-in. */
    public static final class Peer implements AutoCloseable {
        private final Socket socket;
        private final OutputStream out;
        private final InputStream in;
        private final StringBuilder received = new StringBuilder();

        public Peer(String phone, String password) throws Exception {
            socket = new Socket("127.0.0.1", 5222);
            // The 200 ms read timeout lets await wake up often and idle the main looper while
            // waiting.
            socket.setSoTimeout(200);
            out = socket.getOutputStream();
            in = socket.getInputStream();
            // The same stream header is sent twice: before authentication, and again after SASL
            // success, when XMPP requires the stream to restart.
            String open = "<stream:stream to=\"im.example\" xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" version=\"1.0\">";
            send(open);
            await("</stream:features>");
            // SASL PLAIN payload: an empty authzid, NUL, the phone as username, NUL, the password,
            // all Base64-encoded as UTF-8.
            send("<auth xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\" mechanism=\"PLAIN\">"
                    + Base64.getEncoder().encodeToString(("\0" + phone + "\0" + password).getBytes(StandardCharsets.UTF_8)) + "</auth>");
            await("<success");
            send(open);
            // The restarted stream's features must offer bind before the resource is bound.
            await("<bind");
            send("<iq type=\"set\" id=\"b1\"><bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"><resource>android</resource></bind></iq>");
            // Waits for the server's answer to the bind iq with id b1.
            await("id=\"b1\"");
            // Presence and a ping go together. The ping's reply p1 arrives only after the server
            // has handled the presence, so the peer is reachable once the constructor returns.
            send("<presence/><iq type=\"get\" id=\"p1\"><ping xmlns=\"urn:xmpp:ping\"/></iq>");
            await("id=\"p1\"");
        }

        public void send(String xml) throws Exception {
            // Raw bytes with no framing: each call writes exactly the XML it is given and flushes
            // it at once.
            out.write(xml.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        /** Reads until the text arrived (or 10 s passed) and returns everything read so far. */
        public String await(String text) throws Exception {
            // received is never cleared, so a text found by an earlier call matches again at once,
            // and each return includes everything read since connecting.
            byte[] buf = new byte[8192];
            long end = System.currentTimeMillis() + 10000;
            while (received.indexOf(text) < 0 && System.currentTimeMillis() < end) {
                try {
                    int n = in.read(buf);
                    // The loop stops at end of stream even if the text never came.
                    if (n < 0) break;
                    received.append(new String(buf, 0, n, StandardCharsets.UTF_8));
                } catch (java.net.SocketTimeoutException e) {
                    // A read timeout idles the main looper, so app work that sends or handles
                    // messages runs while the peer waits.
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
            // Returns the buffer even after the 10 s limit passes, so callers' content assertions
            // report what actually arrived.
            return received.toString();
        }

        @Override
        public void close() throws Exception {
            // Closing the socket ends the peer's session, and try-with-resources in the tests
            // calls this.
            socket.close();
        }
    }
}
