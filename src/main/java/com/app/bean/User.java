/*
 * Serves two uses with one set of fields. A role uses id, account, name, class, identity and admin
 * role; a saved login uses user name, password and the remember flag. Fields that a use does not
 * need stay null or false.
 */
package com.app.bean;

/**
 * A role of the logged-in account (id, account, name, class, role type as identity), or a saved
 * login (user name, password, remember flag).
 */
public class User {
	private String id;
	private String accountId;
	private String userName;
	/**
	 * Only the saved-login use sets the password. It is stored as given.
	 */
	private String userPsw;
	private String className;
	private String identity;
	private String adminRole;
	/**
	 * The count of new messages for this role; it starts at 0 until set.
	 */
	private int msgNewCount;
	private boolean selected;
	private boolean remember;

	/**
	 * Used when the fields are filled one by one through setters.
	 */
	public User() {
	}

	/**
	 * Sets only the account id, user name and identity. The id, password, class name and admin
	 * role stay null, and the flags stay false.
	 */
	public User(String accountId, String userName, String identity) {
		this.accountId = accountId;
		this.userName = userName;
		this.identity = identity;
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getAccountId() { return accountId; }
	public void setAccountId(String accountId) { this.accountId = accountId; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	/**
	 * These accessors use a lowercase u (getuserPsw, setuserPsw), so code that derives property
	 * names from getters may not find them as "userPsw".
	 */
	public String getuserPsw() { return userPsw; }
	public void setuserPsw(String userPsw) { this.userPsw = userPsw; }
	public String getClassName() { return className; }
	public void setClassName(String className) { this.className = className; }
	public String getIdentity() { return identity; }
	public void setIdentity(String identity) { this.identity = identity; }
	public String getAdminRole() { return adminRole; }
	public void setAdminRole(String adminRole) { this.adminRole = adminRole; }
	public int getMsgNewCount() { return msgNewCount; }
	public void setMsgNewCount(int msgNewCount) { this.msgNewCount = msgNewCount; }
	/**
	 * The selected flag is a screen-side mark, such as the currently picked role in a list; no
	 * other field depends on it.
	 */
	public boolean isSelected() { return selected; }
	public void setSelected(boolean selected) { this.selected = selected; }
	public boolean isRemember() { return remember; }
	public void setRemember(boolean remember) { this.remember = remember; }

	@Override
	public String toString() {
		// The password is left out of this text, so it does not appear in logs that print a User.
		return "User [id=" + id + ", accountId=" + accountId + ", userName=" + userName + ", className=" + className
				+ ", identity=" + identity + ", adminRole=" + adminRole + "]";
	}
}
