/*
 * Declares listing the WordMemorySplit records that belong to one engMemoryId.
 */
package com.gartatra.dao;

import com.fenvidor.bean.WordMemorySplit;

import java.util.List;

public interface WordMemorySplitDao {

    public List<WordMemorySplit> getWordMemorySplitList(String engMemoryId);



}
