/*
 * Listens for configuration IQ replies and passes a download address to a Handler. processPacket
 * first reports a code 500 error as the url "error", then reparses the packet XML expecting an iq
 * of type result, a query in the config namespace, then a url element with type yes, whose text is
 * sent in a Message under the key url. Any other start tag ends parsing early. A Handler must be
 * set before replies arrive, or nothing is sent.
 */
package com.app.packet;

import android.os.Bundle;
import android.os.Handler;
import android.util.Xml;

import com.app.core.BasePacketListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.jivesoftware.smack.packet.Packet;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CheckVersionListener extends BasePacketListener {
	private String nss = "com:youxuetong:config";
	private String tags = "iq";
	private Handler handler;

	/** 设置回调 */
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
		// A 500 error is reported but parsing still runs; the walk below then stops at once, since
		// the iq type is not result.
		if (packet.getError() != null
				&& packet.getError().getCode() == 500) {
			if (handler != null) {
				android.os.Message message = new android.os.Message();
				Bundle bundle = new Bundle();
				bundle.putString("url", "error");
				message.setData(bundle);
				handler.sendMessage(message);
			}
		}

		InputStream inputStream = null;
		try {
			inputStream = new ByteArrayInputStream(packet.toXML().getBytes(
					"UTF-8"));
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			String name;
			boolean isFoundResult = false;
			boolean isFoundQueryTag = false;
			// Each expected tag unlocks the next: isFoundResult gates query and isFoundQueryTag
			// gates url, and any start tag outside this chain returns false, e.g. an iq of type
			// error or a query child other than url.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("iq")
							&& parser.getAttributeValue(null,
									"type").equalsIgnoreCase(
									"result")) {
						isFoundResult = true;
					} else if (isFoundResult
							&& name.equalsIgnoreCase("query")
							&& parser.getNamespace().equalsIgnoreCase(
									"com:youxuetong:config")) {
						isFoundQueryTag = true;
					} else if (isFoundQueryTag
							&& name.equalsIgnoreCase("url")) {
						if (handler != null
								&& parser.getAttributeValue(null, "type")
										.equalsIgnoreCase("yes")) {
							// nextText reads the element text and leaves the parser on the url end
							// tag, so the loop goes on after it.
							String nextUrl = parser.nextText();
							Bundle bundle = new Bundle();
							bundle.putString("url", nextUrl);
							android.os.Message message = new android.os.Message();
							message.setData(bundle);
							handler.sendMessage(message);
						}
					} else {
						return false;
					}
					break;

				default:
					break;
				}
				eventType = parser.next();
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
			// The finally block closes the stream in every path, including the early return inside
			// the loop.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Returns false whether or not a url was found.
		return false;
	}

}
