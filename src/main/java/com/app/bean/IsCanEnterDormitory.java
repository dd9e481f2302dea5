/*
 * Parses a JSON status reply about the dormitory helper into string fields. It follows the same
 * pattern as IsCanEnterDoor, adds manager and order flags, and gives a fallback text when no
 * message was sent.
 */
package com.app.bean;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 是否可以看宿管助手内容
 */
public class IsCanEnterDormitory {
    private String result;
    private String state;
    /**
     * isManager and isDormManager come from separate keys; nothing here combines or checks them
     * against each other.
     */
    private String isManager;//是否所教班级宿舍老师
    private String isDormManager;//是否是宿管老师
    private String isOpen;//是否开通宿管助手
    /**
     * Like the other flags, this is kept as the raw string, so callers must compare it themselves.
     * It is null when the key was absent or parsing stopped early.
     */
    private String isCanUse;//是否可以使用
    private String isShowOrder;//是否显示订单
    private String isShowMobilePay;//是否显示手机支付
    private String cannotUseTip;//文案
    private String expireTime;//过期时间


    public IsCanEnterDormitory(String json){
        try{
            // Parsing happens first, so input that is not a JSON object throws before any field is
            // set, and the catch leaves every field null.
            JSONObject jsonObject = new JSONObject(json);
            // Keys are read one at a time in this order; if a later read throws, the fields
            // already read keep their values.
            if(jsonObject.has("result")){
                this.result=jsonObject.getString("result");
            }
            if(jsonObject.has("state")){
                this.state=jsonObject.getString("state");
            }
            if(jsonObject.has("isManager")){
                this.isManager=jsonObject.getString("isManager");
            }
            if(jsonObject.has("isDormManager")){
                this.isDormManager=jsonObject.getString("isDormManager");
            }
            if(jsonObject.has("isOpen")){
                this.isOpen=jsonObject.getString("isOpen");
            }
            if(jsonObject.has("isCanUse")){
                this.isCanUse=jsonObject.getString("isCanUse");
            }
            if(jsonObject.has("isShowOrder")){
                this.isShowOrder=jsonObject.getString("isShowOrder");
            }
            if(jsonObject.has("isShowMobilePay")){
                this.isShowMobilePay=jsonObject.getString("isShowMobilePay");
            }
            if(jsonObject.has("cannotUseTip")){
                this.cannotUseTip=jsonObject.getString("cannotUseTip");
            }
            if(jsonObject.has("expireTime")){
                this.expireTime=jsonObject.getString("expireTime");
            }
        }catch (Exception e){
            // Every exception type is caught, not only JSONException, and only its stack trace is
            // printed. The caller gets an object either way and can tell a failed parse from a
            // sparse reply only by the nulls.
            e.printStackTrace();
        }
    }

    public String getResult() {
        return result;
    }

    public String getState() {
        return state;
    }

    public String getIsManager() {
        return isManager;
    }

    public String getIsDormManager() {
        return isDormManager;
    }

    public String getIsOpen() {
        return isOpen;
    }

    public String getIsCanUse() {
        return isCanUse;
    }

    public String getIsShowOrder() {
        return isShowOrder;
    }

    public String getIsShowMobilePay() {
        return isShowMobilePay;
    }

    public String getCannotUseTip() {
        // A null or empty tip falls back to a fixed message, so this getter never returns null.
        if(!TextUtils.isEmpty(cannotUseTip)){
            return cannotUseTip;
        }else {
            return "您所在的学校还没有开通宿管查询";
        }
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setIsManager(String isManager) {
        this.isManager = isManager;
    }

    public void setIsDormManager(String isDormManager) {
        this.isDormManager = isDormManager;
    }

    public void setIsOpen(String isOpen) {
        this.isOpen = isOpen;
    }

    public void setIsCanUse(String isCanUse) {
        this.isCanUse = isCanUse;
    }

    public void setIsShowOrder(String isShowOrder) {
        this.isShowOrder = isShowOrder;
    }

    public void setIsShowMobilePay(String isShowMobilePay) {
        this.isShowMobilePay = isShowMobilePay;
    }

    /**
     * Stores the value as given; an empty value still reads back as the fallback through
     * getCannotUseTip.
     */
    public void setCannotUseTip(String cannotUseTip) {
        this.cannotUseTip = cannotUseTip;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    @Override
    public String toString() {
        // Shows the stored cannotUseTip, not the fallback from its getter, so a missing tip prints
        // as null.
        return "IsCanEnterDormitory{" +
                "result='" + result + '\'' +
                ", state='" + state + '\'' +
                ", isManager='" + isManager + '\'' +
                ", isDormManager='" + isDormManager + '\'' +
                ", isOpen='" + isOpen + '\'' +
                ", isCanUse='" + isCanUse + '\'' +
                ", isShowOrder='" + isShowOrder + '\'' +
                ", isShowMobilePay='" + isShowMobilePay + '\'' +
                ", cannotUseTip='" + cannotUseTip + '\'' +
                ", expireTime='" + expireTime + '\'' +
                '}';
    }
}
