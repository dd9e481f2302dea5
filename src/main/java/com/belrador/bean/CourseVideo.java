/*
 * Holds one lesson of a course group as String fields parsed from a JSON object; CourseDetail
 * creates one for each element of its "videos" array. Each key present in the JSON is copied to
 * the field of the same name. Absent keys leave null, and a parse failure is printed rather than
 * thrown. CourseDetail.getPreTimeStudyVideoIndex compares updateTime across lessons, so the text
 * format of that field decides which lesson it picks. Setters allow later edits, and toString
 * dumps every field.
 */
package com.belrador.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The only constructor takes JSON text. Implementing Serializable lets a CourseDetail, which holds
 * a list of these, be serialized together with its lessons.
 */
public class CourseVideo implements Serializable {
    /* 课时ID*/
    private String id;
    /*课时名称*/
    private String title;
    /*课时简介*/
    private String detailedIntro;
    /* 课时原价*/
    private String originalPrice;
    /*课时售价*/
    private String discountedPrice;
    /*主讲老师名称*/
    private String excTeacherName;
    /*学习量*/
    private String scanCount;
   /* 视频URL*/
    private String videoUrls;
  /*  课时 所属课程id*/
    private String lessonGroupId;
  /*  是否免费*/
    private String isFree;

    /**
     * Read from the "isStudy" key. It is kept as raw text with no boolean conversion, and is null
     * when absent.
     */
    private String isStudy;
  /*  是否购买*/
    private String isPay;
  /*  观看进度*/
    private String percentage;
  /*  辅导老师介绍*/
    private String teacherIntroduce;
  /*  辅导老师头像*/
    private String teacherHeader;
  /*  是否已收藏*/
    private String isFavorite;
  /*
    * 课时最后更新时间（用于找出最近学习的课时）
    */
    private String updateTime;
    /*课时分享链接*/
    private String shareUrl;
    /**
     * Read from the "shareContent" key; null when absent.
     */
    private String shareContent;
    /**
     * Read from the "vipPrice" key. It is a price kept as text, so callers must parse it.
     */
    private String vipPrice;
   /*视频URL类型*/
    private String videoUrlType;
    /**
     * Read from the "praiseCount" key. It is a count kept as text and is null when absent.
     */
    private String praiseCount;
    /**
     * groupObj must be the text of one flat JSON object. Each key is copied only when has() finds
     * it, in the order the fields are declared. For example, {"id":"5","updateTime":"x"} sets id
     * and updateTime and leaves every other field null.
     */
    public CourseVideo(String groupObj) {
        // Any exception is caught here, so fields read before a failure keep their values and the
        // rest stay null.
        try {
            // Malformed or null text fails at this parse, before any assignment, giving an
            // instance whose fields are all null.
            JSONObject jsonObject = new JSONObject(groupObj);
            if (jsonObject.has("id")) {
                this.id = jsonObject.getString("id");
            }
            if (jsonObject.has("title")) {
                this.title = jsonObject.getString("title");
            }
            if (jsonObject.has("detailedIntro")) {
                this.detailedIntro = jsonObject.getString("detailedIntro");
            }
            if (jsonObject.has("originalPrice")) {
                this.originalPrice = jsonObject.getString("originalPrice");
            }
            if (jsonObject.has("discountedPrice")) {
                this.discountedPrice = jsonObject.getString("discountedPrice");
            }
            if (jsonObject.has("excTeacherName")) {
                this.excTeacherName = jsonObject.getString("excTeacherName");
            }
            if (jsonObject.has("scanCount")) {
                this.scanCount = jsonObject.getString("scanCount");
            }
            // Kept as one raw string; no splitting or validation happens here.
            if (jsonObject.has("videoUrls")) {
                this.videoUrls = jsonObject.getString("videoUrls");
            }
            if (jsonObject.has("lessonGroupId")) {
                this.lessonGroupId = jsonObject.getString("lessonGroupId");
            }
            if (jsonObject.has("isFree")) {
                this.isFree = jsonObject.getString("isFree");
            }
            if (jsonObject.has("isStudy")) {
                this.isStudy = jsonObject.getString("isStudy");
            }
            if (jsonObject.has("isPay")) {
                this.isPay = jsonObject.getString("isPay");
            }
            if (jsonObject.has("percentage")) {
                this.percentage = jsonObject.getString("percentage");
            }
            if (jsonObject.has("teacherIntroduce")) {
                this.teacherIntroduce = jsonObject.getString("teacherIntroduce");
            }
            if (jsonObject.has("teacherHeader")) {
                this.teacherHeader = jsonObject.getString("teacherHeader");
            }
            if (jsonObject.has("isFavorite")) {
                this.isFavorite = jsonObject.getString("isFavorite");
            }
            // Stored verbatim, including an empty value. CourseDetail later skips empty or null
            // times when it looks for the lesson to resume.
            if (jsonObject.has("updateTime")) {
                this.updateTime = jsonObject.getString("updateTime");
            }

            // Reads from here on still run only if every earlier getString succeeded, because one
            // throw skips the rest of the block.
            if (jsonObject.has("shareUrl")) {
                this.shareUrl = jsonObject.getString("shareUrl");
            }
            if (jsonObject.has("shareContent")) {
                this.shareContent = jsonObject.getString("shareContent");
            }
            if (jsonObject.has("vipPrice")) {
                this.vipPrice = jsonObject.getString("vipPrice");
            }
            if (jsonObject.has("videoUrlType")) {
                this.videoUrlType = jsonObject.getString("videoUrlType");
            }
            if (jsonObject.has("praiseCount")) {
                this.praiseCount = jsonObject.getString("praiseCount");
            }
        } catch (Exception e) {
            // The stack trace is printed and the exception is not rethrown, so a CourseVideo is
            // always returned, even from bad input.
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

    public String getDetailedIntro() {
        return detailedIntro;
    }

    public void setDetailedIntro(String detailedIntro) {
        this.detailedIntro = detailedIntro;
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

    public String getExcTeacherName() {
        return excTeacherName;
    }

    public void setExcTeacherName(String excTeacherName) {
        this.excTeacherName = excTeacherName;
    }

    public String getScanCount() {
        return scanCount;
    }

    public void setScanCount(String scanCount) {
        this.scanCount = scanCount;
    }

    public String getVideoUrls() {
        return videoUrls;
    }

    public void setVideoUrls(String videoUrls) {
        this.videoUrls = videoUrls;
    }

    public String getLessonGroupId() {
        return lessonGroupId;
    }

    public void setLessonGroupId(String lessonGroupId) {
        this.lessonGroupId = lessonGroupId;
    }

    public String getIsFree() {
        return isFree;
    }

    public void setIsFree(String isFree) {
        this.isFree = isFree;
    }

    public String getIsStudy() {
        return isStudy;
    }

    public void setIsStudy(String isStudy) {
        this.isStudy = isStudy;
    }

    public String getIsPay() {
        return isPay;
    }

    public void setIsPay(String isPay) {
        this.isPay = isPay;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public String getTeacherIntroduce() {
        return teacherIntroduce;
    }

    public void setTeacherIntroduce(String teacherIntroduce) {
        this.teacherIntroduce = teacherIntroduce;
    }

    public String getTeacherHeader() {
        return teacherHeader;
    }

    public void setTeacherHeader(String teacherHeader) {
        this.teacherHeader = teacherHeader;
    }

    public String getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(String isFavorite) {
        this.isFavorite = isFavorite;
    }

    /**
     * May return null or an empty string. CourseDetail orders non-empty values by plain string
     * comparison.
     */
    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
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

    public String getVipPrice() {
        return vipPrice;
    }

    public void setVipPrice(String vipPrice) {
        this.vipPrice = vipPrice;
    }

    public String getVideoUrlType() {
        return videoUrlType;
    }

    public void setVideoUrlType(String videoUrlType) {
        this.videoUrlType = videoUrlType;
    }

    public String getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(String praiseCount) {
        this.praiseCount = praiseCount;
    }

    /**
     * Null fields print as null inside the quotes, the same as the literal text "null" would.
     * CourseDetail's toString embeds this output once per lesson.
     */
    @Override
    public String toString() {
        return "CourseVideo{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", detailedIntro='" + detailedIntro + '\'' +
                ", originalPrice='" + originalPrice + '\'' +
                ", discountedPrice='" + discountedPrice + '\'' +
                ", excTeacherName='" + excTeacherName + '\'' +
                ", scanCount='" + scanCount + '\'' +
                ", videoUrls='" + videoUrls + '\'' +
                ", lessonGroupId='" + lessonGroupId + '\'' +
                ", isFree='" + isFree + '\'' +
                ", isStudy='" + isStudy + '\'' +
                ", isPay='" + isPay + '\'' +
                ", percentage='" + percentage + '\'' +
                ", teacherIntroduce='" + teacherIntroduce + '\'' +
                ", teacherHeader='" + teacherHeader + '\'' +
                ", isFavorite='" + isFavorite + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", shareContent='" + shareContent + '\'' +
                ", vipPrice='" + vipPrice + '\'' +
                ", videoUrlType='" + videoUrlType + '\'' +
                ", praiseCount='" + praiseCount + '\'' +
                '}';
    }
}
