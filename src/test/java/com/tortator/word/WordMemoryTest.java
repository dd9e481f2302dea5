/*
 * Checks that tapping a word row opens its memory section only for words that have a memory
 * method, and that tapping another word closes the first. Rows are made again with getView after
 * each click, so the visibility read reflects the adapter's current state rather than a recycled
 * view.
 */
package com.tortator.word;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.tortator.EnglishSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** Tapping a word of the unit opens its row: the memory method and the example sentence, where the word has them. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class WordMemoryTest {

    @Test
    public void tappedWordShowsHowToRememberIt() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        EnglishSession.chooseBook("202", "2");
        WordActivity words = Robolectric.buildActivity(WordActivity.class).setup().get();
        ListView list = words.findViewById(R.id.lv_word);

        // An item click at position 0; the looper is then idled so the adapter's change is applied
        // before the row is made again.
        list.performItemClick(null, 0, 0);                                  // apple
        shadowOf(Looper.getMainLooper()).idle();
        View apple = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, apple.findViewById(R.id.ly_remember).getVisibility());
        assertEquals("a 一个 + pple 苹果", ((TextView) apple.findViewById(R.id.txt_phrase)).getText().toString());
        // The example sentence shows the English, then the Chinese on a new line.
        assertEquals("I like apples.\n我喜欢苹果。", ((TextView) apple.findViewById(R.id.txt_example_sentence)).getText().toString());

        list.performItemClick(null, 2, 2);                                  // orange: no memory method, the row stays closed
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.ly_remember).getVisibility());
        // Tapping a second word also closes the first word's row, so at most one row stays open.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.ly_remember).getVisibility());
    }
}
