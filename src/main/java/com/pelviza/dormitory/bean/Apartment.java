/*
 * Holds one apartment and its floors, filled from a JSON object in which every key is optional.
 * Each entry of listFloor becomes a Floor, and Floor is itself Serializable, so an Apartment can
 * be serialized with its floors.
 */
package com.pelviza.dormitory.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 公寓对象
 */

public class Apartment implements Serializable {

    private String apartmentId;
    private String apartmentName;
    /**
     * Starts empty, so an apartment whose JSON lacks listFloor returns an empty list, not null.
     */
    private List<Floor> listFloor = new ArrayList<>();

    /**
     * 使用JSONObject创建对象
     */
    public Apartment(JSONObject jo) {
        // A JSONException, for example listFloor not being an array, is printed and swallowed, and
        // the object keeps the fields and floors read before it.
        try {
            if (jo.has("apartmentId")) {
                apartmentId = jo.getString("apartmentId");
            }
            if (jo.has("apartmentName")) {
                apartmentName = jo.getString("apartmentName");
            }
            if (jo.has("listFloor")) {
                JSONArray jsonArray = jo.getJSONArray("listFloor");
                for (int i = 0; i < jsonArray.length(); i++) {
                    Floor floor = new Floor(jsonArray.getJSONObject(i));
                    listFloor.add(floor);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getApartmentId() {
        return apartmentId;
    }

    public void setApartmentId(String apartmentId) {
        this.apartmentId = apartmentId;
    }

    public String getApartmentName() {
        return apartmentName;
    }

    public void setApartmentName(String apartmentName) {
        this.apartmentName = apartmentName;
    }

    public List<Floor> getListFloor() {
        return listFloor;
    }

    public void setListFloor(List<Floor> listFloor) {
        this.listFloor = listFloor;
    }

    @Override
    public String toString() {
        return "Apartment{" +
                "apartmentId='" + apartmentId + '\'' +
                ", apartmentName='" + apartmentName + '\'' +
                ", listFloor=" + listFloor +
                '}';
    }
}
