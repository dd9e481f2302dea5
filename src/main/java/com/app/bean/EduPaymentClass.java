/*
 * Holds one class's share of a payment task: its id, name and three head counts, all kept as
 * strings exactly as set, with no parsing and no check that paid plus unpaid equals the total.
 */
package com.app.bean;

import java.io.Serializable;

/**
 * 缴费任务班级的实体类
 */
public class EduPaymentClass implements Serializable {
    private String classId ;//班级id
    private String  className ;//班级名字
    private String  classCount ;//班级学生人数
    private String  classPaidCount ;//班级已经缴费的人数
    private String  classNoPaidCount ;//班级未缴费人数

    public String getClassId() {
        return classId;
    }

    /**
     * Leaves every field null until the setters run.
     */
    public EduPaymentClass() {
    }

    /**
     * Arguments go in field order: id, name, total, paid, unpaid. All are String, so swapped count
     * arguments still compile.
     */
    public EduPaymentClass(String classId, String className, String classCount, String classPaidCount, String classNoPaidCount) {
        this.classId = classId;
        this.className = className;
        this.classCount = classCount;
        this.classPaidCount = classPaidCount;
        this.classNoPaidCount = classNoPaidCount;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassCount() {
        return classCount;
    }

    public void setClassCount(String classCount) {
        this.classCount = classCount;
    }

    public String getClassPaidCount() {
        return classPaidCount;
    }

    public void setClassPaidCount(String classPaidCount) {
        this.classPaidCount = classPaidCount;
    }

    public String getClassNoPaidCount() {
        return classNoPaidCount;
    }

    public void setClassNoPaidCount(String classNoPaidCount) {
        this.classNoPaidCount = classNoPaidCount;
    }

    @Override
    public String toString() {
        // Lists all five fields, so a logged instance shows the whole object.
        return "EduPaymentClass{" +
                "classId='" + classId + '\'' +
                ", className='" + className + '\'' +
                ", classCount='" + classCount + '\'' +
                ", classPaidCount='" + classPaidCount + '\'' +
                ", classNoPaidCount='" + classNoPaidCount + '\'' +
                '}';
    }


}
