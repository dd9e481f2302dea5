// Replaces Smack 3.2.1's Message with the app's Smack fork: a chat stanza (RFC 6121 section 5) whose body can carry a
// type attribute (setBody(body, type)) and goes out wrapped in CDATA unless setAddCDATA(false) (then the caller's
// already escaped text goes out as is), plus the message type "burn" (read-and-burn notice) and "remind", and
// setRecvMsg(id), a delivery receipt (XEP-0184 <received/>). Parsed by the fork's PacketParserUtils.
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class Message extends Packet {
    public enum Type {
        normal, chat, groupchat, headline, error, burn, remind;

        /** The type of that name; normal for none or an unknown one (RFC 6121 5.2.2). */
        public static Type fromString(String name) {
            try {
                return name == null ? normal : valueOf(name);
            } catch (IllegalArgumentException e) {
                return normal;
            }
        }
    }

    public static class Body {
        private final String language, message;

        Body(String language, String message) { this.language = language; this.message = message; }

        public String getLanguage() { return language; }
        public String getMessage() { return message; }
    }

    public static class Subject {
        private final String language, subject;

        Subject(String language, String subject) { this.language = language; this.subject = subject; }

        public String getLanguage() { return language; }
        public String getSubject() { return subject; }
    }

    private Type type = Type.normal;
    private String thread, language, bodyType;
    private boolean addCDATA = true;
    private final Map<String, String> subjects = new LinkedHashMap<>(), bodies = new LinkedHashMap<>();

    public Message() {}

    public Message(String to) { setTo(to); }

    public Message(String to, Type type) { setTo(to); setType(type); }

    public Type getType() { return type; }

    public void setType(Type type) {
        if (type == null) throw new IllegalArgumentException("Type cannot be null.");
        this.type = type;
    }

    public String getThread() { return thread; }
    public void setThread(String thread) { this.thread = thread; }
    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }

    private String lang(String l) { return l != null ? l : language != null ? language : getDefaultLanguage(); }

    public String getSubject() { return getSubject(null); }
    public String getSubject(String language) { return subjects.get(lang(language)); }

    public Subject addSubject(String language, String subject) {
        subjects.put(lang(language), subject);
        return new Subject(lang(language), subject);
    }

    public String getBody() { return getBody(null); }
    public String getBody(String language) { return bodies.get(lang(language)); }

    public void setBody(String body) {
        if (body == null) bodies.remove(lang(null));
        else addBody(null, body);
    }

    /** Sets the body of the message's language and the body's type (the kind of content: text, image, voice...). */
    public void setBody(String body, String type) {
        setBody(body);
        bodyType = type;
    }

    public Body addBody(String language, String body) {
        bodies.put(lang(language), body);
        return new Body(lang(language), body);
    }

    /** Whether toXML wraps the bodies in CDATA (default) or writes them as given, already escaped. */
    public void setAddCDATA(boolean addCDATA) { this.addCDATA = addCDATA; }

    /** Adds a delivery receipt for the message with the given id. */
    public void setRecvMsg(String receivedId) {
        DefaultPacketExtension r = new DefaultPacketExtension("received", "urn:xmpp:receipts");
        r.setAttrs("received", "id", receivedId);
        addExtension(r);
    }

    @Override
    public String toXML() {
        StringBuilder b = new StringBuilder("<message");
        if (getXmlns() != null) attr(b, "xmlns", getXmlns());
        if (language != null) attr(b, "xml:lang", language);
        attr(b, "id", getPacketID());
        attr(b, "to", getTo());
        attr(b, "from", getFrom());
        if (type != Type.normal) attr(b, "type", type.name());
        b.append('>');
        String own = lang(null);
        for (Map.Entry<String, String> s : subjects.entrySet()) {
            b.append("<subject");
            if (!s.getKey().equals(own)) attr(b, "xml:lang", s.getKey());
            b.append('>').append(StringUtils.escapeForXML(s.getValue())).append("</subject>");
        }
        for (Map.Entry<String, String> e : bodies.entrySet()) {
            b.append("<body");
            if (!e.getKey().equals(own)) attr(b, "xml:lang", e.getKey());
            else if (bodyType != null) attr(b, "type", bodyType);
            b.append('>');
            // A body that contains "]]>" is split across two CDATA sections, so the text reads
            // back unchanged; Smack 3.2.1 instead escapes body text with escapeForXML.
            if (addCDATA) b.append("<![CDATA[").append(e.getValue().replace("]]>", "]]]]><![CDATA[>")).append("]]>");
            else b.append(e.getValue());
            b.append("</body>");
        }
        if (thread != null) b.append("<thread>").append(StringUtils.escapeForXML(thread)).append("</thread>");
        if (type == Type.error && getError() != null) b.append(getError().toXML());
        b.append(getExtensionsXML());
        return b.append("</message>").toString();
    }

    static void attr(StringBuilder b, String name, String value) {
        if (value != null) b.append(' ').append(name).append("=\"").append(StringUtils.escapeForXML(value)).append('"');
    }
}
