/*
 * Holds one statistics row: date, consumption name, amount and count, all as text. Rows are built
 * either from a JSON object or from the empty constructor plus setters. ConsumeStatistics uses the
 * second way for its synthetic total row.
 */
package com.pelviza.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费统计项
 */

public class ConsumeStatisticsItem implements Serializable {
    /**
     * 消费日期
     */
    private String consumedate;

    /**
     * 消费名称：如食堂餐名
     */
    private String consumename;

    /**
     * 消费金额
     */
    private String changeAmount;

    /**
     * 消费次数
     */
    private String consumeCount;

    /**
     * Leaves all four fields null until setters are called. consumeCount has no setter, so rows
     * built this way always return null from getConsumeCount.
     */
    public ConsumeStatisticsItem() {
    }

    /**
     * Copies only keys that are present and leaves the rest null. All reads sit in one try block,
     * so a JSON error stops the later fields from being read while the object is still created.
     */
    public ConsumeStatisticsItem(JSONObject jsonObject) {
        try {
            if (jsonObject.has("consumedate"))
                consumedate = jsonObject.getString("consumedate");
            if (jsonObject.has("consumename"))
                consumename = jsonObject.getString("consumename");
            if (jsonObject.has("changeAmount"))
                changeAmount = jsonObject.getString("changeAmount");

            if (jsonObject.has("consumeCount"))
                consumeCount = jsonObject.getString("consumeCount");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setConsumedate(String consumedate) {
        this.consumedate = consumedate;
    }

    public void setConsumename(String consumename) {
        this.consumename = consumename;
    }

    public void setChangeAmount(String changeAmount) {
        this.changeAmount = changeAmount;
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

    public String getConsumeCount() {
        return consumeCount;
    }

    @Override
    public String toString() {
        return "ConsumeStatisticsItem{" +
                "consumedate='" + consumedate + '\'' +
                ", consumename='" + consumename + '\'' +
                ", changeAmount='" + changeAmount + '\'' +
                ", consumeCount='" + consumeCount + '\'' +
                '}';
    }
}
