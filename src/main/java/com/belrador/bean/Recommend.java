/*
 * Parses a recommendation page response into banner courses, grouped recommended courses and an
 * optional last-studied lesson. Parsing happens once in the constructor: bannerList items become
 * Course objects, each execList entry's recommendCourses array becomes RecommendCourse groups that
 * each hold their own Course list, and lastLessonInfo is handed to MyCourse. The two lists are
 * created before parsing, so they are never null, while lastLessonInfo stays null unless a
 * non-empty value is present. Any exception stops parsing, and only what was added before it is
 * kept.
 */
package com.belrador.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Recommend implements Serializable {
    private MyCourse lastLessonInfo; // 课程数据
    private ArrayList<Course> bannerList;
    private ArrayList<RecommendCourse> recommendCourses;

    public Recommend(String json) {
        bannerList = new ArrayList<>();
        recommendCourses = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("bannerList")) {
                JSONArray array = jsonObject.getJSONArray("bannerList");
                for (int i = 0; i < array.length(); i++) {
                    // Each banner element is read as a string and handed to the Course constructor
                    // to parse.
                    String obj = array.getString(i);
                    Course course = new Course(obj);
                    bannerList.add(course);
                }
            }
            // Groups from every execList entry are flattened into one recommendCourses list, in
            // order; for example, two entries with 2 and 3 groups give 5.
            if (jsonObject.has("execList")) {
                JSONArray array = jsonObject.getJSONArray("execList");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    if (obj.has("recommendCourses")) {
                        JSONArray array2 = obj.getJSONArray("recommendCourses");
                        for (int j = 0; j < array2.length(); j++) {
                            RecommendCourse recommendCourse = new RecommendCourse();
                            JSONObject obj2 = array2.getJSONObject(j);
                            if (obj2.has("name")) {
                                recommendCourse.setName(obj2.getString("name"));
                            }
                            if (obj2.has("value")) {
                                recommendCourse.setValue(obj2.getString("value"));
                            }
                            if (obj2.has("id")) {
                                recommendCourse.setId(obj2.getString("id"));
                            }
                            // The key is read exactly as recommentGroupList, and a group without
                            // it keeps an empty list.
                            if (obj2.has("recommentGroupList")) {
                                JSONArray array3 = obj2.getJSONArray("recommentGroupList");
                                for (int k = 0; k < array3.length(); k++) {
                                    String obj3 = array3.getString(k);
                                    Course course = new Course(obj3);
                                    recommendCourse.getRecommentGroupList().add(course);
                                }
                            }
                            recommendCourses.add(recommendCourse);
                        }
                    }
                }
            }
            if (jsonObject.has("lastLessonInfo")) {
                String lastLessonInfoStr = jsonObject.getString("lastLessonInfo");
                // Skips an empty value, so the lastLessonInfo getter returns null rather than a
                // MyCourse with every field null.
                if (!TextUtils.isEmpty(lastLessonInfoStr)) {
                    lastLessonInfo = new MyCourse(lastLessonInfoStr);
                }
            }
        } catch (Exception e) {
            // Logs and continues. The object keeps whatever was parsed before the error, and the
            // sections after it stay empty or null.
            e.printStackTrace();
        }
    }

    /**
     * Returns the internal list, so edits by the caller change this object.
     */
    public ArrayList<Course> getBannerList() {
        return bannerList;
    }

    public ArrayList<RecommendCourse> getRecommendCourses() {
        return recommendCourses;
    }

    public MyCourse getLastLessonInfo() {
        return lastLessonInfo;
    }

    /**
     * Prints only the two lists, not lastLessonInfo.
     */
    @Override
    public String toString() {
        return "Recommend{" +
                "bannerList=" + bannerList +
                ", recommendCourses=" + recommendCourses +
                '}';
    }

    /**
     * One recommendation group: its name, value and id strings plus the courses listed under it.
     * The Recommend constructor fills it through the setters and the live list.
     */
    public static class RecommendCourse implements Serializable {
        private String name;
        private String value;
        private String id;
        private ArrayList<Course> recommentGroupList;

        public RecommendCourse() {
            recommentGroupList = new ArrayList<>();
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

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public ArrayList<Course> getRecommentGroupList() {
            return recommentGroupList;
        }

        @Override
        public String toString() {
            return "RecommendCourse{" +
                    "name='" + name + '\'' +
                    ", value='" + value + '\'' +
                    ", id='" + id + '\'' +
                    ", recommentGroupList=" + recommentGroupList +
                    '}';
        }
    }
}
