/*
 * Keeps the user's course filter, a grade plus one SelectCondition per string key, and saves it as
 * a JSON string under KEY_FILTER_CONDITION through SPBelraDorUtils. fromSP reads that string back
 * into the grade and the map, and toSP writes the current state, so callers change state through
 * changeCondition or the map and then call toSP to keep it. A value of -1 in any field means
 * nothing is selected. SelectCondition holds subject, difficulty and own codes and has value
 * equality, so two conditions with the same three numbers compare equal.
 */
package com.belrador.bean;

import android.content.Context;
import android.text.TextUtils;

import com.belrador.util.SPBelraDorUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterCondition {

    //未选择年纪
    private int grade = -1;

    /**
     * The map is created here and never replaced, so getmSelectConditionList always returns the
     * same live map.
     */
    private Map<String, SelectCondition> mSelectConditionList = new HashMap<>();

    public void changeCondition(int grade) {
        this.grade = grade;
    }

    /**
     * Merges stored entries into the current map without clearing it first; when nothing is
     * stored, it leaves the state unchanged.
     */
    public void fromSP(Context context) {
        String jsonValue = SPBelraDorUtils.getString(context, "KEY_FILTER_CONDITION", "");
        if (TextUtils.isEmpty(jsonValue)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonValue);
            if (jsonObject.has("grade")) {
                // toSP writes the grade quoted, for example '3', and getInt converts that numeric
                // string back to 3.
                grade = jsonObject.getInt("grade");
            }
            if (jsonObject.has("SelectCondition")) {
                JSONArray jsonArray = jsonObject.getJSONArray("SelectCondition");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    String key = null;
                    if (item.has("key")) {
                        key = item.getString("key");
                    }
                    String value = null;
                    if (item.has("value")) {
                        value = item.getString("value");
                    }
                    // Entries missing either key or value are skipped silently.
                    if (key != null && value != null) {
                        SelectCondition selectCondition = new SelectCondition();
                        selectCondition.fromJson(value);
                        mSelectConditionList.put(key, selectCondition);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void toSP(Context context) {
        String selectConditionJson = "[";
        // Builds the JSON by hand with single quotes, which org.json accepts when reading it back.
        // For example, grade 2 and one key math with subject 1, difficulty -1 and own 0 give
        // {'grade':'2','SelectCondition':[{'key':'math','value':{'subject':'1','difficulty':'-1','own':'0'}}]}.
        for (String key : mSelectConditionList.keySet()) {
            selectConditionJson = selectConditionJson + "{'key':'" + key + "','value':" + mSelectConditionList.get(key).toJson() + "},";
        }
        // Drops the trailing comma after the last entry. An empty map leaves just '[', which gives
        // [].
        if (selectConditionJson.length() > 1) {
            selectConditionJson = selectConditionJson.substring(0, selectConditionJson.length() - 1);
        }
        selectConditionJson += "]";
        selectConditionJson = "{'grade':'" + grade + "','SelectCondition':" + selectConditionJson + "}";
        SPBelraDorUtils.putString(context, "KEY_FILTER_CONDITION", selectConditionJson);
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public Map<String, SelectCondition> getmSelectConditionList() {
        return mSelectConditionList;
    }

    @Override
    public String toString() {
        return "FilterCondition{" +
                "grade=" + grade +
                ", mSelectConditionList=" + mSelectConditionList +
                '}';
    }

    public static class SelectCondition {
        //未选择
        private int subject = -1;
        private int difficulty = -1;
        private int own = -1;

        public void changeCondition(int subject, int difficulty, int own) {
            this.subject = subject;
            this.difficulty = difficulty;
            this.own = own;
        }

        public String toJson() {
            return "{'subject':'" + subject + "','difficulty':'" + difficulty + "','own':'" + own + "'}";
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SelectCondition that = (SelectCondition) o;

            if (subject != that.subject) return false;
            if (difficulty != that.difficulty) return false;
            return own == that.own;
        }

        @Override
        public int hashCode() {
            // Uses the usual 31-multiplier hash over the same three fields that equals compares,
            // so equal conditions get equal hash codes.
            int result = subject;
            result = 31 * result + difficulty;
            result = 31 * result + own;
            return result;
        }

        /**
         * Fields absent from the JSON keep their current values, which are -1 for a fresh
         * instance.
         */
        public void fromJson(String value) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                if (jsonObject.has("subject")) {
                    subject = jsonObject.getInt("subject");
                }
                if (jsonObject.has("difficulty")) {
                    difficulty = jsonObject.getInt("difficulty");
                }
                if (jsonObject.has("own")) {
                    own = jsonObject.getInt("own");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public int getSubject() {
            return subject;
        }

        public int getDifficulty() {
            return difficulty;
        }

        public int getOwn() {
            return own;
        }

        @Override
        public String toString() {
            return "SelectCondition{" +
                    "subject=" + subject +
                    ", difficulty=" + difficulty +
                    ", own=" + own +
                    '}';
        }
    }
}
