/*
 * Handles the server's reply to a suggestion. For each opinion element under the matching query of
 * a result iq, it sends empty message 0 to the handler. An error reply with code 500 first shows a
 * short toast on the calling thread, and then parsing goes on. The handler must be set with
 * setHandler before an opinion element arrives.
 */
package com.app.packet;

import android.os.Handler;
import android.util.Xml;
import android.widget.Toast;

import com.app.core.BasePacketListener;
import com.app.core.MyApplication;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.jivesoftware.smack.packet.Packet;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SendSuggestListener extends BasePacketListener {

	private String nss = "com:youxuetong:suggestion";
	private String tags = "iq";
	private Handler handler;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public String getNss() {
		return nss;
	}

	@Override
	public String getTags() {
		return tags;
	}

	@Override
	public boolean processPacket(Packet packet) {
		if (packet.getError() != null && packet.getError().getCode() == 500) {
			Toast.makeText(MyApplication.getInstance(), "服务器错误",
					Toast.LENGTH_SHORT).show();
		}
		ByteArrayInputStream myStream = null;
		try {
			XmlPullParser pullParser = Xml.newPullParser();
			myStream = new ByteArrayInputStream(packet.toXML().getBytes(
					"UTF-8"));
			pullParser.setInput(myStream, "UTF-8");
			int eventType = pullParser.getEventType();
			boolean iqNode = false;
			boolean queryNode = false;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String nodeName = pullParser.getName();
					// An iq with no type attribute makes this call throw. The generic catch below
					// absorbs it, which ends the parse, so nothing is sent.
					if (nodeName.equalsIgnoreCase("iq")
							&& pullParser.getAttributeValue(null, "type")
									.equalsIgnoreCase("result")) {
						iqNode = true;
					} else if (iqNode && nodeName.equalsIgnoreCase("query")
							&& pullParser.getNamespace().equalsIgnoreCase(nss)) {
						queryNode = true;
					} else if (queryNode
							&& nodeName.equalsIgnoreCase("opinion")) {
						// One message is sent per opinion element, so a reply with two opinions
						// queues message 0 twice.
						handler.sendEmptyMessage(0);
					} else {
						// any other start tag ends parsing
						break;
					}
				}
				eventType = pullParser.next();
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (myStream != null)
					myStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return false;
	}
}
