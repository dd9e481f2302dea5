/*
 * Holds the extra fields of a push message, parsed from a JSON object in which the keys function,
 * url and id are each optional. An absent key keeps its default of -1, an empty string, or -1.
 */
package com.app.push.jpush;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送的extra信息
 */
public class ExtraInfo implements Serializable {
    private int function = -1;
    private String url = ""; //跳转目标url
    private int id = -1; //跳转目标id

    public ExtraInfo(){}

    public ExtraInfo(JSONObject json) {
        // A type error on one key stops parsing at that point, so later keys keep their defaults;
        // for example, a non-numeric function leaves url and id unset.
        try {
            if(json.has("function"))
                this.function = json.getInt("function");

            if(json.has("url"))
                this.url = json.getString("url");

            if(json.has("id"))
                this.id = json.getInt("id");

        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    public int getFunction() {
        return function;
    }

    public String getUrl() {
        return url;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return "ExtraInfo{" +
                "function='" + function + '\'' +
                ", url='" + url + '\'' +
                ", id=" + id +
                '}';
    }

}
