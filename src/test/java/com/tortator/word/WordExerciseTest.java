/*
 * Walks the word screens of one unit with the music service connected: order reading on the word
 * screen, word-by-word reading on the read screen, and spelling in the composite exercise. Time is
 * driven by idling the paused main looper for fixed spans, so these spans must cover the app's
 * delays. Media info is faked for every file so that the read screen finds a voice for each word.
 */
package com.tortator.word;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.altavio.youxuetong.R;
import com.gartatra.service.MusicPlayService;
import com.tortator.EnglishSession;
import com.tortator.composite.WordExerciseFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** The word screen reads the unit in order through the music service; its reading screen says each word twice and moves on; its exercise spells a word from shuffled letters and moves on. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class WordExerciseTest {

    @Test
    public void readAndSpellWords() throws Exception {
        EnglishSession.login("13800000001", "123456", "201");
        // Connected before any screen is built, so the word screen's clicks reach this service
        // instance.
        MusicPlayService service = EnglishSession.connectMusicService();
        EnglishSession.chooseBook("201", "2");

        WordActivity words = Robolectric.buildActivity(WordActivity.class).setup().get();
        words.findViewById(R.id.txt_play).performClick();                 // read the unit in order
        assertTrue(service.isOrderReading());
        // Order reading loads all three words of the unit.
        assertEquals(3, service.getWords().size());
        // A second click on the same button stops order reading.
        words.findViewById(R.id.txt_play).performClick();
        assertTrue(!service.isOrderReading());

        // Every data source reports a 500 ms clip with no preparation delay, so playback can
        // complete within the looper time idled below.
        ShadowMediaPlayer.setMediaInfoProvider(file -> new ShadowMediaPlayer.MediaInfo(500, 0));   // every word's voice is on the device
        words.findViewById(R.id.img_read).performClick();                  // read word by word: each twice, then the next
        WordReadActivity read = Robolectric.buildActivity(WordReadActivity.class, shadowOf(words).getNextStartedActivity()).setup().get();
        TextView spell = read.findViewById(R.id.txt_spell);
        assertEquals("apple", spell.getText().toString());
        assertEquals("1/3", ((TextView) read.findViewById(R.id.txt_seq)).getText().toString());
        read.findViewById(R.id.txtPlay).performClick();
        // Six seconds of looper time is enough for apple to be said twice and for the screen to
        // move on to banana.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("banana", spell.getText().toString());
        read.findViewById(R.id.txtPlay).performClick();

        words.findViewById(R.id.img_word_exercise).performClick();
        Intent open = shadowOf(words).getNextStartedActivity();
        WordExerciseFragmentActivity a = Robolectric.buildActivity(WordExerciseFragmentActivity.class, open).setup().get();
        // Runs pending main-looper work so the first page's fragment has its view before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        View composite = ((com.zalterix.moments.adapter.MyFragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.vPager)).getAdapter())
                .getItem(0).getView();
        TextView explain = composite.findViewById(R.id.txt_explain);
        assertEquals("苹果", explain.getText().toString());
        ViewGroup letters = composite.findViewById(R.id.btn_container);
        // For each letter of apple, the first button whose text is that letter is clicked; the
        // inner break stops at one click per letter.
        for (char c : "apple".toCharArray())
            for (int i = 0; i < letters.getChildCount(); i++) {
                TextView b = (TextView) letters.getChildAt(i);
                if (b.getText().toString().equals(String.valueOf(c))) { b.performClick(); break; }
            }
        // The move to the next word is delayed, so 1.1 s of looper time is idled before the
        // meaning is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("香蕉", explain.getText().toString());                // spelt right: the next word
    }
}
