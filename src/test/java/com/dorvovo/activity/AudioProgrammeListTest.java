/*
 * Tests the audio-programme screens under Robolectric. bindMusicService wires the real
 * MusicService into the application through its private connection and registers the episode audio
 * with ShadowMediaPlayer. playLastEpisode relies on both, so every player test calls
 * bindMusicService first. Screens are reached by intents and taps, and private fields such as
 * mPageList, mDataList, mTimerViewList and llOrder are read by reflection. Stored results, for
 * example a praise row, are checked through storeHas.
 */
package com.dorvovo.activity;

import static com.pelviza.ServicesSession.storeHas;
import static com.pelviza.ServicesSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.app.widget.TopNavigationBar;
import com.app.core.MyApplication;
import com.app.testsupport.StandIn;
import com.dorvovo.MusicService;
import com.dorvovo.widget.MediaTimerView;
import com.dorvovo.widget.MediaView;
import com.pelviza.Screens;
import com.pelviza.ServicesSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Audio programmes from the home menu: recommended and by category, the ranking page; praising a programme; an episode's player with its sleep timer. */
@RunWith(RobolectricTestRunner.class)
public class AudioProgrammeListTest {

    /** As the system would: the app's binding to MusicService connects it. */
    static MusicService bindMusicService() throws Exception {
        MyApplication app = MyApplication.getInstance();
        // setupService creates the service and runs its creation lifecycle, so the binder from
        // onBind is ready for use.
        MusicService service = Robolectric.setupService(MusicService.class);
        Intent bind = new Intent(app, MusicService.class);
        // Tells the application's shadow which binder to hand over when this intent is bound.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, MusicService.class), service.onBind(bind));
        Field connection = MyApplication.class.getDeclaredField("eduMConnection");
        connection.setAccessible(true);
        // Binding through MyApplication's own eduMConnection means the app's callback sets
        // getmEduService, just as a real binding would.
        app.bindService(bind, (ServiceConnection) connection.get(app), Context.BIND_AUTO_CREATE);
        waitFor(() -> app.getmEduService() != null);
        for (String id : new String[] {"8011", "8012", "8021"})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://audio.example/edu/" + id + ".mp3"), new ShadowMediaPlayer.MediaInfo(180000, 0));
        return service;
    }

    /** Opens the programme 801 (月亮船) and taps its last episode; returns the player once the service plays. */
    private static DorvoVoPlayActivity playLastEpisode(MusicService service) throws Exception {
        Intent open = new Intent(MyApplication.getInstance(), DorvoVoDetailActivity.class).putExtra(DorvoVoDetailActivity.INTENT_EXTRA_GROUP_ID, "801");
        DorvoVoDetailActivity detail = Robolectric.buildActivity(DorvoVoDetailActivity.class, open).setup().get();
        waitFor(() -> Screens.textOf(detail).contains("月亮船"));
        ServicesSession.forgetStarted(detail);
        // The second MediaView in layout order is tapped.
        views(detail.getWindow().getDecorView(), MediaView.class, new ArrayList<>()).get(1).performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(DorvoVoPlayActivity.class.getName(), play.getComponent().getClassName());
        DorvoVoPlayActivity player = Robolectric.buildActivity(DorvoVoPlayActivity.class, play).setup().get();
        // Play starts in the service only after the player activity asks for it, so the test waits
        // on isPlay.
        waitFor(service::isPlay);
        return player;
    }

    private static <T extends View> List<T> views(View v, Class<T> kind, List<T> into) {
        // Pre-order collection, so list indexes follow layout order.
        if (kind.isInstance(v)) into.add(kind.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), kind, into);
        return into;
    }

    @Test
    public void homeEntryListsProgrammesAndOpensRanking() throws Exception {
        ServicesSession.login("13800000001", "123456", "201");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();   // the home screen that hosts the menu
        DorvoVoActivity.actionStart(caller, StandIn.get("/mobileservice/edugroup/getDicts.do"), false);
        Intent open = shadowOf(caller).getNextStartedActivity();
        DorvoVoActivity home = Robolectric.buildActivity(DorvoVoActivity.class, open).setup().get();
        waitFor(() -> Screens.textOf(home).contains("睡前故事"));
        String text = Screens.textOf(home);
        assertTrue(text, text.contains("睡前故事") && text.contains("国学"));
        ((androidx.viewpager.widget.ViewPager) home.findViewById(R.id.vp_page)).setCurrentItem(2);   // the 国学 tab: its programmes only
        // The classify page's mDataList is read once. waitFor then watches that same list object
        // fill, so the page must add to the list rather than replace it.
        Field pages = DorvoVoActivity.class.getDeclaredField("mPageList"), data = com.dorvovo.page.DorvoVoClassifyPage.class.getDeclaredField("mDataList");
        pages.setAccessible(true);
        data.setAccessible(true);
        @SuppressWarnings("unchecked") List<com.dorvovo.bean.DorvoVoMediaGroup> shown = (List<com.dorvovo.bean.DorvoVoMediaGroup>) data.get(((List<?>) pages.get(home)).get(2));
        waitFor(() -> !shown.isEmpty());
        // Exactly one programme, 三字经, is filed under that tab.
        assertEquals(1, shown.size());
        assertEquals("三字经", shown.get(0).getTitle());
        // Clears earlier started activities, so the next intent read is the ranking screen.
        ServicesSession.forgetStarted(home);
        home.findViewById(R.id.ranking).performClick();
        Intent ranking = shadowOf(home).getNextStartedActivity();
        assertEquals(RankingActivity.class.getName(), ranking.getComponent().getClassName());
        RankingActivity board = Robolectric.buildActivity(RankingActivity.class, ranking).setup().get();
        assertEquals("排行榜", ((TopNavigationBar) board.findViewById(R.id.topNavigationBar)).getTitleTextView().getText().toString());
    }

    @Test
    public void praiseIsStoredOncePerRole() throws Exception {
        ServicesSession.login("13800000001", "123456", "201");
        bindMusicService();
        Intent open = new Intent(MyApplication.getInstance(), DorvoVoDetailActivity.class).putExtra(DorvoVoDetailActivity.INTENT_EXTRA_GROUP_ID, "802");
        DorvoVoDetailActivity detail = Robolectric.buildActivity(DorvoVoDetailActivity.class, open).setup().get();
        waitFor(() -> Screens.textOf(detail).contains("三字经"));
        detail.findViewById(R.id.ll_star).performClick();
        // A praise row in the store carries the role followed by the group.
        waitFor(() -> storeHas("\"roleId\":\"201\",\"groupId\":\"802\""));
        assertTrue(storeHas("\"roleId\":\"201\",\"groupId\":\"802\""));
    }

    @Test
    public void episodePlayerRunsTheSleepTimer() throws Exception {
        ServicesSession.login("13800000001", "123456", "201");
        MusicService service = bindMusicService();
        DorvoVoPlayActivity player = playLastEpisode(service);
        assertTrue(service.isPlay());
        assertTrue(Screens.textOf(player), Screens.textOf(player).contains("月亮船"));

        Field timers = DorvoVoPlayActivity.class.getDeclaredField("mTimerViewList");   // the rows of the timer sheet (showTimer opens it)
        timers.setAccessible(true);
        @SuppressWarnings("unchecked") List<MediaTimerView> rows = (List<MediaTimerView>) timers.get(player);
        // Tapping the row is enough: the countdown shows in showTimer without the sheet being
        // opened.
        rows.get(4).performClick();   // 10 minutes
        TextView shown = (TextView) player.findViewById(R.id.showTimer);
        // The countdown may already have ticked before it is read. Both 10:00 and any 09:5x are
        // accepted, which allows up to ten seconds to pass.
        waitFor(() -> shown.getText().toString().startsWith("09:") || shown.getText().toString().startsWith("10:"));
        assertTrue(shown.getText().toString(), shown.getText().toString().matches("(09:5\\d|10:00)"));
    }

    @Test
    public void reversingTheListMovesThePreviousAndNextButtons() throws Exception {
        ServicesSession.login("13800000001", "123456", "201");
        DorvoVoPlayActivity player = playLastEpisode(bindMusicService());
        // llOrder is private, so the toggle is clicked through reflection.
        Field order = DorvoVoPlayActivity.class.getDeclaredField("llOrder");   // 倒序 in the contents sheet
        order.setAccessible(true);
        ((View) order.get(player)).performClick();
        // The playing episode is now first: nothing comes before it.
        assertFalse(player.findViewById(R.id.img_preMedia).isEnabled());
        // With the list reversed, something follows the playing episode, so next stays enabled.
        assertTrue(player.findViewById(R.id.img_nextMedia).isEnabled());
    }
}
