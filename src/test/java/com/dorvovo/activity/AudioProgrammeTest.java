package com.dorvovo.activity;

import static com.pelviza.ServicesSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.altavio.youxuetong.R;
import com.app.core.MyApplication;
import com.dorvovo.MusicService;
import com.pelviza.Screens;
import com.pelviza.ServicesSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

/** An audio programme: its detail shows its episodes; "play all" plays the first one through the app's MusicService. */
@RunWith(RobolectricTestRunner.class)
public class AudioProgrammeTest {

    @Test
    public void programmeDetailPlaysItsFirstEpisode() throws Exception {
        ServicesSession.login("13800000001", "123456", "201");
        MyApplication app = MyApplication.getInstance();
        // As the system would: the app's binding to MusicService connects it (Robolectric connects no service by itself).
        MusicService service = Robolectric.setupService(MusicService.class);
        Intent bind = new Intent(app, MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, MusicService.class), service.onBind(bind));
        Field connection = MyApplication.class.getDeclaredField("eduMConnection");
        connection.setAccessible(true);
        app.bindService(bind, (ServiceConnection) connection.get(app), Context.BIND_AUTO_CREATE);
        waitFor(() -> app.getmEduService() != null);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://audio.example/edu/8011.mp3"), new ShadowMediaPlayer.MediaInfo(180000, 0));

        Intent open = new Intent(app, DorvoVoDetailActivity.class).putExtra(DorvoVoDetailActivity.INTENT_EXTRA_GROUP_ID, "801");
        DorvoVoDetailActivity detail = Robolectric.buildActivity(DorvoVoDetailActivity.class, open).setup().get();
        waitFor(() -> Screens.textOf(detail).contains("小熊的一天"));
        assertTrue(Screens.textOf(detail), Screens.textOf(detail).contains("月亮船"));
        detail.findViewById(R.id.ll_playAll).performClick();
        waitFor(service::isPlay);
        assertTrue(service.isPlay());
        assertEquals("03:00", MusicService.getTimeFromInt(service.getDuration()));
    }
}
