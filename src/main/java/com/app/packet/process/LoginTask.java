package com.app.packet.process;

import android.content.Intent;
import android.util.Xml;

import com.app.bean.User;
import com.app.bean.Youxuetong;
import com.app.core.BasePacketListener;
import com.app.core.MyApplication;
import com.app.core.UserServ;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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

	/**
	 * Tells the waiting screen why the server refused the login: the splash screen
	 * (UserServ.getStartOrMain()) gets com.app.action.starterror, the login screen
	 * com.app.action.loginerror, with loginerror "nouser" (unknown account) or "wrongpasswd" (wrong
	 * password) and the text to show in reason. Other failures (no connection) send nothing.
	 */
	public static void sendLoginError(Exception e) {
		String message = String.valueOf(e.getMessage());
		String error = message.contains("account-disabled") ? "nouser" : message.contains("not-authorized") ? "wrongpasswd" : null;
		if (error == null) {
			return;
		}
		MyApplication app = MyApplication.getInstance();
		Intent intent = new Intent(UserServ.getInstance(app).getStartOrMain() ? "com.app.action.starterror" : "com.app.action.loginerror");
		intent.putExtra("loginerror", error);
		intent.putExtra("reason", "nouser".equals(error) ? "账号不存在" : "密码错误");
		app.sendBroadcast(intent);
	}

	@Override
	public String getNss() {
		return this.nss;
	}

	@Override
	public String getTags() {
		return this.tags;
	}

	/**
	 * The server's login reply (query in the SASL namespace, sent during the login exchange) holds
	 * the account id (uid), hadAvatar and bindPhone ("1"/"0") and the roles, each a role element with
	 * id, identity, accountId, userName, className and adminRole. They become the account with its
	 * role list (MyApplication.setSelect) and UserServ's avatar and phone flags, which the login
	 * screens read once login() has returned.
	 */
	@Override
	public boolean processPacket(Packet packet) throws XmlPullParserException {
		XmlPullParser pullParser = Xml.newPullParser();
		Youxuetong yxt = new Youxuetong();
		List<User> users = new ArrayList<User>();
		UserServ userServ = UserServ.getInstance(MyApplication.getInstance());
		boolean roles = false;
		try {
			pullParser.setInput(new ByteArrayInputStream(packet.toXML().getBytes("UTF-8")), "UTF-8");
			int eventType = pullParser.getEventType();
			String elementName = null;
			User user = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					elementName = pullParser.getName();
					if ("roles".equals(elementName)) {
						roles = true;
					} else if ("role".equals(elementName)) {
						user = new User();
						users.add(user);
					}
				} else if (eventType == XmlPullParser.TEXT && elementName != null) {
					String text = pullParser.getText();
					if (user != null) {
						if ("id".equals(elementName)) user.setId(text);
						else if ("identity".equals(elementName)) user.setIdentity(text);
						else if ("accountId".equals(elementName)) user.setAccountId(text);
						else if ("userName".equals(elementName)) user.setUserName(text);
						else if ("className".equals(elementName)) user.setClassName(text);
						else if ("adminRole".equals(elementName)) user.setAdminRole(text);
					} else if ("uid".equalsIgnoreCase(elementName)) {
						yxt.setAccountId(text);
					} else if ("hadAvatar".equals(elementName)) {
						userServ.setHadAvatar("1".equals(text));
					} else if ("bindPhone".equals(elementName)) {
						userServ.setBindPhone("1".equals(text));
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					elementName = null;
					if ("role".equals(pullParser.getName())) {
						user = null;
					}
				}
				eventType = pullParser.next();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Other IQs of this namespace carry no role list and leave the account as it is.
		if (roles) {
			yxt.setUserList(users);
			MyApplication.getInstance().setSelect(yxt);
		}
		return roles;
	}
}
