/*
 * Serializable notice record with an int id and its text content, filled through setters and
 * passed around as one object.
 */
package com.zalterix.helper;

import java.io.Serializable;

/** A camera notice of the school (camera/notice/find). */
public class NoticeContent implements Serializable {
    private int id;
    private String content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
