/*
 * Writes one Youxuetong group with a single member through InsertYouxuetongImpl, then reads back
 * through GetYouxuetongImpl. Both DAOs are built from the same test context in setUp, before each
 * test method.
 */
package com.altavio.dao.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.app.bean.User;
import com.app.bean.Youxuetong;
import com.altavio.dao.impl.GetYouxuetong;
import com.altavio.dao.impl.GetYouxuetongImpl;
import com.altavio.dao.impl.InsertYouxuetong;
import com.altavio.dao.impl.InsertYouxuetongImpl;

import java.util.ArrayList;

public class TestInsertYouxuetong extends AndroidTestCase{
/********************************************************************************************
 * 功能：1操作list表添加数据测试2获取youxuetong的list测试
 * */
	private static final String TAG = "TestUser";
	
	InsertYouxuetong dao;
	
	GetYouxuetong daoGetYouxuetong;

	
	protected void setUp() throws Exception {
		super.setUp();
		dao = new InsertYouxuetongImpl(getContext());
		daoGetYouxuetong = new GetYouxuetongImpl(getContext());
	}
	
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testGetGroupsList() throws Exception {
		Youxuetong yxt = new Youxuetong();
		
		// The group and its one member both use account id "1110"; the member is attached as a
		// one-element list.
		yxt.setAccountId("1110");
		yxt.setIsOneType("1");
		User user = new User();
		user.setAccountId("1110");
		user.setUserName("刘小红");
		user.setIdentity("1");
		ArrayList<User> list = new ArrayList<User>();
		list.add(user);
		yxt.setUserList(list);
		// Insert runs before the read, so the read can see this group only because of that order.
		dao.insertYouxuetong(yxt);
		daoGetYouxuetong.getYouxuetong();
		
		Log.i("testInsertlist:", yxt.toString());
		Log.e("testGetlist:", daoGetYouxuetong.toString());
		
	}
	
}
