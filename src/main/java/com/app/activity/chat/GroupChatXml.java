/*
 * Builds an IQ set request that carries one group chat message as a custom query payload. Thirteen
 * string fields are filled by the constructor or setters. buildGroupXml escapes ten of them,
 * writes them into a query/message tree, wraps the text in a CommonIQ, and stamps the packet ID,
 * the SET type and the addresses. The from and hino fields never enter the payload: each gets a
 * fixed domain suffix and becomes the sender or recipient address. Every call reads the current
 * field values and builds a new packet.
 */
package com.app.activity.chat;

import android.util.Log;

import com.app.core.CommonIQ;

import org.jivesoftware.smack.packet.IQ;

/**
 * 群聊短信息
 * 
 */
public class GroupChatXml {
	private String id;
	private String from;// 用户id
	private String to;// 模块：外部模块（群聊
	private String groupname;
	private String grouptype;
	private String fromName;// 发送人的真实姓名
	private String fromId;// 子女id
	private String fromType;// 当前用户角色id
	private String bodyType;
	private String bodyText;
	private String duration;// 录音的时长
	private String maximageurl;
	private String hino;

	/**
	 * Argument order differs from field order: fromId and fromType come before fromName, so
	 * callers must follow this signature, not the field list.
	 */
	public GroupChatXml(String id, String from, String to, String groupname, String grouptype,
			String fromId,String fromType, String fromName, 
			String bodyType, String bodyText, String duration,
			String maximageurl,String hino) {
		super();
		this.id = id;
		this.from = from;
		this.to = to;
		this.groupname = groupname;
		this.grouptype = grouptype;
		this.fromId = fromId;
		this.fromType = fromType;
		this.fromName = fromName;
		this.bodyType = bodyType;
		this.bodyText = bodyText;
		this.duration = duration;
		this.maximageurl = maximageurl;
		this.hino = hino;
	}

	/**
	 * Elements are appended in a fixed order: message with its to attribute, then groupname,
	 * grouptype, fromName, fromId, fromType, body with its type attribute, duration and
	 * maximageurl. A null field becomes the text null, since escapeXml passes null through and
	 * StringBuffer appends it that way.
	 */
	public IQ buildGroupXml() {
		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append("<query xmlns=\"com:youxuetong:group\">");
		sbBuffer.append("<message  to=\"");
		// Escaping matters most inside attribute values, because an unescaped double quote in to
		// would end the attribute early and break the XML.
		sbBuffer.append(escapeXml(getTo()));
		sbBuffer.append("\">");
		sbBuffer.append("<groupname>");
		sbBuffer.append(escapeXml(getGroupname()));
		sbBuffer.append("</groupname>");
		sbBuffer.append("<grouptype>");
		sbBuffer.append(escapeXml(getGrouptype()));
		sbBuffer.append("</grouptype>");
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
		sbBuffer.append("</message>");
		sbBuffer.append("</query>");
		IQ iq = new CommonIQ((sbBuffer.toString()));
		iq.setPacketID(getId());
		iq.setType(IQ.Type.SET);
		// from and hino are concatenated without escaping. For example, from set to 1001 gives
		// 1001 followed by the @ and the domain, and a null hino gives null followed by the same
		// suffix.
		iq.setFrom(getFrom() + "@youxuetong.com");
		iq.setTo(getHino() + "@youxuetong.com");
		// The whole payload, message text included, goes to the info log on every build.
		Log.i("buildGroupXml","add------->" + sbBuffer.toString());
		return iq;
	}

	/**
	 * Null passes through unchanged. The & is replaced first so the entities added by later
	 * replacements are not escaped again. For example, a<"b" becomes a&lt;&quot;b&quot;.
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

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getGrouptype() {
		return grouptype;
	}

	public void setGrouptype(String grouptype) {
		this.grouptype = grouptype;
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

	public String getHino() {
		return hino;
	}

	public void setHino(String hino) {
		this.hino = hino;
	}
}
