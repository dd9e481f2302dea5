/*
 * Holds one row of a training camp ranking: the student name, a sort number and four point totals.
 * Every value, including the numbers, is kept as a String, so any ordering or arithmetic has to
 * parse them first. The class offers no comparison of its own.
 */
package com.tortator.bean;

/**
 * 训练营集训排行
 */
public class TrainingCampTrainRank {

    private String actualPoints;
    private String stuName;
    private String totalPoints;
    private String quarterPoints;
    private String monthPoints;
    /**
     * sortNum is stored as given and is not recomputed from the point fields.
     */
    private String sortNum;

    public String getActualPoints() {
        return actualPoints;
    }

    public void setActualPoints(String actualPoints) {
        this.actualPoints = actualPoints;
    }

    public String getStuName() {
        return stuName;
    }

    public void setStuName(String stuName) {
        this.stuName = stuName;
    }

    public String getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(String totalPoints) {
        this.totalPoints = totalPoints;
    }

    public String getQuarterPoints() {
        return quarterPoints;
    }

    public void setQuarterPoints(String quarterPoints) {
        this.quarterPoints = quarterPoints;
    }

    public String getMonthPoints() {
        return monthPoints;
    }

    public void setMonthPoints(String monthPoints) {
        this.monthPoints = monthPoints;
    }

    public String getSortNum() {
        return sortNum;
    }

    public void setSortNum(String sortNum) {
        this.sortNum = sortNum;
    }

    @Override
    public String toString() {
        // Prints all six fields in single quotes, in declaration order.
        return "TrainingCampTrainRank{" +
                "actualPoints='" + actualPoints + '\'' +
                ", stuName='" + stuName + '\'' +
                ", totalPoints='" + totalPoints + '\'' +
                ", quarterPoints='" + quarterPoints + '\'' +
                ", monthPoints='" + monthPoints + '\'' +
                ", sortNum='" + sortNum + '\'' +
                '}';
    }
}
