package com.altavio.dao.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.app.bean.BoxEntity;
import com.app.bean.ChildBoxEntity;
import com.app.bean.Youxuetong;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理MessageBox的SQLite
 * 已脱离DBHelper
 *
 */
public class MessageDB {

	private MessageDBHelper messageHelper;
	private String tableId;

	private CurrentRoleDB currentRoleDB;
	private Youxuetong yxt = new Youxuetong();
	public MessageDB(Context context) {
		messageHelper = new MessageDBHelper(context);
		currentRoleDB=new CurrentRoleDB(context);
		yxt=currentRoleDB.getCurrentRole();
		try {
			// The table suffix is the account id followed by roleType * 10^15 + roleId, so for
			// roleType 2 and roleId 37 it is accountId + "2000000000000037". The role id must stay
			// below 10^15 or it runs into the role type digits.
			tableId = yxt.getAccountId()
					+ (long) ((Long.parseLong(yxt.getRoleType())
							* (long) Math.pow(10, 15) + Long.valueOf(yxt
							.getRoleId())));
			
		} catch (NumberFormatException e) {
			// On a non-numeric role type or role id, tableId stays null and every table name below
			// becomes "message_null".
			e.printStackTrace();
		}
		Log.e("tableId", tableId+"");

	}

	/**
	 * 首次拉取个人聊天记录
	 * 
	 * @param boxs
	 */
	public void saveMsg(List<BoxEntity> boxs) {
		try {
		// Every method creates the table first, because nothing else creates a per-role table
		// before it is used.
		SQLiteDatabase db = messageHelper.getWritableDatabase();
		// 根据登陆的用户创建一个表，表明是用户的账号id
		String createSQL = "CREATE table IF NOT EXISTS message_" + tableId
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id TEXT,name TEXT,phone TEXT,type TEXT,img TEXT,isCome TEXT,message TEXT,date TEXT,"
				+ "isNew TEXT,me TEXT)";
		db.execSQL(createSQL);
		// The transaction makes the whole batch of inserts one commit. Any exception skips
		// endTransaction and close, and the outer catch only logs it.
		db.beginTransaction();
			for (BoxEntity box : boxs) {
				for (ChildBoxEntity childBox : box.getChildBoxs()) {
					// One row is written per child message, and each row copies the sender fields
					// of its box. The img column is always stored as "0" and the me column is left
					// null.
					db.execSQL(
							"insert into message_"
									+ tableId
									+ " (id,name,phone,type,img,isCome,message,date,isNew) values(?,?,?,?,?,?,?,?,?)",
									new Object[] { box.getSendId(), box.getName(),
											box.getPhone(), box.getSendType(),
											"0", childBox.getIsCome(),
											childBox.getContent(),
											childBox.getDate(),
											childBox.getIsNew() });

				}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		if(db!=null){
			db.close();
		}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 从表中按id分组，时间排序
	 * 每页加载10个用户，每个用户只读取最新的一条
	 * */
	public List<BoxEntity> getBoxMsg(int pageNumber) {
		List<BoxEntity> boxs = new ArrayList<BoxEntity>();
		try {
		SQLiteDatabase db = messageHelper.getReadableDatabase();
		// 创建表的SQL
		String createSQL = "CREATE table IF NOT EXISTS message_" + tableId
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id TEXT,name TEXT,phone TEXT,type TEXT,img TEXT,isCome TEXT,message TEXT,date TEXT,"
				+ "isNew TEXT,me TEXT)";
		db.execSQL(createSQL);
		// The transaction wraps a read only, and an SQLException thrown before the end leaves it
		// open along with the cursor.
		db.beginTransaction();
		// 读取数据库中按id分组、按时间排序
		Cursor cursor = db
				.rawQuery(
						"SELECT "
								+ "* from message_"
								+ tableId
								+ " where date in (select max(date) from  message_"
								+ tableId
								+ " group by id ) group by id ORDER BY date desc limit "
								+ pageNumber * 10 + ",10", null);
		while (cursor.moveToNext()) {
			String _id = cursor.getString(cursor
					.getColumnIndex("_id"));
			String id = cursor.getString(cursor.getColumnIndex("id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String phone = cursor.getString(cursor.getColumnIndex("phone"));
			String type = cursor.getString(cursor.getColumnIndex("type"));
			String img = cursor.getString(cursor.getColumnIndex("img"));
			String isCome = cursor.getString(cursor.getColumnIndex("isCome"));
			String message = cursor.getString(cursor.getColumnIndex("message"));
			String date = cursor.getString(cursor.getColumnIndex("date"));
			String isNew = cursor.getString(cursor.getColumnIndex("isNew"));
			BoxEntity boxEntity = new BoxEntity();

			boxEntity.setSendId(id);
			boxEntity.setName(name);
			boxEntity.setPhone(phone);
			boxEntity.setSendType(type);
			boxEntity.setImage(0);
			boxEntity.setContent(message);
			boxEntity.setDate(date);
			boxs.add(boxEntity);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		if(cursor!=null){
			cursor.close();
		}
		if(db!=null){
			db.close();
		}
		}catch (SQLException e) {
			e.printStackTrace();
		}
		
		// This runs even after a failed query, so the result may be empty or partial. Each box
		// then opens the database once more to count its unread rows.
		return addNewCount(boxs);
	}

	public List<BoxEntity> addNewCount(List<BoxEntity> boxs) {
		for (BoxEntity boxEntity : boxs) {
			boxEntity.setNewMessageNo(getNewCountById(boxEntity.getSendId())+"");
		}
		return boxs;
	}

	/**
	 * 查询两个人的聊天记录
	 */
	public List<ChildBoxEntity> getChildBoxEntities(String senderId,
			int pageNumber) {
		List<ChildBoxEntity> mChildBoxs = new ArrayList<ChildBoxEntity>();
		SQLiteDatabase db = messageHelper.getReadableDatabase();
		// 创建表的SQL
		String createSQL = "CREATE table IF NOT EXISTS message_" + tableId
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id TEXT,name TEXT,phone TEXT,type TEXT,img TEXT,isCome TEXT,message TEXT,date TEXT,"
				+ "isNew TEXT,me TEXT)";
		db.execSQL(createSQL);
		// 查找个人
		Cursor cursor=null;
		try {
		
		 // Page n returns rows 10n to 10n+9 of this sender, newest first. The date column is TEXT,
		 // so ordering only follows time if the stored dates sort as strings.
		 cursor = db.rawQuery("SELECT " + "_id,name,isCome,message,date from message_"
						+ tableId + " where id =?"
						+ " ORDER BY date desc limit " + pageNumber * 10
						+ ",10", new String[] { senderId });
		while (cursor.moveToNext()) {
			String _id = cursor.getString(cursor.getColumnIndex("_id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String isCome = cursor.getString(cursor.getColumnIndex("isCome"));
			String message = cursor.getString(cursor.getColumnIndex("message"));
			String date = cursor.getString(cursor.getColumnIndex("date"));
			ChildBoxEntity childBox = new ChildBoxEntity(_id, name, message,
					date, isCome);
			mChildBoxs.add(childBox);
		}
		
		
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
		
		return mChildBoxs;
	}

	/**
	 * 返回新信息条数
	 * */
	public int getNewCount() {
		int count=0;
		SQLiteDatabase db;
		Cursor cursor;
		try {
		db = messageHelper.getReadableDatabase();
		// 创建表的SQL
		String createSQL = "CREATE table IF NOT EXISTS message_" + tableId
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id TEXT,name TEXT,phone TEXT,type TEXT,img TEXT,isCome TEXT,message TEXT,date TEXT,"
				+ "isNew TEXT,me TEXT)";
		db.execSQL(createSQL);
		// Rows count as new only when isNew is 1. getCount reads the whole result set, so the cost
		// grows with the number of unread rows.
		cursor = db.rawQuery("SELECT isNew from message_" + tableId
				+ " where isNew=1", null);
		if (cursor != null) {
			count = cursor.getCount();
		}
		if(cursor!=null){
			cursor.close();
		}
		if(db!=null){
			db.close();
		}
		}catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 通过senderId返回该人新信息数
	 * */
	public int getNewCountById(String senderId) {
		int count=0;
		SQLiteDatabase db; 
		Cursor cursor;
		try {
		db = messageHelper.getReadableDatabase();
		// 创建表的SQL
		String createSQL = "CREATE table IF NOT EXISTS message_" + tableId
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id TEXT,name TEXT,phone TEXT,type TEXT,img TEXT,isCome TEXT,message TEXT,date TEXT,"
				+ "isNew TEXT,me TEXT)";
		db.execSQL(createSQL);
	    cursor = db.rawQuery("SELECT isNew from message_" + tableId
				+ " where isNew=1 and id=?", new String[] { senderId });
		 if (cursor != null) {
				count = cursor.getCount();
			}
		if(cursor!=null){
			cursor.close();
		}
		if(db!=null){
			db.close();
		}
		
		}catch (SQLException | IllegalArgumentException e) {
			e.printStackTrace();
		}

		return count;
	}

	public void clearNewCount(String sendId) {
		SQLiteDatabase db;
		try {
		db = messageHelper.getWritableDatabase();
		// 创建表的SQL
		String createSQL = "CREATE table IF NOT EXISTS message_" + tableId
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id TEXT,name TEXT,phone TEXT,type TEXT,img TEXT,isCome TEXT,message TEXT,date TEXT,isNew TEXT,me TEXT)";
		db.execSQL(createSQL);
		// This only touches rows of the given sender that are still new, and other senders keep
		// their unread counts.
		db.execSQL("update message_" + tableId
				+ " set isNew=0 where isNew=1 and id=?", new Object[] { sendId });
		if(db!=null){
			db.close();
		}
		}catch (SQLException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 删除一条数据库
	 */
	public void deleteOneMsg(String _id) {
		SQLiteDatabase db;
		try {
		db = messageHelper.getWritableDatabase();
		// 创建表的SQL
		String createSQL = "CREATE table IF NOT EXISTS message_" + tableId
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id TEXT,name TEXT,phone TEXT,type TEXT,img TEXT,isCome TEXT,message TEXT,date TEXT,isNew TEXT,me TEXT)";
		db.execSQL(createSQL);
		db.execSQL("delete from message_" + tableId + " where _id=?", new Object[] { _id });
		if(db!=null){
			db.close();
		}
		}catch (SQLException e) {
			e.printStackTrace();
		}
		
	}

	public void deleteChatMsg(String sendId) {
		SQLiteDatabase db;
		try {
			// 创建表的SQL
			db = messageHelper.getWritableDatabase();
			String createSQL = "CREATE table IF NOT EXISTS message_" + tableId
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "id TEXT,name TEXT,phone TEXT,type TEXT,img TEXT,isCome TEXT,message TEXT,date TEXT,isNew TEXT,me TEXT)";
			db.execSQL(createSQL);
			try {
				// The close happens only when the delete succeeds. A failed delete leaves the
				// database open.
				db.execSQL("delete from message_" + tableId + " where id=?",
						new Object[] { sendId });
				if (db != null) {
					db.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			Log.i("删除和一个人的会话id:", sendId + "");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void clearBox() {
		SQLiteDatabase db;
		try {
			db = messageHelper.getWritableDatabase();		
			try {
				// Dropping the table removes all messages for the current role, and any later call
				// recreates the table empty.
				db.execSQL("DROP TABLE IF EXISTS message_" + tableId);
				if (db != null) {
					db.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			Log.i("删除整个表:", tableId + "");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 查询数据库的最后一条数据的id
	 * 如果为空返回 1 ，如果错误返回-1
	 * */
	public String getLastMSGId() {
		SQLiteDatabase db;
		Cursor cursor;
		try {
			db = messageHelper.getReadableDatabase();
			// The table is not created here, so a missing table throws and "-1" is returned. The
			// last row of an unordered select is taken as the newest _id.
			cursor = db.rawQuery("select _id from message_" + tableId, null);
			if (cursor.moveToLast()) {
				String _id = cursor.getString(cursor.getColumnIndex("_id"));
				cursor.close();
				db.close();
				return _id;
			} else {
				cursor.close();
				db.close();
				// An empty table returns "1" rather than "0" or null, so callers cannot tell an
				// empty table from the row whose _id is 1.
				return "1";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "-1";
	}

}
