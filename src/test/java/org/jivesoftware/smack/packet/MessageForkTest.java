/*
 * Builds Message objects, serializes them with toXML, feeds that XML to
 * PacketParserUtils.parseMessage through the parse helper, and checks that type, id, sender, body
 * and extensions survive and serialize again in the expected form. The first test covers a burn
 * message whose typed body is wrapped in CDATA and holds markup, an ampersand and a CDATA end
 * marker. The second covers a body that is not wrapped in CDATA and carries a receipt id, then a
 * hand-written remind message with nested elements.
 */
package org.jivesoftware.smack.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Test;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

/** The Smack fork's message: what the app writes comes back from Smack's parser as the app reads it again. */
public class MessageForkTest {
    /** Parses one message as Smack's packet reader does (namespace-aware MXParser inside a client stream). */
    private static Message parse(String xml) throws Exception {
        XmlPullParser p = new MXParser();
        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        // The opening stream tag supplies the jabber:client default namespace. That is why
        // extensions built with a null namespace are expected back with xmlns="jabber:client".
        p.setInput(new StringReader("<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'>" + xml));
        // Skips events until the first message start tag, so parseMessage starts with the parser
        // on that element.
        while (p.next() != XmlPullParser.START_TAG || !p.getName().equals("message")) { }
        return (Message) PacketParserUtils.parseMessage(p);
    }

    @Test
    public void burnMessageWithCdataBodyComesBack() throws Exception {
        Message m = new Message("2@im.example/android", Message.Type.burn);
        m.setPacketID("m1");
        m.setFrom("1@im.example/android");
        m.setBody("<Face Id=\"3\" Group=\"qq\"/> a & b ]]> c", "text");
        DefaultPacketExtension fromId = new DefaultPacketExtension("fromId", null);
        fromId.setValue("42");
        m.addExtension(fromId);
        DefaultPacketExtension burn = new DefaultPacketExtension("burn", null);
        burn.setAttrs("burn", "id", "m0");
        m.addExtension(burn);
        String xml = m.toXML();
        assertTrue(xml, xml.contains("type=\"burn\"") && xml.contains("<body type=\"text\"><![CDATA[<Face"));

        Message back = parse(xml);
        assertEquals(Message.Type.burn, back.getType());
        assertEquals(m.getBody(), back.getBody());
        assertEquals("m1", back.getPacketID());
        assertEquals("1@im.example/android", back.getFrom());
        String again = back.toXML();
        // The body contains "]]>", which cannot sit inside one CDATA section. The serialized form
        // is therefore expected to split it into two sections, which parse back to the same text.
        assertTrue(again, again.contains("<body type=\"text\"><![CDATA[<Face Id=\"3\" Group=\"qq\"/> a & b ]]]]><![CDATA[> c]]></body>"));
        assertTrue(again, again.contains(">42</fromId>") && again.contains("<burn xmlns=\"jabber:client\" id=\"m0\">"));
    }

    @Test
    public void escapedBodyReceiptAndNestedRemindAreKept() throws Exception {
        Message sent = new Message("2@im.example/android", Message.Type.chat);
        sent.setAddCDATA(false);
        sent.setBody("a &lt; b &amp; c", "text");
        sent.setRecvMsg("m7");
        Message got = parse(sent.toXML());
        // Without CDATA the entities are written as given, so the parser decodes them exactly
        // once.
        assertEquals("a < b & c", got.getBody());
        assertTrue(got.toXML().contains("<received xmlns=\"urn:xmpp:receipts\" id=\"m7\">"));

        String x = parse("<message type='remind' from='9@im.example' to='2@im.example'><fromuser><body type='voice'/>"
                + "<text>hi &amp; bye</text></fromuser><date>2024-01-01</date></message>").toXML();
        assertTrue(x, x.contains("type=\"remind\""));
        assertTrue(x, x.contains("<fromuser xmlns=\"jabber:client\"><body type=\"voice\"></body><text>hi &amp; bye</text></fromuser>"));
    }
}
