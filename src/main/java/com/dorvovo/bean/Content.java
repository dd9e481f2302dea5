/*
 * Reads one JSON object's name and value strings. Missing keys give empty strings through
 * optString, and unreadable or null JSON sets both to empty.
 */
package com.dorvovo.bean;

import org.json.JSONObject;

import java.io.Serializable;

/** A programme category of the dicts ("courses" entries): its name and the value sent for it. */
public class Content implements Serializable {
    private String name;
    private String value;

    public Content(String json) {
        try {
            JSONObject o = new JSONObject(json);
            name = o.optString("name");
            value = o.optString("value");
        } catch (Exception e) {
            name = "";
            value = "";
        }
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
