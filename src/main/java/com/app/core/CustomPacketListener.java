/*
 * Routes every incoming XMPP packet to the registered packet listeners, matching each listener on
 * element type and on namespace. Before that, it broadcasts plain chat messages to the chat
 * screen. Matching works on the packet's XML text, so a listener's namespace counts wherever it
 * appears as a quoted value.
 */
package com.app.core;

import android.content.Intent;
import android.util.Log;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * Hands each incoming packet to the listeners of Configure.getPacketPacketListener() whose tag is
 * the packet's element name and whose namespace (when they name one) occurs in the packet.
 */
public class CustomPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		// Packet kinds other than IQ, message and presence get a null tag, which no listener
		// matches.
		String tag = packet instanceof IQ ? "iq" : packet instanceof Message ? "message" : packet instanceof Presence ? "presence" : null;
		String xml = packet.toXML();
		// A chat line without the app's role extensions (toId...) belongs to no stored conversation:
		// the open chat screen shows it (ChatActivity.ChatRecver cuts sender and CDATA body out of the packet).
		if (packet instanceof Message && xml != null && xml.contains("<![CDATA[") && !xml.contains("<toId")) {
			MyApplication app = MyApplication.getInstance();
			app.sendBroadcast(new Intent("com.app.chatMsg").putExtra("packet", xml).setPackage(app.getPackageName()));
		}
		for (BasePacketListener listener : Configure.getPacketPacketListener()) {
			if (tag == null || !tag.equalsIgnoreCase(listener.getTags())) {
				continue;
			}
			// Looks for the namespace in quotes, so xmlns="a:b" matches a listener whose getNss()
			// is a:b.
			if (listener.getNss() != null && (xml == null || !xml.contains("\"" + listener.getNss() + "\""))) {
				continue;
			}
			try {
				// A failing listener is only logged, so the remaining listeners still get the
				// packet.
				listener.processPacket(packet);
			} catch (Exception e) {
				Log.e("CustomPacketListener", "listener failed on " + xml, e);
			}
		}
	}
}
