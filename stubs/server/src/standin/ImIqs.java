// Backend stand-in (a stand-in for the school's server): the app's custom IQs, answered from the store.
package standin;

import com.google.gson.*;
import java.util.*;
import static standin.Store.s;
import static standin.Xml.el;

/** Replies keep the request's <query xmlns="..."> and are written without whitespace: the app's parsers keep the last tag name across text events. */
final class ImIqs {
    static final String P = "com:youxuetong:";

    static void register() {
        Xmpp.iq(P + "config", (s, iq, q) -> Xmpp.result(s, iq, Xmpp.query(q, "<config type=\"noupdate\"/>")));
        Xmpp.iq(P + "ping", (s, iq, q) -> Xmpp.result(s, iq, Xmpp.query(q, "<ping/>")));
        Xmpp.iq(P + "logout", (s, iq, q) -> { s.available = false; return Xmpp.result(s, iq, Xmpp.query(q, "")); });
        Xmpp.iq("register", (s, iq, q) -> Xmpp.result(s, iq, Xmpp.query(q, el("xmppversion", "1"))));
        Xmpp.iq(P + "classInfo", (s, iq, q) -> {         // classes the role is head teacher of
            JsonObject role = Store.role(q.childText("roleId"), null);
            StringBuilder b = new StringBuilder("<items>");
            for (String id : Store.strings(role, "headOf")) b.append("<item>").append(el("classId", id)).append(el("classNm", s(Store.cls(id), "name"))).append("</item>");
            return Xmpp.result(s, iq, Xmpp.query(q, b.append("</items>").toString()));
        });
        Xmpp.iq(P + "addressBook", ImIqs::addressBook);
        Xmpp.iq(P + "rosterext", ImIqs::rosterext);
        Xmpp.iq(P + "userinfo", ImIqs::userinfo);
        Xmpp.iq(P + "photo", ImIqs::photo);
        Xmpp.iq(P + "suggestion", (s, iq, q) -> {
            JsonObject o = new JsonObject();
            o.addProperty("accountId", s.acc);
            o.addProperty("text", Optional.ofNullable(q.childText("opinion")).orElse(""));
            Store.add("suggestions", o);
            return Xmpp.result(s, iq, Xmpp.query(q, "<opinion/>"));
        });
        Xmpp.iq(P + "report", (s, iq, q) -> {
            JsonObject o = new JsonObject();
            o.addProperty("accountId", s.acc);
            o.addProperty("xml", q.inner());
            Store.add("reports", o);
            return Xmpp.result(s, iq, Xmpp.query(q, "<report/>"));
        });
        Xmpp.iq(P + "voice", (s, iq, q) -> {              // voice data kept by id in "voices" ({id, data}: base64)
            Xml v = q.child("voiceid");
            String id = v == null ? "" : v.text().trim();
            JsonObject rec = Store.find("voices", "id", id);
            if (rec == null) return Xmpp.error(s, iq, q.toXml(), "404", "cancel", "item-not-found");
            return Xmpp.result(s, iq, Xmpp.query(q, "<voiceid type=\"" + Xml.esc(v.attr("type")) + "\">" + Xml.esc(id) + "</voiceid>" + el("voice", s(rec, "data"))));
        });
        Xmpp.iq(P + "group", ImIqs::group);
    }

    /**
     * <getrosters type=roleType><oper>roleId</oper>: classes of the role with their students (stuInfo) and teachers
     * (teaInfo; a teacher's teaInfo holds the school's departments instead), as JSON; department: {lstInfo} of her own.
     */
    static String addressBook(Xmpp.Session s, Xml iq, Xml q) {
        Xml g = q.child("getrosters");
        String type = g == null ? "" : Optional.ofNullable(g.attr("type")).orElse("");
        JsonObject role = Store.role(g == null ? "" : g.childText("oper"), type), mine = new JsonObject();
        JsonArray tea = new JsonArray(), stu = new JsonArray();
        boolean teacher = "1".equals(s(role, "roleType"));
        for (JsonObject c : role == null ? List.<JsonObject>of() : Store.classesOf(role)) {
            JsonArray t = new JsonArray(), st = new JsonArray();
            for (JsonObject r : Store.rolesInClass(s(c, "id"))) ("1".equals(s(r, "roleType")) ? t : st).add(entry(r));
            if (!teacher) tea.add(group(c, t));
            stu.add(group(c, st));
        }
        mine.add("lstInfo", new JsonArray());                // a teacher's colleagues: the school's departments; her own in <department>
        for (JsonObject d : teacher ? Store.all("departments", "schoolId", s(role, "schoolId")) : List.<JsonObject>of()) {
            JsonArray t = new JsonArray();
            for (JsonObject r : MessagingApis.teachers(s(d, "id"))) t.add(entry(r));
            tea.add(group(d, t));
            if (Store.strings(d, "roleIds").contains(s(role, "roleId"))) mine.getAsJsonArray("lstInfo").add(group(d, new JsonArray()));
        }
        String inner = "<rosterlist type=\"" + Xml.esc(type) + "\">" + el("teaInfo", tea) + el("stuInfo", stu) + el("department", mine) + "</rosterlist>";
        return Xmpp.result(s, iq, Xmpp.query(q, inner));
    }
    private static JsonObject entry(JsonObject r) {
        JsonObject a = Store.account(s(r, "accountId")), e = new JsonObject();
        e.addProperty("roleId", s(r, "roleId"));
        e.addProperty("roleNm", s(r, "name"));
        e.addProperty("userId", s(r, "accountId"));
        e.addProperty("mobile", s(a, "phone"));
        e.addProperty("head", s(a, "head"));
        e.addProperty("role", s(r, "roleType"));
        return e;
    }
    private static JsonObject group(JsonObject c, JsonArray members) {
        JsonObject g = new JsonObject();
        g.addProperty("dcId", s(c, "id"));
        g.addProperty("dcNm", s(c, "name"));
        g.add("lstInfo", members);
        return g;
    }

    /** Follows (roster add/delete, getconcernednum) and the black list (getrosters type=black, roster addblack/cancelblack). */
    static String rosterext(Xmpp.Session s, Xml iq, Xml q) {
        Xml r = q.child("roster"), g = q.child("getrosters");
        if (q.child("getconcernednum") != null)
            return Xmpp.result(s, iq, Xmpp.query(q, el("concernednum", Store.all("concerns", "dest", s.acc).size())));
        if (g != null && "black".equals(g.attr("type"))) {
            StringBuilder b = new StringBuilder("<rosterlist type=\"black\">").append(el("version", Store.all("blacklist", "owner", s.acc).size()));
            for (JsonObject e : Store.all("blacklist", "owner", s.acc)) {
                JsonObject a = Store.account(s(e, "user"));
                b.append("<item>").append(el("uid", s(e, "user"))).append(el("username", s(a, "name"))).append(el("head", s(a, "head")))
                 .append(el("blacktime", s(e, "time"))).append("</item>");
            }
            return Xmpp.result(s, iq, Xmpp.query(q, b.append("</rosterlist>").toString()));
        }
        if (r == null) return Xmpp.error(s, iq, q.toXml(), "400", "modify", "bad-request");
        String type = Optional.ofNullable(r.attr("type")).orElse(""), dest = r.childText("dest");
        String list = type.endsWith("black") ? "blacklist" : "concerns", owner = list.equals("blacklist") ? "owner" : "oper";
        for (JsonObject e : Store.all(list, owner, s.acc)) if (s(e, list.equals("blacklist") ? "user" : "dest").equals(dest)) Store.list(list).remove(e);
        if (type.equals("add") || type.equals("addblack")) {
            JsonObject e = new JsonObject();
            e.addProperty(owner, s.acc);
            e.addProperty(list.equals("blacklist") ? "user" : "dest", dest);
            Store.add(list, e);
        }
        String echo = type.equals("cancelblack") ? "deleteblack" : type;   // BlackListPacketReceiver expects deleteblack for a cancel
        return Xmpp.result(s, iq, Xmpp.query(q, "<roster type=\"" + Xml.esc(echo) + "\"/>"));
    }

    /** GET <userinfo/><roleId/><type/> (or <uid/>): the account's profile; SET <uid/><update><field label=k><value/>: stores the fields. */
    static String userinfo(Xmpp.Session s, Xml iq, Xml q) {
        if ("get".equals(iq.attr("type"))) {
            JsonObject role = Store.role(q.childText("roleId"), q.childText("type"));
            JsonObject a = role != null ? Store.account(s(role, "accountId")) : Store.account(Optional.ofNullable(q.childText("uid")).orElse(s.acc));
            if (a == null) return Xmpp.error(s, iq, Xmpp.query(q, "<userinfo/>"), "404", "cancel", "item-not-found");
            JsonObject p = Store.merge(a.getAsJsonObject("profile"), null);
            StringBuilder b = new StringBuilder("<userinfo>").append(el("uid", s(a, "accountId")))
                    .append(el("username", role != null ? s(role, "name") : s(a, "name"))).append(el("head", s(a, "head"))).append(el("inithead", s(a, "head")))
                    .append(el("mobile", s(a, "phone"))).append(el("version", s(a, "profileVersion").isEmpty() ? "1" : s(a, "profileVersion")));
            p.entrySet().forEach(e -> b.append(el(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString())));
            return Xmpp.result(s, iq, Xmpp.query(q, b.append("</userinfo>").toString()));
        }
        JsonObject a = Store.account(Optional.ofNullable(q.childText("uid")).orElse(s.acc));
        Xml up = q.child("update");
        if (a == null || up == null) return Xmpp.error(s, iq, Xmpp.query(q, "<update/>"), "400", "modify", "bad-request");
        Map<String, String> f = new LinkedHashMap<>();
        for (Xml field : up.children("field")) f.put(field.attr("label"), Optional.ofNullable(field.childText("value")).orElse(""));
        if (f.containsKey("newpwd")) {
            if (!s(a, "password").equals(f.get("oldpwd"))) return Xmpp.error(s, iq, Xmpp.query(q, "<update/>"), "401", "auth", "not-authorized");
            a.addProperty("password", f.remove("newpwd"));
            f.remove("oldpwd");
        }
        if (f.containsKey("head")) a.addProperty("head", f.remove("head"));
        if (f.containsKey("username")) a.addProperty("name", f.get("username"));
        if (!a.has("profile")) a.add("profile", new JsonObject());
        f.forEach((k, v) -> a.getAsJsonObject("profile").addProperty(k, v));
        a.addProperty("profileVersion", String.valueOf((s(a, "profileVersion").isEmpty() ? 1 : Integer.parseInt(s(a, "profileVersion"))) + 1));
        return Xmpp.result(s, iq, Xmpp.query(q, "<update>success</update>"));
    }

    /** Photo album: getphotos, addphoto (one or more url), delphoto, upphoto; kept in "photos" {id, accountId, url}. */
    static String photo(Xmpp.Session s, Xml iq, Xml q) {
        Xml op = q.first();
        String name = op == null ? "" : op.local();
        switch (name) {
            case "getphotos": {
                String uid = Optional.ofNullable(op.childText("uid")).orElse(s.acc);
                StringBuilder b = new StringBuilder("<photolist>");
                for (JsonObject p : Store.all("photos", "accountId", uid)) b.append("<item>").append(el("photoid", s(p, "id"))).append(el("url", s(p, "url"))).append("</item>");
                return Xmpp.result(s, iq, Xmpp.query(q, b.append("</photolist>").toString()));
            }
            case "addphoto": {
                StringBuilder b = new StringBuilder("<addphoto>");
                for (Xml u : op.children("url")) {
                    JsonObject p = new JsonObject();
                    p.addProperty("accountId", s.acc);
                    p.addProperty("url", u.text().trim());
                    b.append(el("photoid", s(Store.add("photos", p), "id")));
                }
                return Xmpp.result(s, iq, Xmpp.query(q, b.append("</addphoto>").toString()));
            }
            case "delphoto":
                Store.remove("photos", "id", op.childText("photoid"));
                return Xmpp.result(s, iq, Xmpp.query(q, "<delphoto/>"));
            case "upphoto": {
                JsonObject p = Store.find("photos", "id", op.childText("photoid"));
                if (p == null) return Xmpp.error(s, iq, q.toXml(), "404", "cancel", "item-not-found");
                p.addProperty("url", op.childText("url"));
                return Xmpp.result(s, iq, Xmpp.query(q, "<upphoto/>"));
            }
            default:
                return Xmpp.error(s, iq, q.toXml(), "400", "modify", "bad-request");
        }
    }

    /**
     * Group chat: <message to=groupId><groupname/><grouptype/><fromName/><fromId/><fromType/><body type/>... sent once
     * to the server, which sends a chat message to every member (a "groups" entry {id, type, name, members[accountId]}, or
     * else everyone in the class with that id) with groupMsgId/groupMsgName/groupMsgType added.
     */
    static String group(Xmpp.Session s, Xml iq, Xml q) {
        Xml m = q.child("message");
        if (m == null) return Xmpp.error(s, iq, q.toXml(), "400", "modify", "bad-request");
        String gid = Optional.ofNullable(m.attr("to")).orElse(""), gtype = Optional.ofNullable(m.childText("grouptype")).orElse("");
        Set<String> members = new LinkedHashSet<>();
        JsonObject g = null;
        for (JsonObject o : Store.all("groups", "id", gid)) if (gtype.isEmpty() || !o.has("type") || gtype.equals(s(o, "type"))) g = o;
        if (g != null) members.addAll(Store.strings(g, "members"));
        else for (JsonObject r : Store.rolesInClass(gid)) members.add(s(r, "accountId"));
        members.remove(s.acc);
        String gname = m.childText("groupname") != null ? m.childText("groupname") : g != null ? s(g, "name") : s(Store.cls(gid), "name");
        JsonObject rec = new JsonObject();
        rec.addProperty("msgId", iq.attr("id"));
        rec.addProperty("from", s.acc);
        rec.addProperty("groupId", gid);
        rec.addProperty("body", Optional.ofNullable(m.childText("body")).orElse(""));
        rec.add("to", Store.GSON.toJsonTree(members));
        Store.add("groupMessages", rec);
        for (String to : members) {
            Xml out = new Xml("message").attr("type", "chat").attr("id", iq.attr("id")).attr("from", s.jid()).attr("to", to + "@" + s.dom + "/android");
            for (Xml k : m.children(null)) if (!k.local().equals("groupname") && !k.local().equals("grouptype")) out.kids.add(k);
            out.kids.add(tag("groupMsgId", gid));
            out.kids.add(tag("groupMsgName", gname));
            out.kids.add(tag("groupMsgType", gtype));
            Xmpp.deliver(to, out);
        }
        return Xmpp.result(s, iq, Xmpp.query(q, ""));
    }
    private static Xml tag(String n, String text) { Xml x = new Xml(n); x.kids.add(text == null ? "" : text); return x; }
}
