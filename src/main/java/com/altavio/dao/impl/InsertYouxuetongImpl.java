/*
 * Replaces stored account data: insertYouxuetong rewrites the admin record and role users, and
 * insertCurrentRole rewrites the current role, each by clearing before adding.
 */
package com.altavio.dao.impl;

import android.content.Context;
import android.util.Log;

import com.app.bean.Youxuetong;
import com.altavio.dao.util.AdminDB;
import com.altavio.dao.util.CurrentRoleDB;
import com.altavio.dao.util.RoleUserDB;

public class InsertYouxuetongImpl implements InsertYouxuetong {

	private RoleUserDB roleUserDao;
	private AdminDB adminDao;
	private CurrentRoleDB currentRoleDB;

	public InsertYouxuetongImpl(Context context) {
		roleUserDao = new RoleUserDB(context);
		adminDao = new AdminDB(context);
		currentRoleDB = new CurrentRoleDB(context);
	}

	@Override
	public void insertYouxuetong(Youxuetong yxt) {
		try {
			// Old rows are cleared first; if a later step throws, the tables stay cleared and the
			// error is only printed.
			adminDao.deleteAdmin();
			roleUserDao.deleteRoleUser();

			// The role count is stored as text, taken from the size of the user list.
			adminDao.addAdmin(yxt.getAccountId(), yxt.getIsOneType(),
					yxt.getIdentity(), yxt.getUserList().size() + "");
			roleUserDao.addRoleUser(yxt.getUserList());
			Log.i("InsertYouxuetongImpl", "插入全新de用户角色数据和admin数据");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void insertCurrentRole(String accId, String roleType, String roleId,
			String roleName, String qxId) {
		try {
			currentRoleDB.deleteCurrentRole();
			currentRoleDB.addCurrentRole(accId, roleType, roleId, roleName,
					qxId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
