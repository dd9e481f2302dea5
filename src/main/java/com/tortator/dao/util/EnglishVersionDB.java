/*
 * Writes, reads and drops the eng_version table through an EnglishDBHelper made from the caller's
 * Context. saveMsg inserts a list of version beans, getBoxMsg reads every row back, and
 * clearEngVersion removes the table. Each call opens a database from the helper and closes it
 * before returning, so calls share no open connection. Caught exceptions are printed and the
 * method returns normally, so a failed read yields the rows gathered up to that point.
 */
package com.tortator.dao.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tortator.dao.bean.EnglishVersion;

import java.util.ArrayList;
import java.util.List;

public class EnglishVersionDB {

    private EnglishDBHelper englishDBHelper;

    public EnglishVersionDB(Context context){
        englishDBHelper = new EnglishDBHelper(context);
    }

    public void saveMsg(List<EnglishVersion> list){
        try{
            SQLiteDatabase db = englishDBHelper.getWritableDatabase();
            // One transaction wraps the whole loop. Only setTransactionSuccessful before
            // endTransaction commits the inserts. Without it they are rolled back together, and an
            // empty list commits nothing.
            db.beginTransaction();
            for (EnglishVersion version:list) {
                String sql = "insert into eng_version (version,version_name,parentid,sortnum,stage,state,type,value) " +
                        "values(?,?,?,?,?,?,?,?)";
                // The eight values bind by position, so their order must follow the column list:
                // version, version_name, parentid, sortnum, stage, state, type, value.
                Object obj[] = { version.getVersion(),version.getVersionName(),version.getParentid(),version.getSortnum()
                        ,version.getStage(),version.getState(),version.getType(),version.getValue()};
                db.execSQL(sql, obj);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            if (db != null) {
                db.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public List<EnglishVersion> getBoxMsg() {

        List<EnglishVersion> list = new ArrayList<EnglishVersion>();
        try {
            SQLiteDatabase db = englishDBHelper.getReadableDatabase();
            db.beginTransaction();
            Cursor cursor = db.rawQuery("SELECT * FROM eng_version", null);
            while (cursor.moveToNext()) {
                EnglishVersion version = new EnglishVersion();
                // Only id, version and version_name are read back. The other stored columns stay
                // at the bean's defaults in the returned list.
                version.setId(cursor.getInt(cursor.getColumnIndex("id")));
                version.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
                version.setVersionName(cursor.getString(cursor.getColumnIndex("version_name")));
                list.add(version);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void clearEngVersion(){
        try{
            SQLiteDatabase db = englishDBHelper.getWritableDatabase();
            try {
                // Drops the table and its schema, not just the rows, so the next insert needs the
                // table to exist again.
                String sql = "DROP TABLE IF EXISTS eng_version";
                db.execSQL(sql);
                if (db != null) {
                    db.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            Log.i("删除整个表:", "eng_version");
        }catch(Exception e){
            e.printStackTrace();
        }

    }

}
