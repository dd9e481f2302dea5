/*
 * Holds the app's single XMPP session over Smack: it builds chat, typing-state, receipt and burn
 * messages and sends them all through one shared connection, logging in again when a send finds
 * that connection down. login opens a fresh connection, registers a generic IQ provider for each
 * entry of Configure.elements() plus one packet listener, authenticates with the static username
 * and password, then asks for config updates. sendPacket and relogin call each other: a failed
 * send calls relogin, which reads the stored user from DBHelper and calls login, and login's
 * config IQ goes back out through sendPacket. The static flag mBCanSend gates every send and is
 * switched by login, logout and the send-failure paths. Broadcasts with action "com.app.net"
 * report network loss or recovery.
 */
package com.app.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.app.listener.SendMsgListener;
import com.app.util.DatabaseUtil;
import com.app.util.IntentCacheHelper;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class UserServ {
	/**
	 * Replaced by each login and set to null by relogin or a failed login, so every use checks it
	 * for null first.
	 */
	private XMPPConnection connection = null;
	/**
	 * Created lazily by getInstance and then shared by every caller.
	 */
	private static UserServ userServ;
	/**
	 * Static so the static getUsername and the send methods read one shared account; the
	 * constructor is handed these same static values, so it writes them back unchanged.
	 */
	private static String username = "";
	private static String password = "";
	/**
	 * Set by login to "@" plus the service name; with service "host", account "42" becomes
	 * "42@host/android" in every address built here, and before login the domain is missing.
	 */
	public String serverName = "";
	private Context context;
	private boolean hadAvatar = true;
	private boolean bindPhone = true;
	/**
	 * Checked first by sendPacket; while false, packets are dropped with only a log line and no
	 * error callback.
	 */
	public static boolean mBCanSend;
	/**
	 * Only cleared here, by logout.
	 */
	public static boolean isinit = false;

	public static boolean isinitconfig = false;

	private LoginState loginState = LoginState.nologin;

	private SendMsgListener sendmsgListener = null;

	/**
	 * A single instance, so relogin can remove exactly the listener that login added.
	 */
	private CustomPacketListener packetListener = new CustomPacketListener();

	public static enum LoginState {
		logining, logined, nologin;
		/**
		 * An unknown string, or null, gives nologin instead of the exception valueOf would throw.
		 */
		public static LoginState fromString(String str) {
			try {
				return LoginState.valueOf(str);
			}
			catch (Exception e) {
				return nologin;
			}
		}
	}

	public static enum LoginType {
		login, online;
		/**
		 * Falls back to login for unknown or null input.
		 */
		public static LoginType fromString(String str) {
			try {
				return LoginType.valueOf(str);
			}
			catch (Exception e) {
				return login;
			}
		}
	}

	private boolean isneterr = false;

	/**
	 * Set by the first relogin and never cleared here; login reads it to remove its earlier IQ
	 * providers before adding them again.
	 */
	private boolean relogin = false;

	private boolean relogin_conflict;

	/**
	 * Result of the current login call: "success" unless its catch block sets "connectionerror".
	 */
	private String loginFail;

	private boolean startOrMain;

	public void setStartOrMain(boolean b) {
		startOrMain = b;
	}

	public boolean getStartOrMain() {
		return startOrMain;
	}

	public boolean hadAvatar() {
		return hadAvatar;
	}

	public boolean isBindPhone() {
		return bindPhone;
	}

	public void setHadAvatar(boolean hadAvatar) {
		this.hadAvatar = hadAvatar;
	}

	public void setBindPhone(boolean bindPhone) {
		this.bindPhone = bindPhone;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	private UserServ() {}

	private UserServ(String username, String password, Context context) {
		UserServ.username = username;
		UserServ.password = password;
		this.context = context;
	}

	/**
	 * Only the first call uses its context; later calls return the same instance unchanged, so
	 * setContext is the way to replace it.
	 */
	public static UserServ getInstance(Context context) {
		if (userServ == null) {
			userServ = new UserServ(username, password, context);
		}
		return userServ;
	}

	public boolean isNeterr() {
		return isneterr;
	}

	public void setSendMsgListener(SendMsgListener listener) {
		sendmsgListener = listener;
	}

	/**
	 * boundle must hold "to_accId" and "fromId" for the addresses, plus the seven keys copied into
	 * extension elements, and body must not be null. The "duration" and "maximageurl" elements are
	 * added only when given.
	 */
	public void sendMsg(String packetId, Message.Type t, String body, Bundle boundle, String blobContent, int duration, String maxImageUrl) {
		Message msg = new Message();
		msg.setAddCDATA(false);
		msg.setPacketID(packetId);
		msg.setType(t);
		// Escapes only &, < and > by hand. The & replace must run first, or the & in "&lt;" and
		// "&gt;" would be escaped again. setAddCDATA(false) means the escaped text goes out as is.
		msg.setBody(body.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"), blobContent);
		msg.setTo(boundle.getString("to_accId") + serverName+"/android");
		msg.setFrom(boundle.getString("fromId") + serverName+"/android");
		DefaultPacketExtension fromIdExtension = new DefaultPacketExtension("fromId", null);
		fromIdExtension.setValue(boundle.getString("fromId"));
		msg.addExtension(fromIdExtension);
		DefaultPacketExtension fromTypeExtension = new DefaultPacketExtension("fromType", null);
		fromTypeExtension.setValue(boundle.getString("fromType"));
		msg.addExtension(fromTypeExtension);
		DefaultPacketExtension fromNameExtension = new DefaultPacketExtension("fromName", null);
		fromNameExtension.setValue(boundle.getString("fromName"));
		msg.addExtension(fromNameExtension);
		DefaultPacketExtension toIdExtension = new DefaultPacketExtension("toId", null);
		toIdExtension.setValue(boundle.getString("toId"));
		msg.addExtension(toIdExtension);
		DefaultPacketExtension toNameExtension = new DefaultPacketExtension("toName", null);
		toNameExtension.setValue(boundle.getString("toName"));
		msg.addExtension(toNameExtension);
		DefaultPacketExtension toTypeExtension = new DefaultPacketExtension("toType", null);
		toTypeExtension.setValue(boundle.getString("toType"));
		msg.addExtension(toTypeExtension);
		DefaultPacketExtension toMobileExtension = new DefaultPacketExtension("toMobile", null);
		toMobileExtension.setValue(boundle.getString("toMobile"));
		msg.addExtension(toMobileExtension);

		// Zero or a negative duration leaves the element out; a 5 is sent as the text "5".
		if (duration > 0) {
			DefaultPacketExtension voiceExtension = new DefaultPacketExtension("duration", null);
			voiceExtension.setValue(String.valueOf(duration));
			msg.addExtension(voiceExtension);
		}
		if (maxImageUrl != null && maxImageUrl.length() > 0) {
			DefaultPacketExtension voiceExtension = new DefaultPacketExtension("maximageurl", null);
			voiceExtension.setValue(maxImageUrl);
			msg.addExtension(voiceExtension);
		}
		sendPacket(msg);
	}

	
	/**
	 * The sender is the static username. With null or empty ids, a bare message goes out with no
	 * burn element.
	 */
	public void sendburnMsg(String packetId, Message.Type t, String accId, String mobile,String ids) {//阅后即焚
		Message msg = new Message();
		msg.setAddCDATA(false);
		msg.setPacketID(packetId);
		msg.setType(t);
		msg.setTo(accId + serverName+"/android");
		msg.setFrom(username + serverName+"/android");
		if (ids != null && ids.length() > 0) {
			DefaultPacketExtension burn = new DefaultPacketExtension("burn", null);
			burn.setAttrs("burn", "id", ids);
			msg.addExtension(burn);
		}
		
		sendPacket(msg);
	}
	/**
	 * Sends a chat-state "composing" element whose type attribute carries inputType.
	 */
	public void sendInput(String to, String inputType) {
		Message msg = new Message();
		msg.setTo(to + serverName+"/android");
		msg.setFrom(UserServ.username + serverName+"/android");
		msg.setType(Message.Type.chat);
		DefaultPacketExtension pPacketExtension = new DefaultPacketExtension("composing", "http://jabber.org/protocol/chatstates");
		pPacketExtension.setAttrs("composing", "type", inputType);
		msg.addExtension(pPacketExtension);
		sendPacket(msg);
	}

	/**
	 * paused becomes the element name itself, so "paused" yields an empty paused element in the
	 * chatstates namespace.
	 */
	public void sendChatstates(String paused, String to) {
		Message msg = new Message();
		msg.setTo(to + serverName+"/android");
		msg.setFrom(UserServ.username + serverName+"/android");
		msg.setType(Message.Type.chat);
		DefaultPacketExtension pPacketExtension = new DefaultPacketExtension(paused, "http://jabber.org/protocol/chatstates");
		msg.addExtension(pPacketExtension);
		sendPacket(msg);
	}

	/**
	 * The only payload is receivedMsg, set through setRecvMsg; there is no body.
	 */
	public void sendReceivedMsg(String receivedMsg, String to) {
		Message msg = new Message();
		msg.setTo(to + serverName+"/android");
		msg.setFrom(UserServ.username + serverName+"/android");
		msg.setType(Message.Type.chat);
		msg.setRecvMsg(receivedMsg);
		sendPacket(msg);
	}

	/**
	 * Drops the packet when the gate is closed or it is null. Otherwise it caches it, then sends
	 * it if the connection is both authenticated and connected. If not, or if sending throws, the
	 * connection is dropped and relogin runs: failure broadcasts code "500" and calls
	 * OnSendMsgError with the packet's recipient and id, while success broadcasts "200". This
	 * method does not send the packet again after a successful relogin.
	 */
	public void sendPacket(final Packet packet) {
		if (!mBCanSend) {
			Log.d("WARN","网络断开~~~~~~~~~~~~~~~~~~~~~");
			return;
		}
		if (packet == null) {
			Log.d("WARN","发送的packet为空~~~~~~~~~~~~~~~~~~~~~");
			return;
		}
		Log.e("SEND", packet.toXML());
		try {
			// Any earlier cached packet is recycled before this one replaces it; a failure here is
			// printed and does not stop the send.
			if (IntentCacheHelper.getInstance(Packet.class).getObject() != null)
				IntentCacheHelper.getInstance(Packet.class).recycle();
			IntentCacheHelper.getInstance(Packet.class).setObject(packet);
		}
		catch (Exception e2) {
			e2.printStackTrace();
		}
		try {
			
			if (connection != null && connection.isAuthenticated() && connection.isConnected() ) {
				connection.sendPacket(packet);

			}
			else {
				// The gate is cleared before relogin, so any sends made before login sets it again
				// are dropped.
				if (connection != null)connection.disconnect();
				mBCanSend = false;

				String relogin = relogin();
				if (!"success".equals(relogin)) {
					sendErrInfoBroadCasttoAll("网络连接失败");

					if (sendmsgListener != null) {
						sendmsgListener.OnSendMsgError(packet.getTo(), packet.getPacketID());

					}
				}
				else {
					sendOkConnectionBroadCast();
				}
			}
		}
		catch (Exception e1) {
			// An exception during sending takes the same recovery path as an unusable connection.
			mBCanSend = false;
			e1.printStackTrace();
			
			if (connection != null) connection.disconnect();
			String relogin = relogin();
			if (!"success".equals(relogin)) {
				sendErrInfoBroadCasttoAll("网络连接失败");
				if (sendmsgListener != null) sendmsgListener.OnSendMsgError(packet.getTo(), packet.getPacketID());
			}
			else {
				sendOkConnectionBroadCast();
			}
		
		}
		
	}

	public boolean getReloginConflict() {
		return relogin_conflict;
	}

	public void setReloginConflict(boolean relogin_conflict) {
		this.relogin_conflict = relogin_conflict;
	}
	
	public LoginState getLoginState() {
		return loginState;
	}

	/**
	 * Tears down the current connection and its listener, then returns "err" if the app is marked
	 * logged out. Otherwise it loads the stored login user, copies the credentials into the
	 * statics and returns login(LoginType.online)'s result; any exception, such as a null user
	 * bundle, leaves "err". The database is closed in the finally block.
	 */
	public String relogin() {
		if (connection != null) {
			connection.removePacketListener(packetListener);
			connection.disconnect();
			connection = null;
		}
		// Checked after the teardown, so a logged-out app ends up with no connection and no login
		// attempt.
		boolean appisLogout = GlobalSharedPreferences.getInstance().getBoolPreferences("appisLogout", false);
		if (appisLogout) {
			return "err";
		}

		String result = "err";
		DBHelper db = null;
		// Set before login runs, so login knows that its providers are already registered.
		relogin_conflict = true;
		relogin = true;
		Log.e("relogin", "重新登录。。。。。。。。。。。。。。。。");
		try {
			db = new DBHelper(MyApplication.getInstance());
			Bundle user = db.getLoginUser();

			String usernameString = user.getString("username");
			String passwordString = user.getString("password");

			setUsername(usernameString);
			setPassword(passwordString);
			Log.e("UserServ 重新登录", getUsername());
			result = login(LoginType.online);

		}
		catch (java.lang.Exception e) {
			e.printStackTrace();
		}
		finally {
			if (db != null) db.close();
		}
		return result;
	}

	/**
	 * Marks isneterr and broadcasts code "500" with msg under "neterr".
	 */
	private void sendErrInfoBroadCasttoAll(String msg) {
		isneterr = true;
		Intent intent = new Intent();
		intent.setAction("com.app.net");
		intent.putExtra("neterr", msg);
		intent.putExtra("neterrcode", "500");
		MyApplication.getInstance().sendBroadcast(intent);
	}

	/**
	 * Carries only code "200"; isneterr is cleared by a successful login, not here.
	 */
	private void sendOkConnectionBroadCast() {
		Intent intent = new Intent();
		intent.setAction("com.app.net");
		intent.putExtra("neterrcode", "200");
		MyApplication.getInstance().sendBroadcast(intent);
	}

	public static LoginType loginOrOnline;

	public String login(LoginType type) {
		loginOrOnline = type;
		loginState = LoginState.logining;
		loginFail = "success";
		try {
			// 鉴权
			if (connection != null && connection.isConnected()) {
				connection.disconnect();
			}
			connection = new Connection().getConnection();
			// The same account logging in elsewhere ends this stream with a conflict: back to LoginActivity ("beoutline").
			connection.addConnectionListener(new AbstractConnectionListener() {
				@Override
				public void connectionClosedOnError(Exception e) {
					if (e instanceof XMPPException && ((XMPPException) e).getStreamError() != null
							&& "conflict".equals(((XMPPException) e).getStreamError().getCode())) {
						MyApplication.getInstance().handler.sendEmptyMessage(0);
					}
				}
			});
			// A service name of "host" gives "@host".
			this.serverName = "@" + connection.getServiceName();
			if (relogin) {
				for (String[] element : Configure.elements()) {
					ProviderManager.getInstance().removeIQProvider(element[0], element[1]);// 处理conflict的provider已经注册过
				}
			}
			for (String[] element : Configure.elements()) {
				// Each entry is an element name and namespace pair, both passed on to the
				// provider.
				ProviderManager.getInstance().addIQProvider(element[0], element[1], new CommonIqProvider(element[0], element[1]));

			}
			Configure.getPacketPacketListener();

				// packetFilter accepts everything, so the listener sees every incoming packet.
				connection.addPacketListener(packetListener, packetFilter);
				connection.login(UserServ.username, password);

			// getUser returns the full address; parseName keeps the part before "@", so
			// "42@host/android" gives "42".
			this.setUsername(StringUtils.parseName(connection.getUser()));
			// Opened before the config IQ below, which sendPacket would otherwise drop.
			mBCanSend = true;
		
			String configVer = Configure.getConfigVer();
			IQ iq = new CommonIQ("<query xmlns=\"com:youxuetong:config\"><update/><version>" + configVer+ "</version></query>");
			iq.setType(IQ.Type.GET);
			iq.setTo("messaging.example");
			iq.setFrom(getUsername()+"@messaging.example");
			sendPacket(iq);

		}
		catch (Exception e) {
			// On any failure the error is reported through LoginTask and the connection is dropped
			// with disconnect errors ignored. Because the gate is left open, the next sendPacket
			// finds no connection and takes the relogin branch.
			loginFail = "connectionerror";
			com.app.packet.process.LoginTask.sendLoginError(e);
			if (connection != null) {
				try {
					connection.disconnect();
				}
				catch (Exception e1) {}
			}
			connection = null;
			mBCanSend = true;

			e.printStackTrace();
		}
		// isneterr is cleared and the state becomes logined only on success.
		if ("success".equals(loginFail)) {
			isneterr = false;
			loginState = LoginState.logined;
		}
		return loginFail;
	}

	PacketFilter packetFilter = new PacketFilter() {

		@Override
		public boolean accept(Packet packet) {
			return true;
		}

	};

	/**
	 * Closes the gate before disconnecting. The database reset and init flags run even with no
	 * connection, while credentials stay as they are.
	 */
	public void logout() {
		if (connection != null) {
			try {
				mBCanSend = false;

				connection.disconnect();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		DatabaseUtil.reset();
		isinit = false;
		isinitconfig = false;
	}

	public static String getUsername() {
		return username;
	}

	public void setUsername(String usernameinput) {
		username = usernameinput;
	}

	public void setPassword(String passwordinput) {
		password = passwordinput;
	}

	/**
	 * Rebuilds the inner XML of an IQ child as a string and wraps it, with this provider's
	 * namespace, in a CommonIQ.
	 */
	private class CommonIqProvider implements IQProvider {
		private String elementname;
		private String xmlns;

		public CommonIqProvider(String elementname, String xmlns) {
			super();
			this.elementname = elementname;
			this.xmlns = xmlns;
		}

		@Override
		public IQ parseIQ(XmlPullParser parser) throws Exception {

			StringBuffer str = new StringBuffer();
			while (true) {
				// Parsing starts on the element's own start tag, so the first next() moves to its
				// content.
				int eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG) {
					str.append("<" + parser.getName());
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						// The parser hands back unescaped values, so they are escaped again; text
						// "a<b" is written as "a&lt;b".
						str.append(" " + parser.getAttributeName(i) + "=\"" + StringUtils.escapeForXML(parser.getAttributeValue(i)) + "\" ");
					}
					str.append(">");
				} else if (eventType == XmlPullParser.END_TAG) {
					// Parsing ends at the first closing tag named elementname, and that tag is not
					// written into the string.
					if (elementname.equals(parser.getName())) {
						break;
					} else {
						str.append("</" + parser.getName() + ">");
					}
				} else if (eventType == XmlPullParser.TEXT) {
					str.append(StringUtils.escapeForXML(parser.getText()));
				}

			}
			return new CommonIQ(xmlns, str.toString().trim());
		}

	}

}
