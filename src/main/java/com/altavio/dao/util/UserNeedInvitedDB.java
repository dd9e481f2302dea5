/*
 * Persists invitation items in the need_invited_new table and reads them back as ItemInvite
 * objects. Rows are keyed by invited_id and filtered by sender id, sender type and class id. Batch
 * inserts run inside one transaction, and an item's isInvited flag can be updated later through
 * its invited_id. Each method opens a database handle and closes it when done.
 */
package com.altavio.dao.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zalterix.moments.entity.ItemInvite;

import java.util.ArrayList;

public class UserNeedInvitedDB {
	private DBHelper helper;

	public UserNeedInvitedDB(Context context) {
		this.helper = new DBHelper(context);
	}

	/**
	 * All inserts share one transaction. If any insert throws, setTransactionSuccessful is skipped
	 * and endTransaction rolls back every row of the batch, so the list is stored whole or not at
	 * all. An empty list commits nothing.
	 */
	public void addUserNeedInvited(ArrayList<ItemInvite> itemInvites) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (ItemInvite itemInvite : itemInvites) {
				db.execSQL(
						"insert into need_invited_new (invited_id,receiveId,receiver,receiveType,sendId,sendType,isInvited,classId) values(?,?,?,?,?,?,?,?)",
						new Object[] { itemInvite.getId(),
								itemInvite.getReceiveId(),
								itemInvite.getReceiver(),
								itemInvite.getReceiveType(),
								itemInvite.getSendId(),
								itemInvite.getSendType(),
								itemInvite.getIsInvited(),
								itemInvite.getClassId() });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			db.endTransaction();
			db.close();
		}

	}

	/**
	 * Deletes every row for the given sender and class. The parameters arrive in the order
	 * classId, sendId, sendType, but the bound array follows the SQL placeholders: sendId,
	 * sendType, classId.
	 */
	public void clearClass(String classId, String sendId, String sendType) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.beginTransaction();
			db.execSQL(
					"delete from need_invited_new where sendId=? and sendType=? and classId=?",
					new String[] { sendId, sendType, classId });
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db.isOpen()) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Uses the same argument order as clearClass and returns an empty list when nothing matches.
	 * The isInvited column is read as an int, and every other column is read as a string.
	 */
	public ArrayList<ItemInvite> getUserInvites(String classId, String sendId,
			String sendType) {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select * from need_invited_new where sendId=? and sendType=? and classId=?",
						new String[] { sendId, sendType, classId });
		ArrayList<ItemInvite> itemInvites = new ArrayList<>();
		while (cursor.moveToNext()) {
			ItemInvite itemInvite = new ItemInvite();
			itemInvite.setId(cursor.getString(cursor
					.getColumnIndex("invited_id")));
			itemInvite.setReceiveId(cursor.getString(cursor
					.getColumnIndex("receiveId")));
			itemInvite.setReceiver(cursor.getString(cursor
					.getColumnIndex("receiver")));
			itemInvite.setReceiveType(cursor.getString(cursor
					.getColumnIndex("receiveType")));
			itemInvite.setSendId(cursor.getString(cursor
					.getColumnIndex("sendId")));
			itemInvite.setSendType(cursor.getString(cursor
					.getColumnIndex("sendType")));
			itemInvite.setIsInvited(cursor.getInt(cursor
					.getColumnIndex("isInvited")));
			itemInvite.setClassId(cursor.getString(cursor
					.getColumnIndex("classId")));
			itemInvites.add(itemInvite);
		}
		if (cursor != null) {
			cursor.close();
		}
		if (db != null) {
			db.close();
		}
		return itemInvites;
	}

	/**
	 * When no row has this invited_id, a new ItemInvite with no fields set is returned rather than
	 * null.
	 */
	public ItemInvite getUserInvite(String invited_id) {
		SQLiteDatabase db = helper.getReadableDatabase();
		ItemInvite itemInvite = new ItemInvite();
		Cursor cursor = db
				.rawQuery(
						"select * from need_invited_new where invited_id=?",
						new String[] { invited_id });
		if (cursor.moveToFirst()) {
			itemInvite.setId(cursor.getString(cursor
					.getColumnIndex("invited_id")));
			itemInvite.setReceiveId(cursor.getString(cursor
					.getColumnIndex("receiveId")));
			itemInvite.setReceiver(cursor.getString(cursor
					.getColumnIndex("receiver")));
			itemInvite.setReceiveType(cursor.getString(cursor
					.getColumnIndex("receiveType")));
			itemInvite.setSendId(cursor.getString(cursor
					.getColumnIndex("sendId")));
			itemInvite.setSendType(cursor.getString(cursor
					.getColumnIndex("sendType")));
			itemInvite.setIsInvited(cursor.getInt(cursor
					.getColumnIndex("isInvited")));
			itemInvite.setClassId(cursor.getString(cursor
					.getColumnIndex("classId")));
		}
		cursor.close();
		db.close();
		return itemInvite;
	}

	/**
	 * Sets isInvited on every row with this invited_id, binding the int in its string form.
	 */
	public void updateUserNeedInvitedById(int isInvited, String invited_id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.execSQL("update  need_invited_new set isInvited=? where invited_id=?", new String[] {
					String.valueOf(isInvited), invited_id });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db.isOpen()) {
				db.close();
			}
		}
	}

}
