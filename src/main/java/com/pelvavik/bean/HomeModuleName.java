/*
 * Parses one JSON object string in its constructor and keeps only id and name, as read-only
 * strings.
 */
package com.pelvavik.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One footList entry of userlogin/getMenusByRole, e.g. {"id":"701","name":"消息"}: the id of a tab
 * and the name the server gives it. Text that does not parse leaves both empty.
 */
public class HomeModuleName implements Serializable {
    private String id = "";
    private String name = "";

    /**
     * optString turns a numeric id such as 701 into "701" and a missing key into an empty string;
     * any exception is caught and printed, so the constructor never throws.
     */
    public HomeModuleName(String json) {
        try {
            JSONObject o = new JSONObject(json);
            id = o.optString("id");
            name = o.optString("name");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getId() { return id; }
    public String getName() { return name; }

    @Override
    public String toString() {
        return "HomeModuleName [id=" + id + ", name=" + name + "]";
    }
}
