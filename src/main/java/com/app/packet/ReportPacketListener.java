/*
 * Reads the server's reply to a report request. It turns the packet back into XML and walks it
 * with a pull parser, then posts the toastshow runnable to the handler set through setHandler. The
 * parse sets a local flag when a report element is found and stores any error code in the shared
 * result field. The runnable reads that field later on the handler's thread. If no handler has
 * been set, no toast is posted.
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

/**
 * 处理举报用户的回应
 */
public class ReportPacketListener extends BasePacketListener {

	private String nss = "com:youxuetong:report";
	private String tags = "iq";
	/**
	 * Error code from the most recent reply, or empty when no error element was seen. It is
	 * written during parsing and read later by toastshow, so a reply processed before the runnable
	 * runs overwrites it.
	 */
	String result = "";
	private Handler handler = null;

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
		boolean shouldToastShow = false;
		result = "";
		ByteArrayInputStream myStream = null;
		try {
			XmlPullParser pullParser = Xml.newPullParser();
			myStream = new ByteArrayInputStream(packet.toXML().getBytes("UTF-8"));
			pullParser.setInput(myStream, "UTF-8");
			int eventType = pullParser.getEventType();
			boolean iqNode = false;
			boolean queryNode = false;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String nodeName = pullParser.getName();
					// Only an iq of type result or error is accepted here; an iq of any other type
					// reaches the break below and ends the parse.
					if (nodeName.equalsIgnoreCase("iq")
							&& ("result".equalsIgnoreCase(pullParser.getAttributeValue(null, "type")) || "error"
									.equalsIgnoreCase(pullParser.getAttributeValue(null, "type")) ) ) {
						String id = pullParser.getAttributeValue(null, "id");
						iqNode = true;
					} else if (iqNode && nodeName.equalsIgnoreCase("query") && "com:youxuetong:report".equalsIgnoreCase(pullParser.getNamespace()) ) {
						queryNode = true;
					} else if (queryNode && nodeName.equalsIgnoreCase("report")) {
						shouldToastShow = true;
					} else if (queryNode && nodeName.equalsIgnoreCase("error")) {
						result = pullParser.getAttributeValue(null, "code");
					} else {
						// any other start tag ends parsing
						break;
					}
				}
				eventType = pullParser.next();
			}

			myStream.close();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// This runs in finally, so a report tag found before a parse exception still posts the
			// toast.
			if (shouldToastShow && handler != null) {
				handler.post(toastshow);
			}
			try {
				if (myStream != null)
					myStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return false;

	}

	private Runnable toastshow = new Runnable() {

		@Override
		public void run() {
			// result is a field that is reset for each processed reply. Codes other than 400 or 500
			// show no toast.
			if ("".equals(result)) {
				Toast.makeText(MyApplication.getInstance(), "举报成功", Toast.LENGTH_LONG).show();
			} else if ("400".equals(result) || "500".equals(result)) {
				Toast.makeText(MyApplication.getInstance(), "Sorry,操作失败", Toast.LENGTH_LONG).show();
			}
		}
	};
}
