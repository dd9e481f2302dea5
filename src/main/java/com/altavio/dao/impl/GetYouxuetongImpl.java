/*
 * Reads the stored account record and the current role into one shared Youxuetong field, which
 * both methods return.
 */
package com.altavio.dao.impl;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.app.bean.Youxuetong;
import com.altavio.dao.util.AdminDB;
import com.altavio.dao.util.CurrentRoleDB;
import com.altavio.dao.util.RoleUserDB;

public class GetYouxuetongImpl extends Activity implements GetYouxuetong {
	private RoleUserDB roleUserDao;
	private AdminDB adminDao;
	private CurrentRoleDB currentRoleDB;
	private Context context;
	/**
	 * Shared by both methods: getCurrentRole replaces it, and getYouxuetong then writes into
	 * whichever object it holds.
	 */
	private Youxuetong yxt;

	public GetYouxuetongImpl(Context context) {
		this.context = context;
		roleUserDao = new RoleUserDB(context);
		adminDao = new AdminDB(this.context);
		currentRoleDB = new CurrentRoleDB(context);
		yxt = new Youxuetong();
	}

	@Override
	public Youxuetong getYouxuetong() {
		try {
			String strAdmin = adminDao.getAdmin();
			// The admin string is comma separated as account id, isOneType, identity; fewer than
			// three parts throws and skips the rest.
			String adminArray[] = strAdmin.split(",");
			yxt.setAccountId(adminArray[0]);
			yxt.setIsOneType(adminArray[1]);
			yxt.setIdentity(adminArray[2]);
			yxt.setUserList(roleUserDao.getRoleUser(yxt.getAccountId()));
			Log.i("GetYouxuetongImpl", "获得admin数据accId=" + adminArray[0]
					+ "isOneType=" + adminArray[1] + "rolelist"
					+ yxt.getUserList().toString());
		} catch (Exception e) {
			// On failure the caller still gets the object, with only the fields set before the
			// error.
			e.printStackTrace();
		}
		return yxt;
	}

	@Override
	public Youxuetong getCurrentRole() {
		try {
			yxt = currentRoleDB.getCurrentRole();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return yxt;
	}
}
