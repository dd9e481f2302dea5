/*
 * The contract for one incoming-packet handler. The two filters default to null, and a subclass
 * overrides them to narrow which packets reach it.
 */
package com.app.core;

import org.jivesoftware.smack.packet.Packet;

/**
 * A handler of incoming XMPP packets. CustomPacketListener hands it each packet whose element
 * name is getTags() ("iq", "message") and, when getNss() is not null, whose XML holds that
 * namespace. processPacket returns whether the packet was the one it waited for.
 */
public abstract class BasePacketListener {

	/**
	 * With null, any namespace matches.
	 */
	public String getNss() {
		return null;
	}

	/**
	 * Override this to choose the element name, such as "iq" or "message".
	 */
	public String getTags() {
		return null;
	}

	/**
	 * Return true only for the packet that was awaited. Any exception passes up to the caller.
	 */
	public abstract boolean processPacket(Packet packet) throws Exception;
}
