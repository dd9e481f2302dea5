/*
 * Keeps the app's saved logins in one SQLite table and offers thin wrappers over the usual query,
 * insert, update and delete calls, plus two readers for the login screens. Every call reaches the
 * database through getWritableDatabase, which SQLiteOpenHelper opens on first use and then reuses.
 */
package com.app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.app.bean.User;

import java.util.ArrayList;

/**
 * The saved logins: table user (username, password, loginflag "1" on the row of the last login,
 * is_remember, mobile, logintype "1" when the login was by mobile number).
 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		super(context, "yxt_login.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE user (_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, password TEXT,"
				+ " loginflag TEXT, is_remember TEXT, mobile TEXT, logintype TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns every row of the table; the caller owns the cursor and must close it.
	 */
	public Cursor query(String table) {
		return getWritableDatabase().query(table, null, null, null, null, null, null);
	}

	/**
	 * Runs the SQL as given with no bound arguments; the cursor belongs to the caller.
	 */
	public Cursor querysql(String sql) {
		return getWritableDatabase().rawQuery(sql, null);
	}

	public long insert(String table, ContentValues values) {
		return getWritableDatabase().insert(table, null, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return getWritableDatabase().update(table, values, whereClause, whereArgs);
	}

	public int del(String table, String whereClause, String[] whereArgs) {
		return getWritableDatabase().delete(table, whereClause, whereArgs);
	}

	/** The row of the last login (username, password, mobile, logintype, is_remember), or null. */
	public Bundle getLoginUser() {
		Cursor c = getWritableDatabase().rawQuery("SELECT * FROM user WHERE loginflag = ?", new String[]{"1"});
		try {
			// When several rows carry loginflag "1", moving to the last one makes the last row
			// returned win; no flagged row yields null.
			if (!c.moveToLast()) {
				return null;
			}
			Bundle b = new Bundle();
			for (String column : new String[]{"username", "password", "mobile", "logintype", "is_remember"}) {
				// Column names double as Bundle keys, so callers read getString("username") and so
				// on.
				b.putString(column, c.getString(c.getColumnIndex(column)));
			}
			return b;
		} finally {
			c.close();
		}
	}

	/** All saved logins, as users with name, password and remember flag. */
	public ArrayList<User> getLoginUsers() {
		ArrayList<User> users = new ArrayList<User>();
		Cursor c = query("user");
		try {
			while (c.moveToNext()) {
				User user = new User();
				user.setUserName(c.getString(c.getColumnIndex("username")));
				user.setuserPsw(c.getString(c.getColumnIndex("password")));
				// Only the text "1" counts as remembered; null or any other value gives false.
				user.setRemember("1".equals(c.getString(c.getColumnIndex("is_remember"))));
				users.add(user);
			}
		} finally {
			c.close();
		}
		return users;
	}
}
