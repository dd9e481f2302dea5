/*
 * Holds one consumption reminder parsed from JSON: date, name, amount, formatted time and a
 * numeric reminder type. The constructor fills the fields once, and the getters only read them.
 */
package com.pelviza.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 今日消费提醒
 */

public class ConsumeRemind implements Serializable {
    /**
     * 消费日期
     */
    private String consumedate;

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
     * 消费提醒类型
     */
    private int remindType;


    /**
     * Only keys that are present are copied; absent strings stay null and remindType stays 0.
     * remindType is read last. If getInt throws on a non-numeric value, the four strings read
     * before it are kept and only the type stays 0. The exception is printed, not rethrown.
     */
    public ConsumeRemind(JSONObject jsonObject) {
        try {
            if (jsonObject.has("consumedate"))
                consumedate = jsonObject.getString("consumedate");
            if (jsonObject.has("consumename"))
                consumename = jsonObject.getString("consumename");
            if (jsonObject.has("changeAmount"))
                changeAmount = jsonObject.getString("changeAmount");
            if (jsonObject.has("consumeFormatDate"))
                consumeFormatDate = jsonObject.getString("consumeFormatDate");
            if (jsonObject.has("remindType"))
                remindType = jsonObject.getInt("remindType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getConsumedate() {
        return consumedate;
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

    public int getRemindType() {
        return remindType;
    }

    @Override
    public String toString() {
        return "ConsumeRemind{" +
                "consumedate='" + consumedate + '\'' +
                ", consumename='" + consumename + '\'' +
                ", changeAmount='" + changeAmount + '\'' +
                ", consumeFormatDate='" + consumeFormatDate + '\'' +
                ", remindType=" + remindType +
                '}';
    }
}
