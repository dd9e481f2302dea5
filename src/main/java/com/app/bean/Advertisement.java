/*
 * Holds one advertisement's display settings, filled either through setters or by parsing JSON
 * object text in the second constructor. That constructor copies each known key into its field
 * only when the key is present, so absent keys leave time at 0 and the string fields at null.
 * Every flag (isShow, isJump, isFullScreen, isJumpToOtherApp) is kept as the string received, and
 * this class never interprets any of them.
 */
package com.app.bean;

import org.json.JSONObject;

public class Advertisement {

    //展示多少秒
   private  int time;
    //跳转的地址
    private String url;
    //是否显示
    private String isShow;
    //是否可跳转
    private String isJump;
    //图片地址
    private String picture;
    //是否全屏显示
    private String isFullScreen;
    //是否跳到其他程序
    private String isJumpToOtherApp;
    //跳转的模块名
    private String moduleName;

    /**
     * Known values for moduleName; this class never compares moduleName against them, so any other
     * value is stored as received.
     */
    public static final String MODULE_NAME_EDU_BROADCAST = "dorvovo";
    public static final String MODULE_NAME_SCHOOL_ACTIVITY = "schoolActivity";
    public static final String MODULE_NAME_SCHOOL_ANNOUNCEMENT = "schoolAnnouncement";
    public static final String MODULE_NAME_SCHOOL_LIVE = "schoolLive";
    public static final String MODULE_NAME_SCHOOL_CARD = "schoolCard";
    public static final String MODULE_NAME_SCHOOL_EXECLESSON = "schoolExeclesson";
    public static final String MODULE_NAME_ENGLISH = "ttl";
    public static final String MODULE_NAME_EDUCATION_PAY = "educationPay";
    public static final String MODULE_NAME_MICRO_EDU = "microEdu";

    /**
     * Leaves every field at its default, 0 or null, for callers that fill it through the setters.
     */
    public Advertisement(){}

    /**
     * Keys are read in a fixed order inside one try block, so if a read throws, the keys after it
     * are skipped while fields already set keep their values. For example, {"time":5,"isShow":"1"}
     * yields time 5, isShow "1" and null for the other six strings.
     */
    public Advertisement(String jsonData){

        try {

            JSONObject jsonObject = new JSONObject(jsonData);

            // getInt fails when the value cannot be read as a number, which ends parsing here and
            // leaves url and all later fields null.
            if (jsonObject.has("time")){
                time = jsonObject.getInt("time");
            }
            if (jsonObject.has("url")){
                url = jsonObject.getString("url");
            }
            if (jsonObject.has("isShow")){
                isShow = jsonObject.getString("isShow");
            }
            if (jsonObject.has("isJump")){
                isJump = jsonObject.getString("isJump");
            }
            if (jsonObject.has("picture")){
                picture = jsonObject.getString("picture");
            }
            if (jsonObject.has("isFullScreen")){
                isFullScreen = jsonObject.getString("isFullScreen");
            }
            if (jsonObject.has("isJumpToOtherApp")){
                isJumpToOtherApp = jsonObject.getString("isJumpToOtherApp");
            }
            if (jsonObject.has("moduleName")){
                moduleName = jsonObject.getString("moduleName");
            }

        } catch (Exception e) {
            // Failures, including unparsable or null input, are only printed, and the object is
            // still built with whatever fields were set before the failure.
            e.printStackTrace();
        }
    }


    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIsShow() {
        return isShow;
    }

    public void setIsShow(String isShow) {
        this.isShow = isShow;
    }

    public String getIsJump() {
        return isJump;
    }

    public void setIsJump(String isJump) {
        this.isJump = isJump;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getIsFullScreen() {
        return isFullScreen;
    }

    public void setIsFullScreen(String isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    public String getIsJumpToOtherApp() {
        return isJumpToOtherApp;
    }

    public void setIsJumpToOtherApp(String isJumpToOtherApp) {
        this.isJumpToOtherApp = isJumpToOtherApp;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    @Override
    public String toString() {
        // Lists all eight fields, and any null is printed as the word null.
        return "Advertisement{" +
                "time=" + time +
                ", url='" + url + '\'' +
                ", isShow='" + isShow + '\'' +
                ", isJump='" + isJump + '\'' +
                ", picture='" + picture + '\'' +
                ", isFullScreen='" + isFullScreen + '\'' +
                ", isJumpToOtherApp='" + isJumpToOtherApp + '\'' +
                ", moduleName='" + moduleName + '\'' +
                '}';
    }
}
