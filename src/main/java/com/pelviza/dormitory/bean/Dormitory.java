/*
 * Holds one dormitory's id, name and two counts read from JSON; RoomMemberActivity receives it as
 * a Serializable Intent extra and uses its id for the request and its name for the title.
 */
package com.pelviza.dormitory.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 宿舍对象
 */

public class Dormitory implements Serializable {

    private String dormitoryId;
    private String dormitoryName;
    /**
     * Both counts stay 0 when the key is absent, so 0 can mean either no data or a real zero.
     */
    private int stuNum;
    private int swipeIn;

    /**
     * 使用JSONObject创建对象
     */
    public Dormitory(JSONObject jo) {
        // Keys are read in order and a JSONException is only printed; if getInt throws on stuNum,
        // dormitoryId and dormitoryName are already set and both counts stay 0.
        try {
            if (jo.has("dormitoryId")) {
                dormitoryId = jo.getString("dormitoryId");
            }
            if (jo.has("dormitoryName")) {
                dormitoryName = jo.getString("dormitoryName");
            }
            if (jo.has("stuNum")) {
                stuNum = jo.getInt("stuNum");
            }
            if (jo.has("swipeIn")) {
                swipeIn = jo.getInt("swipeIn");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getDormitoryId() {
        return dormitoryId;
    }

    public void setDormitoryId(String dormitoryId) {
        this.dormitoryId = dormitoryId;
    }

    public String getDormitoryName() {
        return dormitoryName;
    }

    public void setDormitoryName(String dormitoryName) {
        this.dormitoryName = dormitoryName;
    }

    public int getStuNum() {
        return stuNum;
    }

    public void setStuNum(int stuNum) {
        this.stuNum = stuNum;
    }

    public int getSwipeIn() {
        return swipeIn;
    }

    public void setSwipeIn(int swipeIn) {
        this.swipeIn = swipeIn;
    }

    @Override
    public String toString() {
        return "Dormitory{" +
                "dormitoryId='" + dormitoryId + '\'' +
                ", dormitoryName='" + dormitoryName + '\'' +
                ", stuNum=" + stuNum +
                ", swipeIn=" + swipeIn +
                '}';
    }
}
