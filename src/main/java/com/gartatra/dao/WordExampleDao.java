/*
 * Declares fetching one WordExample record by its string id.
 */
package com.gartatra.dao;

import com.fenvidor.bean.WordExample;

public interface WordExampleDao {

    public WordExample getWordExampleById(String id);


}
