/*
 * Handles IQ replies about the black list: one shared listener reparses each packet's XML, finds
 * the pending request by packet ID, stores a result or error bundle on it and submits the matching
 * finish task. processPacket calls ParseData, which reads the iq type and branches to
 * ParseResultData or ParseErrorData. Both claim the request through PacketAccesser.removeAccess,
 * so a request can be finished at most once, and both return without effect when no request is
 * pending.
 */
package com.app.packet;

import android.os.Bundle;
import android.util.Xml;

import com.app.core.BasePacketListener;
import com.app.packet.process.FriendTask;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.jivesoftware.smack.packet.Packet;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BlackListPacketReceiver {

	/**
	 * One instance is shared by every user of this class; its namespace and tag fields are read
	 * back through getNss and getTags.
	 */
	public final static BasePacketListener sPacketListener = new BasePacketListener() {
		private String nss = "com:youxuetong:rosterext";
		private String tags = "iq";

		@Override
		public String getNss() {
			return nss;
		}

		@Override
		public String getTags() {
			return tags;
		}

		// Parse failures are printed and reported as false; ParseData itself returns false in
		// every path, so the result is false for every packet.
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

		private boolean ParseData(Packet packet) throws XmlPullParserException,
				IOException {
			// The packet ID is the key of the pending request; addAccess stores entries under the
			// decimal hashCode of the PacketAccessInfo, so an info with hashCode 12345 is found
			// only by ID "12345".
			String packetID = packet.getPacketID();

			XmlPullParser parser = Xml.newPullParser();
			// The Packet object is serialised back to XML and reparsed from its UTF-8 bytes,
			// because the listener receives no stream.
			InputStream inputStream = new ByteArrayInputStream(packet.toXML()
					.getBytes("UTF-8"));
			parser.setInput(inputStream, "UTF-8");
			// The first next() moves onto the root element, which must be iq or require throws.
			parser.next();
			parser.require(XmlPullParser.START_TAG, null, "iq");
			String value = parser.getAttributeValue(null, "type");
			// Types other than result and error are ignored and leave any pending request in
			// place.
			if (value.equalsIgnoreCase("result")) {
				ParseResultData(packetID, parser);
			} else if (value.equalsIgnoreCase("error")) {
				ParseErrorData(packetID, parser);
			}

			inputStream.close();
			return false;
		}

		private void ParseErrorData(String packetId, XmlPullParser parser)
				throws XmlPullParserException, IOException {

			// Removing the entry both fetches the request and makes a repeated reply with the same
			// ID find nothing and be dropped.
			PacketAccessInfo packetAccessInfo = PacketAccesser.getInstance()
					.removeAccess(packetId);
			if (packetAccessInfo == null) {
				return;
			}
			// The error flag is set even if no error element follows, so hasError can be true
			// while getResult is null.
			packetAccessInfo.setError(true);
			parser.nextTag();
			// The error path accepts a query in any namespace, so both "com:youxuetong:black"
			// and "com:youxuetong:rosterext" replies are handled.
			parser.require(XmlPullParser.START_TAG,
					null, "query");
			parser.nextTag();
			// The child tag and its type are read before the scan below moves the parser, because
			// afterwards the parser sits on the error element.
			String curTag = parser.getName();
			String curType = parser.getAttributeValue(null, "type");
			int eventType = parser.getEventType();
			Bundle bundle = new Bundle();
			// Scans forward from the child tag to the first error start tag; its code and type
			// attributes become the result, e.g. code "404" and type "cancel" from <error
			// code="404" type="cancel"/>.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG
						&& parser.getName().equalsIgnoreCase("error")) {
					bundle.putString("code",
							parser.getAttributeValue(null, "code"));
					bundle.putString("type",
							parser.getAttributeValue(null, "type"));
					packetAccessInfo.setResult(bundle);
					break;
				}
				eventType = parser.next();
			}
			// The child tag chooses the finish task: blacklist for a failed fetch, black with type
			// add or delete for a failed change; any other tag submits no task.
			if (curTag.equalsIgnoreCase("blacklist")) {
				BlackListPacketAccesser.BlackListObtainFinishTask task = new BlackListPacketAccesser.BlackListObtainFinishTask(
						packetAccessInfo);
				PacketAccesser.getInstance().submit(task);
			} else if (curTag.equalsIgnoreCase("black")) {
				// This attribute was read from the black tag before the parser moved on.
				String value = curType;
				if ("add".equals(value)) {
					BlackListPacketAccesser.BlackListAddFinishTask task = new BlackListPacketAccesser.BlackListAddFinishTask(
							packetAccessInfo);
					PacketAccesser.getInstance().submit(task);
				} else if ("delete".equals(value)) {
					BlackListPacketAccesser.BlackListDeleteFinishTask task = new BlackListPacketAccesser.BlackListDeleteFinishTask(
							packetAccessInfo);
					PacketAccesser.getInstance().submit(task);
				}
			}

		}

		private void ParseResultData(String packetID, XmlPullParser parser)
				throws XmlPullParserException, IOException {
			PacketAccessInfo packetAccessInfo = PacketAccesser.getInstance()
					.removeAccess(packetID);
			if (packetAccessInfo == null) {
				return;
			}

			parser.nextTag();
			// Unlike the error path, a result must carry its query in the namespace getNss
			// returns, or require throws and processPacket returns false.
			parser.require(XmlPullParser.START_TAG,
					"com:youxuetong:rosterext", "query");
			parser.nextTag();

			String curTag = parser.getName();
			String type = parser.getAttributeValue(null, "type");
			// Only child types containing black go on: black for the list, addblack and
			// deleteblack for single changes; any other type leaves the request removed but never
			// finished.
			if (type == null || type.indexOf("black") < 0) {
				return;
			}
			if (curTag.equalsIgnoreCase("rosterlist")
					&& "black".equals(type)) {
				// Walks the rest of the document, building one BlackUserItem per item element and
				// keeping the last version text; version stays "0" when no version element
				// appears.
				int eventType = parser.getEventType();
				String name = null;
				String version = "0";
				boolean isNoUpdate = false;

				ArrayList<BlackUserItem> items = null;
				BlackUserItem item = null;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						name = parser.getName();
						if (name.equalsIgnoreCase("item")) {
							item = new BlackUserItem();
						} else if ("noupdate".equals(name)) {
							isNoUpdate = true;
						}
						break;
					case XmlPullParser.END_TAG:
						name = parser.getName();
						if (name.equalsIgnoreCase("item")) {
							// The list is created on the first closed item, so a reply with no
							// item elements stores null under users.
							if (items == null) {
								items = new ArrayList<BlackUserItem>();
							}
							items.add(item);
						}
						name = "";
						break;
					case XmlPullParser.TEXT:
						// Name keeps the last start tag and is cleared at each end tag, so text
						// after an end tag matches no field; item is null outside an item element.
						if (name.equalsIgnoreCase("uid")) {
							item.setHiNum(parser.getText());
						} else if (name.equalsIgnoreCase("username")) {
							item.setNickname(parser.getText());
						} else if (name.equalsIgnoreCase("head")) {
							item.setAvatar(parser.getText());
						} else if (name
								.equalsIgnoreCase("blacktime")) {
							item.setAddTime(parser.getText());
						} else if (name.equalsIgnoreCase("age")) {
							item.setAge(parser.getText());
						} else if (name.equalsIgnoreCase("province")) {
							item.setProvince(parser.getText());
						} else if (name.equalsIgnoreCase("city")) {
							item.setCity(parser.getText());
						} else if (name.equalsIgnoreCase("career")) {
							item.setCareer(parser.getText());
						} else if (name.equalsIgnoreCase("sex")) {
							item.setSex(parser.getText());
						} else if (name.equalsIgnoreCase("version")) {
							version = parser.getText();
						}
						break;
					default:
						break;
					}
					// A noupdate element stops the walk at once and no result bundle is stored, so
					// the finish task then sees getResult return null.
					if (isNoUpdate) {
						break;
					}
					eventType = parser.next();
				}
				if (!isNoUpdate) {
					Bundle bundle = new Bundle();
					bundle.putString("version", version);
					bundle.putSerializable("users", items);
					packetAccessInfo.setResult(bundle);
				}
				// The fetch finish task is submitted whether or not a result was stored.
				BlackListPacketAccesser.BlackListObtainFinishTask task = new BlackListPacketAccesser.BlackListObtainFinishTask(
						packetAccessInfo);
				PacketAccesser.getInstance().submit(task);
			} else if (curTag.equalsIgnoreCase("roster")) {
				// This re-reads the type attribute already checked above, so it is not null here.
				String value = parser.getAttributeValue(null, "type");
				if (value.equals("addblack")) {
					BlackListPacketAccesser.BlackListAddFinishTask task = new BlackListPacketAccesser.BlackListAddFinishTask(
							packetAccessInfo);
					PacketAccesser.getInstance().submit(task);
					/* 拉黑后重新查询关注列表 */
					FriendTask.getInstance().queryConcern(true);
				} else if (value.equals("deleteblack")) {
					BlackListPacketAccesser.BlackListDeleteFinishTask task = new BlackListPacketAccesser.BlackListDeleteFinishTask(
							packetAccessInfo);
					PacketAccesser.getInstance().submit(task);
				}
			}
		}
	};
}
