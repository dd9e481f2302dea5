/*
 * Groups one system settings record with the version-grade, dictionary-item and unit lists into a
 * single holder, filled and read only through its paired getters and setters. No field is set at
 * construction, so each getter returns null until its setter has run.
 */
package com.tortator.bean.pro;

import com.tortator.dao.bean.EngDictItems;
import com.tortator.dao.bean.EngUnit;
import com.tortator.dao.bean.EngVersionGrade;
import com.tortator.dao.bean.EnglishSetting;

import java.util.List;

/**

 *设置的整合对象

 */
public class SettingManagerInfo {
	
	//系统配置信息
	private EnglishSetting englishSetting;
	
	//英语版本
	private List<EngVersionGrade> engVersionGrades;

	//字典项
	private List<EngDictItems> engDictItems;
	
	//单元
	private List<EngUnit> engUnits; 

	/*getter setter*/
	
	public List<EngVersionGrade> getEngVersionGrades() {
		return engVersionGrades;
	}

	public void setEngVersionGrades(List<EngVersionGrade> engVersionGrades) {
		this.engVersionGrades = engVersionGrades;
	}

	public List<EngDictItems> getEngDictItems() {
		return engDictItems;
	}

	public void setEngDictItems(List<EngDictItems> engDictItems) {
		this.engDictItems = engDictItems;
	}

	public List<EngUnit> getEngUnits() {
		return engUnits;
	}

	public void setEngUnits(List<EngUnit> engUnits) {
		this.engUnits = engUnits;
	}

	public EnglishSetting getEnglishSetting() {
		return englishSetting;
	}

	public void setEnglishSetting(EnglishSetting englishSetting) {
		this.englishSetting = englishSetting;
	}

	/**
	 * Builds a one-line dump of all four fields; a field that was never set prints as null, and
	 * each list prints through its own toString.
	 */
	@Override
	public String toString() {
		return "SettingManagerInfo{" +
				"englishSetting=" + englishSetting +
				", engVersionGrades=" + engVersionGrades +
				", engDictItems=" + engDictItems +
				", engUnits=" + engUnits +
				'}';
	}
}
