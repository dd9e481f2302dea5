/*
 * Holds one meal's attendance for a class as seen by a teacher. It records the meal name, the
 * names of students who ate, how many ate, the class size and how many did not. All values are
 * parsed once from JSON and kept as text. It does not implement Serializable, so it cannot be
 * passed where a Serializable is required.
 */
package com.pelviza.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 就餐信息（对老师）
 */

public class EatStatusTeacher {
    /**
     * 消费名称：如食堂餐名
     */
    private String consumename;

    /**
     * 就餐学生姓名
     */
    private String studentNames;

    /**
     * 就餐人数
     */
    private String repastCount;

    /**
     * 班级人数
     */
    private String allStudentCount;

    /**
     * 未吃学生数
     */
    private String noRepastStuCount;


    /**
     * The three counts are stored as given: nothing here parses them as numbers or checks that
     * repastCount plus noRepastStuCount equals allStudentCount. studentNames stays one string as
     * sent, not split into a list. A missing key leaves its field null.
     */
    public EatStatusTeacher(JSONObject jsonObject) {
        try {
            if (jsonObject.has("consumename"))
                consumename = jsonObject.getString("consumename");
            if (jsonObject.has("studentNames"))
                studentNames = jsonObject.getString("studentNames");
            if (jsonObject.has("repastCount"))
                repastCount = jsonObject.getString("repastCount");
            if (jsonObject.has("allStudentCount"))
                allStudentCount = jsonObject.getString("allStudentCount");
            if (jsonObject.has("noRepastStuCount"))
                noRepastStuCount = jsonObject.getString("noRepastStuCount");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getConsumename() {
        return consumename;
    }

    public String getStudentNames() {
        return studentNames;
    }

    public String getRepastCount() {
        return repastCount;
    }

    public String getAllStudentCount() {
        return allStudentCount;
    }

    public String getNoRepastStuCount() {
        return noRepastStuCount;
    }

    @Override
    public String toString() {
        return "EatStatusTeacher{" +
                "consumename='" + consumename + '\'' +
                ", studentNames='" + studentNames + '\'' +
                ", repastCount='" + repastCount + '\'' +
                ", allStudentCount='" + allStudentCount + '\'' +
                ", noRepastStuCount='" + noRepastStuCount + '\'' +
                '}';
    }
}
