/*
 * Holds one floor's value and display name from JSON; both keys are optional and a JSONException
 * is only printed. It is Serializable because Apartment keeps a list of floors.
 */
package com.pelviza.dormitory.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 楼层对象
 */

public class Floor implements Serializable {

    /**
     * Read-only after construction, since the class has no setters.
     */
    private String floor;
    private String floorName;

    /**
     * 使用JSONObject创建对象
     */
    public Floor(JSONObject jo) {
        try {
            if (jo.has("floor")) {
                floor = jo.getString("floor");
            }
            if (jo.has("floorName")) {
                floorName = jo.getString("floorName");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getFloor() {
        return floor;
    }

    public String getFloorName() {
        return floorName;
    }

    @Override
    public String toString() {
        return "Floor{" +
                "floor='" + floor + '\'' +
                ", floorName='" + floorName + '\'' +
                '}';
    }
}
