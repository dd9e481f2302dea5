/*
 * Stores and reads sender records in the sender table, mapping each row to a BoxEntity through the
 * DBHelper created in the constructor. Each method opens its own database handle and closes it at
 * the end, so no connection is held between calls. updateSender replaces the whole table by
 * calling delete and then addSender. getSender returns at most one row per account for a given
 * is_come value, newest first.
 */
package com.altavio.dao.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.bean.BoxEntity;

import java.util.ArrayList;
import java.util.List;

public class SenderDB {
    private DBHelper helper;

    public SenderDB(Context context) {
        helper = new DBHelper(context);
    }

    /**
     * Looks up one row by id. When none matches, the caller still gets a new BoxEntity with no
     * fields set rather than null. Exceptions while reading the row are printed and that same
     * entity is returned.
     */
    public BoxEntity selectSender(int id) {
        BoxEntity send = new BoxEntity();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // The int id is turned into a string because rawQuery binds only string arguments.
            cursor = db.rawQuery("select * from sender where id=?", new String[]{id + ""});
            if (cursor.moveToFirst()) {
                send.setId(cursor.getInt(cursor.getColumnIndex("id")));
                send.setAccountId(cursor.getInt(cursor.getColumnIndex("account_id")));
                send.setName(cursor.getString(cursor.getColumnIndex("name")));
                send.setImage(cursor.getInt(cursor.getColumnIndex("img")));
                send.setBoxType(cursor.getString(cursor.getColumnIndex("is_come")));
                send.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                send.setDate(cursor.getString(cursor.getColumnIndex("datetime")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.close();
        }
        return send;
    }

    /**
     * Inserts each entity as its own statement with no transaction, so a failing insert is printed
     * and skipped while the remaining rows are still written. The id column is not supplied, so
     * the entity's id is not stored.
     */
    public void addSender(List<BoxEntity> sendeList) {
        SQLiteDatabase db = helper.getWritableDatabase();
        for (BoxEntity send : sendeList) {
            try {
                db.execSQL("insert into sender (account_id,name,img,is_come,phone,datetime) values(?,?,?,?,?,?)",
                        new Object[]{send.getAccountId(), send.getName(), send.getImage(), send.getBoxType(),
                                send.getPhone(), send.getDate()});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        db.close();
    }

    public void updateSender(List<BoxEntity> sendeList) {
        // An empty list leaves the table unchanged. Otherwise every existing row is deleted before
        // the new rows are added, and each step opens and closes the database on its own.
        if (sendeList.size() > 0) {
            delete();
            addSender(sendeList);
        }
    }

    /**
     * Returns every row in the order the table yields them. Any exception is swallowed without a
     * trace, and the rows read so far are returned.
     */
    public List<BoxEntity> getSenderAll() {
        SQLiteDatabase db = helper.getWritableDatabase();
        List<BoxEntity> sendList = new ArrayList<BoxEntity>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from sender", null);
            while (cursor.moveToNext()) {
                BoxEntity send = new BoxEntity();
                send.setId(cursor.getInt(cursor.getColumnIndex("id")));
                send.setAccountId(cursor.getInt(cursor.getColumnIndex("account_id")));
                send.setName(cursor.getString(cursor.getColumnIndex("name")));
                send.setImage(cursor.getInt(cursor.getColumnIndex("img")));
                send.setBoxType(cursor.getString(cursor.getColumnIndex("is_come")));
                send.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                send.setDate(cursor.getString(cursor.getColumnIndex("datetime")));
                sendList.add(send);
            }
        } catch (Exception e) {
        } finally {
            cursor.close();
            db.close();
        }
        return sendList;
    }

    /**
     * Returns up to 10 rows whose is_come matches isCome, sorted by datetime descending. Because
     * the rows are grouped by account_id, each account appears at most once.
     */
    public List<BoxEntity> getSender(int isCome) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ArrayList<BoxEntity> sendList = new ArrayList<BoxEntity>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from sender where is_come=? GROUP BY account_id having max(datetime) ORDER BY datetime DESC LIMIT 10", new String[]{isCome + ""});
            while (cursor.moveToNext()) {
                BoxEntity send = new BoxEntity();
                send.setId(cursor.getInt(cursor.getColumnIndex("id")));
                send.setAccountId(cursor.getInt(cursor.getColumnIndex("account_id")));
                send.setName(cursor.getString(cursor.getColumnIndex("name")));
                send.setImage(cursor.getInt(cursor.getColumnIndex("img")));
                send.setBoxType(cursor.getString(cursor.getColumnIndex("is_come")));
                send.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                send.setDate(cursor.getString(cursor.getColumnIndex("datetime")));
                sendList.add(send);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.close();
        }
        return sendList;
    }

    /**
     * Removes every sender row; updateSender calls this before re-inserting.
     */
    public void delete() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from sender");
        db.close();
    }


}
