/*
 * Builds consumption statistics from JSON: three totals as text plus a list of
 * ConsumeStatisticsItem rows. When totalInTime is present, a synthetic row named "全部" carrying
 * that amount is placed first. One row per consumeList element follows it.
 */
package com.pelviza.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费统计
 */
public class ConsumeStatistics implements Serializable {
    /**
     * 总支出
     */
    private String totalConsume = "";

    /**
     * 食堂消费总额
     */
    private String totalConsumeInRes = "";

    /**
     * 超市消费总额
     */
    private String totalConsumeInMarket = "";

    /**
     * 消费记录列表
     */
    private List<ConsumeStatisticsItem> consumeList = new ArrayList<>();

    /**
     * Example: with totalInTime "80" and a consumeList of two objects, the list ends up with three
     * rows, and index 0 is the synthetic row with amount "80". Without totalInTime the list holds
     * only parsed rows; with neither key it stays empty. Totals absent from the JSON keep their ""
     * defaults.
     */
    public ConsumeStatistics(JSONObject jsonObject) {
        try {
            if (jsonObject.has("totalConsume"))
                totalConsume = jsonObject.getString("totalConsume");
            if (jsonObject.has("totalConsumeInRes"))
                totalConsumeInRes = jsonObject.getString("totalConsumeInRes");
            if (jsonObject.has("totalConsumeInMarket"))
                totalConsumeInMarket = jsonObject.getString("totalConsumeInMarket");
            if (jsonObject.has("totalInTime")) {
                // The "全部" row built from totalInTime goes first in consumeList, ahead of the
                // rows parsed below. If the read throws, consumeList is never parsed.
                String totalInTime = jsonObject.getString("totalInTime");
                // The synthetic row uses the no-argument constructor, so its consumedate and
                // consumeCount stay null.
                ConsumeStatisticsItem sampleItem = new ConsumeStatisticsItem();
                sampleItem.setConsumename("全部");
                sampleItem.setChangeAmount(totalInTime);
                consumeList.add(sampleItem);
            }
            if (jsonObject.has("consumeList")) {
                JSONArray jsonArray = jsonObject.getJSONArray("consumeList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    consumeList.add(new ConsumeStatisticsItem(jsonArray.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getTotalConsume() {
        return totalConsume;
    }

    public String getTotalConsumeInRes() {
        return totalConsumeInRes;
    }

    public String getTotalConsumeInMarket() {
        return totalConsumeInMarket;
    }

    /**
     * Returns the live list, synthetic row included. Callers counting real records must skip index
     * 0 whenever totalInTime was present.
     */
    public List<ConsumeStatisticsItem> getConsumeList() {
        return consumeList;
    }

    @Override
    public String toString() {
        return "ConsumeStatistics{" +
                "totalConsume='" + totalConsume + '\'' +
                ", totalConsumeInRes='" + totalConsumeInRes + '\'' +
                ", totalConsumeInMarket='" + totalConsumeInMarket + '\'' +
                ", consumeList=" + consumeList +
                '}';
    }
}
