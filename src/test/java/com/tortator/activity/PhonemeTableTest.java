/*
 * Reaches the phoneme table the way a user does, through the right button of the phonetic signs
 * screen's top bar, and builds the table from the intent that button starts. Once both grids are
 * full, it checks cell texts by position. The vowel grid is laid out in 4 columns and the
 * consonant grid in 5, each topped by a row of column title cells. It also checks that each title
 * cell carries a light tint, that tapping a phoneme selects it, and that tapping a title changes
 * nothing.
 */
package com.tortator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;

import com.altavio.youxuetong.R;
import com.app.widget.TopNavigationBar;
import com.tortator.EnglishSession;
import com.tortator.bean.EngPhoneticSymbols;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashSet;
import java.util.Set;

/** 音标表 of the phonetic signs screen: each phoneme in its column (long, short vowels, ...; voiceless, voiced consonants, ...); a tap picks it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class PhonemeTableTest {

    /**
     * Reads the phoneme text from the adapter's model item, not from a rendered view, so no layout
     * pass is needed.
     */
    private static String cell(GridView grid, int i) {
        return ((EngPhoneticSymbols) grid.getAdapter().getItem(i)).getPhoneticsymbols();
    }

    /**
     * Renders a fresh row view for position i and reads the solid colour of its first child's
     * GradientDrawable background; the cast throws if that background is any other drawable type.
     */
    private static int tint(GridView grid, int i) {
        return ((GradientDrawable) ((ViewGroup) grid.getAdapter().getView(i, null, grid)).getChildAt(0).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void phonemesInTheirColumns() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        // Every media file reports a 500 ms duration and no preparation delay, so the sound
        // playback the screens start can prepare under the shadowed MediaPlayer.
        ShadowMediaPlayer.setMediaInfoProvider(file -> new ShadowMediaPlayer.MediaInfo(500, 0));
        PhoneticSignActivity signs = Robolectric.buildActivity(PhoneticSignActivity.class).setup().get();
        ((TopNavigationBar) signs.findViewById(R.id.topNavigationBar)).getRightButton().performClick();
        Intent open = shadowOf(signs).getNextStartedActivity();
        PhonemeTableActivity table = Robolectric.buildActivity(PhonemeTableActivity.class, open).setup().get();
        GridView vowels = table.findViewById(R.id.grid_view_vowel), consonants = table.findViewById(R.id.grid_view_constant);
        // With 4 vowel columns and 5 consonant columns, 32 and 60 cells make 8 and 12 rows, each
        // grid starting with a title row; waiting on both counts avoids reading a half-filled
        // adapter.
        EnglishSession.waitFor(() -> vowels.getAdapter().getCount() == 32 && consonants.getAdapter().getCount() == 60);

        assertEquals("长元音", cell(vowels, 0));
        assertEquals("iː", cell(vowels, 4));                  // row 1: the first of each column
        assertEquals("ɪ", cell(vowels, 5));
        assertEquals("eɪ", cell(vowels, 6));
        // The consonant grid is 5 wide, so its first data row starts at position 5: p and b head
        // the first two columns.
        assertEquals("p", cell(consonants, 5));
        assertEquals("b", cell(consonants, 6));

        Set<Integer> tints = new HashSet<>();                 // the columns' tints under the grey text: light, one a column
        // Positions 0 to 3 of the vowel grid and 0 to 4 of the consonant grid are the title cells;
        // these nine cells must yield exactly five distinct colours.
        for (int i = 0; i < 5; i++) {
            if (i < 4) tints.add(tint(vowels, i));
            tints.add(tint(consonants, i));
        }
        assertEquals(5, tints.size());
        // A luminance above 0.7 keeps every tint light enough for grey text drawn on it.
        for (int tint : tints) assertTrue(Color.luminance(tint) > 0.7f);

        vowels.performItemClick(null, 5, 5);
        // Idling the paused main looper runs anything the click handler posted, before the
        // selection flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((EngPhoneticSymbols) vowels.getAdapter().getItem(5)).isSelected());
        vowels.performItemClick(null, 0, 0);                   // a column title: nothing to say
        assertFalse(((EngPhoneticSymbols) vowels.getAdapter().getItem(0)).isSelected());
        // The earlier selection survives the title tap, so the tap is ignored rather than clearing
        // it.
        assertTrue(((EngPhoneticSymbols) vowels.getAdapter().getItem(5)).isSelected());
    }
}
