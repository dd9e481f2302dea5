/*
 * Opens the message database file at schema version 1. Both callbacks are empty, so opening it
 * creates no tables and a version change runs no migration.
 */
package com.altavio.dao.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The chat history file of MessageDB, which creates one message_&lt;account&gt;&lt;role&gt; table per
 * role itself when it first uses it.
 */
public class MessageDBHelper extends SQLiteOpenHelper {

	public MessageDBHelper(Context context) {
		super(context, "youxuetong_message.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
