/*
 * Parses six optional string fields from one JSON object and exposes them through getters and a
 * toString. Nothing is computed or validated from the values.
 */
package com.pelviza.gates.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GatesStatistics implements Serializable {
    private String allStu;
    private String amIn;
    private String amOut;
    private String pmIn;
    private String pmOut;
    private String swipeNo;

    /**
     * Each key is read only if present, so absent keys leave the field null and callers must
     * handle null before showing or parsing it. getString also returns numeric JSON values as
     * their string form.
     */
    public GatesStatistics(JSONObject jsonObject) {
        try {
            if (jsonObject.has("allStu")) {
                this.allStu = jsonObject.getString("allStu");
            }
            if (jsonObject.has("amIn")) {
                this.amIn = jsonObject.getString("amIn");
            }
            if (jsonObject.has("amOut")) {
                this.amOut = jsonObject.getString("amOut");
            }
            if (jsonObject.has("pmIn")) {
                this.pmIn = jsonObject.getString("pmIn");
            }
            if (jsonObject.has("pmOut")) {
                this.pmOut = jsonObject.getString("pmOut");
            }
            if (jsonObject.has("swipeNo")) {
                this.swipeNo = jsonObject.getString("swipeNo");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getAllStu() {
        return allStu;
    }

    public String getAmIn() {
        return amIn;
    }

    public String getAmOut() {
        return amOut;
    }

    public String getPmIn() {
        return pmIn;
    }

    public String getPmOut() {
        return pmOut;
    }

    public String getSwipeNo() {
        return swipeNo;
    }

    @Override
    public String toString() {
        return "GatesStatistics{" +
                "allStu='" + allStu + '\'' +
                ", amIn='" + amIn + '\'' +
                ", amOut='" + amOut + '\'' +
                ", pmIn='" + pmIn + '\'' +
                ", pmOut='" + pmOut + '\'' +
                ", swipeNo='" + swipeNo + '\'' +
                '}';
    }
}
