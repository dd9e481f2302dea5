/*
 * Drives SchoolDB, built per test in setUp: open the database, add school "12" with user id
 * "1110", list every school and select one. Results are logged, not asserted.
 */
package com.altavio.dao.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.app.bean.School;
import com.altavio.dao.util.DBHelper;
import com.altavio.dao.util.SchoolDB;

import java.util.ArrayList;

public class TestSchool extends AndroidTestCase {
	
	private static final String TAG = "TestSchool";
	
	SchoolDB dao;
	
	protected void setUp() throws Exception {
		super.setUp();
		dao = new SchoolDB(getContext());
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}
	public void testCreateDB() throws Exception {
		DBHelper dbOpenHelper = new DBHelper(getContext());
		dbOpenHelper.getWritableDatabase();
		dbOpenHelper.close();
	}

	
	
	public void testAddSchool() throws Exception {
		School school = new School();
		school.setId("12");
		school.setName("郑州九中");
		school.setUserId("1110");
			
			// addSchool receives the school with id, name and user id filled in.
			dao.addSchool(school);
			
	}
	
	
	public void testGetSchool() throws Exception {
		ArrayList<School> ccgrade = new ArrayList<School>();
		int i = 0;
		// Each school is logged with a tag numbered from 1.
		for(School school : dao.getSchool()){
			i++;
			Log.e("school"+i, school.toString());
		}
	}
	
	
	public void testSelectSchool() throws Exception {
		// The argument 1110 equals the user id given in testAddSchool, not the school id "12"; a
		// null result makes toString throw.
		School school = dao.selectSchool(1110);
		Log.e("select_school", school.toString());
	}
	
	

}
