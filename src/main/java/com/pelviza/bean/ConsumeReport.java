/*
 * Holds a consumption report: an overall total as text, plus one ConsumeReportItem per element of
 * the JSON consumeList array.
 */
package com.pelviza.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费报表
 */

public class ConsumeReport implements Serializable{
    /**
     * 总支出
     */
    private String totalConsume = "";

    /**
     * 消费报表信息列表
     */
    private List<ConsumeReportItem> consumeList = new ArrayList<>();


    /**
     * totalConsume keeps its empty-string default when the key is missing. The loop stops at the
     * first element that is not an object and keeps the items before it. Field errors inside an
     * element are handled by that ConsumeReportItem.
     */
    public ConsumeReport(JSONObject jsonObject) {
        try {
            if (jsonObject.has("totalConsume"))
                totalConsume = jsonObject.getString("totalConsume");

            if (jsonObject.has("consumeList")) {
                JSONArray jsonArray = jsonObject.getJSONArray("consumeList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    consumeList.add(new ConsumeReportItem(jsonArray.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getTotalConsume() {
        return totalConsume;
    }

    /**
     * The internal list is returned directly, so changes made by callers show up in this report.
     */
    public List<ConsumeReportItem> getConsumeList() {
        return consumeList;
    }


    @Override
    public String toString() {
        return "ConsumeReport{" +
                "totalConsume='" + totalConsume + '\'' +
                ", consumeList=" + consumeList +
                '}';
    }
}
