/*
 * Maps school rows (id, name, user_id) to School objects, with each call opening and closing its
 * own handle from the DBHelper. updateSchool replaces the whole table by calling delete and then
 * addSchool, which use two separate handles and no shared transaction, so an insert that throws
 * leaves the table with no rows.
 */
package com.altavio.dao.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.bean.School;

import java.util.ArrayList;
import java.util.List;

public class SchoolDB {
	private DBHelper helper;

	public SchoolDB(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * userId is matched against the id column; with no match the returned School has unset fields
	 * rather than being null.
	 */
	public School selectSchool(int userId) {
		School school = new School();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from school where id=?",
				new String[] { userId + "" });
		if (cursor.moveToFirst()) {
			school.setId(cursor.getString(cursor.getColumnIndex("id")));
			school.setName(cursor.getString(cursor.getColumnIndex("name")));
			school.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
		}
		cursor.close();
		db.close();
		return school;
	}

	/**
	 * Returns the user_id stored for that school id, or the string "-1" when no row matches, so
	 * callers test existence by comparing against "-1".
	 */
	public String isSchoolExist(String schoolId) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select user_id from school where id=?",
				new String[] { schoolId });
		String userId = "-1";
		if (cursor.moveToFirst()) {
			userId = cursor.getString(cursor.getColumnIndex("user_id"));
		}
		cursor.close();
		db.close();
		return userId;
	}

	public void addSchool(School school) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.execSQL("insert into  school (id,name,user_id) values(?,?,?)",
					new Object[] { school.getId(), school.getName(),
							school.getUserId() });
			// Closed here after a successful insert; the isOpen check in finally then skips a
			// second close and closes only after a failed insert.
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db.isOpen()) {
				db.close();
			}
		}
	}

	public void updateSchool(School school) {
		if (school != null) {
			delete();
			addSchool(school);
		}
	}

	/**
	 * Returns every school row in the table, and an empty list when the table is empty.
	 */
	public List<School> getSchool() {
		SQLiteDatabase db = helper.getWritableDatabase();
		List<School> schools = new ArrayList<School>();
		School school;
		Cursor cursor = db.rawQuery("select * from school", null);
		while (cursor.moveToNext()) {
			school = new School();
			school.setId(cursor.getString(cursor.getColumnIndex("id")));
			school.setName(cursor.getString(cursor.getColumnIndex("name")));
			school.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
			schools.add(school);
		}
		cursor.close();
		db.close();
		return schools;
	}

	public void delete() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Unlike addSchool, this does not catch errors, so an SQL error propagates to the caller
		// and, inside updateSchool, stops the insert from running.
		db.execSQL("delete from school");
		db.close();
	}
}
