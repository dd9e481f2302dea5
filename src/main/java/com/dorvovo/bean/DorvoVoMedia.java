/*
 * Holds one media item read from a JSON object string, with every field kept as a string. The
 * constructor copies each known key it finds, and any key that is absent leaves its field null.
 * Setters can overwrite any value afterwards. The list position does not come from the JSON: a
 * container such as DorvoVoMediaGroup sets it after construction. toString prints every field,
 * including that position.
 */
package com.dorvovo.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class DorvoVoMedia implements Serializable {
    private String id;
    private String title;
    private String detailedIntro;
    private String excTeacherName;
    private String scanCount;
    private String lessonGroupId;
    private String isStudy;
    private String percentage;
    private String shareUrl;
    private String shareContent;
    private String videoUrls;
    private String createTime;
    private String updateTime;

    /**
     * Exceptions are caught and printed instead of being rethrown, so the caller gets an object
     * rather than an exception. Keys are read in the order written below, and reading stops at the
     * first one that fails. For example, if "id" is read and then "title" cannot be read, id keeps
     * its value and title and every later field stay null.
     */
    public DorvoVoMedia(String jsonStr) {
        try {
            JSONObject object = new JSONObject(jsonStr);
            // Each key is checked with has first, so a missing key is skipped instead of throwing,
            // and its field keeps the default null.
            if (object.has("id")) {
                this.id = object.getString("id");
            }
            if (object.has("title")) {
                this.title = object.getString("title");
            }
            if (object.has("detailedIntro")) {
                this.detailedIntro = object.getString("detailedIntro");
            }
            if (object.has("excTeacherName")) {
                this.excTeacherName = object.getString("excTeacherName");
            }
            if (object.has("scanCount")) {
                this.scanCount = object.getString("scanCount");
            }
            if (object.has("lessonGroupId")) {
                this.lessonGroupId = object.getString("lessonGroupId");
            }
            if (object.has("isStudy")) {
                this.isStudy = object.getString("isStudy");
            }
            if (object.has("percentage")) {
                this.percentage = object.getString("percentage");
            }
            if (object.has("shareUrl")) {
                this.shareUrl = object.getString("shareUrl");
            }
            if (object.has("shareContent")) {
                this.shareContent = object.getString("shareContent");
            }
            if (object.has("videoUrls")) {
                this.videoUrls = object.getString("videoUrls");
            }
            // updateTime is read before createTime, so a failure on updateTime also leaves
            // createTime null.
            if (object.has("updateTime")) {
                this.updateTime = object.getString("updateTime");
            }
            if (object.has("createTime")) {
                this.createTime = object.getString("createTime");
            }
        } catch (Exception e) {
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

    public String getExcTeacherName() {
        return excTeacherName;
    }

    public void setExcTeacherName(String excTeacherName) {
        this.excTeacherName = excTeacherName;
    }

    /**
     * This is the raw JSON text, so a caller that needs a count must parse it.
     */
    public String getScanCount() {
        return scanCount;
    }

    public void setScanCount(String scanCount) {
        this.scanCount = scanCount;
    }

    public String getLessonGroupId() {
        return lessonGroupId;
    }

    public void setLessonGroupId(String lessonGroupId) {
        this.lessonGroupId = lessonGroupId;
    }

    public String getIsStudy() {
        return isStudy;
    }

    public void setIsStudy(String isStudy) {
        this.isStudy = isStudy;
    }

    /**
     * Kept as the raw JSON string, with no numeric conversion or range check here.
     */
    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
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

    /**
     * Returned exactly as read, as one string. This class does not split it into separate URLs.
     */
    public String getVideoUrls() {
        return videoUrls;
    }

    public void setVideoUrls(String videoUrls) {
        this.videoUrls = videoUrls;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Stays -1 unless a containing list assigns a position. DorvoVoMediaGroup sets it
     * 1-based, so -1 means the item was built alone.
     */
    private int indexInList = -1;

    public int getIndexInList() {
        return indexInList;
    }

    /**
     * Accepts any int without checking it. DorvoVoMediaGroup passes i + 1, so the third video in
     * its array gets 3.
     */
    public void setIndexInList(int indexInList) {
        this.indexInList = indexInList;
    }

    /**
     * String concatenation prints an unset field as the text null inside the quotes, for example
     * title='null', so unset fields are visible in the output.
     */
    @Override
    public String toString() {
        return "DorvoVoMedia{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", detailedIntro='" + detailedIntro + '\'' +
                ", excTeacherName='" + excTeacherName + '\'' +
                ", scanCount='" + scanCount + '\'' +
                ", lessonGroupId='" + lessonGroupId + '\'' +
                ", isStudy='" + isStudy + '\'' +
                ", percentage='" + percentage + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", shareContent='" + shareContent + '\'' +
                ", videoUrls='" + videoUrls + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", createTime='" + createTime + '\'' +
                ", indexInList=" + indexInList +
                '}';
    }
}
