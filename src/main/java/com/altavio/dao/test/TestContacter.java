/*
 * Exercises the contact-person store on the device: setUp builds a fresh ContacterDB from the test
 * context before every test method, and the add, update and delete tests all use student id
 * "11252". Run in that order, those three tests act on a single row. Results go to logcat rather
 * than into assertions, so a test that reaches its DAO call passes unless that call throws.
 */
package com.altavio.dao.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.app.bean.Student;
import com.altavio.dao.util.ContacterDB;
import com.altavio.dao.util.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class TestContacter extends AndroidTestCase {
	
	
	ContacterDB dao;
	
	protected void setUp() throws Exception {
		super.setUp();
		dao = new ContacterDB(getContext());
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}
	public void testCreateDB() throws Exception {
		fail("Not yet implemented");
		DBHelper dbOpenHelper = new DBHelper(getContext());
		dbOpenHelper.getWritableDatabase();
		dbOpenHelper.close();
	}

	
	public void testAddContacter() throws Exception {
		fail("Not yet implemented");
		List<Student> list = new ArrayList<Student>(); 
		Student contacter = new Student();
		contacter.setId("11252");
		contacter.setFullname("张晓明");
		contacter.setImg("0");
		contacter.setOnline(true);
		contacter.setPhoneNumber("13800000000");
		contacter.setParentId("123");
		list.add(contacter);
			
	}
	
	
	public void testGetContacters() throws Exception {
		ArrayList<Student> ccgrade = new ArrayList<Student>();
		int i = 0;
		// Each row from getContacters is logged under a tag numbered from 1, so the third row
		// appears as "contater3"; an empty table logs nothing and the test still passes.
		for(Student contacter : dao.getContacters()){
			i++;
			Log.e("contater"+i, contacter.toString());
		}
	}
	
	
	public void testSelectContacter() throws Exception {
		fail("Not yet implemented");
		Student contacter = dao.selectContacter(3);
		Log.e("select_contater", contacter.toString());
	}
	
	
	

	public void testGetContacter() throws Exception {
		fail("Not yet implemented");
		List<Student> contacters = new ArrayList<Student>();
		int i = 0;
		for(Student contacter : contacters){
			i++;
			Log.e("contater"+i, contacter.toString());
		} 
	}
	
	public void testAddContacterById() throws Exception {
		Student contacter = new Student();
		contacter.setId("11252");
		contacter.setFullname("张晓明");
		contacter.setImg("0");
		contacter.setOnline(true);
		contacter.setPhoneNumber("13800000000");
		// Parent id 2175 and role type 1 are the values the update test below relies on, since it
		// sends the same id and parent.
		contacter.setParentId("2175");
		contacter.setRoleType(1);
		dao.addContacterById(contacter);
			Log.i(" 添加单个学生", contacter.toString());
			
	}
	
	
	/**
	 * Only name, phone and parent are set here, so whatever updateContacterById does with the
	 * unset image, online flag and role type is left to ContacterDB.
	 */
	public void testUpdateContacterById() throws Exception {
		Student contacter = new Student();
		contacter.setId("11252");
		contacter.setFullname("张晓明2");
		contacter.setPhoneNumber("13800000000");
		contacter.setParentId("2175");
		dao.updateContacterById(contacter);
			Log.i("更新单个学生", contacter.toString());
			
	}
	
	
	
	public void testDeleteContacterById() throws Exception {

			// The id is the same literal the add and update tests use; keep the three in step if
			// one changes.
			dao.deleteContacterById("11252");
			Log.i(" 删除单个学生", "11252");
	
			
	}
	
	

}
