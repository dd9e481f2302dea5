/*
 * Holds the SQLite table and column names used by the English-learning DAO classes. Each group
 * pairs one table-name constant with that table's column-name constants. The is_selected columns
 * store 0 for no and 1 for yes. EnglishAlphabetDB and EnglishAlphabetWordDB read cursor columns
 * through these constants, but their SQL strings spell table and column names out literally.
 * Renaming a column here therefore needs matching edits in those SQL strings.
 */
package com.tortator.dao.util;

/**
 * Pure constant holder with no state or methods; callers only read its static fields.
 */
public class DBTbale {

	/**
	 * Phoneme type group table; the phoneme group table refers back to it through its
	 * phoneme_type_id column.
	 */
	public static final String DATABASE_TABLE_PHONEME_TYPE_GROUP = "eng_phoneme_type_groups";
	// id
	public static final String PHONEME_TYPE_GROUP_KEY_TYPEID = "type_id";
	// 名称
	public static final String PHONEME_TYPE_GROUP_KEY_TYPENAME = "type_name";
	// 描述
	public static final String PHONEME_TYPE_GROUP_KEY_CONTENT = "content";
	// 是否已经选择配置 0、否 1、是
	public static final String PHONEME_TYPE_GROUP_KEY_IS_SELECTED = "is_selected";

	/**
	 * Phoneme group table; eng_phoneme rows name the group they belong to through
	 * phoneme_group_id.
	 */
	public static final String DATABASE_TABLE_PHONEME_GROUP = "eng_phoneme_groups";

	// id
	public static final String PHONEME_GROUP_KEY_ID = "id";
	//外键
	public static final String PHONEME_GROUP_KEY_FOREIGN_TYPE_ID = "phoneme_type_id";
	// 是否已经选择配置 0、否 1、是
	public static final String PHONEME_GROUP_KEY_IS_SELECTED = "is_selected";

	/*
	 * 音标表 eng_phoneme
	 */
	public static final String DATABASE_TABLE_PHONEME = "eng_phoneme";

	// id
	public static final String PHONEME_KEY_PHONEMEID = "phoneme_id";

	// 音标
	public static final String PHONEME_KEY_SOUNDMARK = "soundmark";
	// 所属音标组id
	public static final String PHONEME_KEY_FOREIGN_GROUP_ID = "phoneme_group_id";

	// 类型
	public static final String PHONEME_KEY_TYPE = "type";

	
	/*
	 * 字母表 eng_alphabet
	 */
	public static final String DATABASE_TABLE_ALPAHBET = "eng_alphabet";

	// id
	public static final String ALPAHBET_KEY_ID = "id";

	// 字母表
	public static final String ALPAHBET_KEY_NAME = "name";

	// 是否已经选择配置 0、否 1、是
	public static final String ALPAHBET_KEY_IS_SELECTED = "is_selected";

	
	/*
	 * 字母拼词表 eng_alphabet_word
	 */
	public static final String DATABASE_TABLE_ALPAHBET_WORD = "eng_alphabet_word";

	// id
	public static final String ALPAHBET_WORD_KEY_ID = "id";

	// 大写单词
	public static final String ALPAHBET_WORD_KEY_UPPERWORD = "upperword";

	// 单词翻译
	public static final String ALPAHBET_WORD_KEY_WORDTRANSL = "wordtransl";
	
	// 单词图片
	public static final String ALPAHBET_WORD_KEY_WORDPIC = "wordpic";

	// 单词例句
	public static final String ALPAHBET_WORD_KEY_SENTENCE = "sentence";
	
	// 单词例句翻译
	public static final String ALPAHBET_WORD_KEY_SENTENCETRANSL = "sentencetransl";
	// 单词发音编号
	public final static String ALPAHBET_WORD_KEY_WORDVOICECODE = "wordvoicecode";
	// 单词例句发音编号
	public final static String ALPAHBET_WORD_KEY_SENTENCEVOICECODE = "sentencevoicecode";
}
