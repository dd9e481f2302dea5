/*
 * Tests UserDB, built per test in setUp: read the last user id, add a user with account "11", list
 * every user, select by 1110 and delete. Outcomes are logged rather than asserted.
 */
package com.altavio.dao.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.app.bean.User;
import com.altavio.dao.util.DBHelper;
import com.altavio.dao.util.UserDB;

import java.util.ArrayList;

public class TestUser extends AndroidTestCase {
	
	private static final String TAG = "TestUser";
	
	UserDB dao;
	
	protected void setUp() throws Exception {
		super.setUp();
		dao = new UserDB(getContext());
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}
	public void testCreateDB() throws Exception {
		DBHelper dbOpenHelper = new DBHelper(getContext());
		dbOpenHelper.getWritableDatabase();
		dbOpenHelper.close();
	}

	public void testGetLastUserId(){
		String id = dao.getLastUserId();
		// The returned id is logged as it comes, with no check on its form.
		Log.i("lastId", id);
	}
	
	public void testAddUser() throws Exception {
		User user = new User();
		user.setAccountId("11");
		user.setUserName("刘小红");
		user.setIdentity("1");
				// The user carries account id "11", a name and identity "1".
				dao.addUser(user);
			
	}
	
	public void testGetUser() throws Exception {
		ArrayList<User> ccgrade = new ArrayList<User>();
		int i = 0;
		for(User user : dao.getUser()){
			i++;
			// Each user is logged with a tag numbered from 1.
			Log.e("user"+i, user.toString());
		}
	}
	
	public void testSelectUser() throws Exception {
		User user = dao.selectUser(1110);
		// A null result from selectUser(1110) makes toString throw and fails the test.
		Log.e("select_user", user.toString());
	}
	
	public void testDelete() {
		fail("Not yet implemented");
		dao.delete();
		
	}
	
	
}
