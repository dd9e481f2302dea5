/*
 * Parses one recommendation section: a name and value pair plus a list of DorvoVoMediaGroup
 * objects. The constructor does all the work, and DorvoVoRecommend builds one instance for each
 * entry it collects.
 */
package com.dorvovo.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DorvoVoRecommendMediaGroup implements Serializable {
    private String name;
    private String value;
    private List<DorvoVoMediaGroup> recommentGroupList;

    /**
     * Exceptions are caught and printed, so malformed input leaves name and value null and the
     * group list empty. Groups parsed before a failure are kept.
     */
    public DorvoVoRecommendMediaGroup(String jsonStr) {
        recommentGroupList = new ArrayList<DorvoVoMediaGroup>();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("name")) {
                this.name = jsonObject.getString("name");
            }
            if (jsonObject.has("value")) {
                this.value = jsonObject.getString("value");
            }

            // groups come either under "recommentGroupList" or under "list"
            if (jsonObject.has("recommentGroupList")) {
                JSONArray array = jsonObject.getJSONArray("recommentGroupList");
                for (int i = 0; i < array.length(); i++) {
                    // Each element is passed as a string and parsed again by
                    // DorvoVoMediaGroup, which assigns its own 1-based video positions.
                    DorvoVoMediaGroup mediaGroup = new DorvoVoMediaGroup(array.getString(i));
                    recommentGroupList.add(mediaGroup);
                }
            } else if (jsonObject.has("list")) {
                JSONArray array = jsonObject.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    DorvoVoMediaGroup mediaGroup = new DorvoVoMediaGroup(array.getString(i));
                    recommentGroupList.add(mediaGroup);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Returns the internal list. There is no setter, so any change goes through this reference.
     */
    public List<DorvoVoMediaGroup> getRecommentGroupList() {
        return recommentGroupList;
    }

    @Override
    public String toString() {
        return "DorvoVoRecommendMediaGroup{" +
                "name='" + name + '\'' +
                ", value='" + value + '\'' +
                ", recommentGroupList=" + recommentGroupList +
                '}';
    }
}
