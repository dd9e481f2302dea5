/*
 * Models the detail view of one course group and its lessons, built from JSON text whose fields
 * sit inside a nested "group" object. The constructor copies each known key of "group" into a
 * String field. It then turns each element of group's "videos" array into a CourseVideo and
 * appends them in array order. getPreTimeStudyVideoIndex scans that list for the lesson with the
 * greatest non-empty updateTime and returns its position, which indexes into getVideos(). Missing
 * keys leave fields null, and a parse failure is printed and swallowed, so a partly filled object
 * can result.
 */
package com.belrador.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * There is no no-argument constructor, so every instance is created from JSON text and any later
 * change goes through the setters.
 */
public class CourseDetail implements Serializable {
    /* 课程组ID*/
    private String id;
    /*课程组名称*/
    private String title;
    /*原价*/
    private String originalPrice;
    /*售价*/
    private String discountedPrice;
   /* 课程组图片*/
    private String bannerCover;
   /* 浏览数*/
    private String scanCount;
    /*总课时*/
    private String lessonCount;
    /*难度名称*/
    private String difficultyName;
    /* 老师名称*/
    private String teacherName;
    /* 是否购买*/
    private String isPay;
    /* 是否已学完*/
    private String isFinish;
    /* 已学习课时数*/
    private String finishLessonCount;
    /* 课程简介*/
    private String detailedIntro;
    /* 是否免费*/
    private String isFree;
    /*是否已收藏*/
    private String isFavorite;
    /*真实售价*/
    private String realPayPrice;
   /* 课程分享链接*/
    private String shareUrl;
    /**
     * Read from the "shareContent" key inside "group"; null when absent.
     */
    private String shareContent;
    /**
     * Read from the "mediaType" key inside "group" and kept as raw text; nothing in this class
     * interprets it.
     */
    private String mediaType;
    private String vipPrice;
    /*老师介绍*/
    private  String teacherIntroduce;
    /**
     * Read from the "schoolName" key inside "group"; null when absent.
     */
    private  String schoolName;
    /*章节数*/
    private  String chapterCount;
    /**
     * Read from the "praiseCount" key inside "group". It is a count kept as text, so callers must
     * parse it.
     */
    private  String praiseCount;
    /* 包含课程*/
    private ArrayList<CourseVideo> videos = new ArrayList<>();


    /**
     * groupObj is the outer JSON text. Only its "group" member is read and all other top-level
     * keys are ignored. For example, {"group":{"id":"3","videos":[{...},{...}]}} yields id "3" and
     * two CourseVideo entries.
     */
    public CourseDetail(String groupObj) {

        try {
            // Malformed or null text fails here, so every field stays null and videos stays empty.
            JSONObject jsonObject = new JSONObject(groupObj);
            // Without a "group" key the constructor finishes silently with all fields null and an
            // empty lesson list.
            if (jsonObject.has("group")) {
                // getJSONObject throws if "group" is not an object. The catch below then leaves
                // every field unset.
                JSONObject group = jsonObject.getJSONObject("group");
                    if (group.has("id")) {
                        this.id = group.getString("id");
                    }
                    if (group.has("title")) {
                        this.title = group.getString("title");
                    }
                    if (group.has("originalPrice")) {
                        this.originalPrice = group.getString("originalPrice");
                    }
                    if (group.has("discountedPrice")) {
                        this.discountedPrice = group.getString("discountedPrice");
                    }
                    if (group.has("bannerCover")) {
                        this.bannerCover = group.getString("bannerCover");
                    }
                    if (group.has("scanCount")) {
                        this.scanCount = group.getString("scanCount");
                    }
                    if (group.has("lessonCount")) {
                        this.lessonCount = group.getString("lessonCount");
                    }
                    if (group.has("difficultyName")) {
                        this.difficultyName = group.getString("difficultyName");
                    }
                    if (group.has("teacherName")) {
                        this.teacherName = group.getString("teacherName");
                    }
                    if (group.has("isPay")) {
                        this.isPay = group.getString("isPay");
                    }
                    if (group.has("isFinish")) {
                        this.isFinish = group.getString("isFinish");
                    }
                    if (group.has("finishLessonCount")) {
                        this.finishLessonCount = group.getString("finishLessonCount");
                    }

                    if (group.has("detailedIntro")) {
                        this.detailedIntro = group.getString("detailedIntro");
                    }
                    if (group.has("isFree")) {
                        this.isFree = group.getString("isFree");
                    }
                    if (group.has("isFavorite")) {
                        this.isFavorite = group.getString("isFavorite");
                    }
                    if (group.has("realPayPrice")) {
                        this.realPayPrice = group.getString("realPayPrice");
                    }
                    if (group.has("shareUrl")) {
                        this.shareUrl = group.getString("shareUrl");
                    }
                    if (group.has("shareContent")) {
                        this.shareContent = group.getString("shareContent");
                    }
                    if (group.has("mediaType")) {
                        this.mediaType = group.getString("mediaType");
                    }
                    if (group.has("vipPrice")) {
                        this.vipPrice = group.getString("vipPrice");
                    }
                    if (group.has("teacherIntroduce")) {
                        this.teacherIntroduce = group.getString("teacherIntroduce");
                    }
                    if (group.has("schoolName")) {
                        this.schoolName = group.getString("schoolName");
                    }
                    if (group.has("chapterCount")) {
                        this.chapterCount = group.getString("chapterCount");
                    }
                    if (group.has("praiseCount")) {
                        this.praiseCount = group.getString("praiseCount");
                    }



                // The lessons are parsed after all scalar fields. A failure inside the array
                // therefore cannot undo fields that were already copied.
                if (group.has("videos")) {
                    JSONArray object = group.getJSONArray("videos");
                    // Appending in array order keeps each list index equal to the element's
                    // position in the JSON array, and getPreTimeStudyVideoIndex relies on that
                    // match.
                    for (int k = 0; k < object.length(); k++) {
                        // Each element is passed on as text and parsed again by the CourseVideo
                        // constructor. That constructor swallows its own errors, so a bad element
                        // still adds a CourseVideo with null fields. If getString itself throws,
                        // the outer catch ends the loop and keeps the lessons added so far.
                        CourseVideo courseVideo = new CourseVideo(object.getString(k));
                        this.videos.add(courseVideo);
                    }
                }
            }

        } catch (Exception e) {
            // The stack trace is printed and the exception is not rethrown, so callers cannot tell
            // a full parse from a partial one.
            e.printStackTrace();
        }
    }


    /**
     * Returns the index of the lesson whose updateTime is greatest under String.compareTo,
     * skipping null or empty times, or -1 when no lesson has one. The comparison is strict, so on
     * a tie the earlier lesson wins. For updateTimes b, empty, c, c the result is 2.
     */
    public int getPreTimeStudyVideoIndex() {
        // This stays -1 when the list is empty or every updateTime is null or empty. Callers must
        // check for it before indexing.
        int videoIndex = -1;
        CourseVideo preTimeStudyVideo = null;
        for (int k = 0; k < videos.size(); k++) {
            CourseVideo video = videos.get(k);
            // TextUtils.isEmpty treats null and "" alike, so such lessons are never picked and
            // compareTo never receives a null.
            if (!TextUtils.isEmpty(video.getUpdateTime())) {
                // compareTo orders strings character by character, not as numbers or instants. It
                // only gives a chronological result when every time uses the same fixed-width
                // format; for example, "9" ranks above "10".
                if (preTimeStudyVideo == null || video.getUpdateTime().compareTo(preTimeStudyVideo.getUpdateTime()) > 0) {
                    videoIndex = k;
                    preTimeStudyVideo = video;
                }
            }
        }
        return videoIndex;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getLessonCount() {
        return lessonCount;
    }

    public void setLessonCount(String lessonCount) {
        this.lessonCount = lessonCount;
    }

    public String getDifficultyName() {
        return difficultyName;
    }

    public void setDifficultyName(String difficultyName) {
        this.difficultyName = difficultyName;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getIsPay() {
        return isPay;
    }

    public void setIsPay(String isPay) {
        this.isPay = isPay;
    }

    public String getIsFinish() {
        return isFinish;
    }

    public void setIsFinish(String isFinish) {
        this.isFinish = isFinish;
    }

    public String getFinishLessonCount() {
        return finishLessonCount;
    }

    public void setFinishLessonCount(String finishLessonCount) {
        this.finishLessonCount = finishLessonCount;
    }


    public String getDetailedIntro() {
        return detailedIntro;
    }

    public void setDetailedIntro(String detailedIntro) {
        this.detailedIntro = detailedIntro;
    }

    public String getIsFree() {
        return isFree;
    }

    public void setIsFree(String isFree) {
        this.isFree = isFree;
    }


    public String getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(String isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getRealPayPrice() {
        return realPayPrice;
    }

    public void setRealPayPrice(String realPayPrice) {
        this.realPayPrice = realPayPrice;
    }


    /**
     * Returns the live list itself. Changes a caller makes to it change this object and shift the
     * indices that getPreTimeStudyVideoIndex reports.
     */
    public ArrayList<CourseVideo> getVideos() {
        return videos;
    }

    /**
     * Stores the given list reference as is. It must be non-null, because
     * getPreTimeStudyVideoIndex calls size() on it.
     */
    public void setVideos(ArrayList<CourseVideo> videos) {
        this.videos = videos;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getVipPrice() {
        return vipPrice;
    }

    public void setVipPrice(String vipPrice) {
        this.vipPrice = vipPrice;
    }

    public String getTeacherIntroduce() {
        return teacherIntroduce;
    }

    public void setTeacherIntroduce(String teacherIntroduce) {
        this.teacherIntroduce = teacherIntroduce;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(String chapterCount) {
        this.chapterCount = chapterCount;
    }

    public String getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(String praiseCount) {
        this.praiseCount = praiseCount;
    }

    /**
     * ArrayList's toString calls toString on each CourseVideo, so the output grows with the number
     * of lessons.
     */
    @Override
    public String toString() {
        return "CourseDetail{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", originalPrice='" + originalPrice + '\'' +
                ", discountedPrice='" + discountedPrice + '\'' +
                ", bannerCover='" + bannerCover + '\'' +
                ", scanCount='" + scanCount + '\'' +
                ", lessonCount='" + lessonCount + '\'' +
                ", difficultyName='" + difficultyName + '\'' +
                ", teacherName='" + teacherName + '\'' +
                ", isPay='" + isPay + '\'' +
                ", isFinish='" + isFinish + '\'' +
                ", finishLessonCount='" + finishLessonCount + '\'' +
                ", detailedIntro='" + detailedIntro + '\'' +
                ", isFree='" + isFree + '\'' +
                ", isFavorite='" + isFavorite + '\'' +
                ", realPayPrice='" + realPayPrice + '\'' +
                ", mediaType='" + mediaType + '\'' +
                ", vipPrice='" + vipPrice + '\'' +
                ", videos=" + videos +
                ", shareUrl='" + shareUrl + '\'' +
                ", shareContent='" + shareContent + '\'' +
                ", teacherIntroduce='" + teacherIntroduce + '\'' +
                ", schoolName='" + schoolName + '\'' +
                ", chapterCount='" + chapterCount + '\'' +
                ", praiseCount='" + praiseCount + '\'' +
                '}';
    }
}
