/*
 * Data-access contract for English study settings: textbook versions, grades for a version, terms,
 * units and their sections, and the main settings record, including which unit is current. It
 * declares only methods, so the storage and query rules belong to the implementing class.
 */
package com.tortator.dao;

import com.tortator.bean.pro.SettingManagerInfo;
import com.tortator.dao.bean.EngSection;
import com.tortator.dao.bean.EngUnit;
import com.tortator.dao.bean.EnglishGrade;
import com.tortator.dao.bean.EnglishSetting;
import com.tortator.dao.bean.EnglishTerm;
import com.tortator.dao.bean.EnglishVersion;

import java.util.List;

public interface SettingManagerDao {

    //查询英语版本列表
    List<EnglishVersion> getEngVersion() throws Exception;

    //根据版本查询英语年级
    List<EnglishGrade> getEngGrade(int engVersionId) throws Exception;

    //当前英语单元
    EngUnit getCurrentEngUnit() throws Exception;

    /**
     * This overload and the one below declare no checked exception, so an implementation must
     * handle its failures inside and cannot throw them to the caller.
     */
    List<EngUnit> getEngUnitList();

    //删除表
    void delVersionTable() throws Exception;

    /**
     * Filters units by three ids; nothing here shows whether an id of 0 means "any".
     */
    List<EngUnit> getEngUnitList(int versionId, int gradeId,
                                 int termId);

    //插入表信息
    void insertVersionTable(List<EnglishVersion> versionList) throws Exception;

    //英语主表信息
    EnglishSetting getEnglishSetting() throws Exception;

    /**
     * Takes a whole SettingManagerInfo, unlike insertVersionTable, which takes only a list of
     * versions.
     */
    void insertTable(SettingManagerInfo settingInfo) throws Exception;

    void updateEngUnitDown(int count) throws Exception;

    /**
     * Takes the four ids that pick a version, grade, term and unit.
     */
    void updateTable(int versionId, int gradeId, int termId, int unitId) throws Exception;

    List<EngSection> getEngSectionByUnitId(int engUnitId) throws Exception;

    void updateEnglishSetting(EnglishSetting englishSetting) throws Exception;

    List<EnglishTerm> getEnglishTerms() throws Exception;

    void insertEngSection(List<EngSection> datas) throws Exception;

    /**
     * Takes a single unit id; compare getCurrentEngUnit, which reads the current unit back.
     */
    void upCurrentEngUnit(int currentUnitId) throws Exception;

    EngSection getEngSectionById(int quesId) throws Exception;

}
