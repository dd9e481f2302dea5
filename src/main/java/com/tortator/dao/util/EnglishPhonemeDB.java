/*
 * Stores a three-level phoneme hierarchy in which type groups contain phoneme groups and phoneme
 * groups contain phonemes. Each level has its own table, linked through type_id/phoneme_type_id
 * and id/phoneme_group_id. insertList flattens the nested beans into the three tables in one
 * transaction, and getAllList joins them back and rebuilds the nesting from sorted rows. The two
 * update methods keep one selected type group overall and one selected group per type through
 * is_selected flags. The remaining methods test for stored phonemes or delete rows.
 * EnglishDBHelper also uses the public column constants to name its indexes.
 */
package com.tortator.dao.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tortator.bean.Phoneme;
import com.tortator.bean.PhonemeGroup;
import com.tortator.bean.PhonemeTypeGroup;

import java.util.ArrayList;
import java.util.List;

public class EnglishPhonemeDB
{

	private EnglishDBHelper englishDBHelper;
	// 音标组类型表
	public static final String DATABASE_TABLE_PHONEME_TYPE_GROUP = "eng_phoneme_type_groups";
	public static final String PHONEME_TYPE_GROUP_KEY_TYPEID = "type_id";
	public static final String PHONEME_TYPE_GROUP_KEY_TYPENAME = "type_name";
	public static final String PHONEME_TYPE_GROUP_KEY_CONTENT = "content";
	public static final String PHONEME_TYPE_GROUP_KEY_IS_SELECTED = "is_selected";

	// 英标组
	public static final String DATABASE_TABLE_PHONEME_GROUP = "eng_phoneme_groups";

	public static final String PHONEME_GROUP_KEY_ID = "id";
	public static final String PHONEME_GROUP_KEY_FOREIGN_TYPE_ID = "phoneme_type_id";// 音标类型表对应的外键
	public static final String PHONEME_GROUP_KEY_IS_SELECTED = "is_selected";

	// 英标表
	public static final String DATABASE_TABLE_PHONEME = "eng_phoneme";

	public static final String PHONEME_KEY_PHONEMEID = "phoneme_id";
	public static final String PHONEME_KEY_FOREIGN_GROUP_ID = "phoneme_group_id";// 英标组表对应的外键
	public static final String PHONEME_KEY_TYPE = "type";
	public static final String PHONEME_KEY_SOUNDMARK = "soundmark";

	public EnglishPhonemeDB(Context context)
	{
		this.englishDBHelper = new EnglishDBHelper(context);
	}

	/**
	 * 插入3个列表
	 * 
	 * @param phonemeTypeList
	 */
	public void insertList(List<PhonemeTypeGroup> phonemeTypeList)
	{
		SQLiteDatabase mdb = null;
		try{
		mdb = englishDBHelper.getWritableDatabase();

		mdb.beginTransaction();// 开始事务
		
			String sql_phoneme_type_groups = "insert into "
					+ DATABASE_TABLE_PHONEME_TYPE_GROUP
					+ " ("
					+ PHONEME_TYPE_GROUP_KEY_TYPEID
					+ ","
					+ PHONEME_TYPE_GROUP_KEY_TYPENAME
					+ ","
					+ PHONEME_TYPE_GROUP_KEY_CONTENT
					+ ","
					+ PHONEME_TYPE_GROUP_KEY_IS_SELECTED
					+ ") values(?,?,?,?)";


			String sql_phoneme_groups = "insert into "
					+ DATABASE_TABLE_PHONEME_GROUP
					+ " ("
					+ PHONEME_GROUP_KEY_ID
					+ ","
					+ PHONEME_GROUP_KEY_FOREIGN_TYPE_ID
					+ ","
					+ PHONEME_GROUP_KEY_IS_SELECTED
					+ ") values(?,?,?)";


			String sql_phoneme = "insert into " + DATABASE_TABLE_PHONEME + " ("
					+ PHONEME_KEY_PHONEMEID + "," + PHONEME_KEY_FOREIGN_GROUP_ID
					+ "," + PHONEME_KEY_SOUNDMARK + "," + PHONEME_KEY_TYPE + ") values(?,?,?,?)";


			// The stored links come from each bean's own getGoupeTypeId and getPhonemeGroupId
			// values, not from its position in the nested lists. A child whose id field disagrees
			// with its parent is therefore saved, and later joined, under a different parent.
			// Booleans are stored as 1 or 0, and the phoneme is_selected column is not written, so
			// it stays NULL.
			for (PhonemeTypeGroup phonemeTypeGroups : phonemeTypeList)
			{
				mdb.execSQL(sql_phoneme_type_groups,
						new Object[] { phonemeTypeGroups.getTypeId(), phonemeTypeGroups.getTypeName(),
				phonemeTypeGroups.getContent(), phonemeTypeGroups.isSelected() ? 1 : 0 });

				List<PhonemeGroup> phonemeGroups = phonemeTypeGroups.getPhonemeGroups();
				for(PhonemeGroup phonemeGroup:phonemeGroups)
				{

					mdb.execSQL(sql_phoneme_groups,
							new Object[] { phonemeGroup.getId(),  phonemeGroup.getGoupeTypeId(), phonemeGroup.isSelected() ? 1 : 0  });

					List<Phoneme> phonemeList =phonemeGroup.getPhonemeList();
					for(Phoneme phoneme:phonemeList)
					{
						mdb.execSQL(sql_phoneme,
								new Object[] { phoneme.getPhonemeId(), phoneme.getPhonemeGroupId(), phoneme.getSoundmark(), phoneme.getType() });
					}
				}
			}


			// Marks success before ending, so the inserts commit. If any execSQL throws, for
			// example on a null nested list, this is skipped and the finally block ends the
			// transaction without success, rolling back every insert.
			mdb.setTransactionSuccessful();// 设置事务完成
			mdb.endTransaction();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}finally{
			if (mdb != null) {
				// inTransaction is false after a normal endTransaction, so this ends only a
				// transaction left open by an exception.
				if (mdb.inTransaction())
					mdb.endTransaction();
				mdb.close();
			}
		}

	}

	/**
	 * 查询所有的音标
	 */
	public List<PhonemeTypeGroup> getAllList()
	{
		SQLiteDatabase mdb = null;
		Cursor cursor = null;
		List<PhonemeTypeGroup> phonemeTypeGroupList = new ArrayList<PhonemeTypeGroup>();
		try
		{
			mdb = englishDBHelper.getReadableDatabase();
			mdb.beginTransaction();// 开始事务

			// The comma joins are inner joins, so a type group with no groups, or a group with no
			// phonemes, is left out. Both is_selected columns are aliased because the two tables
			// use the same name. Ordering by type, group and phoneme id keeps each group's rows
			// contiguous, which the loop below relies on.
			String sql = "SELECT eptg." + PHONEME_TYPE_GROUP_KEY_TYPEID +
					","+"eptg." + PHONEME_TYPE_GROUP_KEY_TYPENAME +
					","+"eptg." + PHONEME_TYPE_GROUP_KEY_CONTENT +
					","+"eptg." + PHONEME_TYPE_GROUP_KEY_IS_SELECTED +" as is_selected1" +
					","+"epg." + PHONEME_GROUP_KEY_ID +
					","+"epg." + PHONEME_GROUP_KEY_IS_SELECTED  +" as is_selected2" +
					","+"ep." + PHONEME_KEY_PHONEMEID +
					","+"ep." + PHONEME_KEY_SOUNDMARK +
					","+"ep." + PHONEME_KEY_TYPE +
					" FROM " + DATABASE_TABLE_PHONEME_TYPE_GROUP +" eptg"+","+DATABASE_TABLE_PHONEME_GROUP+" epg" +
					","+DATABASE_TABLE_PHONEME + " ep" +
					" where eptg."+PHONEME_TYPE_GROUP_KEY_TYPEID +" = epg."+PHONEME_GROUP_KEY_FOREIGN_TYPE_ID +
					" and epg."+PHONEME_GROUP_KEY_ID+" = ep." + PHONEME_KEY_FOREIGN_GROUP_ID+
					" order by eptg."+PHONEME_TYPE_GROUP_KEY_TYPEID+",epg."+PHONEME_GROUP_KEY_ID+",ep."+PHONEME_KEY_PHONEMEID;

			cursor = mdb.rawQuery(sql, null);

			PhonemeTypeGroup phonemeTypeGroup = new PhonemeTypeGroup();
			Phoneme phoneme = null;
			List<Phoneme> phonemeList = new ArrayList<Phoneme>();
			PhonemeGroup phonemeGroup = new PhonemeGroup();
			List<PhonemeGroup> phonemeGroupList = new ArrayList<PhonemeGroup>();
			int temGroupId =-1;
			int temTypeId = -1;
			// 行按类型和组排序，id 变化时收尾上一组
			while (cursor.moveToNext()) {

				// Example: rows (type 1, group 1, p1), (1, 1, p2), (1, 2, p3), (2, 3, p4). At the
				// third row the group changes, so group 1 with [p1, p2] is appended. At the fourth
				// row, group 2 with [p3] is appended, then type 1 with groups [1, 2]. The group
				// check comes first so a finished group joins phonemeGroupList before that list is
				// attached to its type group. The -1 starting values skip both checks on the first
				// row.
				if(temGroupId !=-1 )
				{
					if(temGroupId != cursor.getInt(cursor.getColumnIndex(EnglishPhonemeDB.PHONEME_GROUP_KEY_ID)))
					{
						phonemeGroup.setPhonemeList(phonemeList);
						phonemeGroupList.add(phonemeGroup);

						phonemeList = new ArrayList<Phoneme>();
						phonemeGroup = new PhonemeGroup();
					}
				}

				if(temTypeId !=-1 )
				{
					if(temTypeId != cursor.getInt(cursor.getColumnIndex(EnglishPhonemeDB.PHONEME_TYPE_GROUP_KEY_TYPEID)))
					{
						phonemeTypeGroup.setPhonemeGroups(phonemeGroupList);
						phonemeTypeGroupList.add(phonemeTypeGroup);

						phonemeGroupList = new ArrayList<PhonemeGroup>();
						phonemeTypeGroup = new PhonemeTypeGroup();
					}
				}

				phoneme = new Phoneme();
				phoneme.setPhonemeId(cursor.getInt(cursor.getColumnIndex(EnglishPhonemeDB.PHONEME_KEY_PHONEMEID)));
				phoneme.setType(cursor.getString(cursor.getColumnIndex(EnglishPhonemeDB.PHONEME_KEY_TYPE)));
				phoneme.setSoundmark(cursor.getString(cursor.getColumnIndex(EnglishPhonemeDB.PHONEME_KEY_SOUNDMARK)));
				phoneme.setPhonemeGroupId(cursor.getInt(cursor.getColumnIndex(EnglishPhonemeDB.PHONEME_GROUP_KEY_ID)));

				phonemeList.add(phoneme);

				// These setters run on every row with the same values for a given group or type,
				// so the last row of each block decides them.
				phonemeGroup.setId(cursor.getInt(cursor.getColumnIndex(EnglishPhonemeDB.PHONEME_GROUP_KEY_ID)));
				phonemeGroup.setGoupeTypeId(cursor.getInt(cursor.getColumnIndex(EnglishPhonemeDB.PHONEME_TYPE_GROUP_KEY_TYPEID)));
				phonemeGroup.setSelected(cursor.getInt(cursor.getColumnIndex("is_selected2"))==1);

				phonemeTypeGroup.setTypeId(cursor.getInt(cursor.getColumnIndex(EnglishPhonemeDB.PHONEME_TYPE_GROUP_KEY_TYPEID)));
				phonemeTypeGroup.setContent(cursor.getString(cursor.getColumnIndex(EnglishPhonemeDB.PHONEME_TYPE_GROUP_KEY_CONTENT)));
				phonemeTypeGroup.setTypeName(cursor.getString(cursor.getColumnIndex(EnglishPhonemeDB.PHONEME_TYPE_GROUP_KEY_TYPENAME)));
				phonemeTypeGroup.setSelected(cursor.getInt(cursor.getColumnIndex("is_selected1"))==1);

				temGroupId = cursor.getInt(cursor.getColumnIndex(EnglishPhonemeDB.PHONEME_GROUP_KEY_ID));
				temTypeId = cursor.getInt(cursor.getColumnIndex(EnglishPhonemeDB.PHONEME_TYPE_GROUP_KEY_TYPEID));
			}

			// The last group and type group are never closed inside the loop, so they are added
			// here. With no rows at all, this still adds one freshly constructed type group
			// holding one empty group.
			phonemeGroup.setPhonemeList(phonemeList);
			phonemeGroupList.add(phonemeGroup);

			phonemeTypeGroup.setPhonemeGroups(phonemeGroupList);
			phonemeTypeGroupList.add(phonemeTypeGroup);

			mdb.setTransactionSuccessful();// 设置事务完成
			mdb.endTransaction();

		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();

			if(mdb != null) {
				if (mdb.inTransaction())
					mdb.endTransaction();
				mdb.close();
			}
		}

		return phonemeTypeGroupList;
	}


	/**
	 * 更新单个的音标类型组
	 */
	public void updatePhoneTypeGroupTable(PhonemeTypeGroup phonemeTypeGroup)
	{

		SQLiteDatabase mdb = null;
		try
		{
			mdb = englishDBHelper.getWritableDatabase();
			mdb.beginTransaction();// 开始事务

			// Clears every selected type group, then selects the one with the given type id,
			// inside one transaction so both updates commit together. If the id matches no row, no
			// type group stays selected. If several rows share it, all of them are selected.
			String sql = "update "+ DATABASE_TABLE_PHONEME_TYPE_GROUP +" set "+PHONEME_TYPE_GROUP_KEY_IS_SELECTED +" =0 " +
					" where "+PHONEME_TYPE_GROUP_KEY_IS_SELECTED +"=?";

			mdb.execSQL(sql,
					new String[]{"1"});

			sql = "update "+ DATABASE_TABLE_PHONEME_TYPE_GROUP +" set "+PHONEME_TYPE_GROUP_KEY_IS_SELECTED +" =1 " +
					" where "+PHONEME_TYPE_GROUP_KEY_TYPEID +"=?";
			mdb.execSQL(sql,
					new String[]{String.valueOf(phonemeTypeGroup.getTypeId())});

			mdb.setTransactionSuccessful();// 设置事务完成
			mdb.endTransaction();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}finally{
			if (mdb != null) {
				if (mdb.inTransaction())
					mdb.endTransaction();
				mdb.close();
			}
		}
	}


	/**
	 * 更新单个音标组
	 */
	public void updatePhoneGroupTable(PhonemeGroup phonemeGroup)
	{

		SQLiteDatabase mdb = null;
		try
		{
			mdb = englishDBHelper.getWritableDatabase();
			mdb.beginTransaction();// 开始事务

			// Only groups under the bean's type id are cleared, so each type keeps its own
			// selected group. Example: with groups 3 and 4 under type 1 and group 5 under type 2,
			// selecting group 4 clears group 3 and leaves group 5 selected.
			String sql = "update "+ DATABASE_TABLE_PHONEME_GROUP +" set "+PHONEME_GROUP_KEY_IS_SELECTED +" =0 "+
					" where "+PHONEME_GROUP_KEY_IS_SELECTED +"=? and "+PHONEME_GROUP_KEY_FOREIGN_TYPE_ID+"=?";

			mdb.execSQL(sql,
					new String[]{"1",String.valueOf(phonemeGroup.getGoupeTypeId())});

			sql = "update "+ DATABASE_TABLE_PHONEME_GROUP +" set "+PHONEME_GROUP_KEY_IS_SELECTED +" =1 " +
					" where "+PHONEME_GROUP_KEY_ID +"=?";
			mdb.execSQL(sql,
					new String[]{String.valueOf(phonemeGroup.getId())});

			mdb.setTransactionSuccessful();// 设置事务完成
			mdb.endTransaction();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}finally{
			if (mdb != null) {
				if (mdb.inTransaction())
					mdb.endTransaction();
				mdb.close();
			}
		}
	}


	/**
	 * 是否存在数据
	 */
	public boolean IsEnglishAlphonemeExist()
	{
		SQLiteDatabase mdb = null;
		Cursor rCursor = null;
		try
		{
			mdb = englishDBHelper.getWritableDatabase();
			// Only eng_phoneme is checked, so rows in the two group tables alone give false. The
			// finally block still runs after either return, closing the cursor and the database.
			String sql = "select * from \t"
					+ DATABASE_TABLE_PHONEME;
			rCursor = mdb.rawQuery(sql, null);

			if (rCursor.moveToFirst())
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (rCursor != null)
			{
				rCursor.close();
			}
			if (mdb != null)
			{
				mdb.close();
			}
		}
		return false;
	}

	/**
	 * 删除当前学生的所有表 eng_phoneme
	 */
	public void clearPhonemeTable()
	{
		SQLiteDatabase mdb = null;
		try
		{
			mdb = englishDBHelper.getWritableDatabase();
			try
			{
				// Deletes the rows only; the helper never creates the table again (onCreate runs
				// only for a new file), so the table must stay for insertList.
				String sql = "delete from  " + DATABASE_TABLE_PHONEME;
				mdb.execSQL(sql);
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
			finally{
				if (mdb != null)
					mdb.close();
			}
			Log.i("删除整个表:", "eng_version");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * 删除当前学生的所有表 eng_phoneme_groups
	 */
	public void clearPhonemeGroupTable()
	{
		SQLiteDatabase mdb = null;
		try
		{
			mdb = englishDBHelper.getWritableDatabase();
			try
			{
				// Only eng_phoneme_groups is emptied; eng_phoneme and eng_phoneme_type_groups keep
				// their rows. getAllList's join then matches nothing until groups are inserted
				// again.
				String sql = "delete from  " + DATABASE_TABLE_PHONEME_GROUP;
				mdb.execSQL(sql);
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}finally{
				if (mdb != null)
					mdb.close();
			}
			Log.i("删除整个表:", "eng_version");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}


}
