/*
 * Parses a JSON object string that describes a group of media items. Scalar fields are copied as
 * strings, and each element of the "videos" array becomes a DorvoVoMedia whose position is set
 * from its array index. DorvoVoRecommend and DorvoVoRecommendMediaGroup build instances from their
 * own arrays. The constructor does all the parsing. After that the object is a plain holder whose
 * setters can replace any field, including the whole video list.
 */
package com.dorvovo.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DorvoVoMediaGroup implements Serializable {
    private String id;
    private String title;
    private String bannerSmall;
    private String bannerCover;
    private String bannerHome;
    private String chapterCount;
    private String scanCount;
    private String course;
    private String teacherName;
    private String detailedIntro;
    private String shareUrl;
    private String shareContent;
    private String praiseCount;
    private String broadcastImg;
    private String mediaType;
    /**
     * Created before parsing starts, so it is non-null even when parsing fails, unless setVideos
     * later stores null.
     */
    private List<DorvoVoMedia> videos;

    /**
     * Exceptions are caught and printed, so a malformed string gives an object with null fields
     * and an empty video list. The scalar keys are read before "videos", so a failure among them
     * also leaves the video list empty.
     */
    public DorvoVoMediaGroup(String jsonStr) {
        videos = new ArrayList<DorvoVoMedia>();
        try {
            JSONObject js = new JSONObject(jsonStr);
            // Every scalar key is optional, and an absent key leaves its field null.
            if (js.has("id")) {
                this.id = js.getString("id");
            }
            if (js.has("title")) {
                this.title = js.getString("title");
            }
            if (js.has("bannerSmall")) {
                this.bannerSmall = js.getString("bannerSmall");
            }
            if (js.has("bannerCover")) {
                this.bannerCover = js.getString("bannerCover");
            }
            if (js.has("bannerHome")) {
                this.bannerHome = js.getString("bannerHome");
            }
            // Stored as given and never compared with the size of videos.
            if (js.has("chapterCount")) {
                this.chapterCount = js.getString("chapterCount");
            }
            if (js.has("scanCount")) {
                this.scanCount = js.getString("scanCount");
            }
            if (js.has("course")) {
                this.course = js.getString("course");
            }
            if (js.has("teacherName")) {
                this.teacherName = js.getString("teacherName");
            }
            if (js.has("detailedIntro")) {
                this.detailedIntro = js.getString("detailedIntro");
            }
            if (js.has("shareUrl")) {
                this.shareUrl = js.getString("shareUrl");
            }
            if (js.has("shareContent")) {
                this.shareContent = js.getString("shareContent");
            }
            if (js.has("praiseCount")) {
                this.praiseCount = js.getString("praiseCount");
            }
            if (js.has("broadcastImg")) {
                this.broadcastImg = js.getString("broadcastImg");
            }
            if (js.has("mediaType")) {
                this.mediaType = js.getString("mediaType");
            }
            // A missing "videos" key leaves the list empty. If reading an element throws, the
            // items built before it stay in the list and the rest are dropped, because the catch
            // below ends the loop.
            if (js.has("videos")) {
                JSONArray array = js.getJSONArray("videos");
                for (int i = 0; i < array.length(); i++) {
                    // Each element is passed as a string and parsed again by DorvoVoMedia,
                    // which itself never throws.
                    DorvoVoMedia media = new DorvoVoMedia(array.getString(i));
                    // positions are 1-based
                    media.setIndexInList(i + 1);
                    // Items keep array order. With three elements, list index 0 holds position 1
                    // and list index 2 holds position 3.
                    videos.add(media);
                }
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

    public String getBannerHome() {
        return bannerHome;
    }

    public void setBannerHome(String bannerHome) {
        this.bannerHome = bannerHome;
    }

    public String getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(String chapterCount) {
        this.chapterCount = chapterCount;
    }

    public String getScanCount() {
        return scanCount;
    }

    public void setScanCount(String scanCount) {
        this.scanCount = scanCount;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getDetailedIntro() {
        return detailedIntro;
    }

    public void setDetailedIntro(String detailedIntro) {
        this.detailedIntro = detailedIntro;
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

    public String getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(String praiseCount) {
        this.praiseCount = praiseCount;
    }

    /**
     * Returns the internal list itself, so a caller that adds or removes items changes this
     * group's contents.
     */
    public List<DorvoVoMedia> getVideos() {
        return videos;
    }

    /**
     * Stores the given list as it is, without renumbering. Each item keeps whatever indexInList it
     * already had.
     */
    public void setVideos(List<DorvoVoMedia> videos) {
        this.videos = videos;
    }

    public String getBroadcastImg() {
        return broadcastImg;
    }

    public void setBroadcastImg(String broadcastImg) {
        this.broadcastImg = broadcastImg;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Includes each video's own toString, so the output grows with the number of videos.
     */
    @Override
    public String toString() {
        return "DorvoVoMediaGroup{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", bannerSmall='" + bannerSmall + '\'' +
                ", bannerCover='" + bannerCover + '\'' +
                ", bannerHome='" + bannerHome + '\'' +
                ", chapterCount='" + chapterCount + '\'' +
                ", scanCount='" + scanCount + '\'' +
                ", course='" + course + '\'' +
                ", teacherName='" + teacherName + '\'' +
                ", detailedIntro='" + detailedIntro + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", shareContent='" + shareContent + '\'' +
                ", praiseCount='" + praiseCount + '\'' +
                ", broadcastImg='" + broadcastImg + '\'' +
                ", mediaType='" + mediaType + '\'' +
                ", videos=" + videos +
                '}';
    }
}
