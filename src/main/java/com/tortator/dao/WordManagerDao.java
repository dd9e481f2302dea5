/*
 * Data-access contract for the words of a unit and the material keyed by word id: example
 * sentences, English and Chinese exam items, memory aids and the split parts of a memory aid. Each
 * method declares throws Exception, so callers must catch or pass on failures.
 */
package com.tortator.dao;

import com.tortator.bean.pro.WordManagerInfo;
import com.tortator.dao.bean.EngWord;
import com.tortator.dao.bean.EngWordExam;
import com.tortator.dao.bean.EngWordExample;
import com.tortator.dao.bean.EngWordMemory;
import com.tortator.dao.bean.EngWordMemorySplit;

import java.util.List;

public interface WordManagerDao {

    List<EngWord> getEngWordsByUnitId(int unitId) throws Exception;

    /**
     * Deletes by unit id, which suggests the reload pattern of delete followed by insertTable; the
     * order is up to the caller.
     */
    void deleteTableByUnitId(int mUnitId) throws Exception;

    void insertTable(WordManagerInfo wordManagerInfo) throws Exception;

    List<EngWordExam> getEngWordExamEnList(int wordId) throws Exception;

    List<EngWordExam> getEngWordExamCnList(int wordId) throws Exception;

    /**
     * Returns a single memory record per word, while getWordMemorySplitListByWordId returns a list
     * of split parts for the same word id.
     */
    EngWordMemory getEngWordMemoriesByWordId(int wordId) throws Exception;

    EngWordExample getWordExampleByWordId(int wordId) throws Exception;

    List<EngWordMemorySplit> getWordMemorySplitListByWordId(int wordId) throws Exception;
}
