/*
 * Builds one favorited-lesson record from a JSON object string, copying each known key into a
 * String field of the same name. Every key is optional: the constructor checks has() before
 * reading, so an absent key leaves its field null instead of failing. Parse errors are printed and
 * swallowed, so a malformed string yields an object whose unread fields stay null. Prices, counts
 * and flag-like values such as isGroup and isFree are kept as strings, and callers convert them.
 * The setters let callers overwrite any field after parsing.
 */
package com.belrador.bean;

import org.json.JSONObject;

/**
 * Not Serializable, unlike MyCourse and Recommend, so Java serialization of an object that holds a
 * Favorite fails at runtime.
 */
public class Favorite {
    private String id;
    /**
     * mobile and the id fields are stored exactly as given; none is checked for format or
     * presence.
     */
    private String mobile;
    private String lessonId;
    private String lessonGroupId;
    private String groupTitle;
    private String bannerSmall;
    private String bannerCover;
    /**
     * Counts and prices below stay as the raw strings from the JSON, so parse them before doing
     * arithmetic.
     */
    private String scanCount;
    private String originalPrice;
    private String discountedPrice;
    private String lessonCount;
    private String teacherName;
    /**
     * isGroup and isFree are string flags passed through unchanged from the JSON, so compare them
     * as text.
     */
    private String isGroup;
    private String difficultyName;
    private String subject;
    private String videoTitle;
    private String isFree;
    private String vipPrice;

    /**
     * Expects the text of a single JSON object. A null or non-object string makes the JSONObject
     * constructor throw, which leaves every field null.
     */
    public Favorite(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // Each has() check lets a record omit any key, and the keys are read in field
            // declaration order.
            if (object.has("id")) {
                id = object.getString("id");
            }
            if (object.has("mobile")) {
                mobile = object.getString("mobile");
            }
            if (object.has("lessonId")) {
                lessonId = object.getString("lessonId");
            }
            if (object.has("lessonGroupId")) {
                lessonGroupId = object.getString("lessonGroupId");
            }
            if (object.has("groupTitle")) {
                groupTitle = object.getString("groupTitle");
            }
            if (object.has("bannerSmall")) {
                bannerSmall = object.getString("bannerSmall");
            }
            if (object.has("bannerCover")) {
                bannerCover = object.getString("bannerCover");
            }
            if (object.has("scanCount")) {
                scanCount = object.getString("scanCount");
            }
            if (object.has("originalPrice")) {
                originalPrice = object.getString("originalPrice");
            }
            if (object.has("discountedPrice")) {
                discountedPrice = object.getString("discountedPrice");
            }
            if (object.has("lessonCount")) {
                lessonCount = object.getString("lessonCount");
            }
            if (object.has("teacherName")) {
                teacherName = object.getString("teacherName");
            }
            if (object.has("isGroup")) {
                isGroup = object.getString("isGroup");
            }
            if (object.has("difficultyName")) {
                difficultyName = object.getString("difficultyName");
            }
            if (object.has("subject")) {
                subject = object.getString("subject");
            }
            if (object.has("videoTitle")) {
                videoTitle = object.getString("videoTitle");
            }
            if (object.has("isFree")) {
                isFree = object.getString("isFree");
            }
            if (object.has("vipPrice")) {
                vipPrice = object.getString("vipPrice");
            }
        } catch (Exception e) {
            // Only logs the failure. Fields assigned before the error keep their values, so a
            // partly filled object is returned.
            e.printStackTrace();
        }
    }

    /**
     * The setters only replace the stored string; nothing checks the new value against the JSON.
     */
    public String getIsFree() {
        return isFree;
    }

    public void setIsFree(String isFree) {
        this.isFree = isFree;
    }

    /**
     * Getters return null for any key the JSON lacked, so callers must check before use.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getLessonGroupId() {
        return lessonGroupId;
    }

    public void setLessonGroupId(String lessonGroupId) {
        this.lessonGroupId = lessonGroupId;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public String getBannerSmall() {
        return bannerSmall;
    }

    public void setBannerSmall(String bannerSmall) {
        this.bannerSmall = bannerSmall;
    }

    public String getBannerCover() {
        return bannerCover;
    }

    public void setBannerCover(String bannerCover) {
        this.bannerCover = bannerCover;
    }

    public String getScanCount() {
        return scanCount;
    }

    public void setScanCount(String scanCount) {
        this.scanCount = scanCount;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getDiscountedPrice() {
        return discountedPrice;
    }

    public void setDiscountedPrice(String discountedPrice) {
        this.discountedPrice = discountedPrice;
    }

    public String getLessonCount() {
        return lessonCount;
    }

    public void setLessonCount(String lessonCount) {
        this.lessonCount = lessonCount;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(String isGroup) {
        this.isGroup = isGroup;
    }

    public String getDifficultyName() {
        return difficultyName;
    }

    public void setDifficultyName(String difficultyName) {
        this.difficultyName = difficultyName;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVipPrice() {
        return vipPrice;
    }

    public void setVipPrice(String vipPrice) {
        this.vipPrice = vipPrice;
    }

    /**
     * Lists every field, and a null field prints as null, which makes missing JSON keys easy to
     * spot in logs.
     */
    @Override
    public String toString() {
        return "Favorite{" +
                "id='" + id + '\'' +
                ", mobile='" + mobile + '\'' +
                ", lessonId='" + lessonId + '\'' +
                ", lessonGroupId='" + lessonGroupId + '\'' +
                ", groupTitle='" + groupTitle + '\'' +
                ", bannerSmall='" + bannerSmall + '\'' +
                ", bannerCover='" + bannerCover + '\'' +
                ", scanCount='" + scanCount + '\'' +
                ", originalPrice='" + originalPrice + '\'' +
                ", discountedPrice='" + discountedPrice + '\'' +
                ", lessonCount='" + lessonCount + '\'' +
                ", teacherName='" + teacherName + '\'' +
                ", isGroup='" + isGroup + '\'' +
                ", difficultyName='" + difficultyName + '\'' +
                ", subject='" + subject + '\'' +
                ", videoTitle='" + videoTitle + '\'' +
                ", isFree='" + isFree + '\'' +
                ", vipPrice='" + vipPrice + '\'' +
                '}';
    }
}
