/*
 * Serializable record of one piece of a split memory aid: the split text, its mark, a Chinese
 * memory hint, sort order, and an audio code with a path. WordManagerDao returns a list of these
 * for one word id, and the class holds only accessors and toString.
 */
package com.tortator.dao.bean;

import java.io.Serializable;

public class EngWordMemorySplit implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized copies readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    /**
     * Holds the id of the memory record this piece belongs to, while the DAO looks pieces up by
     * word id.
     */
    private int memoryId;
    private String wordSplit;
    private String wordMarkSplit;
    private String cnMemory;
    /**
     * Position of the piece within its memory aid; this class does not sort by it.
     */
    private int sortNum;
    private String voiceCode;
    private String path;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMemoryId() {
        return memoryId;
    }

    public void setMemoryId(int memoryId) {
        this.memoryId = memoryId;
    }

    public String getCnMemory() {
        return cnMemory;
    }

    public void setCnMemory(String cnMemory) {
        this.cnMemory = cnMemory;
    }


    public int getSortNum() {
        return sortNum;
    }

    public void setSortNum(int sortNum) {
        this.sortNum = sortNum;
    }


    public String getWordSplit() {
        return wordSplit;
    }

    public void setWordSplit(String wordSplit) {
        this.wordSplit = wordSplit;
    }

    public String getWordMarkSplit() {
        return wordMarkSplit;
    }

    public void setWordMarkSplit(String wordMarkSplit) {
        this.wordMarkSplit = wordMarkSplit;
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


    @Override
    public String toString() {
        // Prints every field, which helps when checking a split list in the log.
        return "EngWordMemorySplit [id=" + id + ", memoryId=" + memoryId + ", wordSplit=" + wordSplit + ", wordMarkSplit=" + wordMarkSplit + ", cnMemory=" + cnMemory + ", sortNum=" + sortNum + ", voiceCode=" + voiceCode + ", path="
                + path + "]";
    }


}
