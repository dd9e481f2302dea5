/*
 * Holds one campus camera as Gson reads it from the "cameraList" array of camera/findCameraList,
 * with field names matching the reply's keys. It is Serializable so CameraActivity can put it in
 * an intent extra and in the player fragment's arguments.
 */
package com.zalterix.moments.activity.camera;

import java.io.Serializable;

/** A campus camera: the class it shows, its device (sn, manufacturer 0 360 camera, 1 DaHua), stream and opening times. */
public class CameraBean implements Serializable {
    /**
     * Passed to the player as "CameraId"; being an int, it reads 0 when the reply omits it.
     */
    private int id;
    /**
     * Used both as the player's "CameraName" argument and wherever the camera is listed.
     */
    private String name;
    private String className;
    private String sn;
    /**
     * CameraActivity opens NewLiveVideoFragment only for the value 1, so every other value,
     * including a missing one read as 0, gets IJKVideoFragment.
     */
    private int manufacturer;
    private String thumbnail;
    private String liveUrl;
    private String openDays;
    private String openTime;
    private String tips;
    /**
     * openLive refuses a camera whose flag is false, and a reply that omits it leaves it false, so
     * such a camera cannot be opened from the list.
     */
    private boolean online;
    private boolean pushOn;
    private boolean dynamicPush;
    private boolean showLike;
    private boolean showTalk;
    /**
     * A plain int, so a missing value reads 0, never null.
     */
    private int peoples;
    private String schoolId;
    private String schoolName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getLiveUrl() {
        return liveUrl;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public String getOpenDays() {
        return openDays;
    }

    public void setOpenDays(String openDays) {
        this.openDays = openDays;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isPushOn() {
        return pushOn;
    }

    public void setPushOn(boolean pushOn) {
        this.pushOn = pushOn;
    }

    public boolean isDynamicPush() {
        return dynamicPush;
    }

    public void setDynamicPush(boolean dynamicPush) {
        this.dynamicPush = dynamicPush;
    }

    public boolean isShowLike() {
        return showLike;
    }

    public void setShowLike(boolean showLike) {
        this.showLike = showLike;
    }

    public boolean isShowTalk() {
        return showTalk;
    }

    public void setShowTalk(boolean showTalk) {
        this.showTalk = showTalk;
    }

    public int getPeoples() {
        return peoples;
    }

    public void setPeoples(int peoples) {
        this.peoples = peoples;
    }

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
}
