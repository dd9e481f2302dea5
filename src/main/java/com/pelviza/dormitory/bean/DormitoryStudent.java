/*
 * One student row of the dormitory list, built from an element of the stuList reply.
 * RoomMemberActivity parses it, the adapter shows its head, name, class, dormitory and record
 * state, and a tap passes its code on to the detail screen.
 */
package com.pelviza.dormitory.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 宿舍学生对象
 */
public class DormitoryStudent implements Serializable {

    /**
     * Handed to DormitoryStudentActivity.actionStart when the row is tapped; stays null if the key
     * was missing.
     */
    private String code;
    /**
     * Image address given to ImageLoader for the row's head picture.
     */
    private String head;
    private String name;
    private String className;
    private String dormitoryName;
    private String recordTime;
    /**
     * Shown as a label only when non-empty; the adapter hides the label for null or "".
     */
    private String recordState;
    /**
     * Starts empty, so getMobileArray is non-null after construction even when the key is missing.
     */
    private List<String> mobileArray = new ArrayList<>();

    /**
     * 使用JSONObject创建对象
     */
    public DormitoryStudent(JSONObject jo) {
        // Fields are read top to bottom and a JSONException is only printed, so the object is
        // still returned with whatever was read before the failure; for example, a failure on
        // recordTime leaves code through dormitoryName set, recordTime and recordState null and
        // mobileArray empty.
        try {
            if (jo.has("code")) {
                code = jo.getString("code");
            }
            if (jo.has("head")) {
                head = jo.getString("head");
            }
            if (jo.has("name")) {
                name = jo.getString("name");
            }
            if (jo.has("className")) {
                className = jo.getString("className");
            }
            if (jo.has("dormitoryName")) {
                dormitoryName = jo.getString("dormitoryName");
            }
            if (jo.has("recordTime")) {
                recordTime = jo.getString("recordTime");
            }
            if (jo.has("recordState")) {
                recordState = jo.getString("recordState");
            }
            if (jo.has("mobileArray")) {
                JSONArray jsonArray = jo.getJSONArray("mobileArray");
                for (int i = 0; i < jsonArray.length(); i++) {
                    String mobile = jsonArray.getString(i);
                    mobileArray.add(mobile);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getDormitoryName() {
        return dormitoryName;
    }

    public void setDormitoryName(String dormitoryName) {
        this.dormitoryName = dormitoryName;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public String getRecordState() {
        return recordState;
    }

    public void setRecordState(String recordState) {
        this.recordState = recordState;
    }

    public List<String> getMobileArray() {
        return mobileArray;
    }

    public void setMobileArray(List<String> mobileArray) {
        this.mobileArray = mobileArray;
    }

    @Override
    public String toString() {
        return "DormitoryStudent{" +
                "code='" + code + '\'' +
                ", head='" + head + '\'' +
                ", name='" + name + '\'' +
                ", className='" + className + '\'' +
                ", dormitoryName='" + dormitoryName + '\'' +
                ", recordTime='" + recordTime + '\'' +
                ", recordState='" + recordState + '\'' +
                ", mobileArray=" + mobileArray +
                '}';
    }
}
