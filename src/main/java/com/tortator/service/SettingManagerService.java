/*
 * Stores and reads English-course settings through a SettingManagerDao built on the database
 * context from DataBaseYxtUtil. insertTableFromJson parses the server's settings reply, replaces
 * the version tables and records the chosen version, grade and term. insertEngSectionFromJson
 * stores lesson sections. The remaining methods pass straight through to the DAO and let its
 * exceptions propagate to the caller.
 */
package com.tortator.service;

import android.util.Log;

import com.app.util.DataBaseYxtUtil;
import com.tortator.bean.pro.SettingManagerInfo;
import com.tortator.dao.SettingManagerDao;
import com.tortator.dao.bean.EngDictItems;
import com.tortator.dao.bean.EngSection;
import com.tortator.dao.bean.EngUnit;
import com.tortator.dao.bean.EngVersionGrade;
import com.tortator.dao.bean.EnglishGrade;
import com.tortator.dao.bean.EnglishSetting;
import com.tortator.dao.bean.EnglishTerm;
import com.tortator.dao.bean.EnglishVersion;
import com.tortator.dao.implement.SettingManagerDaoImpl;
import com.tortator.dao.util.JsonHelper;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingManagerService {
	
	private SettingManagerDao settingManagerDao;
    private static SettingManagerService settingManagerService;

    public static SettingManagerService getInstance() {
        if (settingManagerService == null) {
        	return new SettingManagerService();
        }
        return settingManagerService;
    }
    
	/**
	 * The DAO gets whatever context DataBaseYxtUtil.getmCtx() holds when this object is built.
	 */
	public SettingManagerService() {
		settingManagerDao = new SettingManagerDaoImpl(DataBaseYxtUtil.getmCtx());
	}
	
    //保存默认的设置信息到表中
    public void insertTableFromJson(String json) throws Exception {
        Log.e("insertTableFromJson",json+"");
        // "exception", "error", "[]" and null all throw, so nothing is written for them. The
        // literal-first equals calls keep a null json from failing before its own check is
        // reached.
        if ("exception".equals(json)||"error".equals(json)){
            Log.e("response:"," server "+ json);
            throw new Exception("服务器出错");
        }else if ("[]".equals(json) || json == null){
            Log.e("response:","wordList  is null or []");
            throw new Exception("服务器返回值为null");
        }else {
        	SettingManagerInfo settingManagerInfo = new SettingManagerInfo();
        	// The reply must be an object with int fields version, grade, term and issms, plus a
        	// values array whose elements 0, 1 and 2 hold the Eng_Dict_Items, Eng_Version_Grade
        	// and Eng_Unit arrays in that order. A missing key or a shorter array throws a
        	// JSONException before any table is touched.
        	JSONObject obj = new JSONObject(json);
    		int version = obj.getInt("version");
    		int grade = obj.getInt("grade");
    		int term = obj.getInt("term");
    		int issms = obj.getInt("issms");
    		EnglishSetting setting = new EnglishSetting(version,grade,term,issms);
    		settingManagerInfo.setEnglishSetting(setting);
    		JSONArray jsonArray = obj.getJSONArray("values");
    		JSONObject items = (JSONObject) jsonArray.get(0);
    		JSONArray itemsArray = items.getJSONArray("Eng_Dict_Items");
    		JSONObject version_grade = (JSONObject) jsonArray.get(1);
    		JSONArray version_gradeArray = version_grade.getJSONArray("Eng_Version_Grade");
    		JSONObject unit = (JSONObject) jsonArray.get(2);
    		JSONArray unitArray = unit.getJSONArray("Eng_Unit");
    		List<EngDictItems> engDictItems = null;
    		// Each array is serialised back to a string and mapped by JsonHelper into a typed
    		// list. The TypeToken supplies the element type that the raw JSONArray lacks.
    		engDictItems = (List<EngDictItems>) JsonHelper.jsonToList(itemsArray.toString(), new TypeToken<ArrayList<EngDictItems>>(){}.getType());
    		settingManagerInfo.setEngDictItems(engDictItems);
    		
    		List<EngVersionGrade> engVersionGrades = null;
    		engVersionGrades = (List<EngVersionGrade>) JsonHelper.jsonToList(version_gradeArray.toString(), new TypeToken<ArrayList<EngVersionGrade>>(){}.getType());
    		settingManagerInfo.setEngVersionGrades(engVersionGrades);
    		
    		List<EngUnit> engUnits = null;
    		engUnits = (List<EngUnit>) JsonHelper.jsonToList(unitArray.toString(), new TypeToken<ArrayList<EngUnit>>(){}.getType());;
    		settingManagerInfo.setEngUnits(engUnits);
    		
    		// Old version tables are deleted before the insert, so a repeated call replaces rows
    		// instead of adding them. updateTable then records the parsed version, grade and term
    		// with the sms flag passed as 0, while the EnglishSetting built above keeps the parsed
    		// issms.
    		settingManagerDao.delVersionTable();
    		settingManagerDao.insertTable(settingManagerInfo);
    		settingManagerDao.updateTable(version,grade,term,0);
    		Log.e("insertTableFromJson",engDictItems.toString()+"");
            Log.e("insertTableFromJson", settingManagerInfo.toString()+"");
            Log.i("settingManagerInfo","插入成功！");
        }
    }
	
	public void ClearTable() throws Exception {
		settingManagerDao.delVersionTable();
	}
	
	public List<EnglishVersion> getEnglishVersions() throws Exception {
		return settingManagerDao.getEngVersion();
	}
	
	public List<EnglishGrade> getEnglishGrades(int version) throws Exception {
		return settingManagerDao.getEngGrade(version);
	}
	
	public List<EngUnit> getEngUnits(int version, int grade, int term) throws Exception {
		return settingManagerDao.getEngUnitList(version,grade,term);
	}
	
	public List<EngUnit> getEngUnits() throws Exception {
		return settingManagerDao.getEngUnitList();
	}
	
	//保存课时信息到表中
	public void insertEngSectionFromJson(String json) throws Exception {
        Log.e("insertTableFromJson",json+"");
        // The same bad replies are only logged here: unlike insertTableFromJson, the method
        // returns without throwing and without writing.
        if("exception".equals(json)||"error".equals(json)){
            Log.e("response:"," server "+ json);
        }else if ("[]".equals(json) || json == null){
            Log.e("response:","wordList  is null or []");
        }else {
        	List<EngSection> list = null;
        	// Here json is a top-level array of sections, mapped straight into EngSection objects.
        	list = (List<EngSection>) JsonHelper.jsonToList(json, new TypeToken<ArrayList<EngSection>>(){}.getType());
        	settingManagerDao.insertEngSection(list);
            Log.e("insertEngSectionFromJson",list.toString()+"");
            Log.i("insertEngSectionFromJson","插入成功！");
        }
        
    }
	
	public List<EngSection> getEngSectionByUnitId(int unitId) throws Exception {
		return settingManagerDao.getEngSectionByUnitId(unitId);
	}
	
	/**
	 * Writes all four setting values through the DAO. insertTableFromJson calls the same DAO
	 * method after a fresh import.
	 */
	public void updateTable(int VERSION,int GRADE,int TERM,int ISSMS) throws Exception {
		settingManagerDao.updateTable(VERSION, GRADE, TERM, ISSMS);
	}
	
	public void updateEngUnitDown(int unitId) throws Exception {
		settingManagerDao.updateEngUnitDown(unitId);
	}
	
	public List<EnglishTerm> getEnglishTerms() throws Exception {
		return settingManagerDao.getEnglishTerms();
	}
	
	public EngSection getEngSectionById(int id) throws Exception {
		return settingManagerDao.getEngSectionById(id);
	}
	
	/**
	 * getCurrentUnit reads, and upCurrentEngUnit sets by id, the unit the DAO marks as current.
	 */
	public EngUnit getCurrentUnit() throws Exception {
		return settingManagerDao.getCurrentEngUnit();
	}
	
	public void upCurrentEngUnit(int id) throws Exception {
		settingManagerDao.upCurrentEngUnit(id);
	}
	
	public EnglishSetting getEnglishSetting() throws Exception {
		return settingManagerDao.getEnglishSetting();
	}
	
	public void updateEnglishSetting(EnglishSetting setting) throws Exception {
		settingManagerDao.updateEnglishSetting(setting);
	}
}
