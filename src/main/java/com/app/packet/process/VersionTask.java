/*
 * A packet listener that returns false for every packet it receives, plus a private builder for an
 * IQ get query asking the server for its xmppversion.
 */
package com.app.packet.process;

import com.app.core.BasePacketListener;
import com.app.core.CommonIQ;
import com.app.core.UserServ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class VersionTask extends BasePacketListener{
	@Override
	public boolean processPacket(Packet packet) {
		return false;
	}
	
	
	private IQ buildXmlForConcernQuery() {
		StringBuffer cBuf = new StringBuffer(); 
		cBuf.append("<query xmlns=\"register\">").append("<xmppversion/>").append("</query>"); 
		IQ iq = new CommonIQ(cBuf.toString());
		// As a GET, the query expects a result carrying data rather than a bare acknowledgement.
		iq.setType(IQ.Type.GET);
		iq.setFrom(UserServ.getUsername()+"@"+"chat-server.example");
		iq.setTo("chat-server.example");
		return iq;
	}

}
