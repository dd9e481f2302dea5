/*
 * Parses a grade and its classes from JSON into a list of Grade.Class objects plus a parallel list
 * of their names. Classes lacking an id or a name are dropped during parsing. The name list is
 * built afterwards from the classes that were kept, so both lists have the same length and order.
 * isEmpty then tells callers whether the grade has an id, a name and at least one usable class.
 */
package com.pelviza.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 年级
 */
public class Grade implements Serializable {
    /**
     * 年级ID
     */
    private String id;

    /**
     * 年级名称
     */
    private String name;

    /**
     * 班级列表
     */
    private List<Class> classList = new ArrayList<>();

    /**
     * 班级名称列表
     */
    private List<String> classNameList = new ArrayList<>();

    /**
     * Example: classes [{id "1", name "A"}, {id "", name "B"}, {id "3", name "C"}] give classList
     * of A and C and classNameList ["A", "C"]. Index 1 in both lists therefore refers to class C.
     */
    public Grade(JSONObject jsonObject) {
        try {
            if (jsonObject.has("id")) {
                id = jsonObject.getString("id");
            }

            if (jsonObject.has("name")) {
                name = jsonObject.getString("name");
            }
            if (jsonObject.has("classes")) {
                JSONArray jsonArray = jsonObject.getJSONArray("classes");
                for (int i = 0; i < jsonArray.length(); i++) {
                    Class _class = new Class(jsonArray.getJSONObject(i));
                    if (!_class.isEmpty())
                        classList.add(_class);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This loop runs outside the try, so even when parsing stops early, the classes already
        // kept still get their names listed.
        for (Class _class : classList) {
            classNameList.add(_class.getName());
        }
    }

    /**
     * 判断年级是否为空
     */
    public boolean isEmpty() {
        // Tests classNameList rather than classList; the two have equal size because of the loop
        // at the end of the constructor.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(name) || classNameList.size() == 0)
            return true;

        return false;
    }


    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Class> getClassList() {
        return classList;
    }

    public List<String> getClassNameList() {
        return classNameList;
    }

    /**
     * classNameList is left out, since its names already appear inside classList.
     */
    @Override
    public String toString() {
        return "Grade{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", classList=" + classList +
                '}';
    }

    /**
     * Inside Grade this nested type hides java.lang.Class, so code here that needs the reflection
     * type must write java.lang.Class in full.
     */
    public static class Class implements Serializable {
        /**
         * 班级ID
         */
        private String id;

        /**
         * 班级IDS
         */
        private String ids;

        /**
         * 班级名称
         */
        private String name;

        public Class(JSONObject jsonObject) {
            try {
                if (jsonObject.has("id"))
                    id = jsonObject.getString("id");
                if (jsonObject.has("ids"))
                    ids = jsonObject.getString("ids");
                if (jsonObject.has("name"))
                    name = jsonObject.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * ids is not checked, so a class with an id and a name counts as non-empty even when ids
         * is null.
         */
        public boolean isEmpty() {
            if (TextUtils.isEmpty(id) || TextUtils.isEmpty(name))
                return true;
            return false;
        }

        public String getId() {
            return id;
        }

        public String getIds() {
            return ids;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return "Class{" +
                    "id='" + id + '\'' +
                    ", ids='" + ids + '\'' +
                    ", name='" + name + '\'' +
                    '}';
        }
    }
}
