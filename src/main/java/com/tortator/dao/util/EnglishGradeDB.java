/*
 * Saves and reads grade records (version id, grade number and grade name) in the eng_grade table
 * of the per-student database opened through EnglishDBHelper. Each method opens its own connection
 * and closes it before returning. Errors are printed rather than thrown, so callers get an empty
 * list or a fallback value instead of an exception.
 */
package com.tortator.dao.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tortator.dao.bean.EnglishGrade;

import java.util.ArrayList;
import java.util.List;

public class EnglishGradeDB
{
	private EnglishDBHelper englishDBHelper;

	private static final String DATABASE_TABLE = "eng_grade";

	private static final String KEY_ID = "id";
	private static final String KEY_GRADE = "grade";
	private static final String KEY_GRADENAME = "grade_name";
	private static final String KEY_VERSIONID = "version_id";

	public EnglishGradeDB(Context context)
	{
		englishDBHelper = new EnglishDBHelper(context);
	}

	/**
	 * Inserts every item in one transaction, so either all rows are stored or, if any insert
	 * throws, none are. The id column is not written by this insert. A null list throws inside the
	 * try and is only printed.
	 */
	public void saveEnglishGrade(List<EnglishGrade> engGradeList)
	{
		String sql = "insert into "
				+ DATABASE_TABLE
				+ " ("
				+ KEY_VERSIONID
				+ "," + KEY_GRADE + "," + KEY_GRADENAME + ") values(?,?,?)";
		SQLiteDatabase db = null;
		try
		{
			db = englishDBHelper.getWritableDatabase();
			db.beginTransaction();
			for (EnglishGrade engGrade : engGradeList)
			{
				db.execSQL(sql,
						new Object[] { engGrade.getVersionId(), engGrade.getGrade(), engGrade.getGradeName() });

			}
			// Reached only if every insert succeeded; otherwise the transaction is rolled back
			// when it ends.
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (db != null)
			{
				if (db.inTransaction())
				{
					db.endTransaction();
				}
				db.close();
			}
		}
	}


	public List<EnglishGrade> getEnglishGrade()
	{
		// 打开数据库进行操作
		SQLiteDatabase db = null;
		Cursor cur = null;

		List<EnglishGrade> engGradeList = new ArrayList<EnglishGrade>();

		try
		{
			db = englishDBHelper.getReadableDatabase();
			db.beginTransaction();
			String sql = "SELECT * FROM " + DATABASE_TABLE;
			// The query has no ORDER BY, so rows come back in whatever order SQLite returns them.
			// If the query fails, the method returns what was read so far, often an empty list.
			cur = db.rawQuery(sql, null);
			while (cur.moveToNext())
			{
				EnglishGrade engGrade = new EnglishGrade();
				engGrade.setId(cur.getInt(cur.getColumnIndex(KEY_ID)));
				engGrade.setGrade(cur.getInt(cur.getColumnIndex(KEY_GRADE)));
				engGrade.setGradeName(cur.getString(cur.getColumnIndex(KEY_GRADENAME)));
				engGrade.setVersionId(cur.getInt(cur.getColumnIndex(KEY_VERSIONID)));
				engGradeList.add(engGrade);
			}
			db.setTransactionSuccessful();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cur != null)
			{
				cur.close();
			}

			if (db != null)
			{
				if (db.inTransaction())
				{
					db.endTransaction();
				}
				db.close();
			}
		}
		return engGradeList;
	}



	/**
	 * 删除整个表
	 */
	public void clearEngGrade()
	{
		SQLiteDatabase mdb = null;
		try
		{
			mdb = englishDBHelper.getWritableDatabase();
			try
			{
				// Removes the table definition along with its rows, unlike a DELETE.
				String sql = "DROP TABLE IF EXISTS " + DATABASE_TABLE;
				mdb.execSQL(sql);
				if (mdb != null)
				{
					mdb.close();
				}
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
			Log.i("EnglishGradeDB 删除整个表:", DATABASE_TABLE);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}


	
	/**
	 * 获取当前主键id最后一个
	 */
	public String getLastEngGradeId()
	{
		try{
		SQLiteDatabase mdb = englishDBHelper.getReadableDatabase();
		// Without ORDER BY, moveToLast picks the last row in SQLite's return order, not
		// necessarily the largest id. An empty table yields "1" and any exception yields "-1".
		Cursor rCursor = mdb.rawQuery("select " + KEY_ID + " from " + DATABASE_TABLE, null);
		if (rCursor.moveToLast())
		{
			String engGradeId = rCursor.getString(rCursor.getColumnIndex(KEY_ID));
			rCursor.close();
			mdb.close();
			return engGradeId;
		}
		else
		{
			rCursor.close();
			mdb.close();
			return "1";
		}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return "-1";
	}


}
