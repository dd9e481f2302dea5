/*
 * Holds one card operation listed as not yet transferred. It is read from JSON as an operation
 * name, an amount, a date and a time, all kept as text.
 */
package com.pelviza.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未圈存情况 实体类
 */
public class NotTrapped implements Serializable {
    /**
     * 消费名称
     */
    private String operName;
    /**
     * 消费金额
     */
    private String changeAmount;
    /**
     * 消费日期
     */
    private String operDate;
    /**
     * 消费时间
     */
    private String operTime;

    /**
     * Each JSON key matches its field name exactly, including the oper prefix. Missing keys leave
     * fields null. A JSON error skips the later reads, but construction still completes.
     */
    public NotTrapped(JSONObject jsonObject) {
        try {
            if (jsonObject.has("operName")) {
                operName = jsonObject.getString("operName");
            }
            if (jsonObject.has("changeAmount")) {
                changeAmount = jsonObject.getString("changeAmount");
            }
            if (jsonObject.has("operDate")) {
                operDate = jsonObject.getString("operDate");
            }
            if (jsonObject.has("operTime")) {
                operTime = jsonObject.getString("operTime");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getOperName() {
        return operName;
    }

    public String getChangeAmount() {
        return changeAmount;
    }

    public String getOperDate() {
        return operDate;
    }

    public String getOperTime() {
        return operTime;
    }

    @Override
    public String toString() {
        return "NotTrapped{" +
                "operName='" + operName + '\'' +
                ", changeAmount='" + changeAmount + '\'' +
                ", operDate='" + operDate + '\'' +
                ", operTime='" + operTime + '\'' +
                '}';
    }
}
