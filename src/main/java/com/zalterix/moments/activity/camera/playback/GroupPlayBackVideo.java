/*
 * A serializable group that pairs a title with the list of PlayBackVideo recordings shown under
 * it.
 */
package com.zalterix.moments.activity.camera.playback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The recordings of one day. */
public class GroupPlayBackVideo implements Serializable {
    private String title;
    /**
     * Starts as an empty list, so the getter returns a list until a caller sets null.
     */
    private List<PlayBackVideo> playBackVideoList = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<PlayBackVideo> getPlayBackVideoList() {
        return playBackVideoList;
    }

    public void setPlayBackVideoList(List<PlayBackVideo> playBackVideoList) {
        this.playBackVideoList = playBackVideoList;
    }
}
