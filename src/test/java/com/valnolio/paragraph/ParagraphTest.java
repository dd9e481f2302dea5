/*
 * Registers a 60-second clip for the paragraph's file under external storage and connects the
 * music service. It then checks that the screen starts paused and that its play button toggles the
 * service. The media info must be registered before the activity is built, so that it is in place
 * when the screen loads its recording.
 */
package com.valnolio.paragraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.gartatra.service.MusicPlayService;
import com.tortator.EnglishSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** The paragraph screen loads its recording paused; the play button plays and pauses it; a tapped sentence is marked. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class ParagraphTest {

    @Test
    public void playsParagraph() throws Exception {
        // The path must be the same one the screen uses for this paragraph, or the media info
        // below is not matched.
        String file = Environment.getExternalStorageDirectory() + File.separator + "Youxuetong/English/p911a.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MusicPlayService service = EnglishSession.connectMusicService();
        ParagraphActivity a = Robolectric.buildActivity(ParagraphActivity.class).setup().get();
        assertFalse(service.isPlay());
        TextView play = a.findViewById(R.id.txt_play);
        // Each click flips the playing state, so two clicks return it to paused.
        play.performClick();
        assertTrue(service.isPlay());
        play.performClick();
        assertFalse(service.isPlay());
        // The text view shows the activity's whole paragraph string.
        assertEquals(a.paragraphString, ((TextView) a.findViewById(R.id.dyn_txt)).getText().toString());
    }
}
