/*
 * Tests SenderDB, built per test in setUp: add a one-element sender list, read every sender,
 * select one by number and read senders by a number. Each result is written to logcat.
 */
package com.altavio.dao.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.app.bean.BoxEntity;
import com.app.util.DateNowFormat;
import com.altavio.dao.util.DBHelper;
import com.altavio.dao.util.SenderDB;

import java.util.ArrayList;
import java.util.List;

public class TestSender extends AndroidTestCase {

	
	SenderDB dao;
	
	protected void setUp() throws Exception {
		super.setUp();
		dao = new SenderDB(getContext());
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testCreateDB() throws Exception {
		DBHelper dbOpenHelper = new DBHelper(getContext());
		dbOpenHelper.getWritableDatabase();
		dbOpenHelper.close();
	}

	
	public void testAddSender() throws Exception {
		fail("Not yet implemented");
		List<BoxEntity> list = new ArrayList<BoxEntity>();
		BoxEntity b = new BoxEntity();
		// Sender with account 1115, box type "0", image 1 and the current date; addSender takes
		// the whole list.
		b.setAccountId(1115);
		b.setBoxType("0");
		b.setImage(1);
		b.setDate(DateNowFormat.getDateCN());
		b.setName("赵小芳");
		list.add(b);
		dao.addSender(list);
	}
	
	
	public void testGetSenderAll() throws Exception {
		fail("Not yet implemented");
		List<BoxEntity> senders = new ArrayList<BoxEntity>();
		senders = dao.getSenderAll();
		int i = 0;
		for(BoxEntity b : senders){
			i++;
			Log.e("senderAll"+i, b.toString());
		}
	}
	
	
	public void testSelectSender() throws Exception {
		fail("Not yet implemented");
		BoxEntity b = dao.selectSender(1);
		Log.e("select_sender", b.toString());
	}
	

	public void testGetSender() throws Exception {
		List<BoxEntity> senders = new ArrayList<BoxEntity>();
		// The list returned by getSender(0) replaces the empty one from the previous line.
		senders = dao.getSender(0);
		int i = 0;
		for(BoxEntity b : senders){
			i++;
			// Each sender is logged as "sender1", "sender2" and so on.
			Log.e("sender"+i, b.toString());
		}
	} 
	
}
