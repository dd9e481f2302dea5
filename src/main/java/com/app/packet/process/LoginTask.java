package com.app.packet.process;

import android.util.Log;
import android.util.Xml;

import com.app.core.BasePacketListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.jivesoftware.smack.packet.Packet;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 处理登录返回的xml
 */
public class LoginTask extends BasePacketListener {
	private static LoginTask loginTask = null;

	/**
	 * The same namespace and tag as LoginErrorTask, so both listeners can match the same packets.
	 */
	private String nss = "urn:ietf:params:xml:ns:xmpp-sasl";
	
	private String tags = "iq";

	public static LoginTask getInstance() {
		if (loginTask == null) {
			loginTask = new LoginTask();
		}
		return loginTask;
	}

	@Override
	public String getNss() {
		return this.nss;
	}

	@Override
	public String getTags() {
		return this.tags;
	}

	@Override
	public boolean processPacket(Packet packet) throws XmlPullParserException {
		Log.e("LoginTask:", packet.toXML() + "");

		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(
					new ByteArrayInputStream(packet.toXML().getBytes(
							"UTF-8")), "UTF-8");
			int eventType = pullParser.getEventType();
			boolean done = false;
			String elementName = null;
			// The uid and id values are only logged and nothing is stored, so this listener has no
			// side effects.
			while (done == false) {
				if (eventType == XmlPullParser.START_TAG) {
					elementName = pullParser.getName();// 获得节点的名称

				} else if (eventType == XmlPullParser.TEXT) {
					if ("uid".equalsIgnoreCase(elementName)) {
						Log.e("uid_______________:",
								pullParser.getText().toString() + "");
					} else if ("id".equals(elementName)) {
						Log.e("id~~~~~~~~~~~~~~~:",
								pullParser.getText().toString() + "");
					}
				}// 显示对应的内容
				else if (eventType == XmlPullParser.END_TAG) {
					if (pullParser.getName().equals("iq")) {
						done = true;
					}
				}
				eventType = pullParser.next();// 读取下一个节点属性
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Always reports the packet as handled, even after an encoding or IO failure.
		return true;
	}
}
