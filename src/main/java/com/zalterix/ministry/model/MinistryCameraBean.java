/*
 * Holds one school entry within a group, as Gson reads it by field name from the
 * camera/findAreaSchools reply. It is Serializable so it can travel inside a group in a Bundle.
 */
package com.zalterix.ministry.model;

import java.io.Serializable;

/** A school on the ministry page: its first camera (sn, manufacturer) and picture. */
public class MinistryCameraBean implements Serializable {
    private String schoolId;
    private String schoolName;
    private String sn;
    /**
     * A plain int, so it reads 0 when the reply omits it; CameraActivity compares its own camera's
     * manufacturer with 1 to choose a player.
     */
    private int manufacturer;
    private String thumbnail;
    /**
     * Stays false when the reply omits it.
     */
    private boolean online;

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(int manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
