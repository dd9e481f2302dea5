/*
 * Holds one named group of a school's CameraBean entries, read by field name and Serializable so
 * it can be passed in a Bundle or an intent.
 */
package com.zalterix.ministry.model;

import com.zalterix.moments.activity.camera.CameraBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A group of a school's cameras (a grade or the campus) under its name. */
public class SchoolCameraBean implements Serializable {
    private String name;
    /**
     * Starts empty, so callers can iterate it without a null check unless a setter or an explicit
     * null in the data replaces it.
     */
    private List<CameraBean> cameraBeanList = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CameraBean> getCameraBeanList() {
        return cameraBeanList;
    }

    public void setCameraBeanList(List<CameraBean> cameraBeanList) {
        this.cameraBeanList = cameraBeanList;
    }
}
