/*
 * Contract for saving grade classes and their contacts for one qxId.
 */
package com.altavio.dao.impl;

import com.app.bean.GradeClass;

import java.util.ArrayList;

public interface InsertGroupsList {
	public void insertGroupsList(ArrayList<GradeClass> grade_Class_list,
			int qxId);
}
