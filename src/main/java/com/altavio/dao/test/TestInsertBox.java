/*
 * Builds two message boxes in memory and hands them to the box-list inserter in a single call. The
 * first box carries a list with one child message; the second has account 2 and no child list set
 * on it. Dates come from DateNowFormat.getDateCN when each object is built.
 */
package com.altavio.dao.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.app.bean.BoxEntity;
import com.app.bean.ChildBoxEntity;
import com.app.util.DateNowFormat;
import com.altavio.dao.impl.InsertBoxMessageList;
import com.altavio.dao.impl.InsertBoxMessageListImpl;
import com.altavio.dao.util.MessageDBs;

import java.util.ArrayList;
import java.util.List;

public class TestInsertBox extends AndroidTestCase {

	private static final String TAG = "TestUser";
	
	InsertBoxMessageList boxDao;

	MessageDBs messageDao;
	
	protected void setUp() throws Exception {
		super.setUp();
		boxDao = new InsertBoxMessageListImpl(getContext());
		messageDao = new MessageDBs (getContext());
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	public void testInsertBoxList() throws Exception {
			
		// One child message with content and a date; this list object is what the first box
		// receives.
		List<ChildBoxEntity> childBoxEntitityList = new ArrayList<ChildBoxEntity>();
		ChildBoxEntity entity = new ChildBoxEntity();
		entity.setContent("小苹果火爆影院");
		entity.setDate(DateNowFormat.getDateCN());
		childBoxEntitityList.add(entity);
		
		List<BoxEntity> boxEntityList = new ArrayList<BoxEntity>();
		BoxEntity boxEntity = new BoxEntity();
		// Account ids 1 and 2, both with box type "1", tell the two boxes apart.
		boxEntity.setAccountId(1);
		boxEntity.setBoxType("1");
		boxEntity.setChildBoxs(childBoxEntitityList);
		boxEntity.setDate(DateNowFormat.getDateCN());
		boxEntityList.add(boxEntity);
		
		BoxEntity boxEntity1 = new BoxEntity();
		boxEntity1.setAccountId(2);
		boxEntity1.setBoxType("1");
		boxEntity1.setDate(DateNowFormat.getDateCN());
		boxEntityList.add(boxEntity1);
		boxEntity.setChildBoxs(childBoxEntitityList);
		
		// Both boxes go in one call; the log after it is a fixed marker, so a pass means only that
		// the insert did not throw.
		boxDao.insertBoxMessageList(boxEntityList);
			Log.i("testInsertBoxList:", "........");
	}
	
	
}
