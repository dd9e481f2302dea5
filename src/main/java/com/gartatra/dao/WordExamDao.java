/*
 * Declares two lookups that each return a list of WordExam records for one exam code.
 */
package com.gartatra.dao;

import com.fenvidor.bean.WordExam;

import java.util.List;

public interface WordExamDao {

    public List<WordExam> getWordExamEnList(String examCode);

    public List<WordExam> getWordExamCnList(String examCode);

}
