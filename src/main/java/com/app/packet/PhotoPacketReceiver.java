/*
 * Parses server replies in the photo namespace and completes the requests that PhotoPacketAccesser
 * started. Each reply is turned back into XML and read with a pull parser. Its packet ID is used
 * to remove the matching PacketAccessInfo, and the query's first child element picks which kind of
 * request it answers. The parsed values or error attributes are stored on the info before the
 * matching finish task is submitted. processPacket always returns false, whether parsing succeeds
 * or throws.
 */
package com.app.packet;

import android.os.Bundle;
import android.util.Xml;

import com.app.core.BasePacketListener;
import com.app.packet.PhotoPacketAccesser.PhotoAddFinishTask;
import com.app.packet.PhotoPacketAccesser.PhotoObtainFinishTask;
import com.app.packet.PhotoPacketAccesser.PhotoUpdateFinishTask;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Packet;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PhotoPacketReceiver {

	public static final BasePacketListener sPacketListener = new BasePacketListener() {
		
		private String tags = "iq";
		private String nss = "com:youxuetong:photo";
		
		public String getNss() {
			return nss;
		}
		
		public String getTags() {
			return tags;
		}

		@Override
		public boolean processPacket(Packet packet) {
			try {
				return ParseData(packet);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		private boolean ParseData(Packet packet) throws XmlPullParserException, IOException {
			String packetID = packet.getPacketID();
			// A reply with no packet ID cannot be matched to a registered request, so it is
			// dropped before any parsing.
			if (packetID == null || packetID.trim().isEmpty()) {
				return false;
			}
			XmlPullParser parser = Xml.newPullParser();
			String packetXML = packet.toXML();
			ByteArrayInputStream is = new ByteArrayInputStream(packetXML.getBytes("UTF-8"));
			parser.setInput(is, "UTF-8");
			// The first next() moves to the root element, which must be iq. Its type attribute
			// selects result or error handling; any other type is dropped.
			parser.next();
			parser.require(XmlPullParser.START_TAG, null, "iq");
			String IQType = parser.getAttributeValue(null, "type");
			if (IQType.equalsIgnoreCase("result")) {
				ParseResultData(packetID, parser);
			} else if (IQType.equalsIgnoreCase("error")) {
				ParseErrorData(packetID, parser);
			}
			is.close();
			return false;
		}
		
		private void ParseErrorData(String packetid, XmlPullParser parser) throws XmlPullParserException, IOException {
			// The info is removed before anything else, so a second reply with the same ID finds
			// nothing and returns early.
			PacketAccessInfo info = PacketAccesser.getInstance().removeAccess(packetid);
			if (info == null) {
				return;
			}
			info.setError(true);
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, "com:youxuetong:photo", "query");
			parser.nextTag();
			// The query's first child element decides which finish task runs below; for example,
			// addphoto routes to PhotoAddFinishTask. Any name other than photolist, addphoto or
			// upphoto leaves the listener uncalled.
			String name = parser.getName();
			int eventType = parser.getEventType();
			Bundle photoData = new Bundle();
			// Scans forward to the first error element after that child and stores its code and
			// type as the result; if there is none, the result is left as it was.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("error")) {
					photoData.putString("code", parser.getAttributeValue(null, "code"));
					photoData.putString("type", parser.getAttributeValue(null, "type"));
					info.setResult(photoData);
					break;
				}
				eventType = parser.next();
			}
			if (name.equalsIgnoreCase("photolist")) {
				PhotoObtainFinishTask finishTask = new PhotoObtainFinishTask(info);
				PacketAccesser.getInstance().submit(finishTask);
			} else if (name.equalsIgnoreCase("addphoto")) {
				PhotoAddFinishTask finishTask = new PhotoAddFinishTask(info);
				PacketAccesser.getInstance().submit(finishTask);
			} else if (name.equalsIgnoreCase("upphoto")) {
				PhotoUpdateFinishTask finishTask = new PhotoUpdateFinishTask(info);
				PacketAccesser.getInstance().submit(finishTask);
			}
		}
		
		private void ParseResultData(String packetid, XmlPullParser parser) throws XmlPullParserException, IOException {
			PacketAccessInfo info = PacketAccesser.getInstance().removeAccess(packetid);
			if (info == null) {
				return;
			}
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, "com:youxuetong:photo", "query");
			parser.nextTag();
			String name = parser.getName();
			// The last start-tag name is kept in name, so each text event goes to the field whose
			// element opened it. For <item><photoid>7</photoid><url>u</url></item>, one PhotoItem
			// gets id "7" and url "u". An empty <photolist/> goes straight to its end tag and
			// delivers an empty list.
			if (name.equalsIgnoreCase("photolist")) {
				parser.nextTag();
				int eventType = parser.getEventType();
				List<PhotoItem> items = new ArrayList<PhotoItem>();
				PhotoItem item = null;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						name = parser.getName();
						if (name.equalsIgnoreCase("item")) {
							item = new PhotoItem();
						}
						break;
					case XmlPullParser.TEXT:
						if (name.equalsIgnoreCase("photoid")) {
							item.setId(parser.getText());
						} else if (name.equalsIgnoreCase("url")) {
							item.setUrl(parser.getText());
						}
						break;
					case XmlPullParser.END_TAG:
						name = parser.getName();
						if (name.equalsIgnoreCase("item")) {
							items.add(item);
						}
						// The finish task is submitted only when the closing photolist tag is
						// reached; if the document ends first, the info is already removed and no
						// callback is made.
						if (name.equalsIgnoreCase("photolist")) {
							Bundle photoData = new Bundle();
							// The cast holds because ArrayList is Serializable.
							photoData.putSerializable("photos", (Serializable)items);
							info.setResult(photoData);
							PhotoObtainFinishTask finishTask = new PhotoObtainFinishTask(info);
							PacketAccesser.getInstance().submit(finishTask);
							return;
						}
						break;
					}
					eventType = parser.next();
				}
			} else if (name.equalsIgnoreCase("addphoto")) {
				// An optional addition element may come before photoid, and its text is returned
				// as "point". For <addition>5</addition><photoid>9</photoid>, the result holds
				// point "5" and photoId "9", with photoUrl copied from the request.
				parser.nextTag();
				String name1 = parser.getName();
				String point = null;
				if ("addition".equals(name1)) {
					point = parser.nextText();
					parser.nextTag();
				}
				parser.require(XmlPullParser.START_TAG, null, "photoid");
				String photoId = parser.nextText();
				Bundle photoData = new Bundle();
				photoData.putString("photoId", photoId);
				photoData.putString("photoUrl", info.getData().getString("photoUrl"));
				if (point != null) {
					photoData.putString("point", point);
				}
				info.setResult(photoData);
				PhotoAddFinishTask finishTask = new PhotoAddFinishTask(info);
				PacketAccesser.getInstance().submit(finishTask);
			} else if (name.equalsIgnoreCase("upphoto")) {
				// The reply body is not read here; the result echoes the request's photoId and
				// photoUrl.
				Bundle requestData = info.getData();
				Bundle result = new Bundle();
				result.putString("photoId", requestData.getString("photoId"));
				result.putString("photoUrl", requestData.getString("photoUrl"));
				info.setResult(result);
				PhotoUpdateFinishTask finishTask = new PhotoUpdateFinishTask(info);
				PacketAccesser.getInstance().submit(finishTask);
			}
		}
		
	};
	
}
