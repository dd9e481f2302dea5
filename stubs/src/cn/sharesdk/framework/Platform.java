// Stand-in for ShareSDK's Platform (a share target such as WeChat) and its ShareParams (what is shared).
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {
    public abstract String getName();

    public static class ShareParams extends HashMap<String, Object> {
        public void setTitle(String title) { put("title", title); }
        public void setTitleUrl(String url) { put("titleUrl", url); }
        public void setText(String text) { put("text", text); }
        public void setImageUrl(String url) { put("imageUrl", url); }
    }
}
