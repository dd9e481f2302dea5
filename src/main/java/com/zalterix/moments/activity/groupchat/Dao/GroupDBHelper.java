/*
 * Defines the SQLite schema for group chats: a database file named from the current soleId that
 * holds the tb_group table, created the first time the file is opened. GroupDaoSingleton builds
 * all of its SQL from these table and column name constants.
 */
package com.zalterix.moments.activity.groupchat.Dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.core.RoleServ;

/**
 * 创建群聊所需要的数据库表
 *tb_group   群聊群组需要的各种信息
 */

public class GroupDBHelper extends SQLiteOpenHelper {
    //群组信息表名
    public static final String DATABASE_TABLE_GROUP = "tb_group";

    public static final String GROUP_KEY_ID = "id";
    public static final String GROUP_KEY_NAME = "name";
    public static final String GROUP_KEY_HEAD = "head";
    public static final String GROUP_KEY_ISOWNER = "is_owner";
    public static final String GROUP_KEY_TYPE = "type";
    public static final String GROUP_KEY_ISMUTE = "is_mute";

    public GroupDBHelper(Context context) {
        // Uses schema version 1 and resolves the file name when the helper is built, so helpers
        // built under different soleIds open different files.
        super(context, getDBName(context), null, 1);
    }

    public static String getDBName(Context context) {
        String sole = RoleServ.getInstance().getSoleId();//数据库名称以soleId进行拼接
        // Prepends the soleId to a fixed suffix; for example, a soleId of "42" gives
        // "42yxt_group.db".
        return sole + "yxt_group.db";
    }


    @Override
    public void onCreate(SQLiteDatabase db) {

        //创建数据库表，如果存在则不执行
        String groupTable = "CREATE TABLE IF NOT EXISTS "
                + DATABASE_TABLE_GROUP
                + "( auto_id INTEGER PRIMARY KEY AUTOINCREMENT,"//自动主键
                + GROUP_KEY_ID + " INTEGER,"//群组id
                + GROUP_KEY_NAME + " NVARCHAR(128),"//群组名称
                + GROUP_KEY_HEAD + " NVARCHAR(200),"//群组头像
                + GROUP_KEY_ISOWNER + " INTEGER,"//是否是群主
                + GROUP_KEY_TYPE + " INTEGER,"//群组类型
                + GROUP_KEY_ISMUTE + " INTEGER)";//是否免打扰

        // auto_id is the only key, and id has no uniqueness constraint, so the same group id can
        // be stored in several rows.
        db.execSQL(groupTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
