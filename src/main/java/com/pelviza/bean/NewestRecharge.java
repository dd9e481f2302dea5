/*
 * Holds the most recent recharge as read from JSON: a name, a time, an hour value and an amount,
 * all stored as text. The constructor fills the fields once, and the getters only read them.
 */
package com.pelviza.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈存充值信息
 */
public class NewestRecharge implements Serializable {
    /**
     * 充值名称
     */
    private String rechargeName;

    /**
     * 充值时间
     */
    private String rechargeTime;

    /**
     * 充值小时
     */
    private String rechargeHour;

    /**
     * 充值金额
     */
    private String rechargeMoney;

    /**
     * rechargeHour is read from its own key, not derived from rechargeTime. Missing keys leave
     * fields null. A JSON error stops the remaining reads and prints the trace, and the object is
     * still returned.
     */
    public NewestRecharge(JSONObject jsonObject) {
        try {
            if (jsonObject.has("rechargeName"))
                rechargeName = jsonObject.getString("rechargeName");
            if (jsonObject.has("rechargeTime"))
                rechargeTime = jsonObject.getString("rechargeTime");
            if (jsonObject.has("rechargeHour"))
                rechargeHour = jsonObject.getString("rechargeHour");
            if (jsonObject.has("rechargeMoney"))
                rechargeMoney = jsonObject.getString("rechargeMoney");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getRechargeName() {
        return rechargeName;
    }

    public String getRechargeTime() {
        return rechargeTime;
    }

    public String getRechargeHour() {
        return rechargeHour;
    }

    public String getRechargeMoney() {
        return rechargeMoney;
    }

    @Override
    public String toString() {
        return "NewestRecharge{" +
                "rechargeName='" + rechargeName + '\'' +
                ", rechargeTime='" + rechargeTime + '\'' +
                ", rechargeHour='" + rechargeHour + '\'' +
                ", rechargeMoney='" + rechargeMoney + '\'' +
                '}';
    }
}
