/*
 * Holds one named group of schools from the "groups" array of camera/findAreaSchools, read with
 * Gson by field name. It is Serializable so the groups can pass through a Bundle.
 */
package com.zalterix.ministry.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The schools of one area on the ministry page. */
public class GroupMinistryCameraBean implements Serializable {
    private String name;
    /**
     * The empty list stays when the reply lacks this key, because Gson builds the object through
     * its no-arg constructor; an explicit null in the reply would replace it.
     */
    private List<MinistryCameraBean> ministryCameraBeen = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<MinistryCameraBean> getMinistryCameraBeen() {
        return ministryCameraBeen;
    }

    public void setMinistryCameraBeen(List<MinistryCameraBean> ministryCameraBeen) {
        this.ministryCameraBeen = ministryCameraBeen;
    }
}
