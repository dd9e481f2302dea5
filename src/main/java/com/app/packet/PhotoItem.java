/*
 * Holds one album photo's id and address as plain mutable fields; both stay null until set.
 */
package com.app.packet;

/**
 * One photo of the user's profile album: its id and address.
 */
public class PhotoItem {
    private String id;
    private String url;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
