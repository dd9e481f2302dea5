/*
 * Holds one school banner as Gson reads it from the "banners" array of camera/findAreaSchools,
 * with fields named like the reply's keys. It is Serializable so a list of them can travel in a
 * Bundle from the parser to the activity.
 */
package com.zalterix.ministry.model;

import java.io.Serializable;

/** A school shown in the camera banner: its id, name, picture and whether a camera is live. */
public class CameraBanner implements Serializable {
    private String id;
    private String name;
    private String bannerUrl;
    /**
     * Decides whether the banner page shows its live mark; it stays false when the reply omits it.
     */
    private boolean online;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
