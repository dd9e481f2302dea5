/*
 * Id and name of one grade choice together with the classes it offers, serialisable along with
 * them.
 */
package com.app.activity.setting.messagesecurity;

import java.io.Serializable;
import java.util.List;

/**
 * A grade with its classes in the grade/class filter; id -1 stands for "全部".
 */
public class SpinnerGrade implements Serializable {
    private int gradeId;
    private String gradeName;
    /**
     * Every element must be serialisable, as SpinnerClass is, for the grade itself to serialise.
     */
    private List<SpinnerClass> spinnerClasses;

    public int getGradeId() { return gradeId; }
    public void setGradeId(int gradeId) { this.gradeId = gradeId; }
    public String getGradeName() { return gradeName; }
    public void setGradeName(String gradeName) { this.gradeName = gradeName; }
    public List<SpinnerClass> getSpinnerClasses() { return spinnerClasses; }
    public void setSpinnerClasses(List<SpinnerClass> spinnerClasses) { this.spinnerClasses = spinnerClasses; }
}
