/*
 * JavaScript bridge for the announcement and notice pages. It returns the announcement id from the
 * activity's bundle, and on the page's request it opens the comment screen, the share sheet or the
 * video player. The comment screen is started through a handler so it runs on the thread that
 * built the bridge.
 */
package com.zalterix.moments.activity.web;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tortator.activity.PlayVideoActivity;
import com.tortator.core.BaseWebAppInterface;
import com.zalterix.moments.activity.announcement.CommentActivity;
import com.zalterix.moments.activity.moments.ShareUtil;

public class WebAppInterface extends BaseWebAppInterface {
    private Handler mHandler = new Handler();
    private String announcementId;

    /**
     * Package-private, so only classes in this package can create it.
     */
    WebAppInterface(Context context) {
        super(context);
    }

    @JavascriptInterface
    @Override
    public String getHtmlContent() {
        return "";
    }

    @JavascriptInterface
    public String getAnnouncementId() {
        // Returns "StringKey" from the bundle, the announcement id as text, or null when the
        // bundle lacks the key.
        return getBundle().getString("StringKey");
    }

    @JavascriptInterface
    public void getAnnouncementCommentDo() {
        Log.e("LOG", "getLessonListenContent");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // CommentActivity receives the id as the string extra "Id".
                Intent intent = new Intent(mContext, CommentActivity.class);
                intent.putExtra("Id", getAnnouncementId());
                mContext.startActivity(intent);
            }
        });
    }

    @JavascriptInterface
    public void getShareAnnouncementDo(String areaString, String id, String title, String mShareContent) {
        Log.e("LOG", "getShareAnnouncementDo");
        //分享内容
        String url = "https://api.school-app.example/mobileservice/"
                + areaString + "?"
                + "announcementId=" + id;
        ShareUtil.showShareApp(mContext, null, true, url, title, mShareContent);
    }

    @JavascriptInterface
    public void playVideo(String videoUrl) {
        // Passes the page's video URL straight to PlayVideoActivity.actionStart.
        PlayVideoActivity.actionStart(mContext,videoUrl);
    }

}
