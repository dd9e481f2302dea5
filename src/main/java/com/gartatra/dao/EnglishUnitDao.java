/*
 * Declares a lookup of the English units that belong to one book id.
 */
package com.gartatra.dao;

import com.fenvidor.bean.EngUnit;

import java.util.List;

public interface EnglishUnitDao {

    public List<EngUnit> getEngUnitList(String engBookId);



}
