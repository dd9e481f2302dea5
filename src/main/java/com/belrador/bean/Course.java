/*
 * Holds one course group summary as plain strings, filled either through setters after the
 * no-argument constructor or by parsing the text of a JSON object whose keys match the field
 * names. Every value is kept as a String, including prices, counts and flags, so callers parse
 * numbers and flags themselves. A key missing from the JSON leaves its field null. The class
 * implements Serializable so an instance can go through Java serialization, and toString prints
 * every field for logging.
 */
package com.belrador.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Every field starts as null and nothing here checks or normalizes a value, so an empty string or
 * odd text from the JSON is stored exactly as received.
 */
public class Course implements Serializable {
   /* 课程组ID*/
    private String id;
    /* 名称*/
    private String title;
   /* 原价*/
    private String originalPrice;
    /*售价*/
    private String discountedPrice;
    /* 浏览量*/
    private String scanCount;
    /*课时数量*/
    private String lessonCount;
    /*课程名称*/
    private String course;
    /*学科名称*/
    private String subject;
    /*年级名称*/
    private String grade;
    /*难度等级*/
    private String difficulty;
    /*难度名称*/
    private String difficultyName;
   /*老师名称*/
    private String teacherName;
  /*  是否购买过*/
    private String isPay;
    /*是否已学完*/
    private String isFinish;
    /* 已学习课时数 */
    private String finishLessonCount;
    /* banner首页大图*/
    private String bannerHome;
    /*banner小图*/
    private String bannerSmall;
    /*课程banner封面图*/
    private String bannerCover;
    /*是否免费*/
    private String isFree;
    /**
     * Read from the "vipPrice" key. Like the other prices it is stored as text and is null when
     * the key is absent.
     */
    private String vipPrice;
    /**
     * Leaves every field null. Use this constructor when the object is filled through setters
     * instead of from JSON.
     */
    public Course() {

    }

    /**
     * groupObj must be the text of a single flat object whose keys sit at the top level; nested
     * objects are not searched. Keys are read in field order, and only keys that has() reports are
     * copied, so absent keys leave their fields null. For example, {"id":"7","title":"Math"} gives
     * id "7", title "Math" and nulls elsewhere.
     */
    public Course(String groupObj) {

        // Any exception inside this block is caught, including bad JSON and a failed getString.
        // Fields read before the failure keep their values, later ones stay null, and the caller
        // gets no signal.
        try {
            // Malformed or null text fails here, before any field is assigned, so the result is an
            // object with every field null.
            JSONObject jsonObject = new JSONObject(groupObj);
            if (jsonObject.has("id")) {
                // getString throws if the value under a present key cannot be returned as a
                // string. That exception skips every read below it.
                this.id = jsonObject.getString("id");
            }
            if (jsonObject.has("title")) {
                this.title = jsonObject.getString("title");
            }
            if (jsonObject.has("originalPrice")) {
                this.originalPrice = jsonObject.getString("originalPrice");
            }
            if (jsonObject.has("discountedPrice")) {
                this.discountedPrice = jsonObject.getString("discountedPrice");
            }
            if (jsonObject.has("scanCount")) {
                this.scanCount = jsonObject.getString("scanCount");
            }
            if (jsonObject.has("lessonCount")) {
                this.lessonCount = jsonObject.getString("lessonCount");
            }
            if (jsonObject.has("course")) {
                this.course = jsonObject.getString("course");
            }
            if (jsonObject.has("subject")) {
                this.subject = jsonObject.getString("subject");
            }
            if (jsonObject.has("grade")) {
                this.grade = jsonObject.getString("grade");
            }
            if (jsonObject.has("difficulty")) {
                this.difficulty = jsonObject.getString("difficulty");
            }
            if (jsonObject.has("difficultyName")) {
                this.difficultyName = jsonObject.getString("difficultyName");
            }
            if (jsonObject.has("teacherName")) {
                this.teacherName = jsonObject.getString("teacherName");
            }
            if (jsonObject.has("isPay")) {
                this.isPay = jsonObject.getString("isPay");
            }
            if (jsonObject.has("isFinish")) {
                this.isFinish = jsonObject.getString("isFinish");
            }
            if (jsonObject.has("finishLessonCount")) {
                this.finishLessonCount = jsonObject.getString("finishLessonCount");
            }
            if (jsonObject.has("bannerHome")) {
                this.bannerHome = jsonObject.getString("bannerHome");
            }
            if (jsonObject.has("bannerSmall")) {
                this.bannerSmall = jsonObject.getString("bannerSmall");
            }
            if (jsonObject.has("bannerCover")) {
                this.bannerCover = jsonObject.getString("bannerCover");
            }
            if (jsonObject.has("isFree")) {
                this.isFree = jsonObject.getString("isFree");
            }
            if (jsonObject.has("vipPrice")) {
                this.vipPrice = jsonObject.getString("vipPrice");
            }

        } catch (Exception e) {
            // The stack trace is printed and the exception is not rethrown, so the constructor
            // always returns normally.
            e.printStackTrace();
        }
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

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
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

    /**
     * Returns the raw flag text with no boolean conversion, so callers must compare the string
     * themselves and also handle null.
     */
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

    public String getBannerHome() {
        return bannerHome;
    }

    public void setBannerHome(String bannerHome) {
        this.bannerHome = bannerHome;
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

    public String getIsFree() {
        return isFree;
    }

    public void setIsFree(String isFree) {
        this.isFree = isFree;
    }

    public String getVipPrice() {
        return vipPrice;
    }

    public void setVipPrice(String vipPrice) {
        this.vipPrice = vipPrice;
    }

    /**
     * String concatenation renders a null field as null inside the quotes. That makes a missing
     * value look the same as the literal text "null" from the server.
     */
    @Override
    public String toString() {
        return "Course{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", originalPrice='" + originalPrice + '\'' +
                ", discountedPrice='" + discountedPrice + '\'' +
                ", scanCount='" + scanCount + '\'' +
                ", lessonCount='" + lessonCount + '\'' +
                ", course='" + course + '\'' +
                ", subject='" + subject + '\'' +
                ", grade='" + grade + '\'' +
                ", difficulty='" + difficulty + '\'' +
                ", difficultyName='" + difficultyName + '\'' +
                ", teacherName='" + teacherName + '\'' +
                ", isPay='" + isPay + '\'' +
                ", isFinish='" + isFinish + '\'' +
                ", finishLessonCount='" + finishLessonCount + '\'' +
                ", bannerHome='" + bannerHome + '\'' +
                ", bannerSmall='" + bannerSmall + '\'' +
                ", bannerCover='" + bannerCover + '\'' +
                ", isFree='" + isFree + '\'' +
                ", vipPrice='" + vipPrice + '\'' +
                '}';
    }


}
