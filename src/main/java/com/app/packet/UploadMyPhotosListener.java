/*
 * Handles the reply to a photo upload. Each addphoto block in a result iq under the photo
 * namespace becomes a list of photo ids. At the block's end tag, that list and any addition text
 * are sent to the handler in a Message bundle. A 415 error code first shows a toast about the
 * photo count limit. Unknown start tags are skipped instead of ending the parse.
 */
package com.app.packet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.widget.Toast;

import com.app.core.BasePacketListener;
import com.app.core.MyApplication;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.jivesoftware.smack.packet.Packet;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UploadMyPhotosListener extends BasePacketListener {

	private String nss = "com:youxuetong:photo";
	private String tags = "iq";
	// 存放返回的photoId，用于上传
	private ArrayList<String> photoIds;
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
		if (packet.getError() != null && packet.getError().getCode() == 415) {
			Toast.makeText(MyApplication.getInstance(), "上传的照片数量超出上限",
					Toast.LENGTH_SHORT).show();
		}

		// One Message is shared by the whole parse. A copy is sent for each addphoto block,
		// because a Message that is already queued cannot be sent again.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		ByteArrayInputStream myStream = null;
		try {
			XmlPullParser pullParser = Xml.newPullParser();
			myStream = new ByteArrayInputStream(packet.toXML().getBytes("UTF-8"));
			pullParser.setInput(myStream, "UTF-8");
			int eventType = pullParser.getEventType();
			boolean iqNode = false;
			boolean queryNode = false;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = pullParser.getName();
					if (nodeName.equalsIgnoreCase("iq")
							&& pullParser.getAttributeValue(null, "type").equalsIgnoreCase("result")) {
						iqNode = true;
					} else if (iqNode && nodeName.equalsIgnoreCase("query")
							&& pullParser.getNamespace().equalsIgnoreCase(nss)) {
						queryNode = true;
					} else if (queryNode
							&& nodeName.equalsIgnoreCase("addphoto")) {
						photoIds = new ArrayList<String>();
					} else if (queryNode
							&& nodeName.equalsIgnoreCase("photoid")) {
						// A photoid seen before any addphoto start tag in this listener's lifetime
						// is dropped by this check.
						if (photoIds != null) {
							// nextText leaves the parser on the photoid end tag, which the END_TAG
							// case ignores. For
							// <addphoto><photoid>a</photoid><photoid>b</photoid></addphoto> the
							// list ends as [a, b].
							photoIds.add(pullParser.nextText());
						}
					} else if (queryNode
							&& nodeName.equalsIgnoreCase("addition")) {
						// The bundle is shared by every block in the packet, so an addition read
						// in one block stays present for later blocks unless replaced.
						bundle.putString("addition", pullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					String tag = pullParser.getName();
					if (photoIds != null
							&& tag.equalsIgnoreCase("addphoto")) {
						bundle.putStringArrayList("photoIds", photoIds);
						msg.setData(bundle);
						handler.sendMessage(Message.obtain(msg));
					}
					break;
				default:
					break;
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
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return false;
	}
}
