/*
 * Serializable record of one word in a unit: its text, sound and mark strings, meaning, audio code
 * and path, three flag strings, sort order and state, plus a selection flag for the screen. It
 * holds no logic beyond accessors and a toString that lists every field.
 */
package com.tortator.dao.bean;

import java.io.Serializable;

public class EngWord implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized copies readable while the fields stay compatible,
     * even after the class is recompiled.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    /**
     * Ties the word to a unit; WordManagerDao loads words by this id.
     */
    private int unitId;
    private String wordName;
    private String wordSound;
    private String wordMark;
    private String wordExplain;
    private String explainSound;
    private String voiceCode;
    private String path;
    /**
     * isWord, isMemory and isSplit are held as Strings, not booleans; this class does not read or
     * check their values.
     */
    private String isWord;
    private String isMemory;
    private String isSplit;
    /**
     * Order of the word within its unit; nothing here sorts by it.
     */
    private int sortNum;
    private int state;
    /**
     * The only public field, so code can change it without the setter. It is not transient, so it
     * is serialized and printed by toString along with the stored data.
     */
    public boolean isClick;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public String getWordName() {
        return wordName;
    }

    public void setWordName(String wordName) {
        this.wordName = wordName;
    }

    public String getWordSound() {
        return wordSound;
    }

    public void setWordSound(String wordSound) {
        this.wordSound = wordSound;
    }

    public String getWordMark() {
        return wordMark;
    }

    public void setWordMark(String wordMark) {
        this.wordMark = wordMark;
    }

    public String getWordExplain() {
        return wordExplain;
    }

    public void setWordExplain(String wordExplain) {
        this.wordExplain = wordExplain;
    }

    public String getExplainSound() {
        return explainSound;
    }

    public void setExplainSound(String explainSound) {
        this.explainSound = explainSound;
    }

    public String getVoiceCode() {
        return voiceCode;
    }

    public void setVoiceCode(String voiceCode) {
        this.voiceCode = voiceCode;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }


    public String getIsWord() {
        return isWord;
    }

    public void setIsWord(String isWord) {
        this.isWord = isWord;
    }

    public String getIsMemory() {
        return isMemory;
    }

    public void setIsMemory(String isMemory) {
        this.isMemory = isMemory;
    }

    public String getIsSplit() {
        return isSplit;
    }

    public void setIsSplit(String isSplit) {
        this.isSplit = isSplit;
    }

    public int getSortNum() {
        return sortNum;
    }

    public void setSortNum(int sortNum) {
        this.sortNum = sortNum;
    }


    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }


    public boolean isClick() {
        return isClick;
    }

    /**
     * Follows the JavaBean name for a boolean property, so the property is "click" while the field
     * is isClick.
     */
    public void setClick(boolean isClick) {
        this.isClick = isClick;
    }


    @Override
    public String toString() {
        // Lists every field, including isClick, so two objects with the same stored data but
        // different selection state print differently.
        return "EngWord [id=" + id + ", unitId=" + unitId + ", wordName=" + wordName + ", wordSound=" + wordSound + ", wordMark=" + wordMark + ", wordExplain=" + wordExplain + ", explainSound=" + explainSound + ", voiceCode=" + voiceCode + ", path=" + path + ", isWord=" + isWord + ", isMemory=" + isMemory
                + ", isSplit=" + isSplit + ", sortNum=" + sortNum + ", state=" + state + ", isClick=" + isClick + "]";
    }


}
