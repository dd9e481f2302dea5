/*
 * Carries six lists of word data together as one holder: words, word tests, memory entries, memory
 * splits, example sentences and phonemes. Each setter stores the reference the caller passed and
 * each getter returns it as is, so a change to a list made through either side shows through the
 * other. Nothing is initialised, so any list not yet set reads back as null.
 */
package com.tortator.bean.pro;

import com.tortator.dao.bean.EngWord;
import com.tortator.dao.bean.EngWordExam;
import com.tortator.dao.bean.EngWordExample;
import com.tortator.dao.bean.EngWordMemory;
import com.tortator.dao.bean.EngWordMemorySplit;
import com.tortator.dao.bean.EngWordPhoneme;

import java.util.List;

/**

 *单词的整合对象

 */
public class WordManagerInfo {
	//单词
	private List<EngWord> engWords;
	//单词测试
	private List<EngWordExam> engWordExams;
	//单词记忆
	private List<EngWordMemory> engWordMemories;
	//单词记忆拆分
	private List<EngWordMemorySplit> engWordMemorySplits;
	//单词例句
	private List<EngWordExample> engWordExamples;
	//音标
	private List<EngWordPhoneme> engWordPhonemes;
	
	/**
	 * Returns the stored word list unchanged, or null when setEngWords has not run.
	 */
	public List<EngWord> getEngWords() {
		return engWords;
	}

	public void setEngWords(List<EngWord> engWords) {
		this.engWords = engWords;
	}

	public List<EngWordExam> getEngWordExams() {
		return engWordExams;
	}

	public void setEngWordExams(List<EngWordExam> engWordExams) {
		this.engWordExams = engWordExams;
	}

	public List<EngWordMemory> getEngWordMemories() {
		return engWordMemories;
	}

	public void setEngWordMemories(List<EngWordMemory> engWordMemories) {
		this.engWordMemories = engWordMemories;
	}

	public List<EngWordMemorySplit> getEngWordMemorySplits() {
		return engWordMemorySplits;
	}

	public void setEngWordMemorySplits(List<EngWordMemorySplit> engWordMemorySplits) {
		this.engWordMemorySplits = engWordMemorySplits;
	}

	public List<EngWordExample> getEngWordExamples() {
		return engWordExamples;
	}

	public void setEngWordExamples(List<EngWordExample> engWordExamples) {
		this.engWordExamples = engWordExamples;
	}

	public List<EngWordPhoneme> getEngWordPhonemes() {
		return engWordPhonemes;
	}

	public void setEngWordPhonemes(List<EngWordPhoneme> engWordPhonemes) {
		this.engWordPhonemes = engWordPhonemes;
	}

	/**
	 * Prints every list in bracket form; unset lists appear as null, so the output also shows
	 * which parts were filled.
	 */
	@Override
	public String toString() {
		return "WordManagerInfo [engWords=" + engWords + ", engWordExams=" + engWordExams + ", engWordMemories="
				+ engWordMemories + ", engWordMemorySplits=" + engWordMemorySplits + ", engWordExamples="
				+ engWordExamples + ", engWordPhonemes=" + engWordPhonemes + "]";
	}
	
}
