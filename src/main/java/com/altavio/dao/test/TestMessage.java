/*
 * Inserts one message under two account ids and reads back the messages of the first. Both inserts
 * pass the same ChildBoxEntity object with box type "1".
 */
package com.altavio.dao.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.app.bean.ChildBoxEntity;
import com.app.util.DateNowFormat;
import com.altavio.dao.util.MessageDBs;

import java.util.ArrayList;
import java.util.List;

public class TestMessage extends AndroidTestCase {

	private static final String TAG = "TestMessage";
	MessageDBs dao;
	
	protected void setUp() throws Exception {
		super.setUp();
		dao = new MessageDBs(getContext());
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testInsertMsg() throws Exception {
		ChildBoxEntity entity = new ChildBoxEntity();
		entity.setContent("变形金刚闪亮登场la！Transformers Prime");
		entity.setDate(DateNowFormat.getDateCN());
		// insertMsg takes the account id, the box type as a string, then the message.
		dao.insertMsg(1114, "1", entity);
		dao.insertMsg(1115, "1", entity);
		
	}

	public void testGetMsg() throws Exception {
		List<ChildBoxEntity> msgList = new ArrayList<ChildBoxEntity>();
		// getMsg takes the account and type as ints, here 1114 and 1, the account and type used by
		// testInsertMsg.
		msgList = dao.getMsg(1114, 1);
		int i =0;
		for(ChildBoxEntity entity : msgList){
			i++;
			// Messages are logged as "entity:1", "entity:2" and so on; none are logged when the
			// list is empty.
			Log.e("entity:"+i, entity.toString());
		}
	}
	
}
