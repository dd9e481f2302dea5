/*
 * Builds an IQ set request for a group message sent to explicit recipient lists. It follows the
 * same steps as GroupChatXml, but it leaves out groupname and grouptype and instead appends four
 * toId elements, one each for departIds, teaIds, classIds and stuIds. Values come from the
 * constructor or setters. Each buildGroupXml call turns their current state into a new CommonIQ
 * with the packet ID, the SET type, and from and hino as sender and recipient addresses carrying a
 * fixed domain suffix.
 */
package com.app.activity.chat;

import android.util.Log;

import com.app.core.CommonIQ;

import org.jivesoftware.smack.packet.IQ;

/**
 * 群聊短信息
 * 
 */
public class GroupXml {
	private String id;
	private String from;// 用户id
	private String to;// 模块：外部模块（群聊
	private String fromName;// 发送人的真实姓名
	private String fromId;// 子女id
	private String fromType;// 当前用户角色id
	private String bodyType;

	private String bodyText;
	private String duration;// 录音的时长
	private String maximageurl;

	/**
	 * Each of these four ID strings is escaped and written whole as the text of one toId element.
	 * Nothing here splits or checks it, so any list format the caller uses passes through
	 * unchanged.
	 */
	private String departIds;
	private String teaIds;

	private String classIds;
	private String stuIds;

	private String hino;

	/**
	 * Argument order is fromId, fromType, fromName, then the body fields, then the four ID strings
	 * in toType order 1 to 4, with hino last.
	 */
	public GroupXml(String id, String from, String to, String fromId,
			String fromType, String fromName, String bodyType, String bodyText,
			String duration, String maximageurl, String departIds,
			String teaIds, String classIds, String stuIds,String hino) {
		super();
		this.id = id;
		this.from = from;
		this.to = to;
		this.fromId = fromId;
		this.fromType = fromType;
		this.fromName = fromName;
		this.bodyType = bodyType;
		this.bodyText = bodyText;
		this.duration = duration;
		this.maximageurl = maximageurl;
		this.departIds = departIds;
		this.teaIds = teaIds;
		this.classIds = classIds;
		this.stuIds = stuIds;
		this.hino = hino;
	}

	/**
	 * Writes the to attribute, fromName, fromId, fromType, body with its type attribute, duration
	 * and maximageurl, then the four toId elements. A null field appears as the text null.
	 */
	public IQ buildGroupXml() {
		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append("<query xmlns=\"com:youxuetong:group\">");
		sbBuffer.append("<message  to=\"");
		sbBuffer.append(escapeXml(getTo()));
		sbBuffer.append("\">");
		sbBuffer.append("<fromName>");
		sbBuffer.append(escapeXml(getFromName()));
		sbBuffer.append("</fromName>");
		sbBuffer.append("<fromId>");
		sbBuffer.append(escapeXml(getFromId()));
		sbBuffer.append("</fromId>");

		sbBuffer.append("<fromType>");
		sbBuffer.append(escapeXml(getFromType()));
		sbBuffer.append("</fromType>");

		sbBuffer.append("<body type=\"");
		sbBuffer.append(escapeXml(getBodyType()));
		sbBuffer.append("\">");
		sbBuffer.append(escapeXml(getBodyText()));
		sbBuffer.append("</body>");
		sbBuffer.append("<duration>");
		sbBuffer.append(escapeXml(getDuration()));
		sbBuffer.append("</duration>");
		sbBuffer.append("<maximageurl>");
		sbBuffer.append(escapeXml(getMaximageurl()));
		sbBuffer.append("</maximageurl>");

		// The toType literal is what labels each list: departIds gets 1, teaIds 2, classIds 3 and
		// stuIds 4. All four elements are always written, even when a list is null or empty.
		sbBuffer.append("<toId toType=\"1\">");
		sbBuffer.append(escapeXml(getDepartIds()));
		sbBuffer.append("</toId>");

		sbBuffer.append("<toId toType=\"2\">");
		sbBuffer.append(escapeXml(getTeaIds()));
		sbBuffer.append("</toId>");

		sbBuffer.append("<toId toType=\"3\">");
		sbBuffer.append(escapeXml(getClassIds()));
		sbBuffer.append("</toId>");

		sbBuffer.append("<toId toType=\"4\">");
		sbBuffer.append(escapeXml(getStuIds()));
		sbBuffer.append("</toId>");

		sbBuffer.append("</message>");
		sbBuffer.append("</query>");
		IQ iq = new CommonIQ((sbBuffer.toString()));
		iq.setPacketID(getId());
		iq.setType(IQ.Type.SET);
		// from and hino are not escaped and only gain the domain suffix, so a null value yields an
		// address starting with null.
		iq.setFrom(getFrom() + "@youxuetong.com");
		iq.setTo(getHino() + "@youxuetong.com");
		Log.i("buildGroupXml", "add------->" + sbBuffer.toString());
		return iq;
	}

	/**
	 * Null passes through, and & is replaced before the other four characters so their new
	 * entities are not escaped twice. For example, Tom & "Jo" becomes Tom &amp; &quot;Jo&quot;.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getFromType() {
		return fromType;
	}

	public void setFromType(String fromType) {
		this.fromType = fromType;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}


	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getBodyType() {
		return bodyType;
	}

	public void setBodyType(String bodyType) {
		this.bodyType = bodyType;
	}

	public String getBodyText() {
		return bodyText;
	}

	public void setBodyText(String bodyText) {
		this.bodyText = bodyText;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getMaximageurl() {
		return maximageurl;
	}

	public void setMaximageurl(String maximageurl) {
		this.maximageurl = maximageurl;
	}

	public String getDepartIds() {
		return departIds;
	}

	public void setDepartIds(String departIds) {
		this.departIds = departIds;
	}

	public String getTeaIds() {
		return teaIds;
	}

	public void setTeaIds(String teaIds) {
		this.teaIds = teaIds;
	}

	public String getClassIds() {
		return classIds;
	}

	public void setClassIds(String classIds) {
		this.classIds = classIds;
	}

	public String getStuIds() {
		return stuIds;
	}

	public void setStuIds(String stuIds) {
		this.stuIds = stuIds;
	}

	public String getHino() {
		return hino;
	}

	public void setHino(String hino) {
		this.hino = hino;
	}
}
