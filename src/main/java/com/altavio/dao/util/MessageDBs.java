/*
 * Stores and reads message rows in the message table through SQLite handles taken from a DBHelper.
 * Each method opens its own handle and closes it in finally before returning, so calls share no
 * open connection. insertMsg writes a row keyed by sender_id and is_come, and getMsg reads back
 * the newest ten rows for the same pair.
 */
package com.altavio.dao.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.bean.ChildBoxEntity;

import java.util.ArrayList;
import java.util.List;

public class MessageDBs {
	/**
	 * Source of every database handle here; each method takes a fresh one per call and closes it
	 * itself.
	 */
	private DBHelper helper;

	public MessageDBs(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * 保存消息
	 * 
	 * @param id
	 *            消息发送方/接受方的id
	 * @param isCome
	 *            is_come字段的值
	 * @param childBoxEntity
	 *            消息内容
	 */
	public void insertMsg(int id, String isCome,
			ChildBoxEntity childBoxEntity) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// Values are bound as arguments rather than joined into the SQL text; a failed insert
			// is only printed, so the caller gets no signal that nothing was stored.
			db.execSQL(
					"insert into message (content,datetime,is_come,sender_id) values(?,?,?,?)",
					new Object[] { childBoxEntity.getContent(),
							childBoxEntity.getDate(), isCome, id });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * 读取某个人的消息
	 * 
	 * @param id
	 *            信息发出方/接受方的id
	 * @param isCome
	 *            is_come字段的值
	 * @return 该用户的消息， 默认显示10条
	 */
	public List<ChildBoxEntity> getMsg(int id, int isCome) {
		List<ChildBoxEntity> list = new ArrayList<ChildBoxEntity>();
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = null;
		try {
			// Rows come newest first by datetime and are capped at ten, so for an id with eleven
			// matching messages the oldest one is not returned.
			cursor = db
					.rawQuery(
							"SELECT * from message  where sender_id=? and is_come=? ORDER BY datetime DESC LIMIT 10",
							new String[] { id + "", isCome + "" });
			while (cursor.moveToNext()) {
				String content = cursor.getString(cursor
						.getColumnIndex("content"));
				String datetime = cursor.getString(cursor
						.getColumnIndex("datetime"));
				// is_come is read as an int and turned back into text for the entity, so a stored
				// 1 becomes "1".
				int is_come = cursor.getInt(cursor
						.getColumnIndex("is_come"));
				ChildBoxEntity childBoxEntity = new ChildBoxEntity(content,
						datetime, is_come + "");
				list.add(childBoxEntity);
			}
		} catch (Exception e) {

		} finally {
			cursor.close();
			db.close();
		}

		// A query error is swallowed, and the list then holds whatever rows were read before it,
		// possibly none.
		return list;
	}

}
