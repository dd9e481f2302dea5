/*
 * Loads the current role and admin type from local database helpers when constructed and exposes
 * them through getters and setters. getSoleId combines the role id and role type into one number.
 */
package com.app.core;

import android.content.Context;

import com.app.bean.Youxuetong;
import com.app.util.DataBaseYxtUtil;
import com.altavio.dao.util.AdminDB;
import com.altavio.dao.util.CurrentRoleDB;

/**
 * 获取用户角色基本信息
 *
 */
public class RoleServ {
	private static RoleServ roleServ;
	//已获取的优学通当前角色信息
	private Youxuetong yxt;
	private String type;
	private String isOneType;
	private Boolean isCurrentRoleExist;

	public static RoleServ getInstance() {
		// Builds a new RoleServ from the database context whenever the static field is null.
		return roleServ == null ? new RoleServ(DataBaseYxtUtil.getmCtx()) : roleServ;
	}

	public RoleServ(Context context) {
		CurrentRoleDB currentRoleDB = new CurrentRoleDB(context);
		setYxt(currentRoleDB.getCurrentRole());
		AdminDB adminDB = new AdminDB(context);
		setIsOneType(adminDB.getAdminType());
		setIsCurrentRoleExist(currentRoleDB.isExistCurrentRole());
	}

	public Youxuetong getYxt() {
		return yxt;
	}

	public void setYxt(Youxuetong yxt) {
		this.yxt = yxt;
	}
	public String getType() {
		return type;
	}
	
	public String getSoleId() {
		if(getYxt().getRoleType()==null || getYxt().getRoleId() == null) {
			return null;
		}
		else {
			// The role type is multiplied by 10^15 and added to the role id. For example, id "123"
			// and type "2" give 2000000000000123. Non-numeric strings throw NumberFormatException.
			Long rolename  = Long.valueOf(getYxt().getRoleId())+ (long)Integer.valueOf(getYxt().getRoleType())*(long)Math.pow(10, 15);			
			return String.valueOf(rolename);
		}
		
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIsOneType() {
		return isOneType;
	}

	public void setIsOneType(String isOneType) {
		this.isOneType = isOneType;
	}
	public Boolean getIsCurrentRoleExist() {
		return isCurrentRoleExist;
	}

	public void setIsCurrentRoleExist(Boolean isCurrentRoleExist) {
		this.isCurrentRoleExist = isCurrentRoleExist;
	}
}
