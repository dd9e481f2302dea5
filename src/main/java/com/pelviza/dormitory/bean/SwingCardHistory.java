/*
 * Holds one card-swipe record read from JSON: its time plus two separate string fields,
 * recordStatus and recordState, which are stored apart rather than merged.
 */
package com.pelviza.dormitory.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 刷卡历史记录
 */

public class SwingCardHistory implements Serializable {

    /**
     * Each field stays null when its key is absent, and with no setters the values are fixed once
     * the constructor returns.
     */
    private String recordTime;
    private String recordStatus;
    private String recordState;

    /**
     * 使用JSONObject创建对象
     */
    public SwingCardHistory(JSONObject jo) {
        try {
            if (jo.has("recordTime")) {
                recordTime = jo.getString("recordTime");
            }
            if (jo.has("recordStatus")) {
                recordStatus = jo.getString("recordStatus");
            }
            if (jo.has("recordState")) {
                recordState = jo.getString("recordState");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getRecordTime() {
        return recordTime;
    }

    public String getRecordStatus() {
        return recordStatus;
    }

    public String getRecordState() {
        return recordState;
    }

    @Override
    public String toString() {
        return "SwingCardHistory{" +
                "recordTime='" + recordTime + '\'' +
                ", recordStatus='" + recordStatus + '\'' +
                ", recordState='" + recordState + '\'' +
                '}';
    }
}
