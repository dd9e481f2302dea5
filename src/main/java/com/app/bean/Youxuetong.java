/*
 * Holds the logged-in account together with all of its roles in userList, plus the single role
 * chosen for acting in. The role fields (roleId, roleType, roleName, roleAdmin) describe that
 * chosen role, and a caller can use them to tell which entry of userList is active.
 */
package com.app.bean;

import java.util.List;

/**
 * The logged-in account with its roles (userList), and the role chosen to act in (role id, type,
 * name and admin flag). isOneType is "1" when all roles are of one kind.
 */
public class Youxuetong {
	private String accountId;
	private String identity;
	/**
	 * When isOneType is "1", every role in userList is of one kind, and a caller can act on that
	 * kind without asking the user to choose.
	 */
	private String isOneType;
	private String roleId;
	private String roleType;
	private String roleName;
	private String roleAdmin;
	/**
	 * The list starts null until set. Each entry is a User in its role use.
	 */
	private List<User> userList;

	public String getAccountId() { return accountId; }
	public void setAccountId(String accountId) { this.accountId = accountId; }
	public String getIdentity() { return identity; }
	public void setIdentity(String identity) { this.identity = identity; }
	public String getIsOneType() { return isOneType; }
	public void setIsOneType(String isOneType) { this.isOneType = isOneType; }
	public String getRoleId() { return roleId; }
	public void setRoleId(String roleId) { this.roleId = roleId; }
	public String getRoleType() { return roleType; }
	public void setRoleType(String roleType) { this.roleType = roleType; }
	public String getRoleName() { return roleName; }
	public void setRoleName(String roleName) { this.roleName = roleName; }
	public String getRoleAdmin() { return roleAdmin; }
	public void setRoleAdmin(String roleAdmin) { this.roleAdmin = roleAdmin; }
	public List<User> getUserList() { return userList; }
	public void setUserList(List<User> userList) { this.userList = userList; }

	@Override
	public String toString() {
		// The text includes userList, which prints through each User's toString, so one line can
		// be long when the account has many roles.
		return "Youxuetong [accountId=" + accountId + ", identity=" + identity + ", isOneType=" + isOneType
				+ ", roleId=" + roleId + ", roleType=" + roleType + ", roleName=" + roleName + ", roleAdmin="
				+ roleAdmin + ", userList=" + userList + "]";
	}
}
