/*
 * Serializable value object for one label in a grid: an id, a display name, a type, two code
 * strings and a selection flag, with plain getters and setters.
 */
package com.zalterix.moments.bean;

import java.io.Serializable;

public class LabelGridItem implements Serializable {
    private int id;

    private String labelGridName;

    private String type;

    private String faceCode;

    private String code;
    /**
     * 表示单个label 是否被选中
     */
    private boolean isFocused;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFaceCode() {
        return faceCode;
    }

    public void setFaceCode(String faceCode) {
        this.faceCode = faceCode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    public boolean isFocused() {
        return isFocused;
    }

    public void setFocused(boolean focused) {
        isFocused = focused;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabelGridName() {
        return labelGridName;
    }

    public void setLabelGridName(String labelGridName) {
        this.labelGridName = labelGridName;
    }

    /**
     * Prints every field and quotes the string fields, so a null string shows as null inside the
     * quotes.
     */
    @Override
    public String toString() {
        return "LabelGridItem{" +
                "id=" + id +
                ", labelGridName='" + labelGridName + '\'' +
                ", type='" + type + '\'' +
                ", faceCode='" + faceCode + '\'' +
                ", code='" + code + '\'' +
                ", isFocused=" + isFocused +
                '}';
    }
}
