/*
 * Stores class records from server IQ replies and tells the UI. processPacket reads the iq type
 * into its result and, at the first start tag, hands the parser to processClassInfoQuery, which
 * reads to the end of the iq. That method builds one HeadMaster per item from classId and classNm,
 * tagged with the current account and role ids, replaces the stored classes for that account and
 * role in HeadMasterDB, and posts message 1001 to the registered Handler.
 */
package com.app.packet.process;

import android.os.Handler;
import android.util.Log;
import android.util.Xml;

import com.app.bean.HeadMaster;
import com.app.core.BasePacketListener;
import com.app.core.RoleServ;
import com.app.util.DataBaseYxtUtil;
import com.altavio.dao.util.HeadMasterDB;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Packet;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 班主任班级信息处理任务
 */
public class LoginErrorTask extends BasePacketListener {
	
	/**
	 * Shared instance, created by the first getInstance call.
	 */
	private static LoginErrorTask loginErrorTask = null;

	private String nss = "urn:ietf:params:xml:ns:xmpp-sasl";
	private String tags = "iq";

	private List<Handler> handlers = new ArrayList<Handler>();

	/**
	 * Refreshed from RoleServ on each processClassInfoQuery call and stamped onto every parsed
	 * record.
	 */
	private static String roleId; // 角色ID
	// 当前登录用户accountid
	private static String accountId;

	private static String roletype;

	public static LoginErrorTask getInstance() {
		if (loginErrorTask == null) {
			loginErrorTask = new LoginErrorTask();
		}
		return loginErrorTask;
	}

	private LoginErrorTask() {
	}

	/**
	 * <p>
	 * Description:设置处理该任务的Handler 最新的设置将替换以前的设置
	 * </p>
	 * 
	 * @param handler
	 */
	public void setHandler(Handler handler) {
		this.handlers.clear();
		this.handlers.add(handler);
	}

	@Override
	public String getNss() {
		return nss;
	}

	@Override
	public String getTags() {
		return tags;
	}

	/**
	 * The first start tag is the iq itself, so processClassInfoQuery runs there and consumes the
	 * rest of the packet; the return value is true only for a reply of type "result".
	 */
	@Override
	public boolean processPacket(Packet packet) {
		Log.e("loginErrorTask process：", packet.toXML().toString());

		boolean result = false;
		XmlPullParser pullParser = Xml.newPullParser();
		boolean done = false;
		String elementName = null;
		try {
			pullParser.setInput(new ByteArrayInputStream(packet.toXML()
					.getBytes("UTF-8")), "UTF-8");
			int eventType = pullParser.getEventType();
			for (; done == false;) {
				if (eventType == XmlPullParser.START_TAG) {
					elementName = pullParser.getName();
					if ("iq".equals(pullParser.getName())) {
						if (pullParser.getAttributeValue(null, "type")
								.equalsIgnoreCase("result")) {
							result = true;
						} else if (pullParser.getAttributeValue(null, "type")
								.equalsIgnoreCase("error")) {
							result = false;
						}

					}
					// 处理班级信息
					if (this.processClassInfoQuery(pullParser)) {
						return result;
					}
				} else if (eventType == XmlPullParser.TEXT) {
					Log.e("processPacket", elementName + " : "
							+ pullParser.getText());// 显示对应的内容
				} else if (eventType == XmlPullParser.END_TAG) {
					if (pullParser.getName().equals("iq")) {
						done = true;
					}
				}
				eventType = pullParser.next();
				// 读取下一个节点属性
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 处理班级信息
	 * 
	 * @param pullParser
	 */
	private boolean processClassInfoQuery(XmlPullParser pullParser) {
		String elementName = null;// 标签名称
		boolean done = false;// 解析状态值
		// 信息封装类
		HeadMaster headMaster = null;
		// 数组集合
		ArrayList<HeadMaster> headClassList = null;
		try {
			int eventType = pullParser.getEventType();
			// 当前登录用户accountid
			accountId = RoleServ.getInstance().getYxt().getAccountId();
			roleId = RoleServ.getInstance().getYxt().getRoleId();

			while (!done) {
				if (eventType == XmlPullParser.START_TAG) {
					elementName = pullParser.getName();
					// An items element starts a new list; each item creates a record that is added
					// to the list at its end tag.
					if ("items".equalsIgnoreCase(elementName)) {
						headClassList = new ArrayList<HeadMaster>();
					} else if ("item".equalsIgnoreCase(elementName)) {
						headMaster = new HeadMaster();
					}
				} else if (eventType == XmlPullParser.TEXT) {
					if ("classId".equalsIgnoreCase(elementName)) {
						headMaster.setClassId(pullParser.getText());
					} else if ("classNm".equalsIgnoreCase(elementName)) {
						headMaster.setClassName(pullParser.getText());
					}

				} else if (eventType == XmlPullParser.END_TAG) {
					if (pullParser.getName().equals("item")) {
						headMaster.setAccountId(accountId);
						headMaster.setRoleId(roleId);
						headClassList.add(headMaster);
					}

					if (pullParser.getName().equals("iq")) {
						done = true;
					}
				}
				// 读取下一个节点属性
				eventType = pullParser.next();

			}
			// 用户信息存储
			HeadMasterDB hmdb = new HeadMasterDB(DataBaseYxtUtil.getmCtx());
			// The existing classes for this account and role are replaced only by a reply that
			// carries an items element; any other reply in this namespace leaves them as they are.
			if (headClassList != null) {
				hmdb.deleteHeadMasterClass(accountId, roleId);
				hmdb.addHeadMasterClass(headClassList);
			}
			// 通知ui班级更新完成
			for (Handler handler : this.handlers) {
				// Message 1001 is posted after every completed parse, including replies without
				// items.
				handler.sendEmptyMessage(1001);
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return done;
	}
}
