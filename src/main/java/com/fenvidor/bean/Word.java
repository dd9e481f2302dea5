/*
 * Holds one vocabulary entry together with four optional attached records (example sentence,
 * memory method, exam data and split memory), all through plain getters and setters that do no
 * checking. Objects come from one of three constructors: empty, short (name, mark, voice code) or
 * full (every scalar except s_id and isClick). Nothing here links the attached records to the
 * entry; callers attach them through the setters, and they stay null otherwise. toString gives a
 * one-line summary for logging.
 */
package com.fenvidor.bean;

public class Word {
    private long id;
    /**
     * Text identifier kept apart from the numeric id; toString prints it as "sid", and no
     * constructor sets it.
     */
    private String s_id;
    /**
     * Public although it also has isClick() and setClick(), so direct writes and the accessor pair
     * read and change the same flag.
     */
    public boolean isClick;
    private int unit_id;// 单元ID
    private String word_name;
    private String word_mark;
    private String word_explain;
    private String voicecode;
    private boolean isword;
    private boolean ismemory;
    private boolean is_split;
    private int sort;  //排序
    private int state;
    /**
     * The attached records below stay null until their setters run, because no constructor takes
     * them.
     */
    private WordExample wordExample;
    private WordMemory wordMemory;
    private WordExam wordExam;
    private WordMemorySplit wordMemorySplit;
    public WordMemorySplit getWordMemorySplit() {
        return wordMemorySplit;
    }
    public void setWordMemorySplit(WordMemorySplit wordMemorySplit) {
        this.wordMemorySplit = wordMemorySplit;
    }
    public WordExample getWordExample() {
        return wordExample;
    }
    public void setWordExample(WordExample wordExample) {
        this.wordExample = wordExample;
    }
    public WordMemory getWordMemory() {
        return wordMemory;
    }
    public void setWordMemory(WordMemory wordMemory) {
        this.wordMemory = wordMemory;
    }
    public WordExam getWordExam() {
        return wordExam;
    }
    public void setWordExam(WordExam wordExam) {
        this.wordExam = wordExam;
    }
    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public String getS_id() {
        return s_id;
    }
    public void setS_id(String s_id) {
        this.s_id = s_id;
    }
    public boolean isClick() {
        return isClick;
    }

    /**
     * Short form: id, unit_id, sort and state stay 0, the three booleans false, and word_explain
     * and s_id null.
     */
    public Word(String word_name, String word_mark, String voicecode) {
		super();
		this.word_name = word_name;
		this.word_mark = word_mark;
		this.voicecode = voicecode;
	}
	public void setClick(boolean isClick) {
        this.isClick = isClick;
    }
	public int getUnit_id() {
        return unit_id;
    }
    public void setUnit_id(int unit_id) {
        this.unit_id = unit_id;
    }
    public String getWord_name() {
        return word_name;
    }
    public void setWord_name(String word_name) {
        this.word_name = word_name;
    }
    public String getWord_mark() {
        return word_mark;
    }
    public void setWord_mark(String word_mark) {
        this.word_mark = word_mark;
    }
    public String getWord_explain() {
        return word_explain;
    }
    public void setWord_explain(String word_explain) {
        this.word_explain = word_explain;
    }
    public String getVoicecode() {
        return voicecode;
    }
    public void setVoicecode(String voicecode) {
        this.voicecode = voicecode;
    }
    public boolean isIsword() {
        return isword;
    }
    public void setIsword(boolean isword) {
        this.isword = isword;
    }
    public boolean isIsmemory() {
        return ismemory;
    }
    public void setIsmemory(boolean ismemory) {
        this.ismemory = ismemory;
    }
    public boolean isIs_split() {
        return is_split;
    }
    public void setIs_split(boolean is_split) {
        this.is_split = is_split;
    }
    public int getSort() {
        return sort;
    }
    public void setSort(int sort) {
        this.sort = sort;
    }
    public int getState() {
        return state;
    }
    public void setState(int state) {
        this.state = state;
    }

    /**
     * Fills every scalar field except s_id and isClick; the four attached records remain null.
     */
    public Word(long id, int unit_id, String word_name, String word_mark, String word_explain, String voicecode,
            boolean isword, boolean ismemory, boolean is_split, int sort, int state) {
        super();
        this.id = id;
        this.unit_id = unit_id;
        this.word_name = word_name;
        this.word_mark = word_mark;
        this.word_explain = word_explain;
        this.voicecode = voicecode;
        this.isword = isword;
        this.ismemory = ismemory;
        this.is_split = is_split;
        this.sort = sort;
        this.state = state;
    }
    public Word() {
        super();
    }

    @Override
    public String toString() {
        // Leaves out unit_id, state, the boolean flags and the attached records; null strings
        // print as "null".
        return "Word [word_name=" + word_name + ",sid=" + s_id + ",id=" + id + ",word_explain=" + word_explain + ",word_mark=" + word_mark + ",sort" + sort + ",voicecode" + voicecode + "]";
    }

}
