/*
 * Stores and reads English course settings in a local SQLite database reached through the helper
 * built in the constructor. Bulk loaders fill the version, grade and term tables, and the
 * dictionary, unit, section and setting tables. delVersionTable empties several of these tables
 * before a fresh load. Query methods map dictionary rows of type 4, 5 and 6, and unit, section and
 * setting rows, into beans. Update methods flip the is_selected, is_download and is_current flags.
 * Most methods open their own database handle, do their work inside a transaction and close the
 * handle when done, so no connection is kept between calls.
 */
package com.tortator.dao.implement;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tortator.bean.pro.SettingManagerInfo;
import com.tortator.dao.SettingManagerDao;
import com.tortator.dao.bean.EngDictItems;
import com.tortator.dao.bean.EngSection;
import com.tortator.dao.bean.EngUnit;
import com.tortator.dao.bean.EngVersionGrade;
import com.tortator.dao.bean.EnglishGrade;
import com.tortator.dao.bean.EnglishSetting;
import com.tortator.dao.bean.EnglishTerm;
import com.tortator.dao.bean.EnglishVersion;
import com.tortator.dao.util.EnglishDBHelper;

import java.util.ArrayList;
import java.util.List;

public class SettingManagerDaoImpl implements SettingManagerDao {

	/**
	 * Source of every database handle used here. Each method asks it for a readable or writable
	 * database and closes that database itself.
	 */
	private EnglishDBHelper englishDBHelper;

	/**
	 * Only creates the helper. No database is opened until a method calls getWritableDatabase or
	 * getReadableDatabase.
	 */
	public SettingManagerDaoImpl(Context context) {
		super();
		this.englishDBHelper = new EnglishDBHelper(context);
	}

	/**
	 * Writes a three-level tree of versions, their grades and each grade's terms in one
	 * transaction. Ids are not taken from the beans but counted up across the whole call, so each
	 * child links to the id just given to its parent. For example, two versions with two grades
	 * each give versions 1 and 2 and grades 1 to 4, and grades 3 and 4 are stored with version_id
	 * 2. Because the counters restart at 1, a second call produces the same ids as the first.
	 */
	@Override
	public void insertVersionTable(List<EnglishVersion> englishVersionList)
			throws Exception {
		try {
			SQLiteDatabase db = englishDBHelper.getWritableDatabase();
			db.beginTransaction();
			try {
			// The counters span all three loops, so ids grow through the whole call instead of
			// restarting for each parent.
			int version_id = 0;
			int grade_id = 0;
			int term_id = 0;
			for (EnglishVersion englishVersion : englishVersionList) {
				version_id = version_id + 1;
				db.execSQL(
						"insert into eng_version (id,version,version_name,parentid,sortnum,stage,state,type,value) values(?,?,?,?,?,?,?,?,?)",
						new Object[] { version_id,
								englishVersion.getVersion(),
								englishVersion.getVersionName(),
								englishVersion.getParentid(),
								englishVersion.getSortnum(),
								englishVersion.getStage(),
								englishVersion.getState(),
								englishVersion.getType(),
								englishVersion.getValue() });

				List<EnglishGrade> englishGradeList = englishVersion
						.getEnglishGradeList();
				for (EnglishGrade englishGrade : englishGradeList) {
					grade_id = grade_id + 1;
					db.execSQL(
							"insert into eng_grade (id,version_id,grade,grade_name) values(?,?,?,?)",
							new Object[] { grade_id, version_id,
									englishGrade.getGrade(),
									englishGrade.getGradeName() });

					List<EnglishTerm> englishTermList = englishGrade
							.getEnglishTermList();
					for (EnglishTerm englishTerm : englishTermList) {
						term_id = term_id + 1;
						db.execSQL(
								"insert into eng_term (id,grade_id,term,term_name) values(?,?,?,?)",
								new Object[] { term_id, grade_id,
										englishTerm.getTerm(),
										englishTerm.getTermName() });
					}
				}
			}
			// Reached only after every insert succeeded. If any execSQL throws, this is skipped
			// and endTransaction in the finally block rolls back the whole tree.
			db.setTransactionSuccessful();
			} finally {
			// Runs on success and on failure, so the transaction is ended before the handle is
			// closed.
			db.endTransaction();
			if (db != null) {
				db.close();
			}
			}
		} catch (Exception e) {
			// Exceptions end here after the rollback, so callers get no error despite the throws
			// clause.
			e.printStackTrace();
		}

	}

	/**
	 * Empties the version-grade, dictionary, unit, section and setting tables. Each table gets its
	 * own statement and there is no transaction, so a failure partway leaves the earlier tables
	 * already emptied. An SQLException is printed and the method returns normally.
	 */
	@Override
	public void delVersionTable() throws Exception {
		try {
			SQLiteDatabase db = englishDBHelper.getWritableDatabase();
			try {
				StringBuffer querySql = new StringBuffer();
				querySql.append("delete from  eng_version_grade");
				db.execSQL(querySql.toString());

				querySql = new StringBuffer();
				querySql.append("delete from  eng_dict_items");
				db.execSQL(querySql.toString());

				querySql = new StringBuffer();
				querySql.append("delete from  eng_unit");
				db.execSQL(querySql.toString());

				querySql = new StringBuffer();
				querySql.append("delete from  eng_section");
				db.execSQL(querySql.toString());

				querySql = new StringBuffer();
				querySql.append("delete from  eng_setting");
				db.execSQL(querySql.toString());

				// The close sits inside the try after the last delete, so it runs only when all
				// five deletes complete.
				if (db != null) {
					db.close();
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
			// Logged after the inner try whether or not the deletes succeeded, because the
			// SQLException is caught just above.
			Log.i("delVersionTable 删除整个表:",
					"eng_version_grade ,eng_dict_items ,eng_unit,eng_setting");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Loads a whole settings package in one transaction: version-grade rows, dictionary items,
	 * units, then a single setting row, all with ids taken from the beans. Nothing is caught here,
	 * so a failed insert rolls everything back and the exception reaches the caller.
	 * delVersionTable empties eng_setting, so calling it first leaves this as the only setting
	 * row.
	 */
	@Override
	public void insertTable(SettingManagerInfo settingManagerInfo)
			throws Exception {
		SQLiteDatabase db = englishDBHelper.getWritableDatabase();
		db.beginTransaction();
		try {

		List<EngVersionGrade> engVersionGrades = settingManagerInfo
				.getEngVersionGrades();
		for (EngVersionGrade engVersionGrade : engVersionGrades) {
			db.execSQL(
					"insert into eng_version_grade (id,grade,stage,term,version) values(?,?,?,?,?)",
					new Object[] { engVersionGrade.getId(),
							engVersionGrade.getGrade(),
							engVersionGrade.getStage(),
							engVersionGrade.getTerm(),
							engVersionGrade.getVersion() });
		}

		List<EngDictItems> engDictItems = settingManagerInfo
				.getEngDictItems();
		for (EngDictItems engDictItem : engDictItems) {
			db.execSQL(
					"insert into eng_dict_items (id,name,parentid,remark,sortnum,stage,state,type,value) values(?,?,?,?,?,?,?,?,?)",
					new Object[] { engDictItem.getId(),
							engDictItem.getName(), engDictItem.getParentid(),
							engDictItem.getRemark(), engDictItem.getSortnum(),
							engDictItem.getStage(), engDictItem.getState(),
							engDictItem.getType(), engDictItem.getValue() });
		}

		List<EngUnit> engUnits = settingManagerInfo.getEngUnits();
		for (EngUnit engUnit : engUnits) {
			db.execSQL(
					"insert into eng_unit (id,grade,name,name2,path,sortnum,state,term,title,"
							+ "  title2,version,voicecode,voicecode2,voiceid,voiceid2) "
							+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { engUnit.getId(), engUnit.getGrade(),
							engUnit.getName(), engUnit.getName2(),
							engUnit.getPath(), engUnit.getSortnum(),
							engUnit.getState(), engUnit.getTerm(),
							engUnit.getTitle(), engUnit.getTitle2(),
							engUnit.getVersion(), engUnit.getVoicecode(),
							engUnit.getVoicecode2(), engUnit.getVoiceid(),
							engUnit.getVoiceid2() });
		}

		// A null setting throws here, which rolls back every row inserted above in this call.
		EnglishSetting englishSetting = settingManagerInfo.getEnglishSetting();

		db.execSQL(
				"insert into eng_setting (grade,term,version,issms) "
						+ "values(?,?,?,?)",
				new Object[] { englishSetting.getGrade(),
						englishSetting.getTerm(), englishSetting.getVersion(),
						englishSetting.getIssms() });

		// Reached only if all three lists and the setting row were written. The finally block then
		// commits, or rolls back otherwise.
		db.setTransactionSuccessful();
		} finally {
		db.endTransaction();
		if (db != null) {
			db.close();
		}
		}
	}

	/**
	 * Lists version choices from dictionary rows of type 4 in sortnum order, with value, display
	 * name and the is_selected flag that updateTable sets. An empty table yields an empty list. On
	 * an SQLException, the error is printed and the rows read so far are returned.
	 */
	@Override
	public List<EnglishVersion> getEngVersion() throws Exception {
		List<EnglishVersion> engVersions = new ArrayList<EnglishVersion>();
		try {
			SQLiteDatabase db = englishDBHelper.getReadableDatabase();
			db.beginTransaction();

			StringBuffer querySql = new StringBuffer();
			querySql.append("select ");
			querySql.append("name,value,is_selected ");
			querySql.append("from eng_dict_items ");
			querySql.append("where ");
			querySql.append("type=4 ");
			querySql.append("order by sortnum;");

			// The value read here is the version code that getEngGrade filters eng_version_grade
			// by and that updateTable matches against type 4 rows.
			Cursor cursor = db.rawQuery(querySql.toString(), null);
			while (cursor.moveToNext()) {
				EnglishVersion englishVersion = new EnglishVersion();
				englishVersion
						.setValue(cursor.getInt(cursor.getColumnIndex("value")));
				englishVersion.setVersionName(cursor.getString(cursor
						.getColumnIndex("name")));

				englishVersion.setIsSelected(cursor.getInt(cursor
						.getColumnIndex("is_selected")));
				engVersions.add(englishVersion);

			}

			db.setTransactionSuccessful();
			db.endTransaction();
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}

		} catch (SQLException ex) {
			ex.printStackTrace();
		}

		return engVersions;
	}

	/**
	 * Joins grade dictionary rows (type 5) to eng_version_grade on the grade value, keeping only
	 * pairs for the given version. One grade therefore yields one entry per matching term row:
	 * grade 3 with terms 1 and 2 under that version gives two entries, ordered by the grade's
	 * sortnum and then by term. Each entry gets the version passed in, not a stored value.
	 */
	@Override
	public List<EnglishGrade> getEngGrade(int version) throws Exception {
		List<EnglishGrade> engGrades = new ArrayList<EnglishGrade>();
		try {
			SQLiteDatabase db = englishDBHelper.getReadableDatabase();
			db.beginTransaction();

			StringBuffer querySql = new StringBuffer();
			querySql.append("select ");
			querySql.append("edi.value,edi.name,evg.TERM,edi.is_selected ");
			querySql.append("from eng_dict_items edi,eng_version_grade evg ");
			querySql.append("where edi.value=evg.grade and  ");
			querySql.append("edi.type=5 and   ");
			querySql.append("evg.version=? ");
			querySql.append("order by edi.sortnum,evg.term;");

			Cursor cursor = db.rawQuery(querySql.toString(),
					new String[] { String.valueOf(version) });

			while (cursor.moveToNext()) {
				EnglishGrade englishGrade = new EnglishGrade();
				englishGrade.setVersionId(version);
				englishGrade.setGrade(cursor.getInt(cursor
						.getColumnIndex("value")));
				englishGrade.setGradeName(cursor.getString(cursor
						.getColumnIndex("name")));
				englishGrade.setTerm(cursor.getInt(cursor
						.getColumnIndex("term")));
				englishGrade.setIsSelected(cursor.getInt(cursor
						.getColumnIndex("is_selected")));
				engGrades.add(englishGrade);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}

		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return engGrades;
	}

	/**
	 * Returns the units of one version, grade and term in sortnum order, with id, both name/title
	 * pairs and is_selected. It does not load is_current or is_download. SQLExceptions are printed
	 * and the rows read so far are returned.
	 */
	@Override
	public List<EngUnit> getEngUnitList(int version, int grade, int term) {
		List<EngUnit> englishUnits = new ArrayList<EngUnit>();
		try {
			SQLiteDatabase db = englishDBHelper.getReadableDatabase();
			db.beginTransaction();

			StringBuffer querySql = new StringBuffer();
			querySql.append(" select id,name,title,name2,title2,is_selected ");
			querySql.append("from eng_unit ");
			querySql.append("where version=? and grade=? and term=? ");
			querySql.append("order by sortnum ;");

			Cursor cursor = db.rawQuery(querySql.toString(), new String[] {
					String.valueOf(version), String.valueOf(grade),
					String.valueOf(term) });

			while (cursor.moveToNext()) {
				EngUnit englishUnit = new EngUnit();
				englishUnit.setId(cursor.getInt(cursor.getColumnIndex("id")));
				englishUnit.setName(cursor
						.getString(cursor.getColumnIndex("name")));
				englishUnit.setTitle(cursor.getString(cursor
						.getColumnIndex("title")));
				englishUnit.setName2(cursor.getString(cursor
						.getColumnIndex("name2")));
				englishUnit.setTitle2(cursor.getString(cursor
						.getColumnIndex("title2")));
				englishUnit.setIsSelected(cursor.getInt(cursor
						.getColumnIndex("is_selected")));
				englishUnits.add(englishUnit);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}

		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return englishUnits;
	}

	/**
	 * Returns all units that share version, grade and term with the unit flagged is_current, using
	 * a self-join on eng_unit. The where clause requires a matching b row, so with no current unit
	 * the list is empty. For example, if unit 12 is current and belongs to version 1, grade 3,
	 * term 2, every unit of that version, grade and term is returned, unit 12 included with
	 * is_current 1.
	 */
	@Override
	public List<EngUnit> getEngUnitList() {
		List<EngUnit> englishUnits = new ArrayList<EngUnit>();
		try {
			SQLiteDatabase db = englishDBHelper.getReadableDatabase();
			db.beginTransaction();

			StringBuffer querySql = new StringBuffer();
			querySql.append(" select a.id,a.name,a.title,a.name2,a.title2,a.is_selected,a.is_current from eng_unit a left join ");
			querySql.append(" eng_unit b ");
			querySql.append(" where ");
			querySql.append(" a.version=b.version and a.grade=b.grade and a.term=b.term ");
			querySql.append(" and b.is_current=1 ");
			querySql.append(" order by a.sortnum ;");

			Cursor cursor = db.rawQuery(querySql.toString(), null);

			while (cursor.moveToNext()) {
				EngUnit englishUnit = new EngUnit();
				englishUnit.setId(cursor.getInt(cursor.getColumnIndex("id")));
				englishUnit.setName(cursor
						.getString(cursor.getColumnIndex("name")));
				englishUnit.setTitle(cursor.getString(cursor
						.getColumnIndex("title")));
				englishUnit.setName2(cursor.getString(cursor
						.getColumnIndex("name2")));
				englishUnit.setTitle2(cursor.getString(cursor
						.getColumnIndex("title2")));
				englishUnit.setIsSelected(cursor.getInt(cursor
						.getColumnIndex("is_selected")));
				englishUnit.setIsCurrent(cursor.getInt(cursor
						.getColumnIndex("is_current")));
				englishUnits.add(englishUnit);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}

		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return englishUnits;
	}

	/**
	 * Inserts all sections in one transaction. A duplicate or failing row throws before the
	 * commit, and the transaction is then rolled back.
	 */
	@Override
	public void insertEngSection(List<EngSection> engSections) throws Exception {
		SQLiteDatabase db = englishDBHelper.getWritableDatabase();
		db.beginTransaction();
		try {

		// Id, unit link and sortnum come straight from each bean. getEngSectionByUnitId later
		// reads rows back by unitid.
		for (EngSection engSection : engSections) {
			db.execSQL(
					"insert into eng_section "
							+ "(id,unitid,section,content,state,sortnum) "
							+ "values(?,?,?,?,?,?)",
					new Object[] { engSection.getId(),
							engSection.getUnitid(), engSection.getSection(),
							engSection.getContent(), engSection.getState(),
							engSection.getSortnum() });
		}

		db.setTransactionSuccessful();
		} finally {
		db.endTransaction();
		if (db != null) {
			db.close();
		}
		}
	}

	/**
	 * Returns the sections of one unit ordered by id and then sortnum. Since id comes first,
	 * sortnum only orders rows that share an id. No match gives an empty list.
	 */
	@Override
	public List<EngSection> getEngSectionByUnitId(int unitId) throws Exception {
		List<EngSection> engSections = new ArrayList<EngSection>();
		try {
			SQLiteDatabase db = englishDBHelper.getReadableDatabase();
			db.beginTransaction();

			StringBuffer querySql = new StringBuffer();

			querySql.append(" select es.id,es.unitid,es.section,es.content,es.state,es.sortnum,es.is_selected ");
			querySql.append(" from eng_section es where es.UNITID=? ");
			querySql.append(" order by id,sortnum ");

			Cursor cursor = db.rawQuery(querySql.toString(),
					new String[] { String.valueOf(unitId) });

			while (cursor.moveToNext()) {
				EngSection engSection = new EngSection();
				engSection.setId(cursor.getInt(cursor.getColumnIndex("id")));
				engSection.setUnitid(cursor.getInt(cursor
						.getColumnIndex("unitid")));
				engSection.setSection(cursor.getString(cursor
						.getColumnIndex("section")));
				engSection.setContent(cursor.getString(cursor
						.getColumnIndex("content")));
				engSection.setState(cursor.getInt(cursor
						.getColumnIndex("state")));
				engSection.setSortnum(cursor.getInt(cursor
						.getColumnIndex("sortnum")));
				engSection.setIsSelected(cursor.getInt(cursor
						.getColumnIndex("is_selected")));
				engSections.add(engSection);
			}

			db.setTransactionSuccessful();
			db.endTransaction();
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}

		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return engSections;
	}

	/**
	 * Records the user's choice in one transaction. It first clears is_selected on every
	 * dictionary row, then sets it on the version (type 4), grade (type 5) and term (type 6) rows
	 * with the given values, and marks one unit as selected. No statement here clears is_selected
	 * on eng_unit.
	 */
	@Override
	public void updateTable(int version, int grade, int term, int unitId)
			throws Exception {
		SQLiteDatabase db = englishDBHelper.getWritableDatabase();
		db.beginTransaction();
		try {

		// This clear must come before the three sets. Run after them, it would also wipe the new
		// choices.
		db.execSQL("update eng_dict_items set is_selected =0 where is_selected=1");
		db.execSQL("update eng_dict_items set is_selected =1 where value=? and type=4",
				new String[] { String.valueOf(version) });
		db.execSQL("update eng_dict_items set is_selected =1 where value=? and type=5",
				new String[] { String.valueOf(grade) });
		db.execSQL("update eng_dict_items set is_selected =1 where value=? and type=6",
				new String[] { String.valueOf(term) });
		db.execSQL(
				"update eng_unit set is_selected =1 where id=?",
				new String[] { String.valueOf(unitId) });

		db.setTransactionSuccessful();
		} finally {
		db.endTransaction();
		if (db != null) {
			db.close();
		}
		}

	}

	/**
	 * Flags one unit as downloaded. An id that matches no row changes nothing and raises no error.
	 */
	@Override
	public void updateEngUnitDown(int unitId) throws Exception {
		SQLiteDatabase db = englishDBHelper.getWritableDatabase();
		db.beginTransaction();
		try {

		db.execSQL(
				"update eng_unit set is_download =1 where id=?",
				new String[] { String.valueOf(unitId) });

		db.setTransactionSuccessful();
		} finally {
		db.endTransaction();
		if (db != null) {
			db.close();
		}
		}
	}

	/**
	 * Lists term dictionary rows (type 6) in sortnum order, mapping value to term and name to
	 * termName, along with id and is_selected. The selected row is whichever one updateTable last
	 * marked.
	 */
	@Override
	public List<EnglishTerm> getEnglishTerms() throws Exception {

		List<EnglishTerm> englishTerms = new ArrayList<EnglishTerm>();
		try {
			SQLiteDatabase db = englishDBHelper.getReadableDatabase();
			db.beginTransaction();

			StringBuffer querySql = new StringBuffer();
			querySql.append(" select id,name,value,type,is_selected ");
			querySql.append("from eng_dict_items ");
			querySql.append("where type=6 ");
			querySql.append("order by sortnum; ");

			Cursor cursor = db.rawQuery(querySql.toString(), null);

			while (cursor.moveToNext()) {
				EnglishTerm englishTerm = new EnglishTerm();
				englishTerm.setId(cursor.getInt(cursor.getColumnIndex("id")));
				englishTerm.setTermName(cursor.getString(cursor
						.getColumnIndex("name")));
				englishTerm.setTerm(cursor.getInt(cursor.getColumnIndex("value")));
				englishTerm.setIsSelected(cursor.getInt(cursor.getColumnIndex("is_selected")));
				englishTerms.add(englishTerm);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}

		} catch (SQLException ex) {
			ex.printStackTrace();
		}

		return englishTerms;
	}

	/**
	 * Loads one section by id into a new bean. When no row matches, the bean comes back with its
	 * default fields, not null.
	 */
	@Override
	public EngSection getEngSectionById(int id) throws Exception {
		EngSection engSection = new EngSection();

		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = englishDBHelper.getReadableDatabase();
			db.beginTransaction();

			StringBuffer querySql = new StringBuffer();
			querySql.append(" select es.id,es.unitid,es.section,es.content,es.state,es.sortnum,es.is_selected ");
			querySql.append("  from eng_section es where es.id=? ");

			cursor = db.rawQuery(querySql.toString(),
					new String[] { String.valueOf(id) });

			if (cursor.moveToFirst()) {
				engSection.setId(cursor.getInt(cursor.getColumnIndex("id")));
				engSection.setUnitid(cursor.getInt(cursor
						.getColumnIndex("unitid")));
				engSection.setSection(cursor.getString(cursor
						.getColumnIndex("section")));
				engSection.setContent(cursor.getString(cursor
						.getColumnIndex("content")));
				engSection.setState(cursor.getInt(cursor
						.getColumnIndex("state")));
				engSection.setSortnum(cursor.getInt(cursor
						.getColumnIndex("sortnum")));
				engSection.setIsSelected(cursor.getInt(cursor
						.getColumnIndex("is_selected")));
			}

			db.setTransactionSuccessful();
			db.endTransaction();

		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				// If an exception skipped the commit above, the transaction is still open; it is
				// ended here without success before the close.
				if (db.inTransaction())
					db.endTransaction();
				db.close();
			}
		}
		return engSection;
	}

	/**
	 * Reads the first unit with is_current 1, including is_download, which the list queries do not
	 * load. If no unit is current, an empty bean is returned. The commit and end of the read
	 * transaction sit in the finally block, after the query, and before the cursor and database
	 * are closed.
	 */
	@Override
	public EngUnit getCurrentEngUnit() throws Exception {
		EngUnit engUnit = new EngUnit();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = englishDBHelper.getReadableDatabase();
			db.beginTransaction();

			StringBuffer querySql = new StringBuffer();
			querySql.append(" select id,name,title,name2,title2,is_selected,is_download,is_current from eng_unit where is_current=1 ;");

			cursor = db.rawQuery(querySql.toString(), null);
			if (cursor != null && cursor.moveToFirst()) {

				engUnit.setId(cursor.getInt(cursor.getColumnIndex("id")));
				engUnit.setName(cursor.getString(cursor.getColumnIndex("name")));
				engUnit.setTitle(cursor.getString(cursor
						.getColumnIndex("title")));
				engUnit.setName2(cursor.getString(cursor
						.getColumnIndex("name2")));
				engUnit.setTitle2(cursor.getString(cursor
						.getColumnIndex("title2")));
				engUnit.setIsSelected(cursor.getInt(cursor
						.getColumnIndex("is_selected")));
				engUnit.setIsDownLoad(cursor.getInt(cursor
						.getColumnIndex("is_download")));
				engUnit.setIsCurrent(cursor.getInt(cursor
						.getColumnIndex("is_current")));
			}

		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			db.setTransactionSuccessful();
			db.endTransaction();

			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();

		}
		return engUnit;
	}

	/**
	 * Moves the current-unit flag: it is cleared on every unit, then set on rows with the given
	 * id. Passing -1 only clears it, leaving no current unit; getEngUnitList() then returns an
	 * empty list and getCurrentEngUnit returns an empty bean. Errors are printed, not thrown.
	 */
	@Override
	public void upCurrentEngUnit(int id) throws Exception {

		SQLiteDatabase db = null;
		try {
			db = englishDBHelper.getWritableDatabase();
			db.beginTransaction();

			// Both updates share one transaction, so if the second fails, the rollback also
			// restores the previous current unit.
			db.execSQL("update eng_unit set is_current =0 where is_current=1");
			if (id != -1) {
				db.execSQL("update eng_unit set is_current =1 where id=? ",
						new String[] { String.valueOf(id) });
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				// Still open only when an exception skipped the commit; ending it here rolls back
				// both updates.
				if (db.inTransaction()) {
					db.endTransaction();
				}
				db.close();
			}
		}

	}

	/**
	 * Reads the first eng_setting row into a bean. With an empty table, every field keeps the
	 * bean's default. insertTable writes this row and updateEnglishSetting changes it.
	 */
	@Override
	public EnglishSetting getEnglishSetting() throws Exception {

		EnglishSetting englishSetting = new EnglishSetting();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = englishDBHelper.getReadableDatabase();
			db.beginTransaction();

			StringBuffer querySql = new StringBuffer();
			querySql.append(" select version,grade,term,issms from eng_setting ;");

			cursor = db.rawQuery(querySql.toString(), null);
			if (cursor != null && cursor.moveToFirst()) {

				englishSetting
						.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
				englishSetting.setGrade(cursor.getInt(cursor.getColumnIndex("grade")));
				englishSetting.setTerm(cursor.getInt(cursor.getColumnIndex("term")));
				englishSetting.setIssms(cursor.getInt(cursor
						.getColumnIndex("issms")));
			}

		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			db.setTransactionSuccessful();
			db.endTransaction();

			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();

		}
		return englishSetting;
	}

	/**
	 * Overwrites version, grade, term and issms on every eng_setting row, since the update has no
	 * where clause. With an empty table nothing is written, so insertTable must have run first.
	 * Values are bound as strings.
	 */
	@Override
	public void updateEnglishSetting(EnglishSetting englishSetting)
			throws Exception {
		SQLiteDatabase db = null;
		try {
			db = englishDBHelper.getWritableDatabase();
			db.beginTransaction();

			db.execSQL(
					"update eng_setting set version =?,grade =?,term =?,issms =? ",
					new String[] { String.valueOf(englishSetting.getVersion()),
							String.valueOf(englishSetting.getGrade()),
							String.valueOf(englishSetting.getTerm()),
							String.valueOf(englishSetting.getIssms()) });

			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				// Reached with an open transaction only after a failure. It ends without commit
				// here, so the setting row stays as it was.
				if (db.inTransaction()) {
					db.endTransaction();
				}
				db.close();
			}
		}

	}
}
