/*
 * Builds the grade-class list of the current role from local storage. It reads the current role
 * and turns its type and id into the key that finds the user id. It picks the fun type from
 * roleType and qxId, loads that user's students, and groups them by parent id into GradeClass
 * objects. Null is returned when the role has no type or id, or when any step throws. An empty
 * list is returned when no students match.
 */
package com.altavio.dao.impl;

import android.app.Activity;
import android.content.Context;

import com.app.bean.GradeClass;
import com.app.bean.Student;
import com.app.bean.Youxuetong;
import com.altavio.dao.util.ContacterDB;
import com.altavio.dao.util.CurrentRoleDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GetGroupsListImpl extends Activity implements GetGroupsList {
	private ContacterDB contacterDao;
	private CurrentRoleDB currentRoleDB;

	public GetGroupsListImpl(Context c) {
		contacterDao = new ContacterDB(c);
		currentRoleDB = new CurrentRoleDB(c);
	}

	@Override
	public ArrayList<GradeClass> getGroupsList(int roleType, int qxId) {
		ArrayList<GradeClass> listGrade = new ArrayList<GradeClass>();
		try {			
			Youxuetong yxt = currentRoleDB.getCurrentRole();
			if (yxt.getRoleType() != null && yxt.getRoleId() != null) {
				// The key packs the type above the id: roleType "2" and roleId "37" give
				// 2*10^15+37 = "2000000000000037".
				String roleCompare = (long) Integer.valueOf(yxt.getRoleType()).intValue()
						* (long) Math.pow(10, 15)
						+ Long.valueOf(yxt.getRoleId()) + "";
				String accId = yxt.getAccountId();
				// Stays 0 unless roleType is 1 or 2 and qxId is 1 or 2; in those cases it equals
				// qxId.
				int fun_type = 0;
				if ((1 == roleType) && (1 == qxId)) {
					fun_type = 1;
				} else if ((1 == roleType) && (2 == qxId)) {
					fun_type = 2;
				} else if ((2 == roleType) && (1 == qxId)) {
					fun_type = 1;
				} else if ((2 == roleType) && (2 == qxId)) {
					fun_type = 2;
				}
				String userId = contacterDao.getUserId(accId, roleCompare);// 根据accId,roleType和roleId获得用户ID
				// 根据userId,qxId和fun_type获得学生列表
				ArrayList<Student> listStudent = contacterDao
						.getContacter(userId, qxId, fun_type);
				Map<String, ArrayList<Student>> map = new HashMap<String, ArrayList<Student>>();
				for (Student stu : listStudent) {
					if (map.containsKey(stu.getParentId())) {
						map.get(stu.getParentId()).add(stu);
					} else {
						ArrayList<Student> stuList = new ArrayList<Student>();
						stuList.add(stu);
						map.put(stu.getParentId(), stuList);
					}
				}
				// 按班级分组放数据
				for (Map.Entry<String, ArrayList<Student>> group : map
						.entrySet()) {
					GradeClass grade = new GradeClass();
					grade.setId(group.getKey());
					// The class name comes from the first student; every group holds at least one.
					grade.setGradeClass(group.getValue().get(0)
							.getParentGrade());
					grade.setListStu(group.getValue());
					listGrade.add(grade);
				}
				return listGrade;
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
