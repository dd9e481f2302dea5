// Backend stand-in (a stand-in for the school's server): a small XMPP server on 5222 (PLAIN login, bind, routing, offline).
package standin;

import com.google.gson.JsonObject;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import static standin.Store.s;

/**
 * Plain TCP, no TLS. Users log in with SASL PLAIN as phone number or account id; the bound JID is
 * accountId@domain/resource. Messages go to the session of the "to" node, or into the offline list until that
 * user is online again (then with a delay element). IQs are answered by namespace, whatever domain they are addressed
 * to; areas add handlers with Xmpp.iq(namespace, handler) from a standin.XxxIqs class with a static register().
 */
final class Xmpp {
    interface Iq { String handle(Session s, Xml iq, Xml query) throws Exception; }

    static final Map<String, Iq> IQS = new ConcurrentHashMap<>();
    static final Map<String, Session> ONLINE = new ConcurrentHashMap<>();
    static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; });
    static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
    static String domain = "im.example";

    static void iq(String ns, Iq h) { IQS.put(ns, h); }

    static void start(int port) throws IOException {
        ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        registerStandard();
        Thread t = new Thread(() -> {
            while (true) try { new Session(ss.accept()).start(); } catch (IOException e) { e.printStackTrace(); }
        }, "xmpp-accept");
        t.start();
    }

    // ---- reply helpers for handlers ----
    static String result(Session s, Xml iq, String child) {
        return "<iq type=\"result\" id=\"" + Xml.esc(iq.attr("id")) + "\" from=\"" + Xml.esc(Optional.ofNullable(iq.attr("to")).orElse(s.dom))
                + "\" to=\"" + Xml.esc(s.jid()) + "\">" + (child == null ? "" : child) + "</iq>";
    }
    /** The request's own child element (same name and namespace) holding inner. */
    static String query(Xml q, String inner) { return "<" + q.name + " xmlns=\"" + Xml.esc(q.ns()) + "\">" + inner + "</" + q.name + ">"; }
    static String error(Session s, Xml iq, String child, String code, String type, String condition) {
        return "<iq type=\"error\" id=\"" + Xml.esc(iq.attr("id")) + "\" to=\"" + Xml.esc(s.jid()) + "\">" + (child == null ? "" : child)
                + "<error code=\"" + code + "\" type=\"" + type + "\"><" + condition + " xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error></iq>";
    }
    static String node(String jid) {
        if (jid == null) return null;
        int at = jid.indexOf('@');
        return at <= 0 ? null : jid.substring(0, at);
    }

    /** Sends a stanza to the account's session, or keeps it (with a delay stamp) until that account comes online. */
    static void deliver(String accountId, Xml stanza) {
        Session t = ONLINE.get(accountId);
        if (t != null && t.ready) { t.send(stanza.toXml()); return; }
        if (stanza.child("body") == null && stanza.child("burn") == null && stanza.child("received") == null
                && !"remind".equals(stanza.attr("type"))) return;  // chat states are not kept
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        Xml d = new Xml("delay").attr("xmlns", "urn:xmpp:delay").attr("from", domain).attr("stamp", f.format(new Date()));
        stanza.kids.add(d);
        JsonObject o = new JsonObject();
        o.addProperty("to", accountId);
        o.addProperty("xml", stanza.toXml());
        Store.add("offline", o);
    }

    /**
     * Sent to a client right after its bind request and before the bind result, so the client parses it before
     * login() returns: account id, flags and the role list (see the stand-in report for the exact form).
     */
    static String loginInfo(Session s) {
        JsonObject a = Store.account(s.acc);
        StringBuilder b = new StringBuilder("<iq type=\"result\" id=\"login-info\" from=\"" + Xml.esc(s.dom) + "\" to=\"" + Xml.esc(s.jid())
                + "\"><query xmlns=\"" + SASL + "\">");
        b.append(Xml.el("uid", s.acc)).append(Xml.el("mobile", s(a, "phone")))
         .append(Xml.el("hadAvatar", s(a, "head").isEmpty() ? "0" : "1")).append(Xml.el("bindPhone", s(a, "phone").isEmpty() ? "0" : "1"));
        var users = CoreApis.userList(a);
        b.append(Xml.el("isOneType", users.size() == 1 ? "1" : "0")).append("<roles>");
        users.forEach(e -> {
            JsonObject u = e.getAsJsonObject();
            b.append("<role>");
            for (String k : new String[]{"id", "identity", "accountId", "userName", "className", "adminRole"}) b.append(Xml.el(k, s(u, k)));
            b.append("</role>");
        });
        return b.append("</roles></query></iq>").toString();
    }

    static void registerStandard() {
        iq("urn:ietf:params:xml:ns:xmpp-bind", (s, iq, q) -> {
            String r = q.childText("resource");
            s.res = r == null || r.isEmpty() ? "android" : r;
            Session old = ONLINE.put(s.acc, s);
            if (old != null && old != s) old.kick();
            s.send(loginInfo(s));
            return result(s, iq, query(q, Xml.el("jid", s.jid())));
        });
        iq("urn:ietf:params:xml:ns:xmpp-session", (s, iq, q) -> result(s, iq, null));
        iq("jabber:iq:roster", (s, iq, q) -> result(s, iq, "get".equals(iq.attr("type")) ? query(q, "") : null));
        iq("urn:xmpp:ping", (s, iq, q) -> result(s, iq, null));
        iq("http://jabber.org/protocol/disco#info", (s, iq, q) -> result(s, iq, query(q, "<identity category=\"server\" type=\"im\" name=\"stand-in\"/>")));
    }

    static final class Session extends Thread {
        final Socket sock;
        Writer out;
        String acc, res = "android", dom = domain;
        boolean authed, available, ready;

        Session(Socket sock) { this.sock = sock; setDaemon(true); }
        /** Whitespace keepalive (RFC 6120 4.6.1) on the open authenticated stream: it also frees a client whose disconnect
         *  closes its reader while its reader thread still waits for data. */
        boolean keptAlive;
        void keepAlive() {
            keptAlive = true;
            Thread t = new Thread(() -> {
                try {
                    while (!sock.isClosed()) { Thread.sleep(1000); synchronized (this) { out.write(' '); out.flush(); } }
                } catch (Exception ignored) { }
            });
            t.setDaemon(true);
            t.start();
        }

        String jid() { return acc == null ? dom : acc + "@" + dom + "/" + res; }

        synchronized void send(String x) {
            try { out.write(x); out.flush(); } catch (IOException e) { kick(); }
        }
        void kick() {
            try { out.write("<stream:error><conflict xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\"/></stream:error></stream:stream>"); out.flush(); } catch (Exception ignored) { }   // not send(): a dead socket would kick again
            try { sock.close(); } catch (IOException ignored) { }
        }

        @Override public void run() {
            try {
                out = new OutputStreamWriter(sock.getOutputStream(), StandardCharsets.UTF_8);
                Xml.In in = new Xml.In(sock.getInputStream());
                for (Xml x; (x = in.next()) != null; ) handle(x);
                send("</stream:stream>");
            } catch (EOFException | SocketException ignored) {
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (acc != null) ONLINE.remove(acc, this);
                try { sock.close(); } catch (IOException ignored) { }
            }
        }

        void handle(Xml x) throws Exception {
            switch (x.local()) {
                case "stream":
                    if (x.attr("to") != null && !x.attr("to").isEmpty()) dom = x.attr("to");
                    send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" id=\""
                            + Long.toHexString(System.nanoTime()) + "\" from=\"" + Xml.esc(dom) + "\" version=\"1.0\"><stream:features>"
                            + (authed ? "<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"/><session xmlns=\"urn:ietf:params:xml:ns:xmpp-session\"/>"
                                      : "<mechanisms xmlns=\"" + SASL + "\"><mechanism>PLAIN</mechanism></mechanisms>") + "</stream:features>");
                    if (authed && !keptAlive) keepAlive();
                    break;
                case "auth": auth(x.text().trim()); break;
                case "response": auth(x.text().trim()); break;
                case "iq": if (authed) iq(x); break;
                case "message": if (acc != null) message(x); break;
                case "presence": if (acc != null) presence(x); break;
                default: break;
            }
        }

        /** PLAIN: [authzid] NUL authcid NUL password. Unknown user: account-disabled/"nouser"; wrong password: not-authorized/"wrongpasswd". */
        void auth(String b64) {
            String[] p;
            try { p = new String(Base64.getDecoder().decode(b64.equals("=") ? "" : b64), StandardCharsets.UTF_8).split("\0", -1); }
            catch (IllegalArgumentException e) { p = new String[0]; }
            String user = p.length > 1 ? p[1] : p.length > 0 ? p[0] : "", pass = p.length > 2 ? p[2] : "";
            if (user.isEmpty() && p.length > 0) user = p[0];
            if (user.contains("@")) user = node(user);
            JsonObject a;
            synchronized (Store.class) { a = Store.account(user); }
            if (a == null || !pass.equals(s(a, "password"))) {
                String why = a == null ? "nouser" : "wrongpasswd";
                send("<failure xmlns=\"" + SASL + "\"><" + (a == null ? "account-disabled" : "not-authorized") + "/><text>" + why + "</text></failure>");
                System.out.println("standin xmpp: login failed for " + user + " (" + why + ")");
                return;
            }
            acc = s(a, "accountId");
            authed = true;
            send("<success xmlns=\"" + SASL + "\"/>");
            System.out.println("standin xmpp: " + user + " logged in as " + acc);
        }

        void iq(Xml x) throws Exception {
            Xml q = x.first();
            String type = x.attr("type"), ns = q == null ? "" : q.ns(), to = node(x.attr("to"));
            if ("result".equals(type) || "error".equals(type)) { if (to != null) route(to, x); return; }
            Iq h = IQS.get(ns);
            if (h == null && to != null && ONLINE.containsKey(to)) { route(to, x); return; }
            String reply;
            if (h == null) reply = error(this, x, q == null ? null : q.toXml(), "503", "cancel", "service-unavailable");
            else synchronized (Store.class) { reply = h.handle(this, x, q); }
            if (reply != null) send(reply);
            if (acc != null && ONLINE.get(acc) == this) becomeReady();
        }

        void route(String to, Xml x) {
            x.attr("from", jid());
            Session t = ONLINE.get(to);
            if (t != null) t.send(x.toXml());
        }

        void message(Xml m) {
            String to = node(m.attr("to"));
            m.attr("from", jid());
            if (to != null) synchronized (Store.class) {
                JsonObject target = Store.account(to);
                if (target != null) to = s(target, "accountId");
                boolean blocked = !Store.all("blacklist", "owner", to).stream().filter(b -> acc.equals(s(b, "user"))).findAny().isEmpty();
                if (m.child("body") != null || m.child("burn") != null) {
                    JsonObject rec = new JsonObject();
                    rec.addProperty("msgId", m.attr("id"));
                    rec.addProperty("from", acc);
                    rec.addProperty("to", to);
                    rec.addProperty("type", m.attr("type"));
                    rec.addProperty("body", Optional.ofNullable(m.childText("body")).orElse(""));
                    rec.addProperty("blocked", blocked);
                    Store.add("messages", rec);
                }
                if (!blocked) deliver(to, m);
            }
            becomeReady();
        }

        void presence(Xml p) {
            String type = p.attr("type"), to = node(p.attr("to"));
            if (to != null) { route(to, p); return; }
            available = type == null || "available".equals(type);
            if (available) TIMER.schedule(this::becomeReady, 2, TimeUnit.SECONDS);
        }

        /**
         * Offline messages wait until the client can take them: its first stanza after the initial presence (the app
         * adds its packet listener after login() returns and then sends the config IQ), or 2 s after that presence.
         */
        void becomeReady() {
            if (ready || !available || sock.isClosed()) return;
            synchronized (Store.class) {
                ready = true;
                for (JsonObject o : Store.all("offline", "to", acc)) send(s(o, "xml"));
                Store.remove("offline", "to", acc);
            }
        }
    }
}
