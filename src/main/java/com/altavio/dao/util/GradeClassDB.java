/*
 * Reads and writes class records in the grade_class table, where rows are grouped by user_id and
 * fun_type. Every method opens its own connection from the private DBHelper and closes it before
 * returning, so callers never hold a database handle. Bulk inserts run inside one transaction.
 * Deletes can target one user and type, one user, or the whole table.
 */
package com.altavio.dao.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.app.bean.GradeClass;

import java.util.ArrayList;
import java.util.List;

public class GradeClassDB {
	private DBHelper helper;

	public GradeClassDB(Context context) {
		this.helper = new DBHelper(context);
	}

	// 创建获取GradeClass属性的方法 学校模块id班级列表功能
	public GradeClass selectGradeClass(String id) {

		// Returns this empty GradeClass rather than null when no row matches. Only the first
		// matching row is read, and userId is left unset.
		GradeClass gradeClass = new GradeClass();
		SQLiteDatabase database = helper
				.getReadableDatabase();

		Cursor cursor = database.rawQuery(
				"select * from grade_class where id=?",
				new String[] {id});

		if (cursor.moveToFirst()) {

			String gradeId = cursor.getString(cursor.getColumnIndex("id"));
			String gradeClassName = cursor.getString(cursor
					.getColumnIndex("name"));
			String schoolId = cursor.getString(cursor
					.getColumnIndex("school_id"));
			// fun_type is declared TEXT in the schema but is read back here with getInt.
			int funType = cursor.getInt(cursor.getColumnIndex("fun_type"));
			// 将获取的值放入到bean对象中
			gradeClass.setId(gradeId);
			gradeClass.setGradeClass(gradeClassName);
			gradeClass.setSchoolId(schoolId);
			gradeClass.setFunType(funType);
		}

		cursor.close();
		database.close();

		return gradeClass;
	}

	// 获取班级编号List的方法
	public ArrayList<String> getClassIdList(String schoolId, int funType) {
		ArrayList<String> result = new ArrayList<String>();

		String infoId = new String("0");

		SQLiteDatabase database = helper
				.getReadableDatabase();
		// funType is bound as a string because rawQuery takes only String arguments. The schoolId
		// argument is compared against the user_id column. DISTINCT collapses repeats, so two rows
		// with id 7 yield a single entry.
		Cursor cursor = database.rawQuery(
				"select distinct id  from grade_class  where user_id=? and fun_type=?", new String[]{schoolId,funType+""});
		try {
			while (cursor.moveToNext()) {
				infoId = cursor.getString(cursor.getColumnIndex("id"));

				result.add(infoId);
			}
			cursor.close();
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure this returns null instead of a partial list, so callers must check
			// for null. An empty match gives an empty list, not null.
			return null;
		} finally {
			// The finally block repeats the closes done in try so that the cursor and database are
			// also released on the exception path.
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			if (database.isOpen()) {
				database.close();
			}

		}

		return result;
	}

	// 保存grade_class 到 grade_class表
	public void addGradeClass(ArrayList<GradeClass> gradeClassList) {

		SQLiteDatabase sqLiteDatabase = helper
				.getWritableDatabase();

		// If any insert throws, setTransactionSuccessful is skipped and endTransaction rolls back
		// every row of this batch. The exception is only printed, so the caller is not told.
		sqLiteDatabase.beginTransaction();
		try {
			// The id column has no unique constraint (auto_id is the key), so adding a class whose
			// id is already stored creates a second row.
			for (GradeClass gradeClass : gradeClassList) {
				sqLiteDatabase
						.execSQL(
								"insert into  grade_class (id,name,user_id,school_id,fun_type) values(?,?,?,?,?)",
								new Object[] { gradeClass.getId(),
										gradeClass.getGradeClass(),
										gradeClass.getUserId(),
										gradeClass.getSchoolId(),
										gradeClass.getFunType() });
			}
			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sqLiteDatabase.endTransaction();
			if (sqLiteDatabase.isOpen()) {
				sqLiteDatabase.close();
			}
		}

	}

	/*
	 * 更新
	 */
	public void updateGradeClass(GradeClass gradeClass) {
		if (gradeClass != null) {
			delete();
		}

	}

	/*
	 * 查询数据库
	 */
	public List<GradeClass> getGradeClass() {
		// Loads every row with no filter; an empty table returns an empty list.
		SQLiteDatabase sqLiteDatabase = helper
				.getWritableDatabase();
		List<GradeClass> gradeClassList = new ArrayList<GradeClass>();
		Cursor cursor = sqLiteDatabase
				.rawQuery("select * from grade_class", null);
		while (cursor.moveToNext()) {
			GradeClass gradeClass = new GradeClass();
			gradeClass.setId(cursor.getString(cursor.getColumnIndex("id")));
			gradeClass.setGradeClass(cursor.getString(cursor
					.getColumnIndex("name")));
			gradeClass.setUserId(cursor.getString(cursor
					.getColumnIndex("user_id")));
			gradeClass.setSchoolId(cursor.getString(cursor
					.getColumnIndex("school_id")));
			gradeClass.setFunType(cursor.getInt(cursor
					.getColumnIndex("fun_type")));
			gradeClassList.add(gradeClass);
		}
		cursor.close();
		sqLiteDatabase.close();

		return gradeClassList;

	}
	
	public void deleteGradeClass(String userId, int funType){
		SQLiteDatabase sqLiteDatabase = helper
				.getWritableDatabase();
		try {
			// Removes only this user's rows for one function type, leaving the user's rows of
			// other types in place.
			sqLiteDatabase.execSQL("delete from grade_class where user_id=? and fun_type=?", new String[]{userId, funType+""});
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(sqLiteDatabase.isOpen()){
				sqLiteDatabase.close();
			}
		}
		
	}

	public void deleteGradeClass(String userId) {
		SQLiteDatabase sqLiteDatabase = helper
				.getWritableDatabase();
		try {
			sqLiteDatabase.execSQL("delete from grade_class where user_id=?", new String[]{userId});
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(sqLiteDatabase.isOpen()){
				sqLiteDatabase.close();
			}
		}
	}

	public void delete() {
		SQLiteDatabase sqLiteDatabase = helper
				.getWritableDatabase();

		// Clears the whole table with no filter.
		sqLiteDatabase.execSQL("delete from grade_class");

		sqLiteDatabase.close();

	}

}
