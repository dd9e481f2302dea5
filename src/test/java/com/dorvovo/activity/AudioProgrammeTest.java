/*
 * Logs in, binds the app's music service, and opens the detail screen of programme group "801". It
 * waits for the episode list and checks the introduction page. Then it taps play-all and expects
 * the bound service to be playing a track whose length formats as "03:00".
 */
package com.dorvovo.activity;

import static com.pelviza.ServicesSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.altavio.youxuetong.R;
import com.app.core.MyApplication;
import com.dorvovo.MusicService;
import com.pelviza.Screens;
import com.pelviza.ServicesSession;
import com.tortator.EnglishSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;


/** An audio programme: its detail shows its episodes and its introduction page; "play all" plays the first one through the app's MusicService. */
@RunWith(RobolectricTestRunner.class)
public class AudioProgrammeTest {

    @Test
    public void programmeDetailPlaysItsFirstEpisode() throws Exception {
        ServicesSession.login("13800000001", "123456", "201");
        MyApplication app = MyApplication.getInstance();
        // The play state is read from this instance, so the play-all click has to reach the same
        // bound service.
        MusicService service = AudioProgrammeListTest.bindMusicService();

        Intent open = new Intent(app, DorvoVoDetailActivity.class).putExtra(DorvoVoDetailActivity.INTENT_EXTRA_GROUP_ID, "801");
        DorvoVoDetailActivity detail = Robolectric.buildActivity(DorvoVoDetailActivity.class, open).setup().get();
        // The episodes arrive in the background, so the looper is run until a title shows.
        waitFor(() -> Screens.textOf(detail).contains("小熊的一天"));
        assertTrue(Screens.textOf(detail), Screens.textOf(detail).contains("月亮船"));
        WebView intro = detail.findViewById(R.id.webview);
        // The WebView draws nothing here, so the test fetches the URL it last loaded and checks
        // that page's text itself.
        assertTrue(EnglishSession.fetch(shadowOf(intro).getLastLoadedUrl(), null).contains("每晚一个温暖的故事"));
        detail.findViewById(R.id.ll_playAll).performClick();
        // The tap starts playback in the background, so the looper is run until the service
        // reports it is playing.
        waitFor(service::isPlay);
        assertTrue(service.isPlay());
        assertEquals("03:00", MusicService.getTimeFromInt(service.getDuration()));
    }
}
