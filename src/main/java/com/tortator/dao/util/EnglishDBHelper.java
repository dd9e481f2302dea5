/*
 * Opens a per-student SQLite database for English learning content and defines its schema. The
 * file name comes from the sole id returned by RoleServ, so each student gets a separate file.
 * SQLiteOpenHelper compares the file's stored version with DB_VERSION to choose between onCreate
 * and onUpgrade. onCreate builds every table in its final shape at once, while onUpgrade replays
 * only the schema steps an older file lacks, so the two paths must be kept in step when a column
 * or table is added. The phoneme index names come from EnglishPhonemeDB's public constants.
 */
package com.tortator.dao.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.core.RoleServ;

public class EnglishDBHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number is what makes SQLiteOpenHelper call onUpgrade on existing files, so a
	 * new schema step needs a bump and a matching oldVersion check below. A file already at 25
	 * upgrades to 26 without running any statement.
	 */
	private final static int DB_VERSION = 26;

	public EnglishDBHelper(Context context) {
		// The name is computed once per helper, so a helper built before the student id changes
		// keeps opening the previous student's file.
		super(context, getDBName(context), null, DB_VERSION);
	}

	//每学生独享
	public static String getDBName(Context context) {
		// The Context argument is not read; only the sole id matters. For a sole id of 42 the file
		// is named 42English.db.
		return RoleServ.getInstance().getSoleId() + "English.db";
	}


	@Override
	public void onCreate(SQLiteDatabase db) {

		// Runs only when the file does not exist yet, so these tables already carry the columns
		// that onUpgrade adds by ALTER for older files, such as is_current and is_download on
		// eng_unit and issms on eng_setting.
		db.execSQL("CREATE TABLE IF NOT EXISTS eng_version_grade (auto_id INTEGER PRIMARY KEY AUTOINCREMENT,id INTEGER,grade INTEGER,stage INTEGER,term INTEGER,version INTEGER,is_selected INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS eng_dict_items (auto_id INTEGER PRIMARY KEY AUTOINCREMENT,id INTEGER,name NVARCHAR(64),parentid INTEGER,remark TEXT,sortnum INTEGER,stage INTEGER,state INTEGER,type INTEGER,value INTEGER,is_selected INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS eng_unit (auto_id INTEGER PRIMARY KEY AUTOINCREMENT,id INTEGER,grade INTEGER,name TEXT,name2 TEXT,path TEXT,sortnum INTEGER,state INTEGER,term INTEGER,title TEXT,title2 TEXT,version INTEGER,voicecode TEXT,voicecode2 TEXT,voiceid INTEGER,voiceid2 INTEGER,is_selected INTEGER,is_download INTEGER,is_current INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS eng_section (auto_id INTEGER PRIMARY KEY AUTOINCREMENT,id INTEGER,unitid INTEGER,section TEXT,content TEXT,state INTEGER,sortnum INTEGER,is_selected INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS eng_setting (auto_id INTEGER PRIMARY KEY AUTOINCREMENT,id INTEGER, version INTEGER,grade INTEGER,term INTEGER,issms INTEGER)");

		db.execSQL("CREATE TABLE IF NOT EXISTS eng_word (auto_id INTEGER PRIMARY KEY AUTOINCREMENT,id INTEGER, unitid INTEGER,wordmark TEXT,wordname TEXT,wordsound TEXT,wordexplain TEXT,voicecode TEXT, path TEXT,sortnum INTEGER,state INTEGER,ismemory INTEGER,issplit INTEGER,isword INTEGER,explainsound TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS eng_wordexam (auto_id INTEGER PRIMARY KEY AUTOINCREMENT,id INTEGER, unitid INTEGER,wordid INTEGER,a TEXT,b TEXT,c TEXT,d TEXT,answer TEXT,state INTEGER,test TEXT,type INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS eng_wordmemory (auto_id INTEGER PRIMARY KEY AUTOINCREMENT,id INTEGER, wordname TEXT,wordexplain TEXT,issplit INTEGER,wordmark TEXT,img TEXT,cnmethod TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS eng_wordmemory_split (auto_id INTEGER PRIMARY KEY AUTOINCREMENT,id INTEGER,  path TEXT,sortnum INTEGER,voicecode TEXT,memoryid INTEGER,wordmarksplit TEXT,wordsplit TEXT,cnmemory TEXT)");

		db.execSQL("CREATE TABLE IF NOT EXISTS eng_wordexample (auto_id INTEGER PRIMARY KEY AUTOINCREMENT,id INTEGER, unitid INTEGER,wordid INTEGER,wordname TEXT,voice TEXT,voicecode TEXT,state INTEGER,path TEXT,cncontent TEXT,encontent TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS eng_wordphoneme (auto_id INTEGER PRIMARY KEY AUTOINCREMENT,id INTEGER,wordid INTEGER,phonemeid INTEGER,phoneme TEXT,sortnum INTEGER)");

		db.execSQL("CREATE TABLE IF NOT EXISTS eng_alphabet (auto_id INTEGER PRIMARY KEY AUTOINCREMENT,id INTEGER,name TEXT,is_selected INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS eng_alphabet_word (auto_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,upperword TEXT,wordtransl TEXT,wordpic TEXT,sentence TEXT,sentencetransl TEXT,wordvoicecode TEXT,sentencevoicecode TEXT)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS eng_phoneme_type_groups (auto_id INTEGER PRIMARY KEY AUTOINCREMENT,type_id INTEGER,type_name TEXT,content TEXT,is_selected INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS eng_phoneme_groups (auto_id INTEGER PRIMARY KEY AUTOINCREMENT,id INTEGER,phoneme_type_id INTEGER,is_selected INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS eng_phoneme (auto_id INTEGER PRIMARY KEY AUTOINCREMENT,phoneme_id INTEGER,phoneme_group_id INTEGER,type TEXT,soundmark TEXT,is_selected INTEGER)");

	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// These are independent ifs, not else-if, so an old file gets every newer step in order.
		// For example, upgrading from 21 runs the oldVersion < 22 and < 25 blocks and skips the
		// first two. ALTER TABLE ADD leaves existing rows NULL in the new column.
		if (oldVersion < 19) // 更新表字段
		{
			db.execSQL("ALTER TABLE eng_unit ADD is_current INTEGER");
		}
		if (oldVersion < 20) // 更新表字段 是否发布短信
		{
			db.execSQL("ALTER TABLE eng_setting ADD issms INTEGER");
		}

		if (oldVersion < 22) // 更新表字段
		{
			db.execSQL("ALTER TABLE eng_unit ADD is_download INTEGER");
		}
		// Creates the five alphabet and phoneme tables for files older than 25, with the same
		// definitions as onCreate.
		if(oldVersion < 25){
			
			db.execSQL("CREATE TABLE IF NOT EXISTS eng_alphabet (auto_id INTEGER PRIMARY KEY AUTOINCREMENT,id INTEGER,name TEXT,is_selected INTEGER)");
			db.execSQL("CREATE TABLE IF NOT EXISTS eng_alphabet_word (auto_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,upperword TEXT,wordtransl TEXT,wordpic TEXT,sentence TEXT,sentencetransl TEXT,wordvoicecode TEXT,sentencevoicecode TEXT)");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS eng_phoneme_type_groups (auto_id INTEGER PRIMARY KEY AUTOINCREMENT,type_id INTEGER,type_name TEXT,content TEXT,is_selected INTEGER)");
			db.execSQL("CREATE TABLE IF NOT EXISTS eng_phoneme_groups (auto_id INTEGER PRIMARY KEY AUTOINCREMENT,id INTEGER,phoneme_type_id INTEGER,is_selected INTEGER)");
			db.execSQL("CREATE TABLE IF NOT EXISTS eng_phoneme (auto_id INTEGER PRIMARY KEY AUTOINCREMENT,phoneme_id INTEGER,phoneme_group_id INTEGER,type TEXT,soundmark TEXT,is_selected INTEGER)");

			// CREATE INDEX here has no IF NOT EXISTS, so each statement can run only once per
			// file, which the oldVersion gate provides. The first builds
			// eng_phoneme_type_groups_type_id_index on eng_phoneme_type_groups(type_id), and the
			// others follow the same table_column_index pattern.
			db.execSQL("CREATE INDEX "+EnglishPhonemeDB.DATABASE_TABLE_PHONEME_TYPE_GROUP+"_"+EnglishPhonemeDB.PHONEME_TYPE_GROUP_KEY_TYPEID+"_index on "+EnglishPhonemeDB.DATABASE_TABLE_PHONEME_TYPE_GROUP+"("+EnglishPhonemeDB.PHONEME_TYPE_GROUP_KEY_TYPEID+") ");
			db.execSQL("CREATE INDEX "+EnglishPhonemeDB.DATABASE_TABLE_PHONEME_TYPE_GROUP+"_"+EnglishPhonemeDB.PHONEME_TYPE_GROUP_KEY_IS_SELECTED + "_index on "+EnglishPhonemeDB.DATABASE_TABLE_PHONEME_TYPE_GROUP+"("+EnglishPhonemeDB.PHONEME_TYPE_GROUP_KEY_IS_SELECTED+") ");

			db.execSQL("CREATE INDEX "+EnglishPhonemeDB.DATABASE_TABLE_PHONEME_GROUP+"_"+EnglishPhonemeDB.PHONEME_GROUP_KEY_ID+"_index on "+EnglishPhonemeDB.DATABASE_TABLE_PHONEME_GROUP+"("+EnglishPhonemeDB.PHONEME_GROUP_KEY_ID+") ");
			db.execSQL("CREATE INDEX "+EnglishPhonemeDB.DATABASE_TABLE_PHONEME_GROUP+"_"+EnglishPhonemeDB.PHONEME_GROUP_KEY_IS_SELECTED + "_index on "+EnglishPhonemeDB.DATABASE_TABLE_PHONEME_GROUP+"("+EnglishPhonemeDB.PHONEME_GROUP_KEY_IS_SELECTED+") ");
			
		}

	}

}
