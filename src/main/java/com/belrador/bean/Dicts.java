/*
 * Parses one JSON dictionary document into ready-made option lists: subjects, courses, three grade
 * bands and a set of choice groups, each entry a name/value Content pair. All parsing happens once
 * in the Dicts constructor, which fills the lists in the order subjects, courses, grade, choices
 * and then joins the grade bands into gradeList. Each choice group carries a flag that tells which
 * JSON array it came from, difficulties or pay states. The getters hand out the live lists, so a
 * caller that modifies one changes this object's state. Both nested types are Serializable, so a
 * whole Dicts can be serialized along with its lists.
 */
package com.belrador.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Dicts implements Serializable {
    private ArrayList<Choice> choices;
    private ArrayList<Content> courses;
    private ArrayList<Content> subjects;
    /**
     * Holds the primary, junior and other grades joined in that order, and is filled only after
     * parsing ends.
     */
    private ArrayList<Content> gradeList;
    private ArrayList<Content> primaryGrades;
    private ArrayList<Content> juniorGrades;
    private ArrayList<Content> otherGrades;

    /**
     * Every list is created before parsing, so the getters never return null, even for malformed
     * or empty input. A missing top-level key simply leaves its list empty.
     */
    public Dicts(String json) {
        choices = new ArrayList<>();
        courses = new ArrayList<>();
        subjects = new ArrayList<>();
        gradeList = new ArrayList<>();
        primaryGrades = new ArrayList<>();
        juniorGrades = new ArrayList<>();
        otherGrades = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("subjects")) {
                JSONArray array = jsonObject.getJSONArray("subjects");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    // getString throws when name or value is absent, and the catch below then
                    // abandons every later section, so one bad subject also leaves courses, grades
                    // and choices empty.
                    String name = item.getString("name");
                    String value = item.getString("value");
                    subjects.add(new Content(name, value));
                }
            }
            if (jsonObject.has("courses")) {
                JSONArray array = jsonObject.getJSONArray("courses");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    String name = item.getString("name");
                    String value = item.getString("value");
                    courses.add(new Content(name, value));
                }
            }
            // Grades sit one level deeper, under a grade object that holds three optional arrays.
            if (jsonObject.has("grade")) {
                JSONObject gradeJson = jsonObject.getJSONObject("grade");
                if (gradeJson.has("primaryGrades")) {
                    JSONArray array = gradeJson.getJSONArray("primaryGrades");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        String name = item.getString("name");
                        String value = item.getString("value");
                        primaryGrades.add(new Content(name, value));
                    }
                }
                if (gradeJson.has("juniorGrades")) {
                    JSONArray array = gradeJson.getJSONArray("juniorGrades");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        String name = item.getString("name");
                        String value = item.getString("value");
                        juniorGrades.add(new Content(name, value));
                    }
                }
                if (gradeJson.has("otherGrades")) {
                    JSONArray array = gradeJson.getJSONArray("otherGrades");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        String name = item.getString("name");
                        String value = item.getString("value");
                        otherGrades.add(new Content(name, value));
                    }
                }
            }
            if (jsonObject.has("choices")) {
                JSONArray array = jsonObject.getJSONArray("choices");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    Choice choice = new Choice();
                    if (item.has("name")) {
                        String name = item.getString("name");
                        choice.setName(name);
                    }
                    // Stays null when the item has neither array; the choice is still added, with
                    // a null flag and an empty content list.
                    JSONArray dataArray = null;
                    // When both keys are present, difficulties wins and payStatues is ignored.
                    if (item.has("difficulties")) {
                        dataArray = item.getJSONArray("difficulties");
                        choice.setFlag(Choice.FLAG_DIFFICULTY);
                    } else if (item.has("payStatues")) {
                        dataArray = item.getJSONArray("payStatues");
                        choice.setFlag(Choice.FLAG_PAY_STATE);
                    }
                    if (dataArray != null) {
                        for (int j = 0; j < dataArray.length(); j++) {
                            JSONObject dataJson = dataArray.getJSONObject(j);
                            String name = dataJson.getString("name");
                            String value = dataJson.getString("value");
                            Content content = new Content(name, value);
                            choice.getContentList().add(content);
                        }
                    }
                    choices.add(choice);
                }
            }
        } catch (Exception e) {
        }
        // Runs after the catch, so grade bands parsed before a failure are still merged; for
        // example, two primary entries and one junior entry give three entries in gradeList,
        // primaries first.
        gradeList.addAll(primaryGrades);
        gradeList.addAll(juniorGrades);
        gradeList.addAll(otherGrades);
    }

    /**
     * Returns the internal list itself, so additions by the caller show up in later calls.
     */
    public ArrayList<Choice> getChoices() {
        return choices;
    }

    public ArrayList<Content> getCourses() {
        return courses;
    }

    public ArrayList<Content> getSubjects() {
        return subjects;
    }

    public ArrayList<Content> getPrimaryGrades() {
        return primaryGrades;
    }

    public ArrayList<Content> getJuniorGrades() {
        return juniorGrades;
    }

    public ArrayList<Content> getOtherGrades() {
        return otherGrades;
    }

    public ArrayList<Content> getGradeList() {
        return gradeList;
    }

    @Override
    public String toString() {
        return "Dicts{" +
                "choices=" + choices +
                ", courses=" + courses +
                ", subjects=" + subjects +
                ", gradeList=" + gradeList +
                ", primaryGrades=" + primaryGrades +
                ", juniorGrades=" + juniorGrades +
                ", otherGrades=" + otherGrades +
                '}';
    }

    /**
     * One filter group: its display name, a flag naming the array it was read from, and the
     * options taken from that array.
     */
    public static class Choice implements Serializable {
        /**
         * These are the values the parser stores in flag; compare against them rather than against
         * the JSON key names.
         */
        public static final String FLAG_DIFFICULTY = "FLAG_DIFFICULTY";
        public static final String FLAG_PAY_STATE = "FLAG_PAY_STATE";
        private String flag;
        private String name;
        private ArrayList<Content> contentList;

        public Choice() {
            contentList = new ArrayList<>();
        }

        public String getFlag() {
            return flag;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Returns the same list the parser appends to, which is how the constructor fills it.
         */
        public ArrayList<Content> getContentList() {
            return contentList;
        }

        @Override
        public String toString() {
            return "Choice{" +
                    "flag='" + flag + '\'' +
                    ", name='" + name + '\'' +
                    ", contentList=" + contentList +
                    '}';
        }
    }

    /**
     * Immutable name/value pair used for every option list in Dicts.
     */
    public static class Content implements Serializable {
        private String name;
        private String value;

        public Content(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return "Content{" +
                    "name='" + name + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }
    }
}
