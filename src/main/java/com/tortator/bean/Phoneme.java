/*
 * Describes a single phonetic symbol by its id, symbol text, type string and the id of the group
 * it belongs to, plus a selection flag. PhonemeGroup holds lists of these objects.
 */
package com.tortator.bean;

import java.io.Serializable;

/**
 * 音标表
 */
public class Phoneme implements Serializable {
    /**
     * phonemeid	N	int	音标id
     * soundmark	N	String	音标
     * type	N	String	类型
     * phonemegroupid	N	int	音标分组id
     */
    private int phonemeId;
    private String soundmark;
    private String type;
    private int phonemeGroupId;
    /**
     * isSelected starts false, is not part of the field table above, and changes only through
     * setSelected.
     */
    private boolean isSelected;

    public int getPhonemeGroupId() {
        return phonemeGroupId;
    }

    public void setPhonemeGroupId(int phonemeGroupId) {
        this.phonemeGroupId = phonemeGroupId;
    }

    public int getPhonemeId() {
        return phonemeId;
    }

    public void setPhonemeId(int phonemeId) {
        this.phonemeId = phonemeId;
    }

    public String getSoundmark() {
        return soundmark;
    }

    public void setSoundmark(String soundmark) {
        this.soundmark = soundmark;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public String toString() {
        // Builds a debugging string of all five fields, including the selection flag. Numeric and
        // boolean values are printed bare, and strings are printed in single quotes.
        return "Phoneme{" +
                ", phonemeId=" + phonemeId +
                ", soundmark='" + soundmark + '\'' +
                ", type='" + type + '\'' +
                ", phonemeGroupId=" + phonemeGroupId +
                ", isSelected=" + isSelected +
                '}';
    }
}
