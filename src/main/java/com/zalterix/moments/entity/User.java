/*
 * Serializable user record of six String fields (id, nick, userName, avatar, header, headerName)
 * with plain accessors; nothing is validated or derived, and each field reads null until its
 * setter runs.
 */
package com.zalterix.moments.entity;

import java.io.Serializable;

public class User implements Serializable {
	private String headerName;
	/**
	 * id is a String here, unlike the int id of ItemMomentsEntity, so comparing the two needs a
	 * conversion.
	 */
	private String id;
	private String avatar;
	private String header;
	private String nick;
	private String userName;

	public String getHeaderName() {
		return headerName;
	}

	public void setHeaderName(String headerName) {
		this.headerName = headerName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getHeader() {
		return header;
	}

	public String getNick() {
		return nick;
	}

	public String getUserName() {
		return userName;
	}
}
