/*
 * Declares fetching one WordMemory record by its string id.
 */
package com.gartatra.dao;

import com.fenvidor.bean.WordMemory;

public interface WordMemoryDao {

    public WordMemory getWordMemoryById(String id);



}
