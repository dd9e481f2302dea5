/*
 * Builds a GetGroupsListImpl from the test context before each test method, for the group-list
 * test in this class.
 */
package com.altavio.dao.test;

import android.test.AndroidTestCase;

import com.altavio.dao.impl.GetGroupsList;
import com.altavio.dao.impl.GetGroupsListImpl;

public class TestUserGetGroupList extends AndroidTestCase {
	/*******************************************************************************************
	 * 功能：获取youxuetong及userList信息List集合测试
	 * ****/
	
	private static final String TAG = "TestUser";
	
	GetGroupsList dao;
	
	protected void setUp() throws Exception {
		super.setUp();
		dao = new GetGroupsListImpl(getContext());
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	public void testGetGroupsList() throws Exception {
		
	}
	

}
