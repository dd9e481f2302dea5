/*
 * Mutable data holder for one chat message: who sent it (account id, id and type), its text, type
 * and time kept as raw strings, three status flags and the list of MessageTo recipients. Getters
 * and setters only read and write fields, so any parsing or validation happens in the code that
 * fills or reads the object.
 */
package com.app.bean;

import java.util.List;

public class MessageFrom {
	private String _id;
	private String uiid; // 收件人id
	private String from_accId;
	private String from_id;
	private String from_type;
	private String msg_text;
	private String msg_type;
	/**
	 * Kept as a string exactly as supplied; nothing here parses or orders it, so comparing or
	 * sorting times is up to the caller.
	 */
	private String msg_time;
	private boolean is_come; // true__收到的信息
	private boolean is_new; // true__收到新信息
	private boolean is_group; // true__群发信息
	/**
	 * Private and read only by toString in this class; it prints through the list's own toString,
	 * and as null if never assigned.
	 */
	private List<MessageTo> tolist; // 收信人

	public boolean isIs_new() {
		return is_new;
	}

	@Override
	public String toString() {
		// Plain concatenation, so null fields print as the text null instead of throwing; is_new
		// is read through isIs_new(), which returns the same field.
		return "MessageFrom=[_id=" + _id + ",uiid=" + uiid + ",from_accId=" + from_accId + "from_id=" + from_id
				+ ",from_type=" + from_type + "msg_text=" + msg_text + ",msg_type=" + msg_type + ",msg_time"
				+ msg_time + ",isCome=" + is_come + "is_new=" + isIs_new() + ",is_group" + is_group + "tolist+"
				+ tolist + "]";
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getUiid() {
		return uiid;
	}

	public void setUiid(String uiid) {
		this.uiid = uiid;
	}

	public String getFrom_accId() {
		return from_accId;
	}

	public void setFrom_accId(String from_accId) {
		this.from_accId = from_accId;
	}

	public String getFrom_id() {
		return from_id;
	}

	public void setFrom_id(String from_id) {
		this.from_id = from_id;
	}

	public String getFrom_type() {
		return from_type;
	}

	public void setFrom_type(String from_type) {
		this.from_type = from_type;
	}

	public String getMsg_text() {
		return msg_text;
	}

	public void setMsg_text(String msg_text) {
		this.msg_text = msg_text;
	}

	public String getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}

	public String getMsg_time() {
		return msg_time;
	}

	public void setMsg_time(String msg_time) {
		this.msg_time = msg_time;
	}

	public boolean isIs_come() {
		return is_come;
	}

	public void setIs_come(boolean is_come) {
		this.is_come = is_come;
	}

	public void setIs_new(boolean is_new) {
		this.is_new = is_new;
	}

	public boolean isIs_group() {
		return is_group;
	}

	public void setIs_group(boolean is_group) {
		this.is_group = is_group;
	}

}
