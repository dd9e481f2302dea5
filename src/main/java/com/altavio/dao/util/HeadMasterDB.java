/*
 * Stores and queries the classes a head teacher is in charge of, in the head_master table keyed by
 * account id and role id. getHeadMasterClass takes that pair from the current role held by
 * RoleServ, while the other methods receive it as arguments. Each method opens and closes its own
 * connection.
 */
package com.altavio.dao.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.app.bean.HeadMaster;
import com.app.core.RoleServ;

import java.util.ArrayList;

public class HeadMasterDB {
	private DBHelper helper;

	public HeadMasterDB(Context context) {
		this.helper = new DBHelper(context);
	}

	public ArrayList<HeadMaster> getHeadMasterClass(){
		ArrayList<HeadMaster> headMasterList = new ArrayList<HeadMaster>();
		// Both ids come from the RoleServ singleton, so the result follows whichever role is
		// current at call time.
		String accountId = RoleServ.getInstance().getYxt().getAccountId();
		String roleId = RoleServ.getInstance().getYxt().getRoleId();

		try {
			SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
			Cursor cursor = sqLiteDatabase.rawQuery(
					"select class_id,class_name from head_master where account_id=? and role_id=?",
					new String[] { accountId, roleId });

			while (cursor.moveToNext()) {
				HeadMaster headMaster = new HeadMaster();
				// Only class_id and class_name are selected, so the other HeadMaster fields stay
				// unset.
				headMaster.setClassId(cursor.getString(cursor
						.getColumnIndex("class_id")));
				headMaster.setClassName(cursor.getString(cursor
						.getColumnIndex("class_name")));
				headMasterList.add(headMaster);
			}
			cursor.close();
			sqLiteDatabase.close();

		} catch (Exception e) {
			// Errors are only printed, and the list collected so far is returned, which may be
			// empty.
			e.printStackTrace();		
		}

		return headMasterList;
	}
	
	
	/**
	 * 判断是否有班主任
	 */
	public boolean isHeadMaster(String account, String roleId) {
		boolean isHeadMaster = false;
		int count = 0;
		try {
			SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
			Cursor cursor = sqLiteDatabase.rawQuery(
					"select * from head_master where account_id=? and role_id=?",
					new String[] { account, roleId });

			// Only the row count is used: a count of one or more means true. A query error leaves
			// count at 0, so the method returns false.
			count = cursor.getCount();

			cursor.close();
			sqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (count >= 1) {
			isHeadMaster = true;
		}
		return isHeadMaster;
	}
	
	/**
	 * 增加班主任班级信息到数据库
	 */
	public void addHeadMasterClass(ArrayList<HeadMaster> headMasterList) {
		if (headMasterList == null) {
			Log.e("addHeadMasterClass", "headmaster classinfo is null");
			return;
		}
		SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
		// All rows share one transaction, so a failing insert rolls back every row already
		// inserted in this call.
		sqLiteDatabase.beginTransaction();
		try {
			for (HeadMaster headMaster : headMasterList) {
				String sql = "insert  into head_master (account_id,role_id,class_id,class_name,"
						+ "school_id,school_name"
						+ ") values(?,?,?,?,?,?)";
				String[] param = {
						headMaster.getAccountId(),
						headMaster.getRoleId(),
						headMaster.getClassId(),
						headMaster.getClassName(),
						headMaster.getSchoolId(),
						headMaster.getSchoolName()
				};
				sqLiteDatabase.execSQL(sql, param);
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

	/**
	 * 删除班主任班级
	 */
	public void deleteHeadMasterClass(String accountId, String roleId) {
		// Both ids are required. If either is null, nothing is deleted and only an error line is
		// logged.
		if (accountId != null && roleId != null) {
			SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
			try {
				sqLiteDatabase.execSQL(
						"delete from head_master where account_id=? and role_id=?",
						new String[] { accountId, roleId });
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (sqLiteDatabase.isOpen()) {
					sqLiteDatabase.close();
				}
			}
		} else {
			Log.e("deleteHeadMaster", " Exception accountId or roleId is null");
		}

	}

}
