/*
 * Reads one amount-change record from a JSON object into five string fields: operation name,
 * change amount, date, time and a sync flag. Each field is copied only when its key is present,
 * and the rest stay null. The getters only read these values, and no setters exist.
 */
package com.pelviza.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TrapRemind implements Serializable {
    
    private String operName;
    
    /**
     * 金额
     */
    private String changeAmount;
    
    private String operDate;
    
    private String operTime;
    
    /**
     * Kept as the raw string from JSON; nothing here reads meaning into its value.
     */
    private String isSynchronize;
    
    public TrapRemind(JSONObject object) {
        // All five reads share one try block in a fixed order. If one read throws a JSONException,
        // the stack trace is printed and every later field stays null, while earlier fields keep
        // their values.
        try {
            if (object.has("operName")) {
                operName = object.getString("operName");
            }
            if (object.has("changeAmount")) {
                changeAmount = object.getString("changeAmount");
            }
            if (object.has("operDate")) {
                operDate = object.getString("operDate");
            }
            if (object.has("operTime")) {
                operTime = object.getString("operTime");
            }
            if (object.has("isSynchronize")) {
                isSynchronize = object.getString("isSynchronize");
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
    
    public String getIsSynchronize() {
        return isSynchronize;
    }
    
    @Override
    public String toString() {
        return "TrapRemind{" +
                "operName='" + operName + '\'' +
                ", changeAmount='" + changeAmount + '\'' +
                ", operDate='" + operDate + '\'' +
                ", operTime='" + operTime + '\'' +
                ", isSynchronize='" + isSynchronize + '\'' +
                '}';
    }
}
