/*
 * Keeps user records in the user table, mapping the id, account_id, name and role_type columns to
 * User objects. Each method opens and closes its own database handle. updateUser clears the table
 * and then inserts a single user, so afterwards the table holds at most that one row.
 */
package com.altavio.dao.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.bean.User;

import java.util.ArrayList;
import java.util.List;

public class UserDB {
	private DBHelper helper;

	public UserDB(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * Returns the id of the last row the unordered select yields, or the string "1" when the table
	 * is empty. Both branches close the cursor and the database before returning.
	 */
	public String getLastUserId() {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from user", null);
		String id = "1";
		if (cursor.moveToLast()) {
			id = cursor.getString(cursor.getColumnIndex("id"));
			cursor.close();
			db.close();
			return id;
		} else {
			cursor.close();
			db.close();
			return id;
		}

	}

	/**
	 * When no row has this id, an empty User is returned rather than null.
	 */
	public User selectUser(int id) {
		User user = new User();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from user where id=?", new String[] { id + "" });
		if (cursor.moveToFirst()) {
			user.setId(cursor.getString(cursor.getColumnIndex("id")));
			user.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
			user.setUserName(cursor.getString(cursor.getColumnIndex("name")));
			user.setIdentity(cursor.getString(cursor.getColumnIndex("role_type")));
		}
		cursor.close();
		db.close();
		return user;
	}

	/**
	 * Returns null when no user has both this account id and this role. Otherwise it returns the
	 * id of the first match.
	 */
	public String getExistUserId(String accountId, String identity) {
		String id = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select id from user where account_id=? and role_type=?", new String[] { accountId, identity });
		if (cursor.moveToFirst()) {
			id = cursor.getString(cursor.getColumnIndex("id"));
		}
		cursor.close();
		db.close();
		return id;
	}

	/**
	 * Returns true when at least one row matches both values; only the first row is checked.
	 */
	public boolean IsUserExist(String accountId, String identity) {
		boolean isExist = false;
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from user where account_id=? and role_type=?", new String[] { accountId, identity });
		if (cursor.moveToFirst()) {
			isExist = true;
			cursor.close();
			db.close();
		} else {
			isExist = false;
			cursor.close();
			db.close();
		}
		return isExist;
	}

	public void addUser(User user) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// Insert or ignore makes SQLite skip the row, instead of raising an error, when the
			// row would break a table constraint. Any other exception is printed.
			db.execSQL("insert or ignore into user (account_id,name,role_type) values(?,?,?)", new Object[] { user.getAccountId(), user.getUserName(), user.getIdentity() });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db.isOpen()) {
				db.close();
			}
		}
	}

	/**
	 * A null user does nothing. Otherwise all rows are deleted before the insert, so an insert
	 * that is skipped leaves the table empty.
	 */
	public void updateUser(User user) {
		if (user != null) {
			delete();
			addUser(user);
		}

	}

	public List<User> getUser() {
		SQLiteDatabase db = helper.getWritableDatabase();
		List<User> userList = new ArrayList<User>();
		Cursor cursor = db.rawQuery("select * from user", null);
		while (cursor.moveToNext()) {
			User user = new User();
			user.setId(cursor.getString(cursor.getColumnIndex("id")));
			user.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
			user.setUserName(cursor.getString(cursor.getColumnIndex("name")));
			user.setIdentity(cursor.getString(cursor.getColumnIndex("role_type")));
			userList.add(user);
		}
		cursor.close();
		db.close();
		return userList;
	}

	public void delete() {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("delete from user");
		db.close();
	}

}
