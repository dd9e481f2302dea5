/*
 * Contract for loading the current role's grade classes with their students.
 */
package com.altavio.dao.impl;

import com.app.bean.GradeClass;

import java.util.ArrayList;

public interface GetGroupsList {
	public ArrayList<GradeClass> getGroupsList(int roleType, int qxId);
}
