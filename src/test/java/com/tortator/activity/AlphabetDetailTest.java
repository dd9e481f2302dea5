/*
 * Logs in as role 202, opens the alphabet grid, waits for the letters' words to be stored, clicks
 * a grid cell and builds the detail screen from the intent it started. The detail checks cover the
 * word, its meaning, the example sentence and the position out of 26, plus the next button. Two
 * tests read a table, empty it, check it reports empty and insert the read list back. Looper mode
 * is paused, so work posted to the main thread does not run by itself.
 */
package com.tortator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.tortator.EnglishSession;
import com.tortator.bean.Alphabet;
import com.tortator.bean.AlphabetWord;
import com.tortator.dao.util.EnglishAlphabetDB;
import com.tortator.dao.util.EnglishAlphabetWordDB;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** A letter of the alphabet grid: its word and sentence with their meanings, then the next letter. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class AlphabetDetailTest {

    @Test
    public void letterWordAndNext() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        AlphabetActivity alphabet = Robolectric.buildActivity(AlphabetActivity.class).setup().get();
        EnglishAlphabetWordDB words = new EnglishAlphabetWordDB(alphabet);
        // The word table is filled on first opening; waiting for it keeps the click from reading
        // an empty table.
        EnglishSession.waitFor(words::IsEnglishAlphabetWrodExist);             // the letters' words, saved on first opening
        ((GridView) alphabet.findViewById(R.id.grid_view_camera)).performItemClick(null, 1, 1);   // B
        Intent open = shadowOf(alphabet).getNextStartedActivity();
        // Grid position 1 is the second letter, passed lower case in the Alphabet extra.
        assertEquals("b", open.getStringExtra("Alphabet"));

        AlphabetDetailActivity b = Robolectric.buildActivity(AlphabetDetailActivity.class, open).setup().get();
        TextView word = b.findViewById(R.id.txt_word);
        assertEquals("BAG(bag)", word.getText().toString());
        assertEquals("书包", ((TextView) b.findViewById(R.id.txt_china)).getText().toString());
        assertEquals("This is my bag.", ((TextView) b.findViewById(R.id.txt_eng_sentence)).getText().toString());
        // The position is one-based over the letter count: index 1 shows 2/26.
        assertEquals("2/26", ((TextView) b.findViewById(R.id.txt_seq)).getText().toString());
        // Next moves to the following letter on the same screen, so the word view read earlier is
        // updated in place.
        b.findViewById(R.id.txt_next).performClick();
        assertEquals("CAT(cat)", word.getText().toString());
        assertEquals("3/26", ((TextView) b.findViewById(R.id.txt_seq)).getText().toString());
    }

    @Test
    public void lastLetterHasNoNext() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        AlphabetActivity alphabet = Robolectric.buildActivity(AlphabetActivity.class).setup().get();
        EnglishAlphabetWordDB words = new EnglishAlphabetWordDB(alphabet);
        EnglishSession.waitFor(words::IsEnglishAlphabetWrodExist);
        ((GridView) alphabet.findViewById(R.id.grid_view_camera)).performItemClick(null, 25, 25);  // Z
        AlphabetDetailActivity z = Robolectric.buildActivity(AlphabetDetailActivity.class, shadowOf(alphabet).getNextStartedActivity()).setup().get();
        assertEquals("ZOO(zoo)", ((TextView) z.findViewById(R.id.txt_word)).getText().toString());
        assertEquals("26/26", ((TextView) z.findViewById(R.id.txt_seq)).getText().toString());
        // INVISIBLE hides the next button on the last letter while keeping its space in the
        // layout.
        assertEquals(View.INVISIBLE, z.findViewById(R.id.txt_next).getVisibility());
    }

    @Test
    public void clearedLettersAreStoredAgain() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        AlphabetActivity alphabet = Robolectric.buildActivity(AlphabetActivity.class).setup().get();
        EnglishAlphabetDB letters = new EnglishAlphabetDB(alphabet);
        // The letters are read before clearing so the same rows can be inserted back.
        List<Alphabet> all = letters.getAllList();
        // One row per letter.
        assertEquals(26, all.size());
        letters.clearTable();
        assertFalse(letters.IsEnglishAlphabetExist());
        letters.insertList(all);
        assertEquals(26, letters.getAllList().size());
    }

    @Test
    public void clearedWordsAreStoredAgain() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        AlphabetActivity alphabet = Robolectric.buildActivity(AlphabetActivity.class).setup().get();
        EnglishAlphabetWordDB words = new EnglishAlphabetWordDB(alphabet);
        EnglishSession.waitFor(words::IsEnglishAlphabetWrodExist);
        List<AlphabetWord> all = words.getAllList();
        words.clearTable();
        assertFalse(words.IsEnglishAlphabetWrodExist());
        words.insertList(all);
        assertEquals(all.size(), words.getAllList().size());
        // Looking a letter up after the reinsert shows the rows kept their translations.
        assertEquals("书包", words.getAlphabetWord("b").getWordtransl());
    }
}
