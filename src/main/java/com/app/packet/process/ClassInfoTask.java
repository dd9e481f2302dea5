/*
 * Requests the class list for the current role over XMPP and stores the reply. queryClassInfo
 * starts a background AsyncTask that builds a GET IQ carrying the role id and sends it through
 * UserServ. When a reply IQ arrives, processPacket walks it with a pull parser and hands off to
 * processClassInfoQuery at the first start tag. That method collects each item into a HeadMaster,
 * replaces the stored rows for the current account and role, then sends message 1001 to the
 * registered handler. roleId and accountId are static and shared by the sending task and the
 * parser, and both reread them from RoleServ.
 */
package com.app.packet.process;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.util.Xml;

import com.app.bean.HeadMaster;
import com.app.core.BasePacketListener;
import com.app.core.CommonIQ;
import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.app.core.UserServ;
import com.app.util.DataBaseYxtUtil;
import com.altavio.dao.util.HeadMasterDB;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ClassInfoTask extends BasePacketListener{
	
	private String jsonTea = null;
	private String jsonStu = null;
	private static String roleId;
	private static String accountId;
	private static ClassInfoTask classInfoTask = null;
	private static String roletype;
	private String nss = "com:youxuetong:classInfo";
	private String tags = "iq";

	/**
	 * Handlers notified after each parsed reply; setHandler keeps at most one at a time.
	 */
	private List<Handler> handlers = new ArrayList<Handler>();
	
	private ClassInfoTask() {}
	public static ClassInfoTask getInstance(){
		if(classInfoTask == null){
			classInfoTask = new ClassInfoTask();
		}
		return classInfoTask;
	}
	/**
	 * Replaces any earlier handler, so only the latest caller receives the 1001 message.
	 */
	public void setHandler(Handler handler){
		handlers.clear();
		handlers.add(handler);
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
		Log.e("ClassInfoTast process：", ""+packet.toXML().toString());
		XmlPullParser 				parser = Xml.newPullParser();
		InputStream						is = null;
		String						   tag = null;
		boolean 					   done = false;
		// Becomes true only for an iq whose type is result; error or any other type leaves it
		// false, and processPacket returns it.
		boolean 						flag = false;
		
		try {
			is = new ByteArrayInputStream(packet.toXML().getBytes("UTF-8")); 
		
			parser.setInput(is,"UTF-8");
			int eventType = parser.getEventType();
			while((!done)){
				if (eventType == XmlPullParser.START_TAG) {
					
					tag = parser.getName();
					if ("iq".equals(tag)) {
						String id = parser.getAttributeValue(null, "id");
						String type = parser.getAttributeValue(null,"type");

						if (type.equalsIgnoreCase("result")) {
							flag = true;
						} else if (type.equalsIgnoreCase("error")) {
							flag = false;
						}
					}
					
					// Runs at the first start tag, the iq itself, so the nested loop consumes the
					// rest of the packet; if it reaches the closing iq, flag is returned at once.
					if (processClassInfoQuery(parser)) {
						return flag;
					}
				}else if (eventType == XmlPullParser.TEXT) {
					Log.e("processPacket", tag + " : " + parser.getText());
				}else if (eventType == XmlPullParser.END_TAG) {
			
					String tagName = parser.getName();
					if (tagName.equals("iq")) {
						done = true;
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return flag;
	}
	private boolean processClassInfoQuery(XmlPullParser parser) {
		
		boolean done = false;
		int eventType;
		String name = null;
		ArrayList<HeadMaster> hmlist = null;
		HeadMaster headMaster = null;
		try {
		  eventType = parser.getEventType();
		  // Read fresh on each reply so every stored row is tagged with the account and role
		  // current at parse time.
		  accountId = RoleServ.getInstance().getYxt().getAccountId();
		  roleId = RoleServ.getInstance().getYxt().getRoleId();
		  while (!done) {

			switch (eventType) {
			case XmlPullParser.START_TAG:
				name = parser.getName();
				// items opens a new list and item a new HeadMaster, which the matching item end
				// tag completes and adds.
				if ("items".equalsIgnoreCase(name)) {
					hmlist = new ArrayList<HeadMaster>();
				}else if("item".equalsIgnoreCase(name)){
					headMaster = new HeadMaster();
				}
				break;
			case XmlPullParser.END_TAG:
				if (parser.getName().equals("item")) {
					headMaster.setAccountId(accountId);
					headMaster.setRoleId(roleId);
					hmlist.add(headMaster);
				}
				if (parser.getName().equals("iq")) {
					done = true;
				}
				break;
			case XmlPullParser.TEXT:
				// Text is routed by the name of the most recent start tag, so classId and classNm
				// content fill the current HeadMaster.
				if ("classId".equalsIgnoreCase(name)) {
					headMaster.setClassId(parser.getText());
				}else if("classNm".equalsIgnoreCase(name)){
					headMaster.setClassName(parser.getText());
				}
				break;
			default:
				break;
			}
			eventType = parser.next();
		}
	
		// replace the stored classes of this role with the received list
		if (hmlist != null) {
			HeadMasterDB hmdb = new HeadMasterDB(DataBaseYxtUtil.getmCtx());
			hmdb.deleteHeadMasterClass(accountId, roleId);
			hmdb.addHeadMasterClass(hmlist);
		}
		
		// Handlers get 1001 even when no items element came and nothing was stored; an exception
		// while parsing skips the notification.
		for(Handler handler : handlers){
			handler.sendEmptyMessage(1001);
		}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// True only when the closing iq tag was reached.
		return done;
	}
	/**
	 * Returns at once; the request goes out on a background thread and the answer arrives later
	 * through processPacket.
	 */
	public void queryClassInfo(){
		SerivceTasks serivceTasks = new SerivceTasks();
		serivceTasks.execute();
	}
	private static class SerivceTasks extends AsyncTask<String,Integer,String>{
	
		@Override
		protected String doInBackground(String... params) {
			// buildXmlForClassInfoQuery yields null when no role id is set, and then nothing is
			// sent.
			IQ iq = buildXmlForClassInfoQuery();
			if (!(iq == null)) {
				UserServ.getInstance(MyApplication.getInstance()).sendPacket(iq);
			}
			return null;
		}
		private IQ buildXmlForClassInfoQuery() {
			// Also overwrites the shared static roleId that the parser later replaces again.
			roleId 	  = RoleServ.getInstance().getYxt().getRoleId();
			if(roleId == null){
				Log.e("ClassInfoTast", "班主任RoleId null");
				return null;
			}
			StringBuffer sbuffer = new StringBuffer();
			// With role id 42 the payload is <query
			// xmlns="com:youxuetong:classInfo"><roleId>42</roleId></query>; the namespace is the
			// same string as nss.
			sbuffer.append("<query xmlns=\"com:youxuetong:classInfo\">");
			sbuffer.append("<roleId>").append(roleId).append("</roleId>");
			sbuffer.append("</query>");
			IQ iq = new CommonIQ(sbuffer.toString());
			iq.setType(IQ.Type.GET);
			iq.setFrom(UserServ.getUsername()+"@chat.example");
			iq.setTo("chat.example");
			Log.i("ClassInfoTast 发送", "角色id:"+roleId+" 类型"+roletype);
			return iq;
		}
		
	}
}
