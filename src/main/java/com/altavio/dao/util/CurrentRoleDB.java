/*
 * Keeps the role the user has chosen in the current_role table, which is read as if it held one
 * row. addCurrentRole inserts without removing earlier rows, so a replacement needs
 * deleteCurrentRole first. Otherwise a second row makes isExistCurrentRole return false, since it
 * reports true only for exactly one row, and getCurrentRole reads just the first row.
 */
package com.altavio.dao.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.app.bean.User;
import com.app.bean.Youxuetong;

/**
 * 
 * 保存用户当前选择的角色到数据库
 * 
 */
public class CurrentRoleDB {

	private DBHelper helper;

	public CurrentRoleDB(Context context) {
		helper = new DBHelper(context);
	}
	
	/**
	 * 获得当前角色
	 * @return
	 */
	public Youxuetong getCurrentRole() {
		// Returns a Youxuetong with every field unset when the table is empty or the read throws.
		// Exceptions are printed, never raised.
		Youxuetong role = new Youxuetong();
		try {
			SQLiteDatabase db =helper.getReadableDatabase();
			Cursor cursor =db.rawQuery("select * from current_role", null);
			if (cursor.moveToFirst()) {
				String account_id = cursor.getString(cursor.getColumnIndex("account_id"));
				String role_type = cursor.getString(cursor.getColumnIndex("role_type"));
				String role_id = cursor.getString(cursor.getColumnIndex("role_id"));
				String role_name = cursor.getString(cursor.getColumnIndex("role_name"));
				String role_admin = cursor.getString(cursor.getColumnIndex("role_admin"));
				role.setAccountId(account_id);
				role.setRoleType(role_type);
				role.setRoleId(role_id);
				role.setRoleName(role_name);
				role.setRoleAdmin(role_admin);
			} 
			cursor.close();
			db.close();
				
		} catch (Exception e) {
			e.printStackTrace();
		}
		return role;
	}
	
	/**
	 * 
	 * 判断是否已保存当前角色
	 * 
	 * @return
	 */
	public boolean isExistCurrentRole() {
		// Zero rows, two or more rows, or a failed query (which leaves count at 0) all give false.
		int count = 0;
		try {
			SQLiteDatabase db =helper.getReadableDatabase();
			Cursor cursor =db.rawQuery("select * from current_role", null);
			count = cursor.getCount();	
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (count == 1) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * 添加当前选择的角色
	 * @param account_id
	 * @param role_type
	 * @param role_id
	 * @param role_name
	 * @param role_admin
	 */
	public void addCurrentRole(final String account_id, final String role_type,
			final String role_id, final String role_name,final String role_admin) {
		// All five values are bound as strings. A failed insert is printed and the database is
		// still closed.
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.execSQL(
					"insert  into current_role (account_id,role_type,role_id,role_name,role_admin) values(?,?,?,?,?)",
					new String[] { account_id, role_type, role_id,role_name ,role_admin});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db.isOpen()) {
				db.close();
			}
		}
	}

	public synchronized void updateUser(User user) {
	}

	/**
	 * Removes every current_role row, after which isExistCurrentRole returns false.
	 */
	public void deleteCurrentRole() {
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			db.execSQL("delete from current_role");
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db.isOpen()) {
				db.close();
			}
		}
	}
	/**修改当前角色的名称**/
	public void updateCurrentRoleName(String name) {
		// A null name leaves the table unchanged. Otherwise every row's role_name is set inside a
		// transaction that rolls back if the update throws.
		if(name==null){
			return ;
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("update current_role"
					+ " set role_name = ? " , 
					new Object[] { name });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
	}
}
