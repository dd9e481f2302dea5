/*
 * Serializable record of one post: the author's uid and name, a title, a picture reference and a
 * creation time, all kept as Strings exactly as received. Because createTime is text, sorting it
 * or showing it as a date needs parsing by the caller. Every field is null until its setter is
 * called.
 */
package com.zalterix.microEdu;

import java.io.Serializable;

/** A post of the micro-education feed (feed.example/api/post/newest data[]). */
public class MicroEduBean implements Serializable {
    private String uid;
    private String userName;
    private String title;
    private String picture;
    private String createTime;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
