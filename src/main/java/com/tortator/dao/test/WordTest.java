/*
 * Refreshes the stored words of unit 69: delete that unit's rows, post
 * word/queryWordCorrelationByUnitId with unitId "69", then insert the JSON reply.
 */
package com.tortator.dao.test;

import android.test.AndroidTestCase;

import com.tortator.service.WordManagerService;
import com.tortator.toserver.EnglishRequestToServer;

public class WordTest extends AndroidTestCase {

	private EnglishRequestToServer englishRequestToServer;
	private WordManagerService wordManagerService;
	
	protected void setUp() throws Exception {
		super.setUp();
		englishRequestToServer = new EnglishRequestToServer();
		wordManagerService = new WordManagerService();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	//查询单元单词数据并写入表
	public void testInsertTable() throws Exception {
		// The unit id must match in all three calls: 69 as an int for the delete, "69" as a string
		// for the post.
		wordManagerService.delWordTableByUnitId(69);
		String result = englishRequestToServer.doPost("word/queryWordCorrelationByUnitId", "unitId", "69");
		wordManagerService.insertWordTableFromJson(result);
	}
}
