/*
 * Holds one report row for a date: the canteen total, the supermarket total and the overall total,
 * all kept as text read from JSON.
 */
package com.pelviza.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费报表列表项
 */
public class ConsumeReportItem implements Serializable {

    /**
     * 消费日期
     */
    private String consumedate = "";

    /**
     * 食堂总消费
     */
    private String totalConsumeInRes = "";

    /**
     * 超市总消费
     */
    private String totalConsumeInMarket = "";

    /**
     * 总消费
     */
    private String totalConsumeAmount = "";

    /**
     * Every field starts as an empty string, so a missing key makes the getter return "" rather
     * than null. totalConsumeAmount is taken as sent; it is not computed from the two other
     * totals. All reads share one try block, so a JSON error leaves the remaining fields at "".
     */
    public ConsumeReportItem(JSONObject jsonObject) {
        try {
            if (jsonObject.has("consumedate"))
                consumedate = jsonObject.getString("consumedate");
            if (jsonObject.has("totalConsumeInRes"))
                totalConsumeInRes = jsonObject.getString("totalConsumeInRes");
            if (jsonObject.has("totalConsumeInMarket"))
                totalConsumeInMarket = jsonObject.getString("totalConsumeInMarket");
            if (jsonObject.has("totalConsumeAmount"))
                totalConsumeAmount = jsonObject.getString("totalConsumeAmount");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getConsumedate() {
        return consumedate;
    }

    public String getTotalConsumeInRes() {
        return totalConsumeInRes;
    }

    public String getTotalConsumeInMarket() {
        return totalConsumeInMarket;
    }

    public String getTotalConsumeAmount() {
        return totalConsumeAmount;
    }

    @Override
    public String toString() {
        return "ConsumeReportItem{" +
                "consumedate='" + consumedate + '\'' +
                ", totalConsumeInRes='" + totalConsumeInRes + '\'' +
                ", totalConsumeInMarket='" + totalConsumeInMarket + '\'' +
                ", totalConsumeAmount='" + totalConsumeAmount + '\'' +
                '}';
    }
}
