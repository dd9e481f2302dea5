package com.altavio.dao.impl;

import android.content.Context;
import android.util.Log;

import com.app.bean.Youxuetong;
import com.altavio.dao.util.ContacterDB;
import com.altavio.dao.util.CurrentRoleDB;
import com.altavio.dao.util.GradeClassDB;

import java.util.ArrayList;

public class DeleteGroupsListImpl implements DeleteGroupsList {
	private String TAG = "GetGroupsListImpl";
	private GradeClassDB gradeClssDao;
	private ContacterDB contacterDao;
	private CurrentRoleDB currentRoleDB;

	public DeleteGroupsListImpl(Context context) {
		gradeClssDao = new GradeClassDB(context);
		contacterDao = new ContacterDB(context);
		currentRoleDB = new CurrentRoleDB(context);
	}

	@Override
	public void deleteGroupsList(String gradeType, int qxId) {
		try {
			Youxuetong yxt = new Youxuetong();

			yxt = currentRoleDB.getCurrentRole();
			String accId = yxt.getAccountId();
			if ((("1").equals(gradeType) && (1 == qxId)) || (("1").equals(gradeType))) {
			}
			String roleType = yxt.getRoleType();
			String roleId = yxt.getRoleId();
			// Packs role type above role id: type 2, id 37 gives 2000000000000037; ids must stay
			// below 10^15 to avoid clashing.
			String roleCompare = "" + ((long) Integer.valueOf(roleType).intValue() * (long) Math.pow(10, 15)
					+ Long.valueOf(roleId));
			// The user row is found by account id plus this packed role key, so the key format
			// must match what insertion used.
			String userId = contacterDao.getUserId(accId, roleCompare);// 根据accId,roleType和roleId获得用户ID
			ArrayList<String> classIdList = gradeClssDao.getClassIdList(userId, qxId);
			// Only the contacts and grade classes of this qxId are deleted: the contacts of its
			// classes, by class id and role type, and its grade classes, by user id and fun type;
			// any exception stops the remaining deletes and is only logged.
			contacterDao.deleteContacter(classIdList, qxId);
			gradeClssDao.deleteGradeClass(userId, qxId);
		} catch (Exception e) {
			Log.i("DeleteException:", "deleteGroupList");
			e.printStackTrace();
		}
		Log.i("Delete:", "deleteGroupList");
	}
}
