/*
 * Serializable holder for one homework's data: titles, description, creation time, deadline, type,
 * counts of finished and total students, submit flag, score fields and a student homework id. It
 * has no logic beyond getters, setters and toString. Nothing sets fields on construction, so
 * strings stay null and ints stay 0 until their setters run.
 */
package com.tortator.homework.check;

import java.io.Serializable;

/**
 * 作业信息
 */
public class HomeworkBean implements Serializable {
    /**
     * An explicit serialVersionUID stops Java from computing one from the class shape, so adding
     * fields does not by itself make earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;
    private String createTime;
    private String deadline;
    private String description;
    private int finishedCount;
    private String homeworkId;
    private int isSubmit;
    private String mainTitle;
    private String title;
    private String titleId;
    private int totalCount;
    private int type;

    public int getIsShowHurry() {
        return isShowHurry;
    }

    public void setIsShowHurry(int isShowHurry) {
        this.isShowHurry = isShowHurry;
    }

    /**
     * isShowHurry, hwstuid, scoreType and score are declared beside their accessors rather than
     * with the other fields, and toString leaves all four out.
     */
    private int isShowHurry;

    public String getHwstuid() {
        return hwstuid;
    }

    public void setHwstuid(String hwstuid) {
        this.hwstuid = hwstuid;
    }

    private String hwstuid;

    public int getScoreType() {
        return scoreType;
    }

    public void setScoreType(int scoreType) {
        this.scoreType = scoreType;
    }

    private int scoreType;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    private int score;

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFinishedCount(int finishedCount) {
        this.finishedCount = finishedCount;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public void setIsSubmit(int isSubmit) {
        this.isSubmit = isSubmit;
    }

    public void setMainTitle(String mainTitle) {
        this.mainTitle = mainTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDeadline() {
        return deadline;
    }

    public String getDescription() {
        return description;
    }

    public int getFinishedCount() {
        return finishedCount;
    }

    public String getHomeworkId() {
        return homeworkId;
    }

    public int getIsSubmit() {
        return isSubmit;
    }

    public String getMainTitle() {
        return mainTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleId() {
        return titleId;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getType() {
        return type;
    }

    /**
     * Prints eleven of the fields; homeworkId and titleId appear without quotes, unlike the other
     * string fields.
     */
    @Override
    public String toString() {
        return "HomeworkBean{" +
                "createTime='" + createTime + '\'' +
                ", deadline='" + deadline + '\'' +
                ", description='" + description + '\'' +
                ", finishedCount=" + finishedCount +
                ", homeworkId=" + homeworkId +
                ", isSubmit=" + isSubmit +
                ", mainTitle='" + mainTitle + '\'' +
                ", title='" + title + '\'' +
                ", titleId=" + titleId +
                ", totalCount=" + totalCount +
                ", type=" + type +
                '}';
    }
}
