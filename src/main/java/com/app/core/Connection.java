/*
 * Builds a connection setup for the message server, opens the socket and returns the connected
 * XMPPConnection without logging in.
 */
package com.app.core;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * Opens the XMPP connection to the school's message server (SASL PLAIN, no TLS); UserServ then
 * logs in on it.
 */
public class Connection {
	/**
	 * Port 5222 is the standard XMPP client port.
	 */
	public static final String HOST = "im.example";
	public static final int PORT = 5222;

	public XMPPConnection getConnection() throws XMPPException {
		ConnectionConfiguration config = new ConnectionConfiguration(HOST, PORT);
		// Security is disabled, so the stream is not upgraded to TLS.
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setSASLAuthenticationEnabled(true);
		// Automatic reconnection is off, so after a drop the client must open a new connection
		// itself.
		config.setReconnectionAllowed(false);
		// The roster is not fetched at login and has to be requested separately.
		config.setRosterLoadedAtLogin(false);
		// Index 0 puts PLAIN first among the SASL mechanisms that Smack tries.
		SASLAuthentication.supportSASLMechanism("PLAIN", 0);
		XMPPConnection connection = new XMPPConnection(config);
		// connect() throws XMPPException when the server cannot be reached, and that exception
		// passes up to the caller.
		connection.connect();
		return connection;
	}
}
