/*
 * Holds one consumption record read from a JSON object. It has an image type code plus four text
 * fields: name, amount, formatted time and date. The constructor is the only place values are set;
 * the getters and toString only read them.
 */
package com.pelviza.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费详情
 */
public class ConsumeDetail implements Serializable {
    /**
     * 消费种类图片类型
     */
    private int imageType;

    /**
     * 消费名称
     */
    private String consumename;

    /**
     * 消费金额
     */
    private String changeAmount;

    /**
     * 消费时间
     */
    private String consumeFormatDate;

    /**
     * 消费日期
     */
    private String consumedate;


    /**
     * Each field is copied only when its key exists, so a missing key leaves the string fields
     * null and imageType at 0. All reads share one try block. If getInt fails on a non-numeric
     * imageType, the exception is printed and every later field stays null, yet the object is
     * still returned.
     */
    public ConsumeDetail(JSONObject jsonObject) {
        try {
            if (jsonObject.has("imageType"))
                imageType = jsonObject.getInt("imageType");
            if (jsonObject.has("consumename"))
                consumename = jsonObject.getString("consumename");
            if (jsonObject.has("changeAmount"))
                changeAmount = jsonObject.getString("changeAmount");
            if (jsonObject.has("consumeFormatDate"))
                consumeFormatDate = jsonObject.getString("consumeFormatDate");
            if (jsonObject.has("consumedate"))
                consumedate = jsonObject.getString("consumedate");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public int getImageType() {
        return imageType;
    }

    public String getConsumename() {
        return consumename;
    }

    public String getChangeAmount() {
        return changeAmount;
    }

    public String getConsumeFormatDate() {
        return consumeFormatDate;
    }

    public String getConsumedate() {
        return consumedate;
    }

    @Override
    public String toString() {
        return "ConsumeDetail{" +
                "imageType=" + imageType +
                ", consumename='" + consumename + '\'' +
                ", changeAmount='" + changeAmount + '\'' +
                ", consumeFormatDate='" + consumeFormatDate + '\'' +
                ", consumedate='" + consumedate + '\'' +
                '}';
    }
}
