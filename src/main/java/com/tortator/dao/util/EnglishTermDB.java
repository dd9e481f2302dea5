/*
 * Writes, reads and deletes eng_term rows through an EnglishDBHelper built from the caller's
 * Context. saveEnglishTerm inserts a list of beans, getEnglishTerm reads every row back into
 * beans, and clearEngTerm drops the table. Each method opens its own database from the helper and
 * closes it before returning, so no connection is kept between calls. Caught exceptions are
 * printed, not rethrown.
 */
package com.tortator.dao.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tortator.dao.bean.EnglishTerm;

import java.util.ArrayList;
import java.util.List;

public class EnglishTermDB {

    /**
     * Made once per instance; every method asks it for a database and closes that database itself.
     */
    private EnglishDBHelper englishDBHelper;

    public EnglishTermDB(Context context){
        englishDBHelper = new EnglishDBHelper(context);
    }

    public void saveEnglishTerm(List<EnglishTerm> list){
        try{
            SQLiteDatabase db = englishDBHelper.getWritableDatabase();
            // All inserts share one transaction. setTransactionSuccessful marks it for commit, and
            // endTransaction without that mark rolls back every insert. An empty list commits an
            // empty transaction.
            db.beginTransaction();
            for (EnglishTerm term:list) {
                String sql = "insert into eng_term (grade_id,term,term_name) values(?,?,?)";
                // The array order must match the column list grade_id, term, term_name, since
                // values bind to the placeholders by position.
                Object obj[] = { term.getGradeId(),term.getTerm(),term.getTermName()};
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

    public List<EnglishTerm> getEnglishTerm() {

        List<EnglishTerm> list = new ArrayList<EnglishTerm>();
        try {
            SQLiteDatabase db = englishDBHelper.getReadableDatabase();
            db.beginTransaction();
            Cursor cursor = db.rawQuery("SELECT * FROM eng_term", null);
            while (cursor.moveToNext()) {
                EnglishTerm term = new EnglishTerm();
                // Column indexes are looked up by name on every row. Only id, term and term_name
                // are copied, so the bean's other fields keep their defaults.
                term.setId(cursor.getInt(cursor.getColumnIndex("id")));
                term.setTerm(cursor.getInt(cursor.getColumnIndex("term")));
                term.setTermName(cursor.getString(cursor.getColumnIndex("term_name")));
                list.add(term);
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
            // On a SQLException the loop stops, and the list holds only the rows read before the
            // failure.
            e.printStackTrace();
        }
        return list;
    }

    public void clearEngTerm(){
        try{
            SQLiteDatabase db = englishDBHelper.getWritableDatabase();
            try {
                // Removes the table with its schema rather than deleting its rows.
                String sql = "DROP TABLE IF EXISTS eng_term";
                db.execSQL(sql);
                if (db != null) {
                    db.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            Log.i("clearEngTerm 删除整个表:", "eng_term");
        }catch(Exception e){
            e.printStackTrace();
        }

    }

}
