/*
 * A serializable record of one recording with four String fields read and written through plain
 * getters and setters.
 */
package com.zalterix.moments.activity.camera.playback;

import java.io.Serializable;

/** A recording of a camera (/api/video/list): its name, start time, length and url. */
public class PlayBackVideo implements Serializable {
    private String name;
    /**
     * startTime and duration stay Strings; any parsing into times or numbers is left to the code
     * that reads them.
     */
    private String startTime;
    private String duration;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
