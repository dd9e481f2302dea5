/*
 * Records whether a student ate breakfast, lunch and dinner on one date, parsed once from JSON
 * into text fields.
 */
package com.pelviza.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 就餐信息（对学生）
 */

public class EatStatusStudent implements Serializable {

    /**
     * 消费日期
     */
    private String consumedate;


    /**
     * 是否早餐
     */
    private String isMorningMeal;

    /**
     * 是否午餐
     */
    private String isNoonMeal;

    /**
     * 是否晚餐
     */
    private String isNightMeal;


    /**
     * The meal flags are kept as the raw strings from JSON, not converted to booleans, so callers
     * must compare them against the values the server sends. Missing keys leave fields null. A
     * JSON error stops the remaining reads without failing construction.
     */
    public EatStatusStudent(JSONObject jsonObject) {
        try {
            if (jsonObject.has("consumedate"))
                consumedate = jsonObject.getString("consumedate");
            if (jsonObject.has("isMorningMeal"))
                isMorningMeal = jsonObject.getString("isMorningMeal");
            if (jsonObject.has("isNoonMeal"))
                isNoonMeal = jsonObject.getString("isNoonMeal");
            if (jsonObject.has("isNightMeal"))
                isNightMeal = jsonObject.getString("isNightMeal");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getConsumedate() {
        return consumedate;
    }

    public String getIsMorningMeal() {
        return isMorningMeal;
    }

    public String getIsNoonMeal() {
        return isNoonMeal;
    }

    public String getIsNightMeal() {
        return isNightMeal;
    }

    @Override
    public String toString() {
        return "EatStatusStudent{" +
                "consumedate='" + consumedate + '\'' +
                ", isMorningMeal='" + isMorningMeal + '\'' +
                ", isNoonMeal='" + isNoonMeal + '\'' +
                ", isNightMeal='" + isNightMeal + '\'' +
                '}';
    }
}
