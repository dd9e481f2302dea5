/*
 * Holds one gate record, a type string and a time string, built either from a JSON object or
 * directly from the two values.
 */
package com.pelviza.gates.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GatesRecord implements Serializable{
    private String recordTime;
    private String recordType;

    /**
     * Keys missing from the JSON leave their field null. A JSONException is only printed, so any
     * field read before it stays set.
     */
    public GatesRecord(JSONObject jsonObject) {
        try{
            if(jsonObject.has("recordTime")){
                this.recordTime = jsonObject.getString("recordTime");
            }
            if(jsonObject.has("recordType")){
                this.recordType = jsonObject.getString("recordType");
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
    
    public GatesRecord(String recordType, String recordTime){
        this.recordType = recordType;
        this.recordTime = recordTime;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public String getRecordType() {
        return recordType;
    }

    @Override
    public String toString() {
        return "GatesRecord{" +
                "recordTime='" + recordTime + '\'' +
                ", recordType='" + recordType + '\'' +
                '}';
    }
}
