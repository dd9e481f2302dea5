/*
 * Stores and reads one unit's word-study data in a SQLite database opened through EnglishDBHelper.
 * insertTable writes the six lists carried by a WordManagerInfo into eng_word, eng_wordexam,
 * eng_wordmemory, eng_wordmemory_split, eng_wordexample and eng_wordphoneme. deleteTableByUnitId
 * removes a unit's rows from those same tables. The read methods fetch a unit's words, a word's
 * memory method, example and split rows, or a unit's exam rows of one type. Every method opens its
 * own database handle and closes it before returning, so no connection or cursor outlives a call.
 * Rows are linked by unitid, by wordid to eng_word.id, and by wordname between eng_word and
 * eng_wordmemory.
 */
package com.tortator.dao.implement;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tortator.bean.pro.WordManagerInfo;
import com.tortator.dao.WordManagerDao;
import com.tortator.dao.bean.EngWord;
import com.tortator.dao.bean.EngWordExam;
import com.tortator.dao.bean.EngWordExample;
import com.tortator.dao.bean.EngWordMemory;
import com.tortator.dao.bean.EngWordMemorySplit;
import com.tortator.dao.bean.EngWordPhoneme;
import com.tortator.dao.util.EnglishDBHelper;

import java.util.ArrayList;
import java.util.List;

public class WordManagerDaoImpl implements WordManagerDao {

	/**
	 * Every method asks this helper for a database handle, and each method closes the handle it
	 * gets before returning.
	 */
	private EnglishDBHelper englishDBHelper;
	
	/**
	 * Only builds the helper; no database is opened until one of the methods runs.
	 */
	public WordManagerDaoImpl(Context context){
		englishDBHelper = new EnglishDBHelper(context);
	}
	
	@Override
	public void insertTable(WordManagerInfo wordManagerInfo) throws Exception {
		// All six tables are written inside one transaction. If any insert fails, or any list is
		// null and the for loop throws a NullPointerException, the exception propagates. The
		// finally block then ends the transaction without setTransactionSuccessful having been
		// called, so none of the rows is kept.
		SQLiteDatabase db = englishDBHelper.getWritableDatabase();
		db.beginTransaction();
		try {
		/**----------插入单词表（eng_word）----------*/
		List<EngWord> engWords = wordManagerInfo.getEngWords();
		// Values bind by position, so the column list and the Object array must keep the same
		// length and order whenever either is changed.
		for(EngWord engWord:engWords){
			db.execSQL(
					"insert into eng_word "+ 
					"(id,unitid,wordmark,wordname,wordsound,wordexplain,voicecode, path,sortnum,state,ismemory,issplit,isword,explainsound) "+
					"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[]{
						engWord.getId(),engWord.getUnitId(),engWord.getWordMark(),engWord.getWordName(),
						engWord.getWordSound(),engWord.getWordExplain(),engWord.getVoiceCode(),engWord.getPath(),
						engWord.getSortNum(),engWord.getState(),engWord.getIsMemory(),engWord.getIsSplit(),
						engWord.getIsWord(),engWord.getExplainSound()
					}
			);
		}
		/**----------插入单词表（eng_word）----------*/
		
		/**----------插入单词考试表（eng_wordexam）----------*/
		List<EngWordExam> engWordExams = wordManagerInfo.getEngWordExams();
		// Exam rows keep the wordid given by the caller; the two exam queries join it to
		// eng_word.id and filter on that word's unitid, so a wordid with no eng_word row is never
		// read back.
		for (EngWordExam engWordExam:engWordExams) {
			db.execSQL(
					"insert into eng_wordexam "+ 
							"(id,unitid,wordid,a,b,c,d,answer,state,test,type) "+
							" values(?,?,?,?,?,?,?,?,?,?,?)",
							new Object[]{
								engWordExam.getId(),engWordExam.getUnitid(),engWordExam.getWordid(),engWordExam.getA(),
								engWordExam.getB(),engWordExam.getC(),engWordExam.getD(),engWordExam.getAnswer(),
								engWordExam.getState(),engWordExam.getTest(),engWordExam.getType()
							}
					);
		}
		/**----------插入单词考试表（eng_wordexam）----------*/
		
		/**----------插入单词记忆表（eng_wordmemory）----------*/
		List<EngWordMemory> engWordMemorys = wordManagerInfo.getEngWordMemories();
		// Memory rows carry no unitid or wordid; both the unit delete and the memory lookups reach
		// them only by matching wordname against eng_word.
		for(EngWordMemory engWordMemory:engWordMemorys){
			db.execSQL(
					"insert into eng_wordmemory "+
					"(id,wordname,issplit,wordmark,img,cnmethod) "+
					" values(?,?,?,?,?,?)",
					new Object[]{
						engWordMemory.getId(),engWordMemory.getWordName(),engWordMemory.getIssplit(),
						engWordMemory.getWordMark(),engWordMemory.getImg(),engWordMemory.getCnMethod()
					}
			);
		}
		/**----------插入单词记忆表（eng_wordmemory）----------*/

		/**----------插入单词意群记忆表（eng_wordmemory_split）----------*/
		List<EngWordMemorySplit> engWordMemorySplits = wordManagerInfo.getEngWordMemorySplits();
		// memoryid has to equal an eng_wordmemory id for getWordMemorySplitListByWordId and the
		// unit delete to reach these rows.
		for(EngWordMemorySplit engWordMemorySplit:engWordMemorySplits){
			db.execSQL(
					"insert into eng_wordmemory_split "+ 
							"(id,sortnum,memoryid,wordsplit,cnmemory,wordmarksplit,voicecode) "+
							" values(?,?,?,?,?,?,?)",
							new Object[]{
								engWordMemorySplit.getId(),engWordMemorySplit.getSortNum(),engWordMemorySplit.getMemoryId(),
								engWordMemorySplit.getWordSplit(),engWordMemorySplit.getCnMemory(),engWordMemorySplit.getWordMarkSplit(),
								engWordMemorySplit.getVoiceCode()
							}
					);
		}
		/**----------插入单词意群记忆表（eng_wordmemory_split）----------*/
		
		/**----------插入单词范例表（eng_wordexample）----------*/
		List<EngWordExample> engWordExamples = wordManagerInfo.getEngWordExamples();
		// Example rows carry both keys: the unit delete matches unitid, while
		// getWordExampleByWordId matches wordid.
		for (EngWordExample engWordExample:engWordExamples) {
			db.execSQL(
					"insert into eng_wordexample "+ 
							"(id,unitid,wordid,wordname,voice,voicecode,state,path,cncontent,encontent) "+
							" values(?,?,?,?,?,?,?,?,?,?)",
							new Object[]{
								engWordExample.getId(),engWordExample.getUnitId(),engWordExample.getWordId(),engWordExample.getWordName(),
								engWordExample.getVoice(),engWordExample.getVoiceCode(),engWordExample.getState(),engWordExample.getPath(),
								engWordExample.getCnContent(),engWordExample.getEnContent()
							}
					);
		}
		/**----------插入单词范例表（eng_wordexample）----------*/

		/**----------插入单词音标表（eng_wordphoneme）----------*/
		List<EngWordPhoneme> engWordPhonemes = wordManagerInfo.getEngWordPhonemes();
		// Phoneme rows are deleted through wordid, so they go with a unit only if the wordid names
		// an eng_word row of that unit.
		for (EngWordPhoneme engWordPhoneme:engWordPhonemes) {
			db.execSQL(
					"insert into eng_wordphoneme "+ 
							"(id,wordid,phonemeid,phoneme,sortnum) "+
							" values(?,?,?,?,?)",
							new Object[]{
								engWordPhoneme.getId(),engWordPhoneme.getWordId(),engWordPhoneme.getPhonemeId(),
								engWordPhoneme.getPhoneme(),engWordPhoneme.getSortNum()
							}
					);
		}
		/**----------插入单词音标表（eng_wordphoneme）----------*/
		
		db.setTransactionSuccessful();
		} finally {
		// Without the success mark, ending the transaction here rolls back every insert; the
		// handle is closed in either case.
		db.endTransaction();
		if(db!=null){
			db.close();
		}
		}
	}

	/**
	 * 删除对应unitID的单词
	 */
	@Override
	public void deleteTableByUnitId(int unitId) throws Exception {
		// The unit id is bound as a string parameter to each of the six delete statements.
		String unitIdValue = String.valueOf(unitId);
		SQLiteDatabase db = null;
		try {
			db = englishDBHelper.getWritableDatabase();
			
			// Order matters here. The split, phoneme and memory deletes find their rows through
			// subqueries on eng_word by unitid, so they run before eng_word itself is cleared. For
			// unit 3, split rows go first: their memoryid is matched against eng_wordmemory ids
			// whose wordname appears in any eng_word row with unitid 3. Only after that are the
			// memory rows removed.
			db.beginTransaction();
			/**删除意群分析中的数据(eng_wordmemory_split)---------------------------START--------------------------------- */
			db.execSQL("delete from  eng_wordmemory_split "+ 
					"where memoryid in "+
					"(select id from eng_wordmemory where wordname in "+
					"(select wordname from eng_word where unitid =?))",new String[]{unitIdValue});
			/**删除意群分析中的数据(eng_wordmemory_split) ---------------------------END-----------------------------*/
			
			/**删除单词音标(eng_wordphoneme) ---------------------------START-----------------------------*/
			db.execSQL("delete from  eng_wordphoneme "+ 
					"where wordid in "+
					"(select id from eng_word where unitid =?)",new String[]{unitIdValue});
			/**删除单词音标(eng_wordphoneme) ---------------------------END-----------------------------*/
			
			/**删除单词单词记忆(eng_wordmemory)--------------START---------------------------*/
			db.execSQL("delete from  eng_wordmemory "+ 
					" where wordname in "+
					"(select wordname from eng_word where unitid=?)",new String[]{unitIdValue});
			/**删除单词单词记忆(eng_wordmemory)--------------END---------------------------*/
			
			/**删除单词范例维护(eng_wordexample)--------------START---------------------------*/
			db.execSQL("delete from  eng_wordexample"+ 
					" where unitid=?",new String[]{unitIdValue});
			/**删除单词范例维护(eng_wordexample)--------------END---------------------------*/
			
			/**删除单词维护(eng_word)--------------START---------------------------*/
			db.execSQL("delete from  eng_word"+ 
					" where unitid=?",new String[]{unitIdValue});
			/**删除单词维护(eng_word)--------------END---------------------------*/
			
			/**删除单词考试(eng_wordexam)--------------START---------------------------*/
			db.execSQL("delete from  eng_wordexam"+ 
					" where unitid=?",new String[]{unitIdValue});
			/**删除单词考试(eng_wordexam)--------------END---------------------------*/
			db.setTransactionSuccessful();
			// Ending the transaction after the success mark commits all six deletes, so the
			// finally block finds no open transaction.
			db.endTransaction();
		} catch (Exception e) {
			// Failures are printed and not rethrown. The transaction left open is ended unmarked
			// in the finally block, which discards every delete done so far.
			e.printStackTrace();
		}finally{
			if(db!=null){
				// Only true when an exception skipped the endTransaction above.
				if (db.inTransaction()) {
					db.endTransaction();
				}
				db.close();
			}
		}
		// Logged after the finally block, whether the deletes were committed or rolled back.
		Log.i("delVersionTable 删除整个表:", "eng_wordmemory_split ,eng_wordphoneme" +
				" ,eng_eng_wordmemory,eng_word,eng_wordexam");
	}

	/**
	 * 查询对应单元的单词列表
	 */
	@Override
	public List<EngWord> getEngWordsByUnitId(int unitId) throws Exception {
		// Stays empty when the unit has no words; rows are added in ascending sortnum order.
		List<EngWord> englishwords = new ArrayList<EngWord>();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = englishDBHelper.getReadableDatabase();
			// This read is wrapped in a transaction that is marked successful only after every row
			// has been copied.
			db.beginTransaction();
			cursor = db.rawQuery(
					"select id,unitid,wordmark,wordname,wordsound,wordexplain,"
							+ "voicecode, path,sortnum,state,ismemory,issplit,isword,explainsound from eng_word"
							+ " where unitid=? order by sortnum;",
					new String[] { String.valueOf(unitId) });
			// Each row becomes a new EngWord. The column names passed to getColumnIndex must
			// appear in the select list, or the index lookup fails for that column.
			while (cursor.moveToNext()) {
				EngWord ew = new EngWord();
				ew.setId(cursor.getInt(cursor.getColumnIndex("id")));
				ew.setUnitId(cursor.getInt(cursor.getColumnIndex("unitid")));
				ew.setWordMark(cursor.getString(cursor.getColumnIndex("wordmark")));
				ew.setWordName(cursor.getString(cursor.getColumnIndex("wordname")));
				ew.setWordSound(cursor.getString(cursor.getColumnIndex("wordsound")));
				ew.setWordExplain(cursor.getString(cursor.getColumnIndex("wordexplain")));
				ew.setVoiceCode(cursor.getString(cursor.getColumnIndex("voicecode")));
				ew.setPath(cursor.getString(cursor.getColumnIndex("path")));
				ew.setSortNum(cursor.getInt(cursor.getColumnIndex("sortnum")));
				ew.setState(cursor.getInt(cursor.getColumnIndex("state")));
				ew.setIsMemory(cursor.getString(cursor.getColumnIndex("ismemory")));
				ew.setIsSplit(cursor.getString(cursor.getColumnIndex("issplit")));
				ew.setIsWord(cursor.getString(cursor.getColumnIndex("isword")));
				ew.setExplainSound(cursor.getString(cursor.getColumnIndex("explainsound")));
				englishwords.add(ew);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (SQLException e) {
			// Only SQLException is caught here; the list then holds whatever rows were read before
			// the failure, and any other exception propagates after the finally block.
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				if (db.inTransaction())
					db.endTransaction();
				db.close();
			}
		}
		return englishwords;
	}

	/**
	 * 获取单词对应的记忆方法(eng_wordmemory)
	 */
	@Override
	public EngWordMemory getEngWordMemoriesByWordId(int wordId) throws Exception {
		// Returned even when no row matches, so the caller gets an object with default fields
		// rather than null.
		EngWordMemory wordMemory = new EngWordMemory();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = englishDBHelper.getReadableDatabase();
			db.beginTransaction();
			// The join runs from the word id to eng_word, then on wordname to eng_wordmemory, and
			// takes wordexplain from eng_word. If several memory rows share that wordname, only
			// the first row is read.
			cursor = db.rawQuery(
					"select ewm.id,ewm.wordname,ew.wordexplain,ewm.issplit,ewm.wordmark,ewm.img,ewm.cnmethod "
							+ " from eng_wordmemory ewm, eng_word ew"
							+ " where  ewm.wordname = ew.wordname and ew.id=?",
					new String[] { String.valueOf(wordId) });
			if (cursor.moveToFirst()) {
				wordMemory.setId(cursor.getInt(cursor.getColumnIndex("id")));
				wordMemory.setWordName(cursor.getString(cursor.getColumnIndex("wordname")));
				wordMemory.setWordExplain(cursor.getString(cursor.getColumnIndex("wordexplain")));
				wordMemory.setIssplit(cursor.getInt(cursor.getColumnIndex("issplit")));
				wordMemory.setWordMark(cursor.getString(cursor.getColumnIndex("wordmark")));
				wordMemory.setImg(cursor.getString(cursor.getColumnIndex("img")));
				wordMemory.setCnMethod(cursor.getString(cursor.getColumnIndex("cnmethod")));
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				if (db.inTransaction())
					db.endTransaction();
				db.close();
			}
		}
		return wordMemory;
	}

	/**
	 * 获取单词范例（eng_wordexample）
	 */
	@Override
	public EngWordExample getWordExampleByWordId(int wordId) throws Exception {
		// As in the memory lookup, no match yields a fresh object with default fields, and only
		// the first example row of the word is read.
		EngWordExample example = new EngWordExample();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = englishDBHelper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.rawQuery(
					"select id,unitid,wordid,wordname,voice,voicecode,state,path,"
							+ "cncontent,encontent from eng_wordexample where wordid=?",
					new String[] { String.valueOf(wordId) });
			if (cursor.moveToFirst()) {
				example.setId(cursor.getInt(cursor.getColumnIndex("id")));
				example.setUnitId(cursor.getInt(cursor.getColumnIndex("unitid")));
				example.setWordId(cursor.getInt(cursor.getColumnIndex("wordid")));
				example.setWordName(cursor.getString(cursor.getColumnIndex("wordname")));
				example.setVoice(cursor.getInt(cursor.getColumnIndex("voice")));
				example.setVoiceCode(cursor.getString(cursor.getColumnIndex("voicecode")));
				example.setState(cursor.getInt(cursor.getColumnIndex("state")));
				example.setPath(cursor.getString(cursor.getColumnIndex("path")));
				example.setCnContent(cursor.getString(cursor.getColumnIndex("cncontent")));
				example.setEnContent(cursor.getString(cursor.getColumnIndex("encontent")));
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				if (db.inTransaction())
					db.endTransaction();
				db.close();
			}
		}
		return example;
	}

	/**
	 * 获取意群分析（eng_wordmemory_split）
	 */
	@Override
	public List<EngWordMemorySplit> getWordMemorySplitListByWordId(int wordId) throws Exception {
		List<EngWordMemorySplit> engWordMemorySplits = new ArrayList<EngWordMemorySplit>();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = englishDBHelper.getReadableDatabase();
			db.beginTransaction();
			// This is a three-way join: word id to eng_word, wordname to eng_wordmemory, then that
			// memory id to the split rows. There is no order by, so sortnum is only stored and
			// rows arrive in whatever order SQLite returns them.
			cursor = db.rawQuery(
					"select ews.id,ews.sortnum,ews.memoryid,ews.wordsplit,ews.cnmemory,ews.wordmarksplit,ews.voicecode  "
							+ "from eng_wordmemory_split ews,eng_wordmemory ewm,eng_word ew  "
							+ "where ews.memoryid = ewm.id and ewm.wordname=ew.wordname and  ew.id=?",
					new String[] { String.valueOf(wordId) });
			while (cursor.moveToNext()) {
				EngWordMemorySplit es = new EngWordMemorySplit();
				es.setId(cursor.getInt(cursor.getColumnIndex("id")));
				es.setSortNum(cursor.getInt(cursor.getColumnIndex("sortnum")));
				es.setMemoryId(cursor.getInt(cursor.getColumnIndex("memoryid")));
				es.setWordSplit(cursor.getString(cursor.getColumnIndex("wordsplit")));
				es.setCnMemory(cursor.getString(cursor.getColumnIndex("cnmemory")));
				es.setWordMarkSplit(cursor.getString(cursor.getColumnIndex("wordmarksplit")));
				es.setVoiceCode(cursor.getString(cursor.getColumnIndex("voicecode")));
				engWordMemorySplits.add(es);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				if (db.inTransaction())
					db.endTransaction();
				db.close();
			}
		}
		return engWordMemorySplits;
	}

	/**
	 * 获取单词考试的中译英的范围（eng_wordexam）
	 */
	@Override
	public List<EngWordExam> getEngWordExamCnList(int unitId) throws Exception {
		List<EngWordExam> engWordExams = new ArrayList<EngWordExam>();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = englishDBHelper.getReadableDatabase();
			db.beginTransaction();
			// The WHERE clause tests columns of b, so exam rows without a matching word are
			// dropped and the left join returns the same rows as an inner join. distinct compares
			// all of a's columns together with the word name and explanation.
			String sql = " SELECT distinct a.*,b.[wordname],b.[wordexplain] "
					+ " FROM eng_wordexam as a " + " LEFT JOIN eng_word as b "
					+ " WHERE a.[wordid]=b.[id] and a.[type]=? and b.unitid=? ";
			// Type 1 selects this method's rows; getEngWordExamEnList runs the same query with
			// type 2.
			cursor = db.rawQuery(sql, new String[] { "1", String.valueOf(unitId) });
			// moveToFirst guards the do-while loop, so an empty result returns an empty list
			// instead of reading a missing row.
			if (cursor.moveToFirst()) {
				do {
					EngWordExam engWordExam = new EngWordExam();
					// Each object is filled from the word name and explanation, options a to c,
					// the answer and the type.
					engWordExam.setWordName(cursor.getString(cursor.getColumnIndex("wordname")));
					engWordExam.setWordExplain(cursor.getString(cursor.getColumnIndex("wordexplain")));
					engWordExam.setA(cursor.getString(cursor.getColumnIndex("a")));
					engWordExam.setB(cursor.getString(cursor.getColumnIndex("b")));
					engWordExam.setC(cursor.getString(cursor.getColumnIndex("c")));
					engWordExam.setAnswer(cursor.getString(cursor.getColumnIndex("answer")));
					engWordExam.setType(cursor.getInt(cursor.getColumnIndex("type")));
					engWordExams.add(engWordExam);
				} while (cursor.moveToNext());
			}
			
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				if (db.inTransaction())
					db.endTransaction();
				db.close();
			}
		}
		return engWordExams;
	}

	/**
	 * 获取单词考试的英译中的范围（eng_wordexam）
	 */
	@Override
	public List<EngWordExam> getEngWordExamEnList(int unitId) throws Exception {
		List<EngWordExam> engWordExams = new ArrayList<EngWordExam>();
		Cursor cursor = null;
        SQLiteDatabase db = null;
        try
        {
        	db = englishDBHelper.getReadableDatabase();
        	db.beginTransaction();
            String sql = " SELECT distinct a.*,b.[wordname],b.[wordexplain] "
                    + " FROM eng_wordexam as a "
                    + " left join eng_word as b "
                    + " WHERE a.[wordid]=b.[id] and a.[type]=? and b.unitid=? ";
            // The type value 2 is the only difference from getEngWordExamCnList; the joins,
            // filters and copied fields are the same.
            cursor = db.rawQuery(sql, new String[]{"2",String.valueOf(unitId)});
            if(cursor.moveToFirst()){
            	do {
            		EngWordExam engWordExam = new EngWordExam();
            		engWordExam.setWordName(cursor.getString(cursor.getColumnIndex("wordname")));
            		engWordExam.setWordExplain(cursor.getString(cursor.getColumnIndex("wordexplain")));
            		engWordExam.setA(cursor.getString(cursor.getColumnIndex("a")));
            		engWordExam.setB(cursor.getString(cursor.getColumnIndex("b")));
            		engWordExam.setC(cursor.getString(cursor.getColumnIndex("c")));
            		engWordExam.setAnswer(cursor.getString(cursor.getColumnIndex("answer")));
            		engWordExam.setType(cursor.getInt(cursor.getColumnIndex("type")));
            		engWordExams.add(engWordExam);
				} while (cursor.moveToNext());
            }
            
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        catch(Exception e)
        {
            // Any error is printed and the partial list is still returned after the cursor and
            // handle are closed.
            e.printStackTrace();
        }
        finally
        {
            if(cursor!=null)
                cursor.close();
            if(db!=null) {
                if (db.inTransaction())
                	db.endTransaction();
                db.close();
            }
        }
		return engWordExams;
	}

}
