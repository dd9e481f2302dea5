/*
 * Reads the message box list for argument 1 through getBoxMessageListImpl and logs it. The list is
 * fetched twice, once on its own and once for the log, so the query runs twice per test.
 */
package com.altavio.dao.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.altavio.dao.impl.getBoxMessageList;
import com.altavio.dao.impl.getBoxMessageListImpl;
import com.altavio.dao.util.MessageDBs;

public class TestgetBox extends AndroidTestCase{

	private static final String TAG = "TestUser";
	
	getBoxMessageList boxDao;

	MessageDBs messageDao;


	
	protected void setUp() throws Exception {
		super.setUp();
		boxDao = new getBoxMessageListImpl(getContext());
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	
	public void testInsertBoxList() throws Exception {
			boxDao.getBoxMessageList(1);
			Log.i("testgetBoxList:", boxDao.getBoxMessageList(1).toString());
	}
	
	
}
