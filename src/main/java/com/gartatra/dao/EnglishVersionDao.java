/*
 * Declares one call that returns every English version record, with no filter.
 */
package com.gartatra.dao;

import com.fenvidor.bean.EngVersion;

import java.util.List;

public interface EnglishVersionDao {

    public List<EngVersion> getEngVersionList();



}
