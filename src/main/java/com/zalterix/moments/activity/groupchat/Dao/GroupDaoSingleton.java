/*
 * Stores and reads group chat records in tb_group, writing the booleans owner and mute as 1 or 0
 * and turning them back into booleans by comparing with 1. getInstance sets the static helper that
 * every database method opens its connection through, so it has to run before them, and each call
 * replaces that helper. In the normal path each operation opens the database, runs its SQL and
 * closes the database again, so no connection is held between calls. getGroup, updateGroup and
 * delGroup wrap the raw operations and print their exceptions instead of passing them on.
 */
package com.zalterix.moments.activity.groupchat.Dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.app.util.DataBaseYxtUtil;
import com.zalterix.moments.activity.groupchat.GroupChat;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库工具类，进行对群组信息的添加，查询，删除，多条插入时使用事务操作
 */

public class GroupDaoSingleton {
    public static GroupDBHelper groupDBHelper;
    private static GroupDaoSingleton ourInstance = new GroupDaoSingleton();

    public static GroupDaoSingleton getInstance() {

        // A new helper is built on every call, pointing at the database named for whatever soleId
        // RoleServ returns at that moment.
        groupDBHelper = new GroupDBHelper(DataBaseYxtUtil.getmCtx());
        return ourInstance;
    }

    private GroupDaoSingleton() {
    }

    /**
     * Takes the group id as everything after the first underscore, so "group_1024" gives "1024"
     * and "a_b_c" gives "b_c". With no underscore, or when the lookup throws, the GroupChat from
     * the no-argument constructor is returned instead of null.
     */
    public GroupChat getGroup(String from) {
        GroupChat groupChat = new GroupChat();
        if (from.contains("_")) {
            String groupId = from.substring(from.indexOf("_") + 1, from.length());
            try {
                groupChat = getGroupChat(groupId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return groupChat;
    }

    public void updateGroup(GroupChat groupChat) {

        try {
            updateGroupByGroupId(groupChat);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delGroup(String groupId) {
        try {
            deleteGroupById(groupId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //******************************数据库操作********************************//
    //使用事务插入多条记录
    public void insertTable(List<GroupChat> groupChatList) throws Exception {
        SQLiteDatabase db = groupDBHelper.getWritableDatabase();
        // All rows share one transaction, so the whole list is stored or, if any insert fails,
        // none of it is. Rows are appended without checking for an existing id, so storing a group
        // twice leaves two rows with that id.
        db.beginTransaction();
        try {
        for (GroupChat groupChat : groupChatList) {
            String sql = " insert into " + GroupDBHelper.DATABASE_TABLE_GROUP + " ( "
                    + GroupDBHelper.GROUP_KEY_ID + " , "
                    + GroupDBHelper.GROUP_KEY_NAME + " , "
                    + GroupDBHelper.GROUP_KEY_HEAD + " , "
                    + GroupDBHelper.GROUP_KEY_ISOWNER + " , "
                    + GroupDBHelper.GROUP_KEY_TYPE + " , "
                    + GroupDBHelper.GROUP_KEY_ISMUTE + " ) "
                    + " values"
                    + "(?,?,?,?,?,?)";
            // Owner and mute are stored as 1 for true and 0 for false, which matches the == 1
            // checks in the read methods.
            db.execSQL(sql, new Object[]{
                    groupChat.getGroupId(),
                    groupChat.getGroupName(),
                    groupChat.getGroupHead(),
                    groupChat.isOwner() ? 1 : 0,
                    groupChat.getType(),
                    groupChat.isMute() ? 1 : 0});
        }
        // If execSQL throws before this, the transaction is rolled back and the database is
        // closed; the exception reaches the caller.
        db.setTransactionSuccessful();
        } finally {
        db.endTransaction();
        if (db != null) {
            db.close();
        }
        }
        // Reached only when the loop and commit ran without throwing, since an exception leaves
        // the method through the finally.
        Log.e("InsertGroupTable", "success");
    }

    //插入一条记录
    public void insertGroup(GroupChat groupChat) {
        // Performs the same single-row insert as insertTable, in its own transaction. An
        // SQLException is printed and swallowed, and the success log below still runs, so that log
        // line does not prove a row was written.
        try {
            SQLiteDatabase db = groupDBHelper.getWritableDatabase();
            db.beginTransaction();
            try {
            String sql = " insert into " + GroupDBHelper.DATABASE_TABLE_GROUP + " ( "
                    + GroupDBHelper.GROUP_KEY_ID + " , "
                    + GroupDBHelper.GROUP_KEY_NAME + " , "
                    + GroupDBHelper.GROUP_KEY_HEAD + " , "
                    + GroupDBHelper.GROUP_KEY_ISOWNER + " , "
                    + GroupDBHelper.GROUP_KEY_TYPE + " , "
                    + GroupDBHelper.GROUP_KEY_ISMUTE + " ) "
                    + " values"
                    + "(?,?,?,?,?,?)";
            db.execSQL(sql, new Object[]{
                    groupChat.getGroupId(),
                    groupChat.getGroupName(),
                    groupChat.getGroupHead(),
                    groupChat.isOwner() ? 1 : 0,
                    groupChat.getType(),
                    groupChat.isMute() ? 1 : 0});
            db.setTransactionSuccessful();
            } finally {
            db.endTransaction();
            if (db != null) {
                db.close();
            }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Log.e("InsertGroup", "success 插入群组一条记录");
    }

    //根据群组id查询一条记录
    public GroupChat getGroupChat(String groupId) throws Exception {

        // Starts as an empty GroupChat, so a missing row or a caught SQLException still returns an
        // object rather than null.
        GroupChat groupChat = new GroupChat();
        try {

            SQLiteDatabase db = groupDBHelper.getReadableDatabase();
            db.beginTransaction();
            String sql = "select "
                    + " " + GroupDBHelper.GROUP_KEY_ID + " , "
                    + GroupDBHelper.GROUP_KEY_NAME + " , "
                    + GroupDBHelper.GROUP_KEY_HEAD + " , "
                    + GroupDBHelper.GROUP_KEY_ISOWNER + " , "
                    + GroupDBHelper.GROUP_KEY_TYPE + " , "
                    + GroupDBHelper.GROUP_KEY_ISMUTE
                    + " from   "
                    + GroupDBHelper.DATABASE_TABLE_GROUP
                    + " where "
                    + GroupDBHelper.GROUP_KEY_ID
                    + " = ?"
                    + " ;";
            // groupId is bound as text, and the INTEGER affinity of the id column makes SQLite
            // compare it as a number, so "1024" matches id 1024.
            Cursor cursor = db.rawQuery(sql, new String[]{groupId});
            // Only the first match is read, and when several rows share the id the query does not
            // fix which row comes first.
            if (cursor.moveToFirst()) {
                groupChat.setGroupId(cursor.getInt(cursor
                        .getColumnIndex(GroupDBHelper.GROUP_KEY_ID)));
                groupChat.setGroupName(cursor.getString(cursor
                        .getColumnIndex(GroupDBHelper.GROUP_KEY_NAME)));
                groupChat.setGroupHead(cursor.getString(cursor
                        .getColumnIndex(GroupDBHelper.GROUP_KEY_HEAD)));
                groupChat.setOwner(cursor.getInt(cursor
                        .getColumnIndex(GroupDBHelper.GROUP_KEY_ISOWNER)) == 1);
                groupChat.setType(cursor.getInt(cursor
                        .getColumnIndex(GroupDBHelper.GROUP_KEY_TYPE)));
                groupChat.setMute(cursor.getInt(cursor
                        .getColumnIndex(GroupDBHelper.GROUP_KEY_ISMUTE)) == 1);
            }
            // The transaction ends before the cursor is closed, and the cursor is closed before
            // the database; these steps run only if nothing above threw.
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
        return groupChat;
    }

    //查询表中所有数据
    public List<GroupChat> getGroupChatList() {
        List<GroupChat> groupChatList = new ArrayList<>();
        try {

            SQLiteDatabase db = groupDBHelper.getReadableDatabase();
            db.beginTransaction();
            String sql = "select "
                    + " " + GroupDBHelper.GROUP_KEY_ID + " , "
                    + GroupDBHelper.GROUP_KEY_NAME + " , "
                    + GroupDBHelper.GROUP_KEY_HEAD + " , "
                    + GroupDBHelper.GROUP_KEY_ISOWNER + " , "
                    + GroupDBHelper.GROUP_KEY_TYPE + " , "
                    + GroupDBHelper.GROUP_KEY_ISMUTE
                    + " from   "
                    + GroupDBHelper.DATABASE_TABLE_GROUP
                    + " order by "
                    + GroupDBHelper.GROUP_KEY_NAME
                    + " ; ";

            // Rows come back ordered by name, one GroupChat per row, including rows that share an
            // id; an empty table yields an empty list.
            Cursor cursor = db.rawQuery(sql, null);
            // The cursor starts before the first row, so the first moveToNext lands on row one and
            // no separate moveToFirst is needed.
            while (cursor.moveToNext()) {
                GroupChat groupChat = new GroupChat();
                groupChat.setGroupId(cursor.getInt(cursor
                        .getColumnIndex(GroupDBHelper.GROUP_KEY_ID)));
                groupChat.setGroupName(cursor.getString(cursor
                        .getColumnIndex(GroupDBHelper.GROUP_KEY_NAME)));
                groupChat.setGroupHead(cursor.getString(cursor
                        .getColumnIndex(GroupDBHelper.GROUP_KEY_HEAD)));
                groupChat.setOwner(cursor.getInt(cursor
                        .getColumnIndex(GroupDBHelper.GROUP_KEY_ISOWNER)) == 1);
                groupChat.setType(cursor.getInt(cursor
                        .getColumnIndex(GroupDBHelper.GROUP_KEY_TYPE)));
                groupChat.setMute(cursor.getInt(cursor
                        .getColumnIndex(GroupDBHelper.GROUP_KEY_ISMUTE)) == 1);
                groupChatList.add(groupChat);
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
        return groupChatList;
    }

    //删除表中所有数据
    public void delGroupTable() throws Exception {
        try {
            SQLiteDatabase db = groupDBHelper.getWritableDatabase();
            try {
                // Removes every row but keeps the table, and with AUTOINCREMENT the auto_id
                // counter is not reset. No transaction is used, and the database is closed only
                // when the delete succeeds.
                String sql = "delete from   "
                        + GroupDBHelper.DATABASE_TABLE_GROUP;
                db.execSQL(sql);
                if (db != null) {
                    db.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            Log.i("delGroupTable 删除整个表:", "" + GroupDBHelper.DATABASE_TABLE_GROUP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //根据群组id更新表
    public void updateGroupByGroupId(GroupChat groupChat) throws Exception {
        // Declared outside the try so the outer finally can close it; it stays null if
        // getWritableDatabase throws, and then nothing is closed.
        SQLiteDatabase db = null;
        try {
            db = groupDBHelper.getWritableDatabase();
            db.beginTransaction();
            try {
            // Only head, name and mute are rewritten, while owner and type keep their stored
            // values. Every row with a matching id is changed, so duplicates from repeated inserts
            // stay in step.
            String sql = " update "
                    + GroupDBHelper.DATABASE_TABLE_GROUP
                    + " set "
                    + GroupDBHelper.GROUP_KEY_HEAD
                    + "   =?,  "
                    + GroupDBHelper.GROUP_KEY_NAME
                    + "   =?,  "
                    + GroupDBHelper.GROUP_KEY_ISMUTE
                    + "  =?  "
                    + " where "
                    + GroupDBHelper.GROUP_KEY_ID
                    + " = ? ";

            // All four values are bound as strings, with mute as "1" or "0" and the id converted
            // from its number form.
            db.execSQL(sql, new String[]{groupChat.getGroupHead(),
                    groupChat.getGroupName(),
                    String.valueOf(groupChat.isMute() ? 1 : 0),
                    String.valueOf(groupChat.getGroupId())
            });
            db.setTransactionSuccessful();
            } finally {
            db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally closes the database even when execSQL fails, after the transaction has
            // ended.
            if (db != null) {
                db.close();
            }
        }
    }

    //根据群组id删除群组
    public void deleteGroupById(String groupId) {
        SQLiteDatabase db = null;
        try {
            db = groupDBHelper.getWritableDatabase();
            db.beginTransaction();
            try {
            // Removes every row with this id, including duplicates. An id with no rows deletes
            // nothing, and the log after the finally runs even when the delete failed and its
            // exception was printed.
            String sql = " delete from  "
                    + GroupDBHelper.DATABASE_TABLE_GROUP
                    + " where " + GroupDBHelper.GROUP_KEY_ID + " =? ";
            db.execSQL(sql, new String[]{
                    groupId
            });
            db.setTransactionSuccessful();
            } finally {
            db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        Log.e("deleteGroupById", "删除群聊群组" + groupId);
    }
    //*********数据库相关操作******///
}
