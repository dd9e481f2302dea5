// Replaces Smack 3.2.1's PacketParserUtils with the app's Smack fork's parser: stanzas are read as RFC 6120/6121 and
// the Smack API describe them, and a message keeps what the app reads back from its XML: the body's type attribute,
// the types burn and remind, and every unknown child element whole (attributes, text, nested elements) as a
// DefaultPacketExtension. Each parse method starts on the element's start tag and ends on its end tag.
package org.jivesoftware.smack.util;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.Authentication;
import org.jivesoftware.smack.packet.Bind;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PacketParserUtils {
    private static final String PROPERTIES_NAMESPACE = "http://www.jivesoftware.com/xmlns/xmpp/properties";
    private static final String STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";

    private static boolean end(XmlPullParser p, int event, String name) { return event == XmlPullParser.END_TAG && p.getName().equals(name); }

    private static String lang(XmlPullParser p) {
        for (int i = 0; i < p.getAttributeCount(); i++)
            if ("xml:lang".equals(p.getAttributeName(i)) || "lang".equals(p.getAttributeName(i)) && "xml".equals(p.getAttributePrefix(i)))
                return p.getAttributeValue(i);
        return null;
    }

    /** All text inside the current element (CDATA included), up to its end tag. */
    private static String text(XmlPullParser p) throws Exception {
        StringBuilder b = new StringBuilder();
        int depth = p.getDepth();
        for (int e; !((e = p.next()) == XmlPullParser.END_TAG && p.getDepth() == depth); )
            if (e == XmlPullParser.TEXT) b.append(p.getText());
        return b.toString();
    }

    public static Packet parseMessage(XmlPullParser parser) throws Exception {
        Message m = new Message();
        String id = parser.getAttributeValue("", "id");
        m.setPacketID(id == null ? Packet.ID_NOT_AVAILABLE : id);
        m.setTo(parser.getAttributeValue("", "to"));
        m.setFrom(parser.getAttributeValue("", "from"));
        m.setType(Message.Type.fromString(parser.getAttributeValue("", "type")));
        String own = lang(parser);
        if (own != null && !own.trim().isEmpty()) m.setLanguage(own);
        else own = Packet.getDefaultLanguage();
        String thread = null;
        Map<String, Object> properties = null;
        for (int e; !end(parser, e = parser.next(), "message"); ) {
            if (e != XmlPullParser.START_TAG) continue;
            String name = parser.getName(), ns = parser.getNamespace();
            if (name.equals("subject") || name.equals("body")) {
                String l = lang(parser), type = parser.getAttributeValue("", "type");
                if (l == null) l = own;
                String content = text(parser);
                if (name.equals("subject")) { if (m.getSubject(l) == null) m.addSubject(l, content); }
                else if (m.getBody(l) == null) {
                    // Only a body in the message's own language keeps its type attribute, through
                    // the fork's two-argument setBody. Smack 3.2.1 reads no type attribute on body
                    // and stores bodies only with addBody.
                    if (l.equals(own) && type != null) m.setBody(content, type);
                    else m.addBody(l, content);
                }
            } else if (name.equals("thread")) {
                if (thread == null) thread = parser.nextText();
            } else if (name.equals("error")) m.setError(parseError(parser));
            else if (name.equals("properties") && PROPERTIES_NAMESPACE.equals(ns)) properties = parseProperties(parser);
            else m.addExtension(parsePacketExtension(name, ns, parser));
        }
        m.setThread(thread);
        if (properties != null) for (Map.Entry<String, Object> p : properties.entrySet()) m.setProperty(p.getKey(), p.getValue());
        return m;
    }

    public static Presence parsePresence(XmlPullParser parser) throws Exception {
        Presence.Type type = Presence.Type.available;
        String t = parser.getAttributeValue("", "type");
        if (t != null && !t.isEmpty()) {
            try { type = Presence.Type.valueOf(t); } catch (IllegalArgumentException e) { System.err.println("Found invalid presence type " + t); }
        }
        Presence p = new Presence(type);
        p.setTo(parser.getAttributeValue("", "to"));
        p.setFrom(parser.getAttributeValue("", "from"));
        String id = parser.getAttributeValue("", "id");
        p.setPacketID(id == null ? Packet.ID_NOT_AVAILABLE : id);
        String l = lang(parser);
        if (l != null && !l.trim().isEmpty()) p.setLanguage(l);
        for (int e; !end(parser, e = parser.next(), "presence"); ) {
            if (e != XmlPullParser.START_TAG) continue;
            String name = parser.getName(), ns = parser.getNamespace();
            if (name.equals("status")) p.setStatus(parser.nextText());
            else if (name.equals("priority")) {
                try { p.setPriority(Integer.parseInt(parser.nextText().trim())); } catch (IllegalArgumentException ignored) { }
            } else if (name.equals("show")) {
                try { p.setMode(Presence.Mode.valueOf(parser.nextText().trim())); } catch (IllegalArgumentException ignored) { }
            } else if (name.equals("error")) p.setError(parseError(parser));
            else if (name.equals("properties") && PROPERTIES_NAMESPACE.equals(ns)) {
                for (Map.Entry<String, Object> x : parseProperties(parser).entrySet()) p.setProperty(x.getKey(), x.getValue());
            } else p.addExtension(parsePacketExtension(name, ns, parser));
        }
        return p;
    }

    /**
     * An IQ: its child read by Smack's own IQ classes or by the registered provider. A get or set that nothing can
     * read is answered with feature-not-implemented (RFC 6120 8.2.3) and gives null; an unread result an empty IQ.
     */
    public static IQ parseIQ(XmlPullParser parser, Connection connection) throws Exception {
        String id = parser.getAttributeValue("", "id"), to = parser.getAttributeValue("", "to"), from = parser.getAttributeValue("", "from");
        IQ.Type type = IQ.Type.fromString(parser.getAttributeValue("", "type"));
        IQ iq = null;
        XMPPError error = null;
        for (int e; !end(parser, e = parser.next(), "iq"); ) {
            if (e != XmlPullParser.START_TAG) continue;
            String name = parser.getName(), ns = parser.getNamespace();
            if (name.equals("error")) error = parseError(parser);
            else if (iq != null) continue;
            else if (name.equals("query") && ns.equals("jabber:iq:auth")) iq = parseAuthentication(parser);
            else if (name.equals("query") && ns.equals("jabber:iq:roster")) iq = parseRoster(parser);
            else if (name.equals("query") && ns.equals("jabber:iq:register")) iq = parseRegistration(parser);
            else if (name.equals("bind") && ns.equals("urn:ietf:params:xml:ns:xmpp-bind")) iq = parseResourceBinding(parser);
            else {
                Object provider = ProviderManager.getInstance().getIQProvider(name, ns);
                if (provider instanceof IQProvider) iq = ((IQProvider) provider).parseIQ(parser);
                else if (provider instanceof Class) iq = (IQ) parseWithIntrospection(name, (Class<?>) provider, parser);
            }
        }
        if (iq == null) {
            if (IQ.Type.GET == type || IQ.Type.SET == type) {
                IQ reply = new IQ() { public String getChildElementXML() { return null; } };
                reply.setPacketID(id);
                reply.setTo(from);
                reply.setFrom(to);
                reply.setType(IQ.Type.ERROR);
                reply.setError(new XMPPError(XMPPError.Condition.feature_not_implemented));
                connection.sendPacket(reply);
                return null;
            }
            iq = new IQ() { public String getChildElementXML() { return null; } };
        }
        iq.setPacketID(id);
        iq.setTo(to);
        iq.setFrom(from);
        iq.setType(type);
        iq.setError(error);
        return iq;
    }

    private static Authentication parseAuthentication(XmlPullParser parser) throws Exception {
        Authentication a = new Authentication();
        for (int e; !end(parser, e = parser.next(), "query"); ) {
            if (e != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            if (name.equals("username")) a.setUsername(parser.nextText());
            else if (name.equals("password")) a.setPassword(parser.nextText());
            else if (name.equals("digest")) a.setDigest(parser.nextText());
            else if (name.equals("resource")) a.setResource(parser.nextText());
        }
        return a;
    }

    private static RosterPacket parseRoster(XmlPullParser parser) throws Exception {
        RosterPacket roster = new RosterPacket();
        RosterPacket.Item item = null;
        for (int e; !end(parser, e = parser.next(), "query"); ) {
            if (e == XmlPullParser.START_TAG && parser.getName().equals("item")) {
                item = new RosterPacket.Item(parser.getAttributeValue("", "jid"), parser.getAttributeValue("", "name"));
                item.setItemStatus(RosterPacket.ItemStatus.fromString(parser.getAttributeValue("", "ask")));
                String sub = parser.getAttributeValue("", "subscription");
                try { item.setItemType(RosterPacket.ItemType.valueOf(sub == null ? "none" : sub)); } catch (IllegalArgumentException ignored) { }
            } else if (e == XmlPullParser.START_TAG && parser.getName().equals("group") && item != null) {
                String g = parser.nextText();
                if (g != null && !g.trim().isEmpty()) item.addGroupName(g);
            } else if (end(parser, e, "item") && item != null) {
                roster.addRosterItem(item);
                item = null;
            }
        }
        return roster;
    }

    private static Registration parseRegistration(XmlPullParser parser) throws Exception {
        Registration r = new Registration();
        Map<String, String> fields = new HashMap<>();
        for (int e; !end(parser, e = parser.next(), "query"); ) {
            if (e != XmlPullParser.START_TAG) continue;
            String name = parser.getName(), ns = parser.getNamespace();
            if (!"jabber:iq:register".equals(ns)) r.addExtension(parsePacketExtension(name, ns, parser));
            else if (name.equals("instructions")) r.setInstructions(parser.nextText());
            else fields.put(name, text(parser));
        }
        r.setAttributes(fields);
        return r;
    }

    private static Bind parseResourceBinding(XmlPullParser parser) throws Exception {
        Bind b = new Bind();
        for (int e; !end(parser, e = parser.next(), "bind"); ) {
            if (e != XmlPullParser.START_TAG) continue;
            if (parser.getName().equals("resource")) b.setResource(parser.nextText());
            else if (parser.getName().equals("jid")) b.setJid(parser.nextText());
        }
        return b;
    }

    /** SASL mechanisms offered in the stream features. */
    public static Collection<String> parseMechanisms(XmlPullParser parser) throws Exception { return texts(parser, "mechanisms", "mechanism"); }

    public static Collection<String> parseCompressionMethods(XmlPullParser parser) throws Exception { return texts(parser, "compression", "method"); }

    private static Collection<String> texts(XmlPullParser parser, String outer, String inner) throws Exception {
        List<String> l = new ArrayList<>();
        for (int e; !end(parser, e = parser.next(), outer); )
            if (e == XmlPullParser.START_TAG && parser.getName().equals(inner)) l.add(parser.nextText());
        return l;
    }

    /** Jive properties: name -> value of the declared type (integer, long, float, double, boolean, string, java-object). */
    public static Map<String, Object> parseProperties(XmlPullParser parser) throws Exception {
        Map<String, Object> props = new HashMap<>();
        String name = null, type = null, value = null;
        for (int e; !end(parser, e = parser.next(), "properties"); ) {
            if (e == XmlPullParser.START_TAG && parser.getName().equals("name")) name = parser.nextText();
            else if (e == XmlPullParser.START_TAG && parser.getName().equals("value")) {
                type = parser.getAttributeValue("", "type");
                value = parser.nextText();
            } else if (end(parser, e, "property")) {
                Object v = null;
                if ("integer".equals(type)) v = Integer.valueOf(value);
                else if ("long".equals(type)) v = Long.valueOf(value);
                else if ("float".equals(type)) v = Float.valueOf(value);
                else if ("double".equals(type)) v = Double.valueOf(value);
                else if ("boolean".equals(type)) v = Boolean.valueOf(value);
                else if ("string".equals(type)) v = value;
                else if ("java-object".equals(type)) {
                    try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(StringUtils.decodeBase64(value)))) {
                        v = in.readObject();
                    } catch (Exception ex) { ex.printStackTrace(); }
                }
                if (name != null && v != null) props.put(name, v);
                name = type = value = null;
            }
        }
        return props;
    }

    /** The condition (name of the first child element) of a SASL failure. */
    public static SASLMechanism.Failure parseSASLFailure(XmlPullParser parser) throws Exception {
        String condition = null;
        for (int e; !end(parser, e = parser.next(), "failure"); )
            if (e == XmlPullParser.START_TAG && condition == null) condition = parser.getName();
        return new SASLMechanism.Failure(condition);
    }

    /** The condition (name of the first child element) of a stream error. */
    public static StreamError parseStreamError(XmlPullParser parser) throws Exception {
        String code = null;
        int depth = parser.getDepth();
        for (int e; !((e = parser.next()) == XmlPullParser.END_TAG && parser.getDepth() == depth); )
            if (e == XmlPullParser.START_TAG && code == null && !"text".equals(parser.getName())) code = parser.getName();
        return new StreamError(code);
    }

    /** A stanza error (RFC 6120 8.3): code, type, defined condition, text and application-specific elements. */
    public static XMPPError parseError(XmlPullParser parser) throws Exception {
        int code = -1;
        try { code = Integer.parseInt(parser.getAttributeValue("", "code")); } catch (Exception ignored) { }
        XMPPError.Type type = null;
        try { type = XMPPError.Type.valueOf(parser.getAttributeValue("", "type").toUpperCase()); } catch (Exception ignored) { }
        String condition = null, message = null;
        List<PacketExtension> extensions = new ArrayList<>();
        for (int e; !end(parser, e = parser.next(), "error"); ) {
            if (e != XmlPullParser.START_TAG) continue;
            String name = parser.getName(), ns = parser.getNamespace();
            if (name.equals("text")) message = parser.nextText();
            else if (STANZAS.equals(ns)) condition = name;
            else extensions.add(parsePacketExtension(name, ns, parser));
        }
        return new XMPPError(code, type, condition, message, extensions);
    }

    /** The extension read by its registered provider, else kept whole as a DefaultPacketExtension. */
    public static PacketExtension parsePacketExtension(String elementName, String namespace, XmlPullParser parser) throws Exception {
        Object provider = ProviderManager.getInstance().getExtensionProvider(elementName, namespace);
        if (provider instanceof PacketExtensionProvider) return ((PacketExtensionProvider) provider).parseExtension(parser);
        if (provider instanceof Class) return (PacketExtension) parseWithIntrospection(elementName, (Class<?>) provider, parser);
        return element(elementName, namespace, parser);
    }

    /**
     * Smack 3.2.1 turns an extension that has no provider into a DefaultPacketExtension holding
     * only the first text of each child under the child's name, and it drops attributes and deeper
     * nesting. Here the element is rebuilt recursively through the fork's setAttrs and addChild.
     */
    private static DefaultPacketExtension element(String name, String namespace, XmlPullParser parser) throws Exception {
        DefaultPacketExtension x = new DefaultPacketExtension(name, namespace);
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String a = parser.getAttributeName(i), prefix = parser.getAttributePrefix(i);
            // An attribute with a prefix is stored as prefix:name, so xml:lang stays apart from a
            // plain lang attribute.
            x.setAttrs(name, prefix == null || prefix.isEmpty() ? a : prefix + ":" + a, parser.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        boolean nested = false;
        int depth = parser.getDepth();
        for (int e; !((e = parser.next()) == XmlPullParser.END_TAG && parser.getDepth() == depth); ) {
            if (e == XmlPullParser.TEXT) text.append(parser.getText());
            else if (e == XmlPullParser.START_TAG) {
                nested = true;
                String ns = parser.getNamespace();
                // A child in the parent's namespace, or in none, gets a null namespace, so a
                // namespace is recorded on a child only where it differs from the parent's.
                x.addChild(element(parser.getName(), ns == null || ns.isEmpty() || ns.equals(namespace) ? null : ns, parser));
            }
        }
        // With nested children, the text is kept only if it is not blank, so the whitespace
        // between child elements does not become a value. A leaf always gets its text, even an
        // empty one.
        if (!nested || text.toString().trim().length() > 0) x.setValue(text.toString());
        return x;
    }

    /** A bean of the given class whose setters take the texts of the element's children (by name). */
    public static Object parseWithIntrospection(String elementName, Class objectClass, XmlPullParser parser) throws Exception {
        Object o = objectClass.newInstance();
        for (int e; !end(parser, e = parser.next(), elementName); ) {
            if (e != XmlPullParser.START_TAG) continue;
            String name = parser.getName(), value = parser.nextText();
            String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
            for (Method m : objectClass.getMethods())
                if (m.getName().equals(setter) && m.getParameterTypes().length == 1) {
                    m.invoke(o, decode(m.getParameterTypes()[0], value));
                    break;
                }
        }
        return o;
    }

    private static Object decode(Class<?> type, String value) throws Exception {
        String n = type.getName();
        if (n.equals("java.lang.String")) return value;
        if (n.equals("boolean")) return Boolean.valueOf(value);
        if (n.equals("int")) return Integer.valueOf(value);
        if (n.equals("long")) return Long.valueOf(value);
        if (n.equals("float")) return Float.valueOf(value);
        if (n.equals("double")) return Double.valueOf(value);
        if (n.equals("java.lang.Class")) return Class.forName(value);
        return null;
    }
}
