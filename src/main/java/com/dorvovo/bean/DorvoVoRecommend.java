/*
 * Parses a recommendation JSON string into two lists. Banner groups come from "bannerList", and
 * recommendation sections are gathered from the nested "execList" entries. Both lists are filled
 * once in the constructor and returned by the getters.
 */
package com.dorvovo.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DorvoVoRecommend implements Serializable {
    private List<DorvoVoMediaGroup> bannerList;
    // flattened "recommendCourses" entries of every "execList" item
    private List<DorvoVoRecommendMediaGroup> execList;

    /**
     * Both lists are created before parsing and stay empty when their key is missing. Any
     * exception is printed and stops all further parsing, so a bad banner entry also leaves
     * execList empty.
     */
    public DorvoVoRecommend(String jsonStr) {
        bannerList = new ArrayList<DorvoVoMediaGroup>();
        execList = new ArrayList<DorvoVoRecommendMediaGroup>();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("bannerList")) {
                JSONArray array = jsonObject.getJSONArray("bannerList");
                for (int i = 0; i < array.length(); i++) {
                    DorvoVoMediaGroup group = new DorvoVoMediaGroup(array.getString(i));
                    bannerList.add(group);
                }
            }

            if (jsonObject.has("execList")) {
                JSONArray array = jsonObject.getJSONArray("execList");
                for (int i = 0; i < array.length(); i++) {
                    // Each execList element must be an object. An entry without "recommendCourses"
                    // adds nothing, so two entries holding 2 and 3 courses give five items in
                    // total.
                    JSONObject object = array.getJSONObject(i);
                    if (object.has("recommendCourses")) {
                        JSONArray array2 = object.getJSONArray("recommendCourses");
                        for (int j = 0; j < array2.length(); j++) {
                            DorvoVoRecommendMediaGroup group = new DorvoVoRecommendMediaGroup(array2.getString(j));
                            execList.add(group);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<DorvoVoMediaGroup> getBannerList() {
        return bannerList;
    }

    public List<DorvoVoRecommendMediaGroup> getExecList() {
        return execList;
    }


    @Override
    public String toString() {
        return "DorvoVoRecommend{" +
                "bannerList=" + bannerList +
                ", execList=" + execList +
                '}';
    }
}
