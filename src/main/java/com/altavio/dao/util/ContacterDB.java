/*
 * Reads and writes contacts, built as Student objects, in the contacter table of the local SQLite
 * database. Each row is tied to an owning user id in user_id and to a class in class_id.
 * addContacter takes the user id from its caller, while addContacterById uses the id that
 * getCurrentRoleUserId derives from the current role held by RoleServ and looks up in the user
 * table. getContacter(userId, funType, roleType) reads the rows back, joined with grade_class to
 * get the class name. Each database access opens a handle through the helper and closes it on the
 * method's normal path.
 */
package com.altavio.dao.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.app.bean.GradeClass;
import com.app.bean.Student;
import com.app.bean.Youxuetong;
import com.app.core.RoleServ;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表的数据访问对象
 * 
 */
public class ContacterDB {

	private DBHelper helper;

	public ContacterDB(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * 查询联系人
	 * 
	 * @param userid
	 * @return
	 */
	public Student selectContacter(int userid) {

		// A missing row is not signalled: with no match the method returns a new Student with
		// unset fields. Only the first match is read, is_online 1 maps to true and any other value
		// to false, and auto_id and role_type are not read.
		Student contacter = new Student();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from contacter where id=?",
				new String[] { userid + "" });
		if (cursor.moveToFirst()) {
			contacter.setId(cursor.getString(cursor.getColumnIndex("id")));
			contacter
					.setFullname(cursor.getString(cursor.getColumnIndex("name")));
			contacter.setUid(cursor.getString(cursor.getColumnIndex("uid")));
			contacter.setImg(cursor.getString(cursor.getColumnIndex("img")));
			contacter
					.setOnline((cursor.getInt(cursor.getColumnIndex("is_online"))) == 1 ? true
							: false);
			contacter.setPhoneNumber(cursor.getString(cursor
					.getColumnIndex("phone")));
			contacter.setParentId(cursor.getString(cursor
					.getColumnIndex("class_id")));
		}
		cursor.close();
		db.close();
		return contacter;
	}
	/***用于查询联系人的自增id**/
	public int queryAutoIdById(String userId,String uid){
		// Matches column id against userId and column user_id against uid, and returns the first
		// row's auto_id, or -1 when nothing matches.
		SQLiteDatabase db = helper.getReadableDatabase();
		String table="contacter";
		String colums[]={"auto_id"};
		String selection="id=? and user_id=?";
		String selectionargs[]={userId,uid};
		Cursor cursor=db.query(table, colums, selection, selectionargs, null, null, null);
		int autoId=-1;
		if(cursor.moveToNext()){
			autoId=cursor.getInt(cursor.getColumnIndex("auto_id"));
		}
		cursor.close();
		db.close();
		return autoId;
	}
	/**
	 * 联系人对象
	 * 
	 * @param auto_id
	 */
	public Student getContacter(String auto_id) {
		// Works like selectContacter but is keyed by auto_id and also fills auto_id and the role
		// type. With no match it returns an empty Student rather than null.
		Student contacter = new Student();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from contacter where auto_id=?",
				new String[] { auto_id });
		if (cursor.moveToFirst()) {
			contacter.setAuto_id(cursor.getString(cursor.getColumnIndex("auto_id")));
			contacter.setId(cursor.getString(cursor.getColumnIndex("id")));
			contacter
					.setFullname(cursor.getString(cursor.getColumnIndex("name")));
			contacter.setUid(cursor.getString(cursor.getColumnIndex("uid")));
			contacter.setRoleType(cursor.getInt(cursor.getColumnIndex("role_type")));
			contacter.setImg(cursor.getString(cursor.getColumnIndex("img")));
			contacter
					.setOnline((cursor.getInt(cursor.getColumnIndex("is_online"))) == 1 ? true
							: false);
			contacter.setPhoneNumber(cursor.getString(cursor
					.getColumnIndex("phone")));
			contacter.setParentId(cursor.getString(cursor
					.getColumnIndex("class_id")));
		}
		cursor.close();
		db.close();
		return contacter;
	}
	/**
	 * 联系人对象
	 * 
	 * @param uid
	 * @param id
	 */
	public Student getContacter(String uid, String id) {
		// Unlike the auto_id overload, this returns null when no row has both the given uid and
		// id, so callers must check for null.
		Student contacter = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select * from contacter where uid=? and id=? ",
						new String[] { uid, id });
		if (cursor.moveToFirst()) {
			contacter = new Student();
			contacter.setAuto_id(cursor.getString(cursor.getColumnIndex("auto_id")));
			contacter.setId(cursor.getString(cursor.getColumnIndex("id")));
			contacter
					.setFullname(cursor.getString(cursor.getColumnIndex("name")));
			contacter.setUid(cursor.getString(cursor.getColumnIndex("uid")));
			contacter.setRoleType(cursor.getInt(cursor.getColumnIndex("role_type")));
			contacter.setImg(cursor.getString(cursor.getColumnIndex("img")));
			contacter
					.setOnline((cursor.getInt(cursor.getColumnIndex("is_online"))) == 1 ? true
							: false);
			contacter.setPhoneNumber(cursor.getString(cursor
					.getColumnIndex("phone")));
			contacter.setParentId(cursor.getString(cursor
					.getColumnIndex("class_id")));
		}
		cursor.close();
		db.close();
		return contacter;
	}

	/**
	 * 联系人
	 * 
	 * @param gradeClass
	 * @param userId
	 */
	public void addContacter(ArrayList<GradeClass> gradeClass, String userId) {
		// All inserts run in one transaction. If any insert throws, setTransactionSuccessful is
		// skipped, endTransaction rolls back every row inserted so far, and the exception is only
		// printed. Every student of every class is stored under the same userId, with is_online
		// written as 1 or 0.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {

			for (GradeClass classes : gradeClass) {
				List<Student> listStu = classes.getListStu();
				for (Student student : listStu) {
					// 插入每一个学生
					db.execSQL(
							"insert into contacter (id,name,uid,user_id,img,is_online,phone,class_id,role_type) values(?,?,?,?,?,?,?,?,?)",
							new Object[] { student.getId(),
									student.getFullname(), student.getUid(),
									userId, student.getImg(),
									student.isOnline() ? 1 : 0,
									student.getPhoneNumber(),
									student.getParentId(),
									student.getRoleType() });
				}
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
	 * 联系人
	 * 
	 * @param student
	 */
	public void addContacterById(Student student) {
		// The row belongs to the current role's user, as addContacter's rows do, so the user_id
		// filters in getContacter(userId, funType, roleType) and deleteContacter(num) match it.
		String userId = getCurrentRoleUserId();
		SQLiteDatabase db = helper.getWritableDatabase();

		try {

			db.execSQL(
					"insert into contacter (id,name,uid,user_id,img,is_online,phone,class_id,role_type) values(?,?,?,?,?,?,?,?,?)",
					new Object[] { student.getId(), student.getFullname(),
							student.getUid(), userId, student.getImg(),
							student.isOnline() ? 1 : 0,
							student.getPhoneNumber(), student.getParentId(),
							student.getRoleType() });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}
	
	/**
	 * Only clears the table. A non-empty list deletes every contacter row of every user, an empty
	 * list leaves the table untouched, and the given students are never written.
	 */
	public void updateContacter(List<Student> contacters) {
		if (contacters.size() > 0) {
			delete();
		}
		
	}

	/**
	 * 获得联系人
	 * 
	 * @return
	 */
	public List<Student> getContacters() {
		// Returns every contacter row regardless of user_id. auto_id and role_type are left unset
		// on each Student.
		SQLiteDatabase db = helper.getWritableDatabase();
		List<Student> contacters = new ArrayList<Student>();
		Cursor cursor = db.rawQuery("select * from contacter", null);
		while (cursor.moveToNext()) {
			Student contacter = new Student();
			contacter.setId(cursor.getString(cursor.getColumnIndex("id")));
			contacter
					.setFullname(cursor.getString(cursor.getColumnIndex("name")));
			contacter.setUid(cursor.getString(cursor.getColumnIndex("uid")));
			contacter.setImg(cursor.getString(cursor.getColumnIndex("img")));
			contacter
					.setOnline((cursor.getInt(cursor.getColumnIndex("is_online"))) == 1 ? true
							: false);
			contacter.setPhoneNumber(cursor.getString(cursor
					.getColumnIndex("phone")));
			contacter.setParentId(cursor.getString(cursor
					.getColumnIndex("class_id")));
			contacters.add(contacter);
		}

		if (cursor != null) {
			cursor.close();
		}
		if (db != null) {
			db.close();
		}
		return contacters;
	}

	/***
	 * 根据用户id,角色类型和角色编号获得当前角色的编号
	 * 
	 * @return
	 */
	public String getCurrentRoleUserId() {
		// Builds a key by multiplying the role type by 10^15 and adding the role id, then looks
		// that key up in the user table's role_type column for the current account. For example,
		// role type "2" and role id "37" give 2000000000000000 + 37, which is the string
		// "2000000000000037". The long arithmetic keeps role ids below 10^15 apart across role
		// types, and a non-numeric role type or id throws NumberFormatException.
		Youxuetong yxt = RoleServ.getInstance().getYxt();
		String currName = yxt.getAccountId();
		long index = (long) Integer.valueOf(yxt.getRoleType())
				* (long) Math.pow(10, 15);
		long key = index + Long.valueOf(yxt.getRoleId());
		String userName = "" + key;
		return getUserId(currName, userName);
	}

	/**
	 * 根据用户id,角色类型和角色编号获得当前角色的编号
	 * 
	 * @param userId
	 * @param id
	 * @return
	 */
	public String getUserId(String userId, String id) {
		// Returns the id of the first user row matching both values. It returns "-1" when no row
		// matches or the query throws; the exception is printed and the cursor and database are
		// still closed.
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = null;
		String sql = "select id from user where account_id=? and role_type=? ";
		String _id = "-1";
		try {
			cursor = db.rawQuery(sql, new String[] { userId, id });
			if (cursor.moveToFirst()) {
				_id = cursor.getString(cursor.getColumnIndex("id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db.isOpen()) {
				db.close();
			}
		}

		return _id;
	}

	/**
	 * 获得联系人
	 * 
	 * @param userId
	 * @param funType
	 * @param roleType
	 * @return
	 */

	public ArrayList<Student> getContacter(String userId, int funType,
			int roleType) {
		// Joins each contact with its grade_class row on class_id = id. Both rows must belong to
		// userId, the class must have the given funType, and the contact must have the given
		// roleType; grade_class.name is stored as the parent grade. DISTINCT drops duplicate
		// joined rows, and results are ordered by auto_id. No match returns an empty list but any
		// exception returns null, so callers must handle both.
		Log.i("ContacterDB 服务器连接参数", "userId:" + userId + "funtype:" + funType
				+ "roleType" + roleType);
		SQLiteDatabase db = helper.getWritableDatabase();
		ArrayList<Student> contacters = null;
		Cursor cursor = null;
		String sql = "select distinct a.auto_id,a.id,a.name,a.uid,a.img,"
				+ "a.is_online,a.phone,a.class_id,a.role_type,"
				+ "b.name as className from grade_class as b "
				+ "  inner join contacter   as a  on a.class_id=b.id where a.[user_id] =? and  b.[user_id]=? "
				+ "and b.[fun_type]=? and a.[role_type] =? order by a.[auto_id]";

		try {
			cursor = db.rawQuery(sql, new String[] { userId, userId, funType+"",
					roleType + "" });
			contacters = new ArrayList<Student>();
			while (cursor.moveToNext()) {
				Student contacter = new Student();
				contacter.setAuto_id(cursor.getString(cursor
						.getColumnIndex("auto_id")));
				contacter.setId(cursor.getString(cursor.getColumnIndex("id")));
				contacter.setFullname(cursor.getString(cursor
						.getColumnIndex("name")));
				contacter
						.setUid(cursor.getString(cursor.getColumnIndex("uid")));
				contacter
						.setImg(cursor.getString(cursor.getColumnIndex("img")));
				contacter.setOnline((cursor.getInt(cursor
						.getColumnIndex("is_online"))) == 1 ? true : false);
				contacter.setPhoneNumber(cursor.getString(cursor
						.getColumnIndex("phone")));
				contacter.setParentId(cursor.getString(cursor
						.getColumnIndex("class_id")));
				contacter.setRoleType(cursor.getInt(cursor
						.getColumnIndex("role_type")));

				contacter.setParentGrade(cursor.getString(cursor
						.getColumnIndex("className")));
				contacters.add(contacter);
			}
		} catch (Exception e) {
			e.printStackTrace();
			contacters = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db.isOpen()) {
				db.close();
			}
		}
		return contacters;
	}

	/**
	 * Deletes contacts of the given role type from each listed class inside one transaction, so a
	 * failing delete rolls back the earlier ones. An empty list deletes nothing.
	 */
	public void deleteContacter(ArrayList<String> classId, int roleType) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.beginTransaction();
			for (String id : classId) {
				db.execSQL(
						"delete from contacter where class_id=? and role_type=?",
						new String[] { id, roleType + "" });
			}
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
	 * Removes every contact stored under the user id num, which is the value addContacter and
	 * addContacterById write into user_id.
	 */
	public void deleteContacter(String num) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.beginTransaction();
			db.execSQL("delete from contacter where user_id=?",
					new String[] { num });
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
	 * Changes the name and phone on every row with this id, whatever its owner, because the where
	 * clause does not filter by user_id.
	 */
	public void updateContacterById(Student contacter) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.execSQL("update  contacter set name=?,phone=? where id=?",
					new String[] { contacter.getFullname(),
							contacter.getPhoneNumber(), contacter.getId() });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db.isOpen()) {
				db.close();
			}
		}
	}

	/**
	 * Deletes every row with this id, for any user_id.
	 */
	public void deleteContacterById(String id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.execSQL("delete from contacter where id=?", new String[] { id });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db.isOpen()) {
				db.close();
			}
		}
	}

	/**
	 * Empties the contacter table for all users. Unlike the other writers, this method lets an
	 * exception propagate to the caller.
	 */
	public void delete() {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("delete from contacter");
		db.close();
	}
}
