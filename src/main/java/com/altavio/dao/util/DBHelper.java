/*
 * Defines the on-device SQLite schema for users, schools, classes, contacts, messages, roles, head
 * teachers and invitations, and brings older databases up to schema version 26. The DAO classes in
 * this package each build their own instance and open the database through it. SQLiteOpenHelper
 * calls onCreate only when no database file exists yet, and calls onUpgrade when the stored
 * version is lower than 26.
 */
package com.altavio.dao.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		// Raising this version number makes existing installs run onUpgrade; any table or column
		// added to onCreate also needs a matching step in onUpgrade, because onCreate does not run
		// again on those installs.
		super(context, "youxuetong_c.db", null, 26);
	}

	public void onCreate(SQLiteDatabase db) {
		// Every statement uses IF NOT EXISTS, so the same DDL can be run again without failing
		// when the table is already there.
		db.execSQL("CREATE table IF NOT EXISTS user (id INTEGER  PRIMARY KEY AUTOINCREMENT,"
				+ "account_id " + "TEXT,"
				+ "name NVARCHAR(64)," + "role_type TEXT)");

		db.execSQL("CREATE table IF NOT EXISTS school (auto_id INTEGER  PRIMARY KEY AUTOINCREMENT ,id TEXT ,"
						+ "name  NVARCHAR(64), user_id TEXT)");
		db.execSQL("CREATE table IF NOT EXISTS grade_class (auto_id INTEGER  PRIMARY KEY AUTOINCREMENT ,"
						+ "id TEXT  ," + "name NVARCHAR(64),user_id TEXT,"
						+ " school_id TEXT,fun_type TEXT)");
		db.execSQL("CREATE table IF NOT EXISTS contacter (auto_id INTEGER  PRIMARY KEY AUTOINCREMENT" +
				" ,id TEXT  , name NVARCHAR(64),uid TEXT,user_id TEXT,img INTEGER," +
				" is_online INTEGER, phone NVARCHAR(32),class_id TEXT,role_type TEXT)");

		db.execSQL("CREATE table IF NOT EXISTS sender (id " + "INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "account_id " + "TEXT, name NVARCHAR(64), img INTEGER,"
				+ " is_come " + "TEXT, phone NVARCHAR(32),datetime TEXT)");


		db.execSQL("CREATE table IF NOT EXISTS messagefrom (_id INTEGER PRIMARY KEY AUTOINCREMENT ,uiid"
				+ " TEXT,from_accId TEXT,from_id TEXT,from_type TEXT,msg_text "
				+ "TEXT,msg_type TEXT,msg_time TEXT,is_come TEXT,is_new TEXT,is_group TEXT)");
		db.execSQL("CREATE table IF NOT EXISTS messageto (_id INTEGER PRIMARY KEY AUTOINCREMENT"
				+ " ,uiid TEXT,to_accId TEXT,to_id TEXT,to_type TEXT,to_name TEXT)");

		db.execSQL("CREATE table IF NOT EXISTS role_user (auto_id INTEGER  PRIMARY " +
				"KEY AUTOINCREMENT,id TEXT,account_id TEXT,name TEXT,class_name TEXT," +
				"role_type TEXT,role_admin TEXT)");
		
		db.execSQL("CREATE table IF NOT EXISTS admin (id INTEGER PRIMARY KEY AUTOINCREMENT,account_id TEXT," +
				" one_type TEXT,identity TEXT,role_num TEXT)");
		
		db.execSQL("CREATE table IF NOT EXISTS current_role (id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"account_id TEXT, role_type TEXT,role_id TEXT,role_name TEXT,role_admin TEXT)");
		
		db.execSQL("CREATE table IF NOT EXISTS head_master (id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"account_id TEXT, role_id TEXT, class_id TEXT, class_name TEXT, school_id TEXT, school_name TEXT)");

		db.execSQL("CREATE table IF NOT EXISTS need_invited_new (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "invited_id TEXT,receiveId TEXT, receiver TEXT,receiveType TEXT,sendId TEXT,sendType TEXT,isInvited INTEGER,classId TEXT)");
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// These checks are separate ifs, not else-if, so an old database runs every step above its
		// version in order. For example, a database at version 20 skips this block and runs the 24
		// and 26 steps.
		if(oldVersion < 13){
			db.execSQL("ALTER TABLE contacter " + "ADD user_id TEXT");
		}
		
		if (oldVersion < 24) {
			db.execSQL("ALTER TABLE current_role ADD role_admin TEXT");
			db.execSQL("ALTER TABLE role_user ADD role_admin TEXT");
		}

		// Repeating the full need_invited_new definition from onCreate gives upgraded databases
		// the same table that a fresh install gets.
		if(oldVersion < 26) {
			db.execSQL("CREATE table IF NOT EXISTS need_invited_new (id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "invited_id TEXT,receiveId TEXT, receiver TEXT,receiveType TEXT,sendId TEXT,sendType TEXT,isInvited INTEGER,classId TEXT)");
		}
		
	}
}
