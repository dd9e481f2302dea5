/*
 * Fetches English-course data from the server through EnglishRequestToServer.doPost and stores the
 * JSON replies through SettingManagerService. One path posts queryEngDictVerUnits with state "2"
 * and inserts the reply after ClearTable; grades, versions and units are then read back. Another
 * posts section/findEngSectionListByUnitId for unit "2", and testGetEngSection reads the sections
 * of unit 2.
 */
package com.tortator.dao.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.tortator.service.SettingManagerService;
import com.tortator.toserver.EnglishRequestToServer;

public class TestTopicTEST extends AndroidTestCase {

	private EnglishRequestToServer englishRequestToServer;
	private SettingManagerService settingManagerService;
	
	protected void setUp() throws Exception {
		super.setUp();
		englishRequestToServer = new EnglishRequestToServer();
		settingManagerService = new SettingManagerService();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	//查询教材版本单元数据并写入表
	public void testInsertTable() throws Exception {
		fail("不执行");
		settingManagerService.ClearTable();
		// doPost takes an endpoint path, one parameter name and its value, all strings; the reply
		// string is passed straight to the JSON insert.
		String result = englishRequestToServer.doPost("queryEngDictVerUnits", "state", "2");
		settingManagerService.insertTableFromJson(result);
	}
	
	//测试清空表
	public void testClearTable() throws Exception {
		fail("不执行");
		settingManagerService.ClearTable();
	}
	
	//测试获取表内容
	public void testGetTabel() throws Exception {
		fail("不执行");
		settingManagerService.getEnglishGrades(1);
		settingManagerService.getEnglishVersions();
		// getEngUnits takes three ints, here 1, 7 and 2; every getter is called again inside the
		// log lines, so each query runs twice.
		settingManagerService.getEngUnits(1, 7, 2);
		
		Log.i("testGetTabel", settingManagerService.getEnglishGrades(1).toString());
		Log.i("testGetTabel", settingManagerService.getEngUnits(1,7,2).toString());
		Log.i("testGetTabel", settingManagerService.getEnglishVersions().toString());
	}
	
	//查询章节数据并写入表
	public void testInsertEngSection() throws Exception {
		fail("testInsertEngSection 不执行");
		String result = englishRequestToServer.doPost("section/findEngSectionListByUnitId", "unitId", "2");
		settingManagerService.insertEngSectionFromJson(result);
	}
	
	public void testGetEngSection() throws Exception {
		// Unit 2 here is the same unit id posted in testInsertEngSection, so this reads what that
		// test stores.
		Log.i("testGetEngSection", settingManagerService.getEngSectionByUnitId(2).toString());
	}
}
