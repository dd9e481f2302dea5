/*
 * Stores one server response for a unit as local word tables and reads those tables back.
 * insertWordTableFromJson first turns away the error and empty replies. It then parses six named
 * JSON arrays into typed lists, gathers them in a WordManagerInfo and passes them to the DAO in a
 * single insertTable call. The other methods pass a unit or word id straight to the same DAO. That
 * DAO is built once per service from the context returned by DataBaseYxtUtil.getmCtx().
 */
package com.tortator.service;

import android.util.Log;

import com.app.util.DataBaseYxtUtil;
import com.tortator.bean.pro.WordManagerInfo;
import com.tortator.dao.WordManagerDao;
import com.tortator.dao.bean.EngWord;
import com.tortator.dao.bean.EngWordExam;
import com.tortator.dao.bean.EngWordExample;
import com.tortator.dao.bean.EngWordMemory;
import com.tortator.dao.bean.EngWordMemorySplit;
import com.tortator.dao.bean.EngWordPhoneme;
import com.tortator.dao.implement.WordManagerDaoImpl;
import com.tortator.dao.util.JsonHelper;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WordManagerService {

	private WordManagerDao wordManagerDao;
	
	public WordManagerService() {
		wordManagerDao = new  WordManagerDaoImpl(DataBaseYxtUtil.getmCtx());
	}
	
	/**
	 * 插入单词表相关表格
	 * @param json
	 * @throws Exception
	 */
	public void insertWordTableFromJson(String json) throws  Exception{
		Log.e("insertTableFromJson", ""+json);
		//服务器报错信息 爆发异常
		if("exception".equals(json)|| "error".equals(json) ){
			Log.e("response:", " server "+json);
			throw  new Exception("服务器出错");
		}
		// 序列化
		else {
			// A null json passes the two literal checks above because "exception".equals(null) is
			// false, so null and the exact string "[]" both end here. Any other text, such as
			// "{}", goes on to the parse below.
			if("[]".equals(json) ||  json == null){
				Log.e("response:", "wordList  is null or []");
				throw  new Exception("服务器返回值为null");
			}else {
				WordManagerInfo  wordManagerInfo = new WordManagerInfo();
				// Each of the six keys must hold an array. getJSONArray throws JSONException when
				// a key is missing or is not an array, so a partial response aborts before
				// anything is inserted.
				JSONObject jsonObject = new JSONObject(json);
				JSONArray engWordsJson = jsonObject.getJSONArray("Eng_WORD");
				JSONArray engWordExamsJson = jsonObject.getJSONArray("Eng_WORDEXAM");
				JSONArray engWordMemoryJson = jsonObject.getJSONArray("Eng_WORDMEMORY");
				JSONArray engWordMemorySplitJson = jsonObject.getJSONArray("Eng_WORDMEMORY_SPLIT");
				JSONArray engWordExamplesJson = jsonObject.getJSONArray("Eng_WORDEXAMPLE");
				JSONArray engWordPhonemesJson = jsonObject.getJSONArray("Eng_WORD_PHONEME");

				// Each array is turned back into a string and parsed again with a Gson TypeToken.
				// The anonymous subclass keeps the element type ArrayList<EngWord> at runtime,
				// which erasure would otherwise drop. The cast is unchecked.
				List<EngWord>  list1 = (List<EngWord>) JsonHelper.jsonToList(engWordsJson.toString(), new TypeToken<ArrayList<EngWord>>(){}.getType());
				wordManagerInfo.setEngWords(list1);

				List<EngWordExam> list2 = (List<EngWordExam>) JsonHelper.jsonToList(engWordExamsJson.toString(), new TypeToken<ArrayList<EngWordExam>>(){}.getType());
				wordManagerInfo.setEngWordExams(list2);

				List<EngWordMemory>  list3 = (List<EngWordMemory>) JsonHelper.jsonToList(engWordMemoryJson.toString(), new TypeToken<ArrayList<EngWordMemory>>(){}.getType());
				wordManagerInfo.setEngWordMemories(list3);

				List<EngWordMemorySplit>  list4 = (List<EngWordMemorySplit>) JsonHelper.jsonToList(engWordMemorySplitJson.toString(), new TypeToken<ArrayList<EngWordMemorySplit>>(){}.getType());
				wordManagerInfo.setEngWordMemorySplits(list4);

				List<EngWordExample>  list5 = (List<EngWordExample>) JsonHelper.jsonToList(engWordExamplesJson.toString(), new TypeToken<ArrayList<EngWordExample>>(){}.getType());
				wordManagerInfo.setEngWordExamples(list5);

				List<EngWordPhoneme>  list6 = (List<EngWordPhoneme>) JsonHelper.jsonToList(engWordPhonemesJson.toString(), new TypeToken<ArrayList<EngWordPhoneme>>(){}.getType());
				wordManagerInfo.setEngWordPhonemes(list6);
				// 批量插入表格
				wordManagerDao.insertTable(wordManagerInfo);
			}
		}
	}

	/**
	 * ChooseUnitActivity calls this just before insertWordTableFromJson, so a unit's old rows are
	 * removed before its freshly downloaded rows are inserted.
	 */
	public void delWordTableByUnitId (int unitId) throws  Exception{
		wordManagerDao.deleteTableByUnitId(unitId);
	}


	public List<EngWord>  getEngWordsByUnitId(int unitId) throws  Exception{
		return wordManagerDao.getEngWordsByUnitId(unitId);
	}

	public EngWordMemory getEngWordMemoriesByWordId (int id) throws  Exception{
		return wordManagerDao.getEngWordMemoriesByWordId(id);
	}

	public EngWordExample getWordExampleByWordId (int id) throws  Exception{
		return wordManagerDao.getWordExampleByWordId(id);
	}

	public List<EngWordMemorySplit> getWordMemorySplitListByWordId (int id) throws  Exception{
		return wordManagerDao.getWordMemorySplitListByWordId(id);
	}

	public List<EngWordExam> getEngWordExamCnList (int id) throws  Exception{
		return wordManagerDao.getEngWordExamCnList(id);
	}

	public List<EngWordExam>  getEngWordExamEnList (int id) throws  Exception{
		return wordManagerDao.getEngWordExamEnList(id);
	}
}
