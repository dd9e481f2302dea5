/*
 * Serializable bundle of per-category counters (notices, moments, announcements, activities,
 * homework states, fees, school consumption and reminders), each a plain int. A new instance
 * starts with every count at 0 because int fields default to zero. Setters store values exactly as
 * given with no range checks, so keeping counts non-negative and computing any total is left to
 * callers. Being Serializable lets the whole set move as one object, and toString lists every
 * counter for logging.
 */
package com.app.bean;

import java.io.Serializable;

public class NewMessageCount implements Serializable {
    /**
     * Shared constant key string, so that code writing an instance under a key and code reading it
     * back can take the same value from one place; nothing in this class reads it.
     */
    public static final String KEY_NEW_MESSAGE_COUNT = "KEY_NEW_MESSAGE_COUNT";

    private int notice;
    private int moments;
    private int announcement;
    private int activity;
    /**
     * The unchecked, homework, English homework and checked counts are kept as independent fields;
     * no method here sums them or keeps them consistent, so each has to be set on its own.
     */
    private int uncheck;
    private int uncheckEngHomework;
    private int homework;
    private int engHomework;
    private int checked;
    private int tuitionFee;
    private int schoolConsume;
    private int trapRemind;
    private int noTransferenceRemind;

    public int getNotice() {
        return notice;
    }

    /**
     * Stores the value unchanged; zero and negative counts are accepted as they are, and the same
     * holds for every setter below.
     */
    public void setNotice(int notice) {
        this.notice = notice;
    }

    public int getMoments() {
        return moments;
    }

    public void setMoments(int moments) {
        this.moments = moments;
    }

    public int getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(int announcement) {
        this.announcement = announcement;
    }

    public int getActivity() {
        return activity;
    }

    public void setActivity(int activity) {
        this.activity = activity;
    }

    public int getUncheck() {
        return uncheck;
    }

    public void setUncheck(int uncheck) {
        this.uncheck = uncheck;
    }

    public int getUncheckEngHomework() {
        return uncheckEngHomework;
    }

    public void setUncheckEngHomework(int uncheckEngHomework) {
        this.uncheckEngHomework = uncheckEngHomework;
    }

    public int getHomework() {
        return homework;
    }

    public void setHomework(int homework) {
        this.homework = homework;
    }

    public int getEngHomework() {
        return engHomework;
    }

    public void setEngHomework(int engHomework) {
        this.engHomework = engHomework;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public int getTuitionFee() {
        return tuitionFee;
    }

    public void setTuitionFee(int tuitionFee) {
        this.tuitionFee = tuitionFee;
    }

    public int getSchoolConsume() {
        return schoolConsume;
    }

    public void setSchoolConsume(int schoolConsume) {
        this.schoolConsume = schoolConsume;
    }

    public int getTrapRemind() {
        return trapRemind;
    }

    public void setTrapRemind(int trapRemind) {
        this.trapRemind = trapRemind;
    }

    public int getNoTransferenceRemind() {
        return noTransferenceRemind;
    }

    public void setNoTransferenceRemind(int noTransferenceRemind) {
        this.noTransferenceRemind = noTransferenceRemind;
    }

    @Override
    public String toString() {
        // Prints every instance counter but not KEY_NEW_MESSAGE_COUNT, since static fields are not
        // part of an object's state.
        return "NewMessageCount{" +
                "notice=" + notice +
                ", moments=" + moments +
                ", announcement=" + announcement +
                ", activity=" + activity +
                ", uncheck=" + uncheck +
                ", uncheckEngHomework=" + uncheckEngHomework +
                ", homework=" + homework +
                ", engHomework=" + engHomework +
                ", checked=" + checked +
                ", tuitionFee=" + tuitionFee +
                ", schoolConsume=" + schoolConsume +
                ", trapRemind=" + trapRemind +
                ", noTransferenceRemind=" + noTransferenceRemind +
                '}';
    }
}
