/*
 * Checks the letter grid and the phonics titles. The grid's 26 letters are there right after
 * setup; the titles arrive from a request, so the test waits for them.
 */
package com.tortator.activity;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.tortator.EnglishSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** Alphabet and phonics screens show the letters and the stand-in's letter groups. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class LettersAndSoundsTest {

    @Test
    public void alphabetAndPhonics() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        AlphabetActivity alphabet = Robolectric.buildActivity(AlphabetActivity.class).setup().get();
        GridView letters = alphabet.findViewById(R.id.grid_view_camera);
        // Asserted right after setup, with no wait: the grid is filled without a request.
        assertEquals(26, letters.getAdapter().getCount());

        PhonicsActivity phonics = Robolectric.buildActivity(PhonicsActivity.class).setup().get();
        TextView vowels = phonics.findViewById(R.id.vowetitle), consonants = phonics.findViewById(R.id.consonanttitle);
        // Both titles are set by the same load; once the consonant title appears, the vowel title
        // is checked too.
        EnglishSession.waitFor(() -> "辅音字母".equals(consonants.getText().toString()));
        assertEquals("元音字母", vowels.getText().toString());
        assertEquals("辅音字母", consonants.getText().toString());
    }
}
