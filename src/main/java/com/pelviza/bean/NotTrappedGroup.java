/*
 * Groups NotTrapped records by month: a month label, a total amount, and one NotTrapped per
 * element of the JSON array.
 */
package com.pelviza.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未圈存情况，按照每月分组
 */
public class NotTrappedGroup implements Serializable {

    /**
     * 月份
     */
    private String monthOfYear;

    /**
     * 总支出
     */
    private String totalAmount;

    /**
     * 消费详情
     */
    private List<NotTrapped> notTrappedList = new ArrayList<>();

    /**
     * Month and total are read before the array, so they are kept even if the array fails. Absent
     * keys leave them null.
     */
    public NotTrappedGroup(JSONObject jsonObject) {
        try {
            if (jsonObject.has("monthOfYear")) {
                monthOfYear = jsonObject.getString("monthOfYear");
            }
            if (jsonObject.has("totalAmount")) {
                totalAmount = jsonObject.getString("totalAmount");
            }

            // The array key is NoTransferenceList, which differs from the field name, so a payload
            // using notTrappedList leaves the list empty. The loop keeps earlier elements and
            // stops at the first element that is not an object.
            if (jsonObject.has("NoTransferenceList")) {
                JSONArray jsonArray = jsonObject.getJSONArray("NoTransferenceList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    notTrappedList.add(new NotTrapped(jsonArray.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getMonthOfYear() {
        return monthOfYear;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    /**
     * Returns the internal list itself, so changes made by callers affect this group.
     */
    public List<NotTrapped> getNotTrappedList() {
        return notTrappedList;
    }

    @Override
    public String toString() {
        return "NotTrappedGroup{" +
                "monthOfYear='" + monthOfYear + '\'' +
                ", totalAmount='" + totalAmount + '\'' +
                ", notTrappedList=" + notTrappedList +
                '}';
    }
}
