/*
 * Reads one course-progress record from a JSON object string into String fields named after its
 * keys. The constructor is the only way to fill it: there are no setters, so the values are fixed
 * once parsing ends. Each key is optional and an absent one leaves its field null, while a parse
 * error is printed and stops later fields from being read. The class is Serializable, and
 * Recommend also builds one for its last-lesson entry.
 */
package com.belrador.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Being Serializable lets a Recommend that holds one be serialized too.
 */
public class MyCourse implements Serializable {
    private String groupId;
    private String groupTitle;
    private String lessonId;
    private String videoTitle;
    /**
     * finishCount, lessonCount and percentage stay raw strings, so a progress display must parse
     * them itself.
     */
    private String finishCount;
    private String subject;
    private String lessonCount;
    private String isGroup;
    /**
     * isFinish and isStartStudy are text flags copied unchanged from the JSON.
     */
    private String isFinish;
    private String isStartStudy;
    private String bannerSmall;
    private String bannerCover;
    /**
     * percentage is not computed here from finishCount and lessonCount; it is whatever the JSON
     * gives.
     */
    private String percentage;

    /**
     * Expects one JSON object's text. Keys are read in field order, so an error while reading one
     * key skips all the keys that follow it.
     */
    public MyCourse(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("groupId")) {
                groupId = jsonObject.getString("groupId");
            }
            if (jsonObject.has("groupTitle")) {
                groupTitle = jsonObject.getString("groupTitle");
            }
            if (jsonObject.has("lessonId")) {
                lessonId = jsonObject.getString("lessonId");
            }
            if (jsonObject.has("videoTitle")) {
                videoTitle = jsonObject.getString("videoTitle");
            }
            if (jsonObject.has("finishCount")) {
                finishCount = jsonObject.getString("finishCount");
            }
            if (jsonObject.has("subject")) {
                subject = jsonObject.getString("subject");
            }
            if (jsonObject.has("lessonCount")) {
                lessonCount = jsonObject.getString("lessonCount");
            }
            if (jsonObject.has("isGroup")) {
                isGroup = jsonObject.getString("isGroup");
            }
            if (jsonObject.has("isFinish")) {
                isFinish = jsonObject.getString("isFinish");
            }
            if (jsonObject.has("isStartStudy")) {
                isStartStudy = jsonObject.getString("isStartStudy");
            }
            if (jsonObject.has("bannerSmall")) {
                bannerSmall = jsonObject.getString("bannerSmall");
            }
            if (jsonObject.has("bannerCover")) {
                bannerCover = jsonObject.getString("bannerCover");
            }
            if (jsonObject.has("percentage")) {
                percentage = jsonObject.getString("percentage");
            }
        } catch (Exception e) {
            // Only logs, so the caller still gets an object, with null in every field not yet
            // reached.
            e.printStackTrace();
        }
    }

    /**
     * Getters return null wherever the JSON omitted the key.
     */
    public String getGroupId() {
        return groupId;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public String getLessonId() {
        return lessonId;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public String getFinishCount() {
        return finishCount;
    }

    public String getSubject() {
        return subject;
    }

    public String getLessonCount() {
        return lessonCount;
    }

    public String getIsGroup() {
        return isGroup;
    }

    public String getIsFinish() {
        return isFinish;
    }

    public String getIsStartStudy() {
        return isStartStudy;
    }

    public String getBannerSmall() {
        return bannerSmall;
    }

    public String getBannerCover() {
        return bannerCover;
    }

    public String getPercentage() {
        return percentage;
    }

    /**
     * Prints every field, so a partly parsed record shows which keys were missing.
     */
    @Override
    public String toString() {
        return "MyCourse{" +
                "groupId='" + groupId + '\'' +
                ", groupTitle='" + groupTitle + '\'' +
                ", lessonId='" + lessonId + '\'' +
                ", videoTitle='" + videoTitle + '\'' +
                ", finishCount='" + finishCount + '\'' +
                ", subject='" + subject + '\'' +
                ", lessonCount='" + lessonCount + '\'' +
                ", isGroup='" + isGroup + '\'' +
                ", isFinish='" + isFinish + '\'' +
                ", isStartStudy='" + isStartStudy + '\'' +
                ", bannerSmall='" + bannerSmall + '\'' +
                ", bannerCover='" + bannerCover + '\'' +
                ", percentage='" + percentage + '\'' +
                '}';
    }
}
