/*
 * Sends contact-list requests to the server and handles the IQ replies that come back.
 * queryConcern, concern and queryConcernedNum each start a SerivceTasks background task, which
 * builds an IQ and sends it through UserServ. Each reply reaches processPacket, which hands the
 * parser to processConcernedNum, processConcernQuery or processConcernChange, depending on the
 * first of their elements it meets. Those methods write to the local databases or shared
 * preferences and post Messages to the Handler set by setHandler. The static roleId and roletype
 * are written when a list query is built and read when its reply is processed, so a list query has
 * to be sent first.
 */
package com.app.packet.process;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import com.app.bean.GradeClass;
import com.app.core.BasePacketListener;
import com.app.core.CommonIQ;
import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.app.core.UserServ;
import com.app.util.DataBaseYxtUtil;
import com.app.util.DatabaseUtil;
import com.app.util.HandlerMsg;
import com.app.util.JsonConvertUtil;
import com.gartatra.util.SPUtils;
import com.altavio.dao.impl.DeleteGroupsList;
import com.altavio.dao.impl.DeleteGroupsListImpl;
import com.altavio.dao.impl.InsertGroupsList;
import com.altavio.dao.impl.InsertGroupsListImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 联系人管理任务
 */
public class FriendTask extends BasePacketListener {
	/**
	 * 查询联系人列表（我关注的或关注我的）
	 */
	private static final String CONCERN_QUERY = "1";
	
	/**
	 * 查询关注我的人数
	 */
	private static final String CONCERNED_NUM_QUERY = "2";
	
	/**
	 * 关注变化（添加或移除）
	 */
	private static final String CONCERN_CHANGE = "0";
	
	/**
	 * pubsub中concern部分对应的xml标签
	 */
	private static final String CONCERN = "concern";
	
	/**
	 * pubsub中concerned部分对应的xml标签
	 */
	private static final String CONCERNED = "concerned";
	/**
	 * Reply element holding the follower count; its text is parsed as an int by
	 * processConcernedNum.
	 */
	private static final String CONCERNED_NUM = "concernednum";

	/**
	 * 联系人关注变化，添加
	 */
	private static final String ADD = "add";
	
	/**
	 * 联系人关注变化，删除
	 */
	private static final String DEL = "delete";

	/**
	 * Shared instance, created by the first getInstance call and reused after that.
	 */
	private static FriendTask friendTask = null;
	
	/**
	 * 校讯通全部地址簿信息 即老师信息和学生部分全部信息
	 */
	private String jsonTea = null;
	/**
	 * JSON text of the stuInfo element; like jsonTea and jsonDepart it is never reset, so a reply
	 * that lacks the element keeps the text from an earlier reply.
	 */
	private String jsonStu = null;
	/**
	 * 教室建制信息
	 */
	private String jsonDepart = null;
	
	private String nss = "com:youxuetong:addressBook";
	private String tags = "iq";
	
	/**
	 * setHandler leaves at most one entry, and every result message is sent to each entry.
	 */
	private List<Handler> handlers = new ArrayList<Handler>();
	private final String ROSTER = "roster";// 标签名
	private final String ROSTERLIST = "rosterlist";// 标签名
	private final String ITEM = "item";// 标签名
	private final String ERROR = "error";// 标签名
	// 版本号
	private final String VERSION = "version";
	// 无更新
	private final String NOUPDATE = "noupdate";
	/**
	 * 查询我的关注最新版本号
	 */
	private static String concernVer = null;
	
	/**
	 * 查询关注我的最新版本号
	 */
	private static String concernedVer = null;

	private InsertGroupsList insertGroupsList;// 新增联系人数据层接口
	private DeleteGroupsList deleteGroupsList;// 删除联系任数据层接口
	/**
	 * Written by buildXmlForConcernQuery on the background thread; processConcernQuery compares
	 * roletype with the rosterlist type attribute to decide whether to notify the UI.
	 */
	private static String roleId;// 请求联系人
	private static String roletype;

	private FriendTask() {
	}

	public static FriendTask getInstance() {
		if (friendTask == null) {
			friendTask = new FriendTask();
		}
		return friendTask;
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
	 * Parses the whole packet from its start. result becomes true for type "result" and false for
	 * "error", and any other type leaves it false. At the first concernednum, rosterlist or roster
	 * start tag, the same parser goes to the matching handler, which reads on to the end of the
	 * iq. When that handler reports it got there, the IQ outcome is returned at once, so the
	 * return value says whether the reply was a result, not which element was handled.
	 */
	@Override
	public boolean processPacket(Packet packet) {
		Log.e("FriendTask process：", packet.toXML().toString());
		boolean result = false;

		XmlPullParser pullParser = Xml.newPullParser();
		boolean done = false;
		String packetId = null;
		String elementName = null;
		try {
			pullParser.setInput(new ByteArrayInputStream(packet.toXML()
					.getBytes("UTF-8")), "UTF-8");
			int eventType = pullParser.getEventType();
			for (; done == false;) {
				if (eventType == XmlPullParser.START_TAG) {
					elementName = pullParser.getName();
					if ("iq".equals(pullParser.getName())) {
						// id 用于确定变化的联系人
						packetId = pullParser.getAttributeValue(null, "id");

						if (pullParser.getAttributeValue(null, "type")
								.equalsIgnoreCase("result")) {
							result = true;
						} else if (pullParser.getAttributeValue(null, "type")
								.equalsIgnoreCase("error")) {
							result = false;
						}
					}
					// The handler starts on this start tag and reads on from it, so on a true
					// return the parser is already past the rest of the iq.
					if (CONCERNED_NUM.equalsIgnoreCase(pullParser.getName())) {
						if(this.processConcernedNum(pullParser)){
							return result;
						}
					}else if (ROSTERLIST.equalsIgnoreCase(pullParser.getName())) {
						if (this.processConcernQuery(pullParser)) {
							return result;
						}
					}else if (ROSTER.equalsIgnoreCase(pullParser.getName())) {
						if (this.processConcernChange(pullParser, packetId)) {
							return result;
						}
					}
					
				} else if (eventType == XmlPullParser.TEXT) {
					Log.e("processPacket",elementName + " : " + pullParser.getText());// 显示对应的内容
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
		// Reached when none of the three elements was found or the handler stopped early on a
		// parse error.
		return result;
	}
	
	//返回关注我的人数
	private boolean processConcernedNum(XmlPullParser pullParser){
		// Reads to the end tag of the iq and turns the text of concernednum into an int sent as
		// ROSTER_CONCERNED_NUM in arg1; for example <concernednum>12</concernednum> posts arg1 =
		// 12. Returns true only once the iq end tag is reached.
		String elementName = null;
		boolean done = false;
		try {
			int eventType = pullParser.getEventType();
			while (!done) {
				if (eventType == XmlPullParser.START_TAG) {
					elementName = pullParser.getName();
					if(ROSTER.equalsIgnoreCase(elementName)){
						
					}else if(ERROR.equalsIgnoreCase(elementName)){
						
					}
				}else if(eventType == XmlPullParser.TEXT){
					if (CONCERNED_NUM.equalsIgnoreCase(elementName)) {
						int num = (int)Integer.valueOf(pullParser.getText());
						for (Handler handler : this.handlers) {
							Message msg = new Message();
							msg.what = HandlerMsg.ROSTER_CONCERNED_NUM;
							msg.arg1 = num;
							handler.sendMessage(msg);
						}
					}
				}else if(eventType == XmlPullParser.END_TAG){
					if (pullParser.getName().equals("iq")) {
						done = true;
					}
				}
				eventType = pullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return done;
	}
	
	/**
	 * uin starts as the reply's packet id, which buildXmlForConcernChange sets to the target
	 * contact, so the id names the changed contact. The roster type attribute picks the action:
	 * "add" upserts the user with pubsub "1" and posts ROSTER_ADDCONCERN, and "delete" removes the
	 * contact and posts ROSTER_DELCONCERN. Both messages carry uin as obj.
	 */
	private boolean processConcernChange(XmlPullParser pullParser, String uin){
		String operType = null;
		String elementName = null;
		boolean done = false;
		try {
			int eventType = pullParser.getEventType();
			while (!done) {
				if (eventType == XmlPullParser.START_TAG) {
					elementName = pullParser.getName();
					if("iq".equalsIgnoreCase(elementName)){
						uin = pullParser.getAttributeValue(null, "id");
					}
					if(ROSTER.equalsIgnoreCase(elementName)){
						operType = pullParser.getAttributeValue(null,
								"type");
						
					}else if(ERROR.equalsIgnoreCase(elementName)){
						
					}
				}
				else if(eventType == XmlPullParser.END_TAG){
					if (pullParser.getName().equals("iq")) {
						done = true;
					}
				}
				eventType = pullParser.next();
			}
			
			// With a missing or empty id, or a type other than add or delete, nothing is stored
			// and no message is sent.
			if(uin != null && uin.length() > 0){
				if(ADD.equalsIgnoreCase(operType)){
					Bundle bundle = new Bundle(); 					
					bundle.putString("uid", uin);
					bundle.putString("pubsub", "1");			
					// A fresh DatabaseUtil is opened and closed for this single change.
					DatabaseUtil database = new DatabaseUtil();
					database.open();
					database.insertOrUpdateUser(bundle);
					database.close();
					for (int i = 0; i < this.handlers.size(); ++i){
						Message msg = new Message();
						msg.what = HandlerMsg.ROSTER_ADDCONCERN;
						msg.obj = uin;
						this.handlers.get(i).sendMessage(msg);
					}
					return done;
				}else if(DEL.equalsIgnoreCase(operType)){
					DatabaseUtil database = new DatabaseUtil();
					database.open();
					database.delConcern(uin);
					database.close();
					for (int i = 0; i < this.handlers.size(); ++i){
						Message msg = new Message();
						msg.what = HandlerMsg.ROSTER_DELCONCERN;
						msg.obj = uin;
						this.handlers.get(i).sendMessage(msg);
					}
					return done;
				}
			}
			
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return done;
	}
	
	/**
	 * 处理我的关注和关注我的查询结果
	 * @param pullParser
	 */
	private boolean processConcernQuery(XmlPullParser pullParser){
		// Collects teaInfo, stuInfo and department JSON and one Bundle per item. After the iq ends
		// it rebuilds the group tables for the current role type from that JSON and notifies the
		// UI.
		String operType = null;
		String elementName = null;
		boolean done = false;
		Bundle user = null;
		Bundle allUser = null;
		try {
			int eventType = pullParser.getEventType();
			while (!done) {
				if (eventType == XmlPullParser.START_TAG) {
					elementName = pullParser.getName();
					// operType sets the pubsub flag of items ("concern" gives "1", "concerned"
					// gives "0") and is later compared with roletype.
					if(ROSTERLIST.equalsIgnoreCase(elementName)){
						operType = pullParser.getAttributeValue(null,
								"type");
					}else if(ERROR.equalsIgnoreCase(elementName)){
						
					}else if(ITEM.equalsIgnoreCase(elementName)){
						// Text under elements before the first item is skipped while user is
						// still null, unless it is one of the three JSON elements.
						user = new Bundle();
					}
				}else if(eventType == XmlPullParser.TEXT){//处理学生信息
					// teaInfo is matched ignoring case, while stuInfo and department must match
					// exactly.
					if("teaInfo".equalsIgnoreCase(elementName)){
						jsonTea = pullParser.getText().toString();				
					}else if("stuInfo".equals(elementName)){
						jsonStu = pullParser.getText();				
					}else if("department".equals(elementName)){
						/**
						 * 教室建制信息
						 */
						jsonDepart = pullParser.getText();				
					}else if (pullParser.getText() != null && user != null){
						// Any other text inside an item is stored under its element name; for
						// example <uid>42</uid> puts "uid" = "42" into the current bundle.
						user.putString(elementName, pullParser.getText());
					}
				}else if(eventType == XmlPullParser.END_TAG){
					if(ITEM.equalsIgnoreCase(pullParser.getName())){
						// An item with no text children adds nothing.
						if(!user.isEmpty()){
							if(CONCERN.equalsIgnoreCase(operType)){
								user.putString("pubsub", "1");
							}else if(CONCERNED.equalsIgnoreCase(operType)){
								user.putString("pubsub", "0");
							}
							if(allUser == null){
								allUser = new Bundle();
							}
							// Keyed by uid, so a later item with the same uid replaces the earlier
							// one.
							allUser.putBundle(user.getString("uid"),user);
						}
					}else if(VERSION.equalsIgnoreCase(pullParser.getName())){
						// 版本处理
						if(CONCERN.equalsIgnoreCase(operType)){
							// A version end tag clears the cached version for the list type given
							// in operType.
							concernVer = null;
						}else if(CONCERNED.equalsIgnoreCase(operType)){
							concernedVer = null;
						}
					}else if(NOUPDATE.equalsIgnoreCase(pullParser.getName())){
						//无刷新列表处理
					}else if(pullParser.getName().equals("iq")){
						done = true;
					}
				}
				eventType = pullParser.next();
			}
			/**
			 * 班级班主任 数据层操作
			 */
			if (jsonDepart != null) {
				// Stored under the role's sole id plus "department"; since jsonDepart persists,
				// this rewrites the last value seen.
				SPUtils.put(MyApplication.getInstance().getApplicationContext(),
						RoleServ.getInstance().getSoleId() + "department",
						jsonDepart.toString());// 班级信息
			}
			
			ArrayList<GradeClass> gradeList = new ArrayList<GradeClass>();
			ArrayList<GradeClass> gradeListStu = new ArrayList<GradeClass>();
			// Both group types (1 from teaInfo, 2 from stuInfo) are deleted before inserting, so
			// the tables hold only the parsed JSON. This runs after every rosterlist reply, so a
			// reply without that JSON re-inserts what was held from an earlier one.
			deleteGroupsList = new DeleteGroupsListImpl(DataBaseYxtUtil.getmCtx());
			// 根据roletype清除数据库老数据
			deleteGroupsList.deleteGroupsList(RoleServ.getInstance().getYxt()
					.getRoleType(), 1);
			deleteGroupsList.deleteGroupsList(RoleServ.getInstance().getYxt()
					.getRoleType(), 2);
			gradeList = JsonConvertUtil.getTeaFromJson(jsonTea);
			gradeListStu = JsonConvertUtil.getTeaFromJson(jsonStu);
			insertGroupsList = new InsertGroupsListImpl(DataBaseYxtUtil.getmCtx());
			insertGroupsList.insertGroupsList(gradeList, 1);
			insertGroupsList.insertGroupsList(gradeListStu, 2);
			Log.i("JsonConvertUtiljsonTea", ""
					+ JsonConvertUtil.getTeaFromJson(jsonTea).toString());
			Log.i("JsonConvertUtiljsonStu", ""
					+ JsonConvertUtil.getTeaFromJson(jsonStu).toString());
			
			// 通知ui更新===========================================================================
			for (Handler handler : this.handlers) {					
					// The UI is told only when the reply's list type equals, ignoring case, the
					// role type of the last list query built.
					if (roletype.equalsIgnoreCase(operType)) {
						handler.sendEmptyMessage(HandlerMsg.ROSTER_CONCERN_REVICE);
					}
				
			}
			return done;
			}catch (XmlPullParserException e){
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}
			return done;
	}

	/**
	 * Sends code "1" with "concern" for true or "concerned" for false; buildXmlForConcernQuery
	 * only checks this value for null and takes the request type from the role.
	 */
	public void queryConcern(boolean myConcern) {
		if (myConcern) {
			new SerivceTasks().execute(CONCERN_QUERY, CONCERN);
		} else if(!myConcern){
			new SerivceTasks().execute(CONCERN_QUERY, CONCERNED);
		}
	}
	
	/**
	 * Sends code "0" with "add" or "delete" and the contact uin; the reply is handled by
	 * processConcernChange.
	 */
	public void concern(boolean myConcern, String uin){
		SerivceTasks serivceTasks = new SerivceTasks();
		if(myConcern){
			System.out.println("开始执行1");
			serivceTasks.execute(CONCERN_CHANGE,ADD,uin);
		}else{
			serivceTasks.execute(CONCERN_CHANGE,DEL,uin);
		}
	}
	
	/**
	 * Sends only the code, so the no-argument builder is used.
	 */
	public void queryConcernedNum() {
		new SerivceTasks().execute(CONCERNED_NUM_QUERY);
	}

	/**
	 * doInBackground picks a builder by the code in params[0]. A wrong parameter count or an
	 * unknown code builds no IQ, and nothing is sent.
	 */
	private static class SerivceTasks extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			IQ iq = null;
			if(CONCERN_CHANGE.equalsIgnoreCase(params[0])){
				if (params.length == 3)	iq = this.buildXmlForConcernChange(params[1],params[2]);
			}else if(CONCERN_QUERY.equalsIgnoreCase(params[0])){
				if(params.length == 2) iq = this.buildXmlForConcernQuery(params[1]);
			}else if(CONCERNED_NUM_QUERY.equalsIgnoreCase(params[0])){
				iq = this.buildXmlForConcernQuery();
			}
			if (iq != null) {
				UserServ.getInstance(MyApplication.getInstance())
						.sendPacket(iq);
			}
			return null;
		}
		
		private IQ buildXmlForConcernChange(String operType, String uin){
			if (operType == null) {
				return null;
			}
			StringBuffer buffer = new StringBuffer(
					"<query xmlns=\"com:youxuetong:rosterext\">");
			buffer.append("<roster type=\"").append(operType)
				.append("\">");
			buffer.append("<oper>").append(UserServ.getUsername())
			.append("</oper>");
			buffer.append("<dest>").append(uin)
			.append("</dest>");
			buffer.append("</roster>");
			buffer.append("</query>");
			
			IQ iq = new CommonIQ(buffer.toString());
			// The packet id carries the contact uin so that processConcernChange can read it back
			// from the reply.
			iq.setPacketID(uin);
			iq.setType(IQ.Type.SET);
			iq.setFrom(UserServ.getUsername()+"@im-host.example");
			iq.setTo("im-host.example");
			System.out.println("add------->" + buffer.toString());
			return iq;
		}

		/**
		 * Caches the role id and type in the static fields read by processConcernQuery. Without a
		 * role id no request is built or sent.
		 */
		private IQ buildXmlForConcernQuery(String operType) {
			if (operType == null) {
				return null;
			}
			
			// 角色id
			roleId = RoleServ.getInstance().getYxt().getRoleId();
			roletype = RoleServ.getInstance().getYxt().getRoleType();
			// 角色id空判断
			if (roleId == null) {
				Log.e("FriendTask", "请求联系人参数RoleId null");
				return null;
			}
			
			StringBuffer buffer = new StringBuffer(
					"<query xmlns=\"com:youxuetong:addressBook\">");
			buffer.append("<getrosters type=\"").append(roletype)
			.append("\">");
			buffer.append("<oper>")
					.append(roleId)
					.append("</oper>");
			buffer.append("</getrosters>");			
			buffer.append("</query>");
			
			IQ iq = new CommonIQ(buffer.toString());
			iq.setType(IQ.Type.GET);
			iq.setFrom(UserServ.getUsername()+"@im-host.example");
			iq.setTo("im-host.example");
			Log.i("FriendTask 发送", "角色id:" + roleId + " 类型" + roletype);
			return iq;
		}
		
		/**
		 * Asks for the follower count; the reply contains concernednum and goes to
		 * processConcernedNum.
		 */
		private IQ buildXmlForConcernQuery() {
			StringBuffer buffer = new StringBuffer("<query xmlns=\"com:youxuetong:rosterext\">");
			buffer.append("<getconcernednum/>");
			buffer.append("</query>");
			
			IQ iq = new CommonIQ(buffer.toString());
			iq.setType(IQ.Type.GET);
			iq.setFrom(UserServ.getUsername()+"@im-host.example");
			iq.setTo("im-host.example");
			return iq;
		}
		
	}
}
