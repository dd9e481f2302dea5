/*
 * Maps between emoji text and a converted string form, using a SQLite table shipped as a raw
 * resource. On first open, the bundled database file is copied to the app folder on external
 * storage, or to internal files storage when none is mounted, and then opened. The constructor
 * reads every row into two in-memory maps, one for each direction, and leaves the database open.
 * The other methods reopen it on demand when the field is null. insert and update close it
 * afterward, while query, querysql, del and the lookups leave it open.
 */
package com.app.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.app.core.MyApplication;
import com.altavio.youxuetong.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class EmojHelper {
	
	private static final String DB_NAME = "emojDb.db";
	private static final String tablename = "emojlist";
	private SQLiteDatabase db;
	/**
	 * Keyed by the convEmoj column with emoj as the value; emoji2str holds the reverse. When keys
	 * repeat, the last row read wins.
	 */
	private Map<String,String> str2emoji = new HashMap<String, String>();
	private Map<String,String> emoji2str = new HashMap<String, String>();
	private String DATABASE_PATH = "";
	public EmojHelper(){
		if(db==null){
			db = openDatabase();
			if(db==null){
				// If the database can't be opened, both maps stay empty.
				return;
			}
			Cursor cr = db.query(tablename, null, null, null, null, null, null);
			// The first row is read before the loop because moveToNext then advances past it; an
			// empty table leaves both maps empty.
			if(cr.moveToFirst()){
				str2emoji.put(cr.getString(cr.getColumnIndex("convEmoj")), cr.getString(cr.getColumnIndex("emoj")));
				emoji2str.put(cr.getString(cr.getColumnIndex("emoj")), cr.getString(cr.getColumnIndex("convEmoj")));
				while(cr.moveToNext()){
					str2emoji.put(cr.getString(cr.getColumnIndex("convEmoj")), cr.getString(cr.getColumnIndex("emoj")));
					emoji2str.put(cr.getString(cr.getColumnIndex("emoj")), cr.getString(cr.getColumnIndex("convEmoj")));
				}
			}
			cr.close();
		}
	}
	/**
	 * 返回字符串到emoj的映射，注意：如果直接通过这个对象修改（如添加某个字符串），请手动通过insert(ContentValues cv)添加到数据库，
	 * 否则下次又会被覆盖掉
	 */
	public Map<String, String> getMapstr2emoji() {
		return str2emoji;
	}
	/**
	 * 返回emoj到字符串的映射，注意：如果直接通过这个对象修改（如添加某个字符串），请手动通过insert(ContentValues cv)添加到数据库，
	 * 否则下次又会被覆盖掉
	 */
	public Map<String, String> getMapemoji2str() {
		return emoji2str;
	}
	/**
	 * 向表中插入记录
	 * @param cv 要插入的ContentValues对象
	 */
	public void insert(ContentValues cv) {
		if(db==null){
			db = openDatabase();
		}
		db.insert(tablename, null, cv);
		// Closes the database after each write, so the next call reopens it.
		close();
	}
	/**
	 * 更新表中记录
	 * @param cv 要更新的ContentValues对象
	 * @param whereClause where子句
	 * @param whereArgs 具体的查询参数
	 */
	public void update(ContentValues cv,String whereClause,String[] whereArgs) {
		if(db==null){
			db = openDatabase();
		}
		db.update(tablename, cv, whereClause, whereArgs);
		close();
	}
	/**
	 * 查询记录，目前不支持条件查询
	 * @return Cursor记录的游标
	 */
	public Cursor query(){
		if(db==null){
			db = openDatabase();
		}
		return db.query(tablename, null, null, null, null, null, null);
	}
	/**
	 * 执行查询语句
	 * @return Cursor记录的游标
	 */
	public Cursor querysql(String sql){
		if(db==null){
			db = openDatabase();
		}
		return db.rawQuery(sql, null);
	}
	/**
	 * 删除相应记录
	 * @param whereClause where子句
	 * @param whereArgs 具体的查询参数
	 */
	public void del(String whereClause,String[] whereArgs){
		if(db==null){
			db = openDatabase();
		}
		// Unlike insert and update, this leaves the database open.
		db.delete(tablename, whereClause, whereArgs);
	}
	/**
	 * 关闭数据库
	 */
	public void close(){
		if(db!=null){
			db.close();
		}
		db = null;
	}
	public String getEmojfromConv(String conv){
		if(db==null){
			db = openDatabase();
		}
		// Returns the emoj of the first matching row, or null when no row has that convEmoj.
		Cursor cr = db.rawQuery("select emoj from "+tablename +" where convEmoj=?", new String[]{conv});
		if(cr.moveToFirst()){
			return cr.getString(cr.getColumnIndex("emoj"));
		}else{
			return null;
		}
	}
	
	public Map<String,String> getEmojfromConv(Set<String> set){
		// A null or empty set returns null rather than an empty map.
		if(set!=null&&set.size()>0){
			Map<String,String> map=new HashMap<String, String>();
			Iterator<String> ite = set.iterator();
			String convconts="";
			String[] args = new String[set.size()];
			int i = 0;
			while(ite.hasNext()){
				args[i++] = ite.next();
				convconts += "?,";
			}

			// Drops the trailing comma, e.g. a three-element set gives "?,?,?", with the values
			// bound as args in iteration order.
			convconts = convconts.substring(0, convconts.length()-1);
			if(db==null){
				db = openDatabase();
			}
			Cursor cr = db.rawQuery("select emoj,convEmoj from "+tablename +" where convEmoj in ("+convconts+")", args);
			if(cr!=null){
			cr.moveToFirst();
			while(!cr.isAfterLast()){
				String emoj = cr.getString(cr.getColumnIndex("emoj"));
				String conv = cr.getString(cr.getColumnIndex("convEmoj"));
				map.put(conv, emoj);
				cr.moveToNext();
			}
			cr.close();
			}
			return map;
		}else
			
		return null;
	}
	public SQLiteDatabase openDatabase() {
		try {
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				DATABASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/youxuetong";
			}else{
				DATABASE_PATH = MyApplication.getInstance().getFilesDir().getAbsolutePath();
			}
			
			String databaseFilename = DATABASE_PATH +"/"+ DB_NAME;
			File dir = new File(DATABASE_PATH);
			if (!dir.exists())
				dir.mkdir();
			// Copies the bundled database only when no file exists yet, so local changes survive
			// later opens.
			if (!(new File(databaseFilename)).exists()) {
				// 获得封装emojDb.db文件的InputStream对象
				InputStream is = MyApplication.getInstance().getResources()
						.openRawResource(R.raw.emojdb);
				FileOutputStream fos = new FileOutputStream(databaseFilename);
				byte[] buffer = new byte[8192];
				int count = 0;
				// 开始复制emojDb.db文件
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			}
			return SQLiteDatabase.openOrCreateDatabase(databaseFilename, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure while copying or opening is printed and yields null.
		return null;
	}
	
}
