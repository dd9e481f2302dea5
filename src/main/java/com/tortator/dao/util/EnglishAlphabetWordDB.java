/*
 * Reads and writes eng_alphabet_word, where each row maps to an AlphabetWord. A row holds an id,
 * the uppercase word, its translation, a picture, an example sentence with its translation and two
 * voice codes, all read back as strings. Each method opens its own database from the helper
 * created in the constructor and closes it in finally. insertList fills the table in one
 * transaction, getAllList and getAlphabetWord read it back, IsEnglishAlphabetWrodExist tests for
 * any row and clearTable removes all rows. Failures are printed and swallowed, so the read methods
 * return empty results rather than throwing.
 */
package com.tortator.dao.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tortator.bean.AlphabetWord;

import java.util.ArrayList;
import java.util.List;

public class EnglishAlphabetWordDB {
	/**
	 * These column names duplicate DBTbale's ALPAHBET_WORD_KEY constants, but the cursor reads
	 * below use DBTbale's copies, so a renamed column must be changed in both places.
	 */
	public static final String ALPAHBET_WORD_KEY_ID = "id";
	public static final String ALPAHBET_WORD_KEY_SENTENCE = "sentence";
	public static final String ALPAHBET_WORD_KEY_SENTENCETRANSL = "sentencetransl";
	public static final String ALPAHBET_WORD_KEY_SENTENCEVOICECODE = "sentencevoicecode";
	public static final String ALPAHBET_WORD_KEY_UPPERWORD = "upperword";
	public static final String ALPAHBET_WORD_KEY_WORDPIC = "wordpic";
	public static final String ALPAHBET_WORD_KEY_WORDTRANSL = "wordtransl";
	public static final String ALPAHBET_WORD_KEY_WORDVOICECODE = "wordvoicecode";
	/**
	 * Each method obtains a database from this helper and closes that database before returning.
	 */
	private EnglishDBHelper englishDBHelper;

	public EnglishAlphabetWordDB(Context context) {
		englishDBHelper = new EnglishDBHelper(context);
	}

	/**
	 * 插入eng_alphabet_word表中的每一个数据  
	 */
	public void insertList(List<AlphabetWord> list) {
		SQLiteDatabase db = null;
		try {
			db = englishDBHelper.getWritableDatabase();
			// One transaction covers the whole list, so an exception on any row rolls back all
			// rows inserted by this call.
			db.beginTransaction();
			for (AlphabetWord word : list) {
				// The argument array must follow the column order in the SQL: id, upperword,
				// wordtransl, wordpic, sentence, sentencetransl, wordvoicecode, sentencevoicecode.
				db.execSQL(
						"insert into eng_alphabet_word (id,upperword,wordtransl,wordpic,sentence,sentencetransl,wordvoicecode,sentencevoicecode) values(?,?,?,?,?,?,?,?)",
						new Object[] { word.getId(), word.getUpperword(),
								word.getWordtransl(), word.getWordpic(), word.getSentence(),
								word.getSentencetransl(),
								word.getWordvoicecode(),word.getSentencevoicecode() });
			}
			db.setTransactionSuccessful();
			// Ending here commits; the inTransaction check in finally keeps endTransaction from
			// running twice.
			db.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				if (db.inTransaction()) {
					db.endTransaction();
				}
				db.close();
			}
		}
	}

	/**
	 * 获取eng_alphabet_word表中的所有数据
	 */
	public List<AlphabetWord> getAllList() {
		// An empty table yields an empty list; after an SQLException, the rows read so far are
		// still returned.
		List<AlphabetWord> list = new ArrayList<AlphabetWord>();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = englishDBHelper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.rawQuery("SELECT * FROM  eng_alphabet_word", null);
			while (cursor.moveToNext()) {
				AlphabetWord word = new AlphabetWord();
				// The id is read as text, the same form getAlphabetWord takes as its lookup key.
				word.setId(cursor.getString(cursor.getColumnIndex(DBTbale.ALPAHBET_WORD_KEY_ID)));
				word.setUpperword(cursor.getString(cursor.getColumnIndex(DBTbale.ALPAHBET_WORD_KEY_UPPERWORD)));
				word.setWordtransl(cursor.getString(cursor.getColumnIndex(DBTbale.ALPAHBET_WORD_KEY_WORDTRANSL)));
				word.setWordpic(cursor.getString(cursor.getColumnIndex(DBTbale.ALPAHBET_WORD_KEY_WORDPIC)));
				word.setSentence(cursor.getString(cursor.getColumnIndex(DBTbale.ALPAHBET_WORD_KEY_SENTENCE)));
				word.setSentencetransl(cursor.getString(cursor.getColumnIndex(DBTbale.ALPAHBET_WORD_KEY_SENTENCETRANSL)));
				word.setWordvoicecode(cursor.getString(cursor.getColumnIndex(DBTbale.ALPAHBET_WORD_KEY_WORDVOICECODE)));
				word.setSentencevoicecode(cursor.getString(cursor.getColumnIndex(DBTbale.ALPAHBET_WORD_KEY_SENTENCEVOICECODE)));
				list.add(word);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				if (db.inTransaction()) {
					db.endTransaction();
				}
				db.close();
			}
		}
		return list;
	}
	
	/**
	 * 通过id,获取eng_alphabet_word表的一行记录
	 */
	public AlphabetWord getAlphabetWord(String id) {
		// A fresh AlphabetWord is returned even when no row matches, with none of its setters
		// called; callers detect a miss by checking a field such as the id.
		AlphabetWord word = new AlphabetWord();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = englishDBHelper.getReadableDatabase();
			db.beginTransaction();
			// COLLATE NOCASE makes the id comparison ignore ASCII letter case, so looking up "a"
			// matches a row stored as "A".
			cursor = db.rawQuery("SELECT * FROM  eng_alphabet_word where id=? " + " COLLATE NOCASE", new String[]{id});
			// If several rows match, each pass overwrites the same object, so the last row read
			// wins.
			while (cursor.moveToNext()) {
				word.setId(cursor.getString(cursor.getColumnIndex(DBTbale.ALPAHBET_WORD_KEY_ID)));
				word.setUpperword(cursor.getString(cursor.getColumnIndex(DBTbale.ALPAHBET_WORD_KEY_UPPERWORD)));
				word.setWordtransl(cursor.getString(cursor.getColumnIndex(DBTbale.ALPAHBET_WORD_KEY_WORDTRANSL)));
				word.setWordpic(cursor.getString(cursor.getColumnIndex(DBTbale.ALPAHBET_WORD_KEY_WORDPIC)));
				word.setSentence(cursor.getString(cursor.getColumnIndex(DBTbale.ALPAHBET_WORD_KEY_SENTENCE)));
				word.setSentencetransl(cursor.getString(cursor.getColumnIndex(DBTbale.ALPAHBET_WORD_KEY_SENTENCETRANSL)));
				word.setWordvoicecode(cursor.getString(cursor.getColumnIndex(DBTbale.ALPAHBET_WORD_KEY_WORDVOICECODE)));
				word.setSentencevoicecode(cursor.getString(cursor.getColumnIndex(DBTbale.ALPAHBET_WORD_KEY_SENTENCEVOICECODE)));
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				if (db.inTransaction()) {
					db.endTransaction();
				}
				db.close();
			}
		}
		return word;
	}
	
	/**
	 * 是否已经初始化eng_alphabet_word表
	 */
	public boolean IsEnglishAlphabetWrodExist() {
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				db = englishDBHelper.getWritableDatabase();
				cursor = db.rawQuery("select * from  eng_alphabet_word", null);
				// moveToFirst succeeds only when at least one row exists; finally still closes the
				// cursor and database after the return.
				if (cursor.moveToFirst()) {
					return true;
				} else {
					return false;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
			// Reached only after a caught SQLException, which reports the table as not yet filled.
			return false;
	}
	
	/**
	 * 删除整个表
	 */
	public void clearTable() {
		try {
			// A failure to open the database skips the inner try and is caught by the outer catch,
			// so nothing is deleted.
			SQLiteDatabase db = englishDBHelper.getWritableDatabase();
			try {
				// This deletes the rows only; the table stays, so insertList can fill it again.
				db.execSQL("delete from  eng_alphabet_word");
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
			// This log runs even when the delete failed, because the inner catch already swallowed
			// that error.
			Log.i("删除整个表:",
					"eng_version");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
