/*
 * Saves grade classes and contacts for the current role. It finds or creates the user row for the
 * account and role, then stores each class and the contacts under that user id.
 */
package com.altavio.dao.impl;

import android.content.Context;
import android.util.Log;

import com.app.bean.GradeClass;
import com.app.bean.User;
import com.app.bean.Youxuetong;
import com.altavio.dao.util.ContacterDB;
import com.altavio.dao.util.CurrentRoleDB;
import com.altavio.dao.util.GradeClassDB;
import com.altavio.dao.util.SchoolDB;
import com.altavio.dao.util.UserDB;

import java.util.ArrayList;

public class InsertGroupsListImpl implements InsertGroupsList {

	private Context mcontext;
	private UserDB userDao;
	private GradeClassDB gradeClssDao;
	private SchoolDB schoolDao;
	private ContacterDB contacterDao;
	private CurrentRoleDB currentRoleDB;

	public InsertGroupsListImpl(Context c) {
		mcontext = c;
		userDao = new UserDB(mcontext);
		gradeClssDao = new GradeClassDB(mcontext);
		schoolDao = new SchoolDB(mcontext);
		contacterDao = new ContacterDB(mcontext);
		currentRoleDB = new CurrentRoleDB(mcontext);
	}

	@Override
	public void insertGroupsList(ArrayList<GradeClass> grade_Class_list,
			int qxId) {

		try {
			// The user key is roleType*10^15+roleId, so roleType "1" and roleId "5" give
			// "1000000000000005".
			Youxuetong role = currentRoleDB.getCurrentRole();
			// 构造用户对象,并存到数据库
			String roleCompare = (long) Integer.valueOf(role.getRoleType()).intValue()
					* (long) Math.pow(10, 15)
					+ Long.valueOf(role.getRoleId()) + "";
			String accId = role.getAccountId();
			User user = new User(accId, "", roleCompare);
			String userId = "";
			// An existing user is reused; otherwise the new row's id is read back right after the
			// insert.
			if (userDao.IsUserExist(accId, roleCompare)) {
				userId = userDao.getExistUserId(accId, roleCompare);
			} else {
				userDao.addUser(user);
				userId = userDao.getLastUserId();
			}
			// 添加班级数据
			ArrayList<GradeClass> listClass4db = new ArrayList<GradeClass>();
			for (GradeClass grade : grade_Class_list) {
				// Each copy keeps the id, name and fun type but takes the local user id as its
				// owner.
				listClass4db.add(new GradeClass(grade.getId(), grade
						.getGradeClass(), userId, grade.getFunType()));
			}
			gradeClssDao.addGradeClass(listClass4db);
			// 向联系人数据库中插入数据
			contacterDao.addContacter(grade_Class_list, userId);
		} catch (Exception e) {
			// Any failure stops the remaining writes and is only logged.
			Log.i("Exception:", " InsertGroupsListImpl");
			e.printStackTrace();
		}
	}

}
