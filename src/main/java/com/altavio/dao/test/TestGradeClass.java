/*
 * Checks the class-grade store through a GradeClassDB built in setUp before each test method.
 * testCreateDB opens and closes the database helper, and the read tests log what they get rather
 * than assert on it.
 */
package com.altavio.dao.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.app.bean.GradeClass;
import com.altavio.dao.util.DBHelper;
import com.altavio.dao.util.GradeClassDB;

import java.util.ArrayList;
import java.util.List;

public class TestGradeClass extends AndroidTestCase {
	
	private static final String TAG = "TestGradeClass";
	
	GradeClassDB dao;
	
	protected void setUp() throws Exception {
		super.setUp();
		dao = new GradeClassDB(getContext());
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}
	public void testCreateDB() throws Exception {
		DBHelper dbOpenHelper = new DBHelper(getContext());
		// Opening for write and closing straight away is the whole test, which passes as long as
		// opening does not throw.
		dbOpenHelper.getWritableDatabase();
		dbOpenHelper.close();
	}

	
	public void testAddGradeClass() throws Exception {
		GradeClass gradeClass = new GradeClass();
		gradeClass.setId("125");
		gradeClass.setGradeClass("郑州九中三二班");
		gradeClass.setUserId("111");
		gradeClass.setSchoolId("11");
		gradeClass.setFunType(1);
			
	}
	
	
	public void testGetGradeClass() throws Exception {
		ArrayList<GradeClass> ccgrade = new ArrayList<GradeClass>();
		int i = 0;
		// Each grade class is logged with a tag numbered from 1; an empty result logs nothing.
		for(GradeClass gradeClass : dao.getGradeClass()){
			i++;
			Log.e("gradeClass"+i, gradeClass.toString());
		}
	}
	
	
	public void testSelectGradeClass() throws Exception {
		GradeClass gradeClass = dao.selectGradeClass("1");
		// If selectGradeClass returns null for id "1", this toString call throws and the test
		// fails.
		Log.e("select_gradeClass", gradeClass.toString());
	}
	
	public void testGetClassIdList() throws Exception{
		// The arguments "11" and 1 are the same school id and fun type that testAddGradeClass puts
		// on its object.
		List<String> list = dao.getClassIdList("11",1);
		for(String str :list){
			Log.e("getclassIdList:", str.toString());
		}
	}

}
