/*
 * Groups Phoneme objects under a numeric id and a group type id, with a selection flag for the
 * group as a whole. The group flag and each Phoneme's own isSelected are independent fields, and
 * nothing here keeps them in step.
 */
package com.tortator.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 音标分组
 */
public class PhonemeGroup implements Serializable{

    private int id;
    private int goupeTypeId;
    private boolean isSelected;
    private List<Phoneme> phonemeList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGoupeTypeId() {
        return goupeTypeId;
    }

    public void setGoupeTypeId(int goupeTypeId) {
        this.goupeTypeId = goupeTypeId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public List<Phoneme> getPhonemeList() {
        return phonemeList;
    }

    public void setPhonemeList(List<Phoneme> phonemeList) {
        this.phonemeList = phonemeList;
    }

    @Override
    public String toString() {
        // The phonemeList part of the string comes from the list's own toString, so its length
        // grows with the number of phonemes in the group.
        return "PhonemeGroup{" +
                "id=" + id +
                ", goupeTypeId=" + goupeTypeId +
                ", isSelected=" + isSelected +
                ", phonemeList=" + phonemeList +
                '}';
    }
}
