/*
 * Checks the media-player screens under Robolectric's ShadowMediaPlayer. Each test registers the
 * video's URL with a duration, fires the surface callbacks by hand and checks what the screen or
 * player shows. Private fields such as videoUrl, videoPlayer, mediaPlayer and isPrepared are read
 * by reflection through field(). The select player is driven directly through its surface
 * callbacks and its onPlay toggle, and the play-video screen is sent to the background before a
 * connectivity broadcast reports no network.
 */
package com.ixvolin.mediaplayer;

import static com.pelviza.ServicesSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.tortator.activity.PlayVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

/** The media-player module's screens: once the surface exists the video is prepared (its length shown), and play starts it. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTest {

    /**
     * Reads a declared, possibly private, field of class c from object o; c must be the declaring
     * class, since getDeclaredField does not search superclasses.
     */
    private static Object field(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** As the system does once the window is laid out: the surface is created. */
    private static void createSurface(Activity a) {
        // Robolectric creates no real surface, so each callback registered on the fake holder is
        // called by hand; this is what makes the screen start preparing its video.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) a.findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
    }

    @Test
    public void mainPlayerPreparesAndPlaysOnTap() throws Exception {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        // ShadowMediaPlayer answers only for data sources registered beforehand, so the exact URL
        // is read from the screen's own videoUrl field; MediaInfo gives a 61000 ms duration and no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(screen, Uri.parse((String) field(MainActivity.class, screen, "videoUrl"))), new ShadowMediaPlayer.MediaInfo(61000, 0));
        createSurface(screen);
        TextView total = (TextView) screen.findViewById(R.id.totaltime);
        waitFor(() -> total.getText().length() > 0);
        // 61000 ms is 61 seconds; the expected text comes from the same formatter the screen uses.
        assertEquals(DateTimeUitl.formatTime(61), total.getText().toString());
        screen.findViewById(R.id.icon_play).performClick();
        // The play tap is checked on VideoPlayer's own MediaPlayer, reached through two private
        // fields.
        MediaPlayer player = (MediaPlayer) field(VideoPlayer.class, field(MainActivity.class, screen, "videoPlayer"), "mediaPlayer");
        assertTrue(player.isPlaying());
    }

    @Test
    public void surfaceVideoScreenPreparesTheVideo() throws Exception {
        SurfaceViewVideoActivity screen = Robolectric.buildActivity(SurfaceViewVideoActivity.class).setup().get();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(screen, Uri.parse((String) field(SurfaceViewVideoActivity.class, screen, "videoUrl"))), new ShadowMediaPlayer.MediaInfo(60000, 0));
        createSurface(screen);
        TextView total = (TextView) screen.findViewById(R.id.totaltime);
        waitFor(() -> total.getText().length() > 0);
        assertEquals(DateTimeUitl.formatTime(60), total.getText().toString());
        assertTrue((Boolean) field(SurfaceViewVideoActivity.class, screen, "isPrepared"));
    }

    @Test
    public void selectPlayerToggleAfterItsSurfaceIsGoneKeepsThePosition() throws Exception {
        // A bare Activity is enough as the context for the player and the surface view.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        String url = "http://video.example/select.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(screen, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        VideoPlayerSelect player = new VideoPlayerSelect(screen, url);
        player.setSurfaceVideoViewListener(new MediaOnStateListener() {   // a view that only shows the state
            public void updateProgress(int currentTime, int totalTime) { }
            public void onSecondaryProgress(int secondaryProgress) { }
            public void onPrepare(int videoWidth, int videoHeight) { }
            public void onStart() { }
            public void onStop() { }
            public void onComplete(boolean bPlayLoop) { }
        });
        // A new SurfaceView's holder stands in for the window's surface and is passed to the
        // player's callbacks directly.
        SurfaceHolder holder = new SurfaceView(screen).getHolder();
        player.surfaceCreated(holder);
        // Runs the work queued on the main looper, such as preparation callbacks, before play is
        // tapped.
        ShadowLooper.idleMainLooper();
        player.onPlay();                                                   // playing
        // Seeks the underlying player to 5000 ms, the position that must survive the surface going
        // away.
        player.getMediaPlayer().seekTo(5000);
        ShadowLooper.idleMainLooper();
        player.surfaceDestroyed(holder);                                   // e.g. the screen goes to the background
        player.onPlay();                                                   // the pause tap
        // The second onPlay after surfaceDestroyed must leave the player not playing, with the
        // position still at the 5000 ms seeked to.
        assertFalse(player.onIsPlaying());
        assertEquals(5000, player.getProgress());
    }

    @Test
    public void selectPlayerScreenLosingTheNetworkInTheBackgroundStaysUp() throws Exception {
        // Wi-Fi starts connected, so the loss sent later is a change from a connected state.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class).putExtra(PlayVideoActivity.INTENT_EXTRA_VIDEO_URL, "http://video.example/song.mp4");
        ActivityController<PlayVideoActivity> song = Robolectric.buildActivity(PlayVideoActivity.class, open).setup();
        createSurface(song.get());
        // Pause then stop is the lifecycle order of leaving for the home screen; the surface is
        // destroyed after it, as when the window goes away.
        song.pause().stop();                                               // the user goes to the home screen
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) song.get().findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceDestroyed(holder);
        // With no active network, the connectivity broadcast must produce the disconnection toast
        // even though the surface is gone.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Delivers the broadcast and runs what it posts before the toast is read.
        ShadowLooper.idleMainLooper();
        assertEquals("网络连接断开", ShadowToast.getTextOfLatestToast());
    }
}
