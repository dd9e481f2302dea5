/*
 * Holds one grade's totals for a payment task together with the per-class entries under it as
 * EduPaymentClass objects. Counts are strings, and the grade totals are stored as given rather
 * than summed from the classes.
 */
package com.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 缴费任务年级的实体类
 */
public class EduPaymentGrade implements Serializable {
    private String gradeId ;//年级id
    private String  gradeName ;//年级名字
    private String  gradeCount ;//年级学生人数
    private String  gradePaidCount ;//年级已经缴费的人数
    private String  gradeNoPaidCount ;//年级未缴费人数

    /**
     * Null after the no-arg constructor until setListClass or the full constructor supplies a
     * list. The list is stored by reference, so changes made through the caller's list show up
     * here.
     */
    private List<EduPaymentClass> listClass;

    public EduPaymentGrade() {

    }

    public EduPaymentGrade(String gradeId, String gradeName, String gradeCount, String gradePaidCount, String gradeNoPaidCount, List<EduPaymentClass> listClass) {
        this.gradeId = gradeId;
        this.gradeName = gradeName;
        this.gradeCount = gradeCount;
        this.gradePaidCount = gradePaidCount;
        this.gradeNoPaidCount = gradeNoPaidCount;
        this.listClass = listClass;
    }


    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public String getGradeCount() {
        return gradeCount;
    }

    public void setGradeCount(String gradeCount) {
        this.gradeCount = gradeCount;
    }

    public String getGradePaidCount() {
        return gradePaidCount;
    }

    public void setGradePaidCount(String gradePaidCount) {
        this.gradePaidCount = gradePaidCount;
    }

    public String getGradeNoPaidCount() {
        return gradeNoPaidCount;
    }

    public void setGradeNoPaidCount(String gradeNoPaidCount) {
        this.gradeNoPaidCount = gradeNoPaidCount;
    }

    /**
     * Returns the stored list itself, so adding or removing entries changes this grade's data.
     */
    public List<EduPaymentClass> getListClass() {
        return listClass;
    }

    public void setListClass(List<EduPaymentClass> listClass) {
        this.listClass = listClass;
    }

    @Override
    public String toString() {
        // Prints listClass through the list's own toString, which shows each class entry's
        // toString, or "null" when no list is set.
        return "EduPaymentGrade{" +
                "gradeId='" + gradeId + '\'' +
                ", gradeName='" + gradeName + '\'' +
                ", gradeCount='" + gradeCount + '\'' +
                ", gradePaidCount='" + gradePaidCount + '\'' +
                ", gradeNoPaidCount='" + gradeNoPaidCount + '\'' +
                ", listClass=" + listClass +
                '}';
    }
}
