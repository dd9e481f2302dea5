/*
 * Serializable bean of an id, a title and a share link, so it can be put whole into an Intent or
 * Bundle; its fields stay null until set.
 */
package com.pelvavik.bean;

import java.io.Serializable;

/**
 * A home page banner article as BannerDetailActivity shows and shares it.
 */
public class Banner implements Serializable {
    private String id;
    private String title;
    private String shareUrl;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getShareUrl() { return shareUrl; }
    public void setShareUrl(String shareUrl) { this.shareUrl = shareUrl; }
}
