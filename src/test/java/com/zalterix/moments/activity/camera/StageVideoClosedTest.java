/*
 * A pupil who has not entered competition 732 opens its stage video with the same extras the stage
 * list uses. The shadow media player is given the URL's media info and the surface callbacks are
 * fired by hand, so the video prepares and the screen then checks permission. The refusal dialog
 * must appear with the reason and the play icon must stay unclickable. The test button still opens
 * the answer page, whose JavaScript interface reports the same reason and no questions.
 */
package com.zalterix.moments.activity.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;

import com.altavio.youxuetong.R;
import com.app.activity.StartSession;
import com.app.core.MyApplication;
import com.app.testsupport.Session;
import com.tortator.competition.CompetitionDoActivity;
import com.tortator.competition.WebAppInterface;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/** A competition's stage video (seed competition 732) is closed to a pupil who has not entered it: it does not play, its test does not open, and the screens say why. */
@RunWith(RobolectricTestRunner.class)
public class StageVideoClosedTest {

    @Test
    public void videoOfACompetitionNotEnteredDoesNotPlay() throws Exception {
        // Role 202 has not entered competition 732, which is why the video is closed to it.
        Session.login("13800000002", "123456", "202");
        String url = "http://video.example/competition/7001.mp4";
        Intent watch = new Intent(MyApplication.getInstance(), CameraLiveVideoActivity.class)   // as the pupil's stage list opens it
                .putExtra("ActivityId", "732").putExtra("IsManager", "0").putExtra("StageId", "73211")
                .putExtra("VideoId", 7001).putExtra("VideoUrl", url).putExtra("isFromCompetitionStu", true);
        CameraLiveVideoActivity video = Robolectric.buildActivity(CameraLiveVideoActivity.class, watch).setup().get();
        // MediaInfo gives a duration of 60000 ms and a preparation delay of 0. It is registered
        // before the surface callbacks, because ShadowMediaPlayer must know a data source before
        // it can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) video.findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);   // the video prepares, then the screen asks whether it may play

        // Polls until a showing dialog exists and returns it; a dialog that exists but is not
        // showing does not count.
        AlertDialog why = StartSession.await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() ? d : null;
        });
        assertNotNull(why);
        assertEquals("您还未参加该活动，参加后即可观看", shadowOf(why).getMessage().toString());
        // The play icon is left unclickable, so the pupil cannot start playback from it.
        assertFalse(video.findViewById(R.id.icon_play).isClickable());

        video.findViewById(R.id.txt_test).performClick();                          // 开始答题: the stage's test page shows why not
        CompetitionDoActivity page = Robolectric.buildActivity(CompetitionDoActivity.class, shadowOf(video).getNextStartedActivity()).setup().get();
        // Reads what the page's JavaScript interface named "Android" would hand to the web page,
        // parsed as JSON.
        JSONObject paper = new JSONObject(((WebAppInterface) shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("Android")).getCompetitionContent());
        assertEquals("您还未参加该活动，参加后即可观看", paper.getString("state"));   // what competition_stu.html shows
        // Without questions the paper cannot be answered, and the page only shows the state text.
        assertFalse(paper.has("questions"));
    }
}
