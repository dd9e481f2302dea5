/*
 * Parses a JSON string into a list of Content objects, one for each element of its "courses"
 * array, in array order. The constructor does all the parsing, and getCourses then returns the
 * result.
 */
package com.dorvovo.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DorvoVoDicts implements Serializable {
    private List<Content> courses;

    /**
     * Any exception is caught and printed, so malformed input gives an empty list. A failure
     * partway through keeps the entries that were already added.
     */
    public DorvoVoDicts(String jsonStr) {
        courses = new ArrayList<Content>();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("courses")) {
                JSONArray array = jsonObject.getJSONArray("courses");
                for (int i = 0; i < array.length(); i++) {
                    Content content = new Content(array.getString(i));
                    courses.add(content);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<Content> getCourses() {
        return courses;
    }

    @Override
    public String toString() {
        return "DorvoVoDicts{" +
                "courses=" + courses +
                '}';
    }
}
