/*
 * Bridges the activity detail web page to the app, and the hosting activity must call setBundle
 * before the page loads. getId and getType return the activity id and type stored in that bundle.
 * getContentDo opens one of four allowed native screens, passing those two values as extras.
 * attendActivity hands the page's join request to a callback that the activity supplies.
 */
package com.zalterix.moments.activity.web;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tortator.core.BaseWebAppInterface;
import com.zalterix.moments.activity.competition.CompetitionCommentActivity;
import com.zalterix.moments.activity.competition.CompetitionPraiseScoreActivity;
import com.zalterix.moments.activity.competition.HonorRollActivity;
import com.zalterix.moments.activity.competition.MomentsHonorRollActivity;

import java.util.Arrays;
import java.util.List;

public class CommonAppInterface extends BaseWebAppInterface {
    /**
     * Created on the main thread, where the activity builds this object. Calls from JavaScript
     * arrive on a WebView background thread, so getContentDo posts the screen launch back here.
     */
    private Handler mHandler = new Handler();
    private String Id;
    /** The screens that read the "Id" and "activityType" extras getContentDo sends; a page may open only these. */
    private static final List<String> CONTENT_ACTIVITIES = Arrays.asList(HonorRollActivity.class.getName(),
            MomentsHonorRollActivity.class.getName(), CompetitionCommentActivity.class.getName(),
            CompetitionPraiseScoreActivity.class.getName());
    /**
     * Set by CompetitionDetailDoActivity.initData. It stays null until then, and attendActivity
     * ignores calls that arrive before it is set.
     */
    private CompetitionDetailDoActivity.PerformJoinCompetition performJoinCompetition;

    public CompetitionDetailDoActivity.PerformJoinCompetition getPerformJoinCompetition() {
        return performJoinCompetition;
    }

    public void setPerformJoinCompetition(CompetitionDetailDoActivity.PerformJoinCompetition performJoinCompetition) {
        this.performJoinCompetition = performJoinCompetition;
    }

    public CommonAppInterface(Context context) {
        super(context);
    }
    @JavascriptInterface
    @Override
    public String getHtmlContent() {
        return "";
    }

    @JavascriptInterface
    public String getId() {
        // The activity stores its id here as a string under "StringKey", and getType reads the
        // type from "StringType" in the same way.
        return getBundle().getString("StringKey");
    }


    @JavascriptInterface
    public String getType() {
        return getBundle().getString("StringType");
    }

    @JavascriptInterface
    public void getContentDo(final String className) {
        Log.e("LOG", "getLessonListenContent");
        // The name must match one of the listed fully qualified class names exactly; any other
        // string returns without starting anything.
        if (!CONTENT_ACTIVITIES.contains(className)) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = null;
                try {
                    // Class.forName resolves the allowed name to the screen class. A
                    // ClassNotFoundException is only printed, so no screen opens.
                    intent = new Intent(mContext, Class.forName(className));
                    intent.putExtra("Id", getId());
                    intent.putExtra("activityType", getType());
                    mContext.startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @JavascriptInterface
    public void attendActivity() {
        if (performJoinCompetition != null) {
            performJoinCompetition.join();
        }
    }
}
