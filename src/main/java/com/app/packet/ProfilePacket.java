/*
 * Requests a user's profile or sends profile field updates over XMPP, and turns profile replies
 * into listener callbacks. Both obtain and update first register the instance in a static map
 * under the packet ID the caller supplies, then send the query from a new thread. The static
 * listener turns each reply back into XML and parses it. For a profile result it removes the
 * instance from sObtainPackets, saves the fields to the local database and sends a Message through
 * the instance's handler. SimpleHandler then calls onSuccess or onError on that handler's thread.
 */
package com.app.packet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import com.app.core.BasePacketListener;
import com.app.core.CommonIQ;
import com.app.core.MyApplication;
import com.app.core.UserServ;
import com.app.util.DatabaseUtil;
import com.nostra13.universalimageloader.utils.L;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProfilePacket {
	/**
	 * Message.what for profile replies. SimpleHandler and handle test for 0 directly, so this
	 * value must stay 0.
	 */
	public static final int HANDLE_MESSAGE_OBTAIN = 0;
	public static final int HANDLE_MESSAGE_UPDATE = 1;
	
	public static final String PROFILE_PACKET_OBTAIN = "obtain";
	public static final String PROFILE_PACKET_UPDATE = "update";
	
	public static final String PACKET_ERROR_CODE = "code";
	public static final String PACKET_ERROR_TYPE = "type";
	
	/**
	 * Pending obtain requests keyed by the caller's packet ID. Reusing an ID replaces the earlier
	 * instance, and an entry is removed when its userinfo reply or error arrives.
	 */
	public static final Map<String, ProfilePacket> sObtainPackets = new HashMap<String, ProfilePacket>();
	public static final Map<String, ProfilePacket> sUpdatePackets = new HashMap<String, ProfilePacket>();
	
	private Handler mHandler = null;
	private OnObtainListener mObtainListener = null;
	private OnUpdateListener mUpdateListener = null;
	
	public interface OnObtainListener {
		
		public void onSuccess(Bundle data);
		
		public void onError(String errorType, String errorCode);
	}
	
	public interface OnUpdateListener {
		
		public void onSuccess();
		
		public void onError(String errorType, String errorCode);
	}
	
	/**
	 * Expects msg.obj to be the ProfilePacket and arg1 to be 1 for success; any other arg1 means
	 * error, with the data Bundle holding the "code" and "type" strings.
	 */
	public static class SimpleHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Bundle data = msg.getData();
				ProfilePacket mPacket = (ProfilePacket) msg.obj;
				if (mPacket == null || mPacket.mObtainListener == null) {
					return ;
				}
				if (msg.arg1 == 1) {
					mPacket.mObtainListener.onSuccess(data);
				} else {
					String errorCode = data.getString(PACKET_ERROR_CODE);
					String errorType = data.getString(PACKET_ERROR_TYPE);
					mPacket.mObtainListener.onError(errorType, errorCode);
				}
			}
		}
		
	}
	
	/**
	 * Only obtain messages are forwarded, and only when a listener is set. obj is set to this so
	 * SimpleHandler can reach the listener. mHandler must be set through the constructor or
	 * setHandler before a reply arrives.
	 */
	private void handle(Message msg) {
		if (msg.what == 0 && this.mObtainListener != null) {
			msg.obj = this;
			mHandler.sendMessage(msg);
		}
	}
	
	public ProfilePacket() {
		
	}
	
	public ProfilePacket(Handler handler) {
		mHandler = handler;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}
	
	public Handler getHandler() {
		return mHandler;
	}
	
	public void setOnObtainListener(OnObtainListener listener) {
		mObtainListener = listener;
	}
	
	public void setOnUpdateListener(OnUpdateListener listener) {
		mUpdateListener = listener;
	}
	
	/**
	 * A null listener keeps the one already set. The map entry is made before the thread starts,
	 * so it exists before the query is sent. packetId should be unique among pending obtains,
	 * since the map holds one instance per ID.
	 */
	public void obtain(String packetId, String hiNum, OnObtainListener listener) {
		if (listener != null) {
			mObtainListener = listener;
		}
		sObtainPackets.put(packetId, this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bundle userInfo = DatabaseUtil.getUserInfo(hiNum);
				if (userInfo != null) {
					userInfo.getString("version");
				}
				StringBuilder s = new StringBuilder();
				// The query holds an empty userinfo element followed by the escaped uid; the reply
				// is recognised by a userinfo first child.
				s.append("<query xmlns=\"com:youxuetong:userinfo\">");
				s.append("<userinfo/>");
				s.append("<uid>");
				s.append(StringUtils.escapeForXML(hiNum));
				s.append("</uid>");
				s.append("</query>");
				CommonIQ iq = new CommonIQ(s.toString());
				iq.setPacketID(packetId);
				iq.setType(IQ.Type.GET);
				iq.setFrom(UserServ.getUsername() + "@im.example");
				iq.setTo("im.example");
				UserServ.getInstance(MyApplication.getInstance()).sendPacket(iq);
			}
		}).start();
	}

	/**
	 * Each map entry becomes a field whose label attribute is the key and whose value element is
	 * the value. For example, {nick=x} with type t gives <update type="t"><field
	 * label="nick"><value>x</value></field></update>. Field order follows the map's iteration
	 * order.
	 */
	public void update(String packetId, final String hiNum, final String type, final Map<String, String> fields, OnUpdateListener listener) {
		if (listener != null) {
			mUpdateListener = listener;
		}
		sUpdatePackets.put(packetId, this);
		
		new Thread(new Runnable() {
			
			public void run() {
				StringBuilder s = new StringBuilder();
				s.append("<query xmlns=\"com:youxuetong:userinfo\">");
				s.append("<uid>");
				s.append(StringUtils.escapeForXML(hiNum));
				s.append("</uid>");
				s.append("<update type=\"");
				s.append(StringUtils.escapeForXML(type));
				s.append("\">");
				
				for (String field : fields.keySet()) {
					s.append("<field label=\"");
					s.append(StringUtils.escapeForXML(field));
					s.append("\">");
					s.append("<value>");
					s.append(StringUtils.escapeForXML(fields.get(field)));
					s.append("</value>");
					s.append("</field>");
				}
				s.append("</update>");
				s.append("</query>");
				CommonIQ iq = new CommonIQ(s.toString());
				iq.setPacketID(packetId);
				iq.setType(IQ.Type.GET);
				iq.setFrom(UserServ.getUsername() + "@im.example");
				iq.setTo("im.example");
				UserServ.getInstance(MyApplication.getInstance()).sendPacket(iq);
			}
		}).start();
	}
	
	
	public static final BasePacketListener sProfilePacketListener = new BasePacketListener() {

		private String nss = "com:youxuetong:userinfo";
		private String tags = "iq";
		
		public String getNss() {
			return nss;
		}

		public String getTags() {
			return tags;
		}

		// Logs the raw reply, then parses it. The return value is false in every case, including
		// when parsing throws.
		public boolean processPacket(Packet packet) {
			Log.d("nearpacket lis", packet.toXML());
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
			XmlPullParser parser = Xml.newPullParser();
			String packetXML = packet.toXML();
			ByteArrayInputStream is = new ByteArrayInputStream(packetXML.getBytes("UTF-8"));
			parser.setInput(is, "UTF-8");
			parser.next();
			// The first next() moves to the root element, which must be iq. Its type attribute
			// selects result or error handling; any other type is dropped.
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
		
		private void ParseResultData(String packetId, XmlPullParser parser) throws XmlPullParserException, IOException {
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, "com:youxuetong:userinfo", "query");
			parser.nextTag();
			String name = parser.getName();
			// The instance is removed only for userinfo replies, so one reply completes at most
			// one pending obtain.
			if (name.equalsIgnoreCase("userinfo")) {
				ProfilePacket packet = sObtainPackets.remove(packetId);
				if (packet == null) {
					return ;
				}
				parser.nextTag();
				int eventType = parser.getEventType();
				Bundle userInfo = new Bundle();
				// Each leaf element's text is stored under its tag name:
				// <nick>x</nick><sex>f</sex> gives nick="x" and sex="f". A repeated tag keeps only
				// its last text, because putString overwrites.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						name = parser.getName();
						break;
					case XmlPullParser.TEXT:
						userInfo.putString(name, parser.getText());
						break;
					case XmlPullParser.END_TAG:
						name = parser.getName();
						// On the closing userinfo tag, the collected fields are saved to the local
						// database and then delivered with arg1 set to 1, which SimpleHandler
						// treats as success.
						if (name.equalsIgnoreCase("userinfo")) {
							// 将results保存再本地缓存中
							DatabaseUtil mbUtil = new DatabaseUtil();
							mbUtil.open();
							mbUtil.insertOrUpdateUser(userInfo);
							mbUtil.close();
							Log.d(getClass().getName(), "insertOrUpdateUser==========");
							Message msg = Message.obtain();
							msg.what = HANDLE_MESSAGE_OBTAIN;
							msg.arg1 = 1;
							msg.setData(userInfo);
							packet.handle(msg);
							return ;
						}
						break;
					}
					eventType = parser.next();
				}
			} else if (name.equalsIgnoreCase("update")) {
				
			} else if (name.equalsIgnoreCase("location")) {
				
			}
		}
		
		private void ParseErrorData(String packetId, XmlPullParser parser) throws XmlPullParserException, IOException {
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, "com:youxuetong:userinfo", "query");
			parser.nextTag();
			String name = parser.getName();
			int eventType = parser.getEventType();
			String errorCode = null;
			String errorType = null;
			// Finds the first error element after the query's first child. If there is none, code
			// and type stay null and are passed on as null.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("error")) {
					errorCode = parser.getAttributeValue(null, "code");
					errorType = parser.getAttributeValue(null, "type");
					L.d("[ProfilePacketListener]错误码：%s, 类型：%s", errorCode, errorType);
					break;
				}
				eventType = parser.next();
			}
			
			// Only userinfo errors reach a listener. The instance is removed so later replies with
			// the same ID are ignored, and arg1 set to 0 marks the message as an error for
			// SimpleHandler.
			if (name.equalsIgnoreCase("userinfo")) {
				ProfilePacket pp = sObtainPackets.remove(packetId);
				if (pp == null) {
					return ;
				}
				Bundle data = new Bundle();
				data.putString(PACKET_ERROR_CODE, errorCode);
				data.putString(PACKET_ERROR_TYPE, errorType);
				Message msg = Message.obtain();
				msg.what = HANDLE_MESSAGE_OBTAIN;
				msg.arg1 = 0;
				msg.setData(data);
				pp.handle(msg);	
			} else if (name.equalsIgnoreCase("update")) {
				
			} else if (name.equalsIgnoreCase("location")) {
				
			}
		}
	};
}
