/*
 * Reads and writes the eng_alphabet table, where each row becomes an Alphabet with an id, a name
 * and an is_selected flag stored as 1 or 0. Every method opens its own database through the helper
 * built in the constructor and closes it in a finally block, so no connection is held between
 * calls. IsEnglishAlphabetExist reports whether any row exists, which lets a caller decide whether
 * insertList still has to fill the table. Errors are printed and swallowed, so callers get an
 * empty list or false instead of an exception.
 */
package com.tortator.dao.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tortator.bean.Alphabet;

import java.util.ArrayList;
import java.util.List;

public class EnglishAlphabetDB {
	/**
	 * Each method asks this helper for a database and closes that database before returning.
	 */
	private EnglishDBHelper englishDBHelper;

	public EnglishAlphabetDB(Context context) {
		englishDBHelper = new EnglishDBHelper(context);
	}

	/**
	 * 插入数据表数据
	 */
	public void insertList(List<Alphabet> list) {
		SQLiteDatabase db = null;
		try {
			db = englishDBHelper.getWritableDatabase();
			// All inserts share one transaction: if any insert throws, setTransactionSuccessful is
			// skipped, and endTransaction in finally rolls back every row added in this call.
			db.beginTransaction();
			for (Alphabet alphabet : list) {
				// The selected flag is written as 1 or 0, matching the == 1 test that getAllList
				// uses to read it back.
				db.execSQL(
						"insert into eng_alphabet (id,name,is_selected) values(?,?,?)",
						new Object[] { alphabet.getId(), alphabet.getName(),
								alphabet.isSelected() ? 1 : 0});
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				// The finally block is also reached on the error path before the commit, so
				// endTransaction runs only while a transaction is still open.
				if (db.inTransaction()) {
					db.endTransaction();
				}
				db.close();
			}
		}
	}
	
	/**
	 * 更新数据表
	 */
	public void updateTable(Alphabet alphabet) {
		SQLiteDatabase db = null;
		try {
			db = englishDBHelper.getWritableDatabase();
			db.beginTransaction();
			// Sets is_selected to 1 whatever the Alphabet's own selected flag says; an id with no
			// matching row changes nothing and raises no error.
			db.execSQL(
					"update eng_alphabet set  is_selected =1 where id=?",
					new String[] { String.valueOf(alphabet.getId())});
			db.setTransactionSuccessful();
			// Ending here commits; the inTransaction check in finally then prevents a second
			// endTransaction.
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
	 * 获取eng_alphabet表中的所有数据
	 */
	public List<Alphabet> getAllList() {
		// An empty table yields an empty list; on SQLException, the rows already read stay in the
		// returned list.
		List<Alphabet> list = new ArrayList<Alphabet>();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = englishDBHelper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.rawQuery("SELECT * FROM  eng_alphabet", null);
			while (cursor.moveToNext()) {
				Alphabet alphabet = new Alphabet();
				alphabet.setId(cursor.getInt(cursor.getColumnIndex(DBTbale.ALPAHBET_KEY_ID)));
				alphabet.setName(cursor.getString(cursor.getColumnIndex(DBTbale.ALPAHBET_KEY_NAME)));
				int isSelected = cursor.getInt(cursor.getColumnIndex(DBTbale.ALPAHBET_KEY_IS_SELECTED));
				// Any stored value other than 1 maps to false.
				alphabet.setSelected(isSelected == 1 ? true : false);
				list.add(alphabet);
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
	 * 是否已经初始化字母表
	 */
	public boolean IsEnglishAlphabetExist() {
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				db = englishDBHelper.getWritableDatabase();
				cursor = db.rawQuery("select * from  eng_alphabet", null);
				// moveToFirst succeeds only when at least one row exists; returning inside try
				// still runs finally, which closes the cursor and database.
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
			// Reached only after a caught SQLException, which reports the table as empty.
			return false;
	}
	
	/**
	 * 删除整个表
	 */
	public void clearTable() {
		try {
			// Opening the database sits outside the inner try, so a failure to open it is caught
			// by the outer catch and nothing is deleted.
			SQLiteDatabase db = englishDBHelper.getWritableDatabase();
			try {
				// This deletes the rows only; the table stays, so insertList can fill it again.
				db.execSQL("delete from  eng_alphabet");
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
			// This log runs even when the delete failed, because the inner catch swallows the
			// error.
			Log.i("删除整个表:",
					"eng_version");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
