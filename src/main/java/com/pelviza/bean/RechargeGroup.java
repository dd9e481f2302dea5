/*
 * Builds one month's recharge summary from a JSON object: a month label, a total amount, and one
 * NewestRecharge for each element of "rechargeList". A missing key leaves its field null or the
 * list empty.
 */
package com.pelviza.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeGroup implements Serializable {
    
    private String monthOfYear;
    
    /**
     * 总金额
     */
    private String totalPayAmount;
    
    /**
     * Initialized at declaration, so getRechargeList never returns null, even when the key is
     * absent or parsing stops early.
     */
    private List<NewestRecharge> rechargeList = new ArrayList<>();
    
    public RechargeGroup(JSONObject object) {
        // Any JSONException is printed and swallowed, so the object is still built half-filled:
        // fields read before the failure keep their values, and rechargeList keeps the entries
        // already added.
        try {
            if (object.has("monthOfYear")) {
                monthOfYear = object.getString("monthOfYear");
            }
            if (object.has("totalPayAmount")) {
                totalPayAmount = object.getString("totalPayAmount");
            }
            if (object.has("rechargeList")) {
                JSONArray array = object.getJSONArray("rechargeList");
                // Elements are converted in array order; an array of three objects gives three
                // entries in the same order.
                for (int i = 0; i < array.length(); i++) {
                    rechargeList.add(new NewestRecharge(array.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public String getMonthOfYear() {
        return monthOfYear;
    }
    
    public String getTotalPayAmount() {
        return totalPayAmount;
    }
    
    /**
     * Returns the field itself rather than a copy, so a caller's changes to the list show in this
     * object.
     */
    public List<NewestRecharge> getRechargeList() {
        return rechargeList;
    }
    
    @Override
    public String toString() {
        return "RechargeGroup{" +
                "monthOfYear='" + monthOfYear + '\'' +
                ", totalPayAmount='" + totalPayAmount + '\'' +
                ", rechargeList=" + rechargeList +
                '}';
    }
}
