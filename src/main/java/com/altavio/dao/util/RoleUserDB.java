/*
 * Maps role_user rows to and from User objects: id, account_id, name, class_name and role_type
 * pair with id, accountId, userName, className and identity. Each method takes its own handle from
 * the DBHelper and closes it before returning. addRoleUser and updateRoleUserName write inside a
 * transaction, so on an exception nothing from that call is kept.
 */
package com.altavio.dao.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.app.bean.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理角色 RoleUser的SQLite
 * 
 */
public class RoleUserDB {

	private DBHelper helper;

	public RoleUserDB(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * Matches on account_id and reads only the first row; with no match it returns a User with
	 * unset fields rather than null, so callers must inspect the fields.
	 */
	public User selectRoleUser(String roleId) {
		User user = new User();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from role_user where account_id=?",
				new String[] { roleId });
		if (cursor.moveToFirst()) {
			user.setId(cursor.getString(cursor.getColumnIndex("id")));
			user.setAccountId(cursor.getString(cursor
					.getColumnIndex("account_id")));
			user.setUserName(cursor.getString(cursor.getColumnIndex("name")));
			user.setClassName(cursor.getString(cursor
					.getColumnIndex("class_name")));
			user.setIdentity(cursor.getString(cursor.getColumnIndex("role_type")));
		}
		cursor.close();
		db.close();
		return user;

	}

	/**
	 * An empty list commits an empty transaction; if any single insert throws, the whole batch is
	 * rolled back.
	 */
	public void addRoleUser(List<User> users) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (User user : users) {
				db.execSQL(
						"insert into role_user (id,account_id,name,class_name,role_type) values(?,?,?,?,?)",
						new Object[] { user.getId(),
								user.getAccountId(),
								user.getUserName(), user.getClassName(),
								user.getIdentity() });
			}
			// Reached only when every insert succeeded; endTransaction below then commits, and
			// without this call it rolls back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}

	}

	public void updateRoleUserName(User user) {
		if (user == null) {
			return;
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Matching on both id and role_type means a row with the same id but another role_type
			// keeps its old name.
			db.execSQL(" update role_user set name=? where id=? and role_type=? ",
					new Object[] { user.getUserName(), user.getId(), user.getIdentity() });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * A null accountId yields null while an unknown one yields an empty list, so callers see two
	 * different no-result forms.
	 */
	public List<User> getRoleUser(String accountId) {
		if (accountId == null) {
			return null;
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		List<User> users = new ArrayList<User>();
		Cursor cursor = db.rawQuery("select * from role_user where account_id=?",
				new String[] { accountId });
		while (cursor.moveToNext()) {
			User user = new User();
			user.setId(cursor.getString(cursor.getColumnIndex("id")));
			user.setAccountId(cursor.getString(cursor
					.getColumnIndex("account_id")));
			user.setUserName(cursor.getString(cursor.getColumnIndex("name")));
			user.setClassName(cursor.getString(cursor
					.getColumnIndex("class_name")));
			user.setIdentity(cursor.getString(cursor.getColumnIndex("role_type")));
			users.add(user);
		}
		cursor.close();
		db.close();
		return users;
	}

	/**
	 * Removes every row without a transaction; an SQL error is printed and the table is left as it
	 * was.
	 */
	public void deleteRoleUser() {
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			db.execSQL("delete from role_user");
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db.isOpen()) {
				db.close();
			}
		}

	}
}
