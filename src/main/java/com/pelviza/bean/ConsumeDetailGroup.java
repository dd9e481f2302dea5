/*
 * Groups consumption records under one month, with a total spent and a card balance. The JSON
 * constructor reads the three header strings and turns each element of the consumeList array into
 * a ConsumeDetail. The other constructor sets only the header and leaves the list empty.
 */
package com.pelviza.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费详情组
 */
public class ConsumeDetailGroup implements Serializable {
    /**
     * 月份
     */
    private String monthOfYear;

    /**
     * 总支出
     */
    private String totalAmount;

    /**
     * 卡余额
     */
    private String cardMoney;

    /**
     * 消费详情
     */
    private List<ConsumeDetail> consumeList = new ArrayList<>();

    /**
     * 列表组构造函数
     */
    public ConsumeDetailGroup(String monthOfYear, String totalAmount, String cardMoney) {
        this.monthOfYear = monthOfYear;
        this.totalAmount = totalAmount;
        this.cardMoney = cardMoney;
    }

    /**
     * Header strings are read first, so they survive an error in the array. Each element becomes a
     * ConsumeDetail that swallows its own field errors, so only a non-object element stops the
     * loop. With elements {object, 5, object}, the list keeps just the first item and the third is
     * never read.
     */
    public ConsumeDetailGroup(JSONObject jsonObject) {
        try {
            if (jsonObject.has("monthOfYear"))
                monthOfYear = jsonObject.getString("monthOfYear");
            if (jsonObject.has("totalAmount"))
                totalAmount = jsonObject.getString("totalAmount");
            if (jsonObject.has("cardMoney"))
                cardMoney = jsonObject.getString("cardMoney");

            if (jsonObject.has("consumeList")) {
                JSONArray jsonArray = jsonObject.getJSONArray("consumeList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    consumeList.add(new ConsumeDetail(jsonArray.getJSONObject(i)));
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

    public String getCardMoney() {
        return cardMoney;
    }

    /**
     * Returns the internal list itself, so adding to or clearing the result changes this group.
     */
    public List<ConsumeDetail> getConsumeList() {
        return consumeList;
    }


    @Override
    public String toString() {
        return "ConsumeDetailGroup{" +
                "monthOfYear='" + monthOfYear + '\'' +
                ", totalAmount='" + totalAmount + '\'' +
                ", cardMoney='" + cardMoney + '\'' +
                ", consumeList=" + consumeList +
                '}';
    }
}
