/*
 * Stores and reads the admin account in the admin table of the local SQLite database. One method
 * inserts a row, one deletes every row, and the three readers use only the first row they get.
 * Each method opens a database through the helper, runs one statement, and closes the cursor and
 * the database on its normal path, so calls share no connection.
 */
package com.altavio.dao.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.app.bean.User;

public class AdminDB {
	private DBHelper helper;

	public AdminDB(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * Packs the first admin row as "account_id,one_type,identity". An empty table yields ",,", and
	 * a NULL column shows up as the text "null" through string concatenation.
	 */
	public String getAdmin() {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from admin", null);
		String account_id = "";
		String one_type = "";
		String identity = "";
		if (cursor.moveToFirst()) {
			account_id = cursor.getString(cursor.getColumnIndex("account_id"));
			one_type = cursor.getString(cursor.getColumnIndex("one_type"));
			identity = cursor.getString(cursor.getColumnIndex("identity"));
		}
		cursor.close();
		db.close();
		return account_id + "," + one_type + "," + identity;
	}

	/*** 获取管理员角色类型 *******/
	public String getAdminType() {
		// Returns only one_type of the first row, or an empty string when the table has no rows.
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from admin", null);
		String one_type = "";
		if (cursor.moveToFirst()) {
			String account_id = cursor.getString(cursor
					.getColumnIndex("account_id"));
			one_type = cursor.getString(cursor.getColumnIndex("one_type"));
			String identity = cursor
					.getString(cursor.getColumnIndex("identity"));

		}
		cursor.close();
		db.close();
		return one_type;
	}

	/**
	 * 获得当前角色的编号
	 */
	public int getAdminRoleNum() {
		// Returns 0 when the admin table is empty, so that case cannot be told apart from a stored
		// role number of 0.
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select role_num from admin", null);
		int roleNum = 0;
		if (cursor.moveToFirst()) {
			roleNum = cursor.getInt(cursor.getColumnIndex("role_num"));
		}
		cursor.close();
		db.close();
		return roleNum;
	}

	public void addAdmin(final String account_id, final String one_type,
			final String identity, final String role_num) {
		// Inserts without clearing old rows, and the readers see only the first row, so replacing
		// an admin needs deleteAdmin first. A failed insert is printed, not thrown, and the
		// database is still closed.
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.execSQL(
					"insert  into admin (account_id,one_type,identity,role_num) values(?,?,?,?)",
					new String[] { account_id, one_type, identity, role_num });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db.isOpen()) {
				db.close();
			}
		}
	}

	public void updateUser(User user) {
	}

	/**
	 * Removes every admin row, and a failure is only printed.
	 */
	public void deleteAdmin() {
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			db.execSQL("delete from admin");
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db.isOpen()) {
				db.close();
			}
		}
	}

}
