/*
 * Declares three lookups that share the same unit id as key: the unit's words, their example
 * sentences and their memory aids, each returned as a list.
 */
package com.gartatra.dao;

import com.fenvidor.bean.Word;
import com.fenvidor.bean.WordExample;
import com.fenvidor.bean.WordMemory;

import java.util.List;

public interface WordDao {

    public List<Word> getWordList(String unitId);

    public List<WordExample> getWordExampleList(String unitId);

    public List<WordMemory> getWordMemoryList(String unitId);


}
