/*
 * Opens the phonics screen as a logged-in student, taps the first vowel letter and builds the
 * study screen from the intent that tap starts. The study screen must show the letter, its group
 * title and, once loaded, the first sound's articulation step. Its sounds grid holds two entries,
 * and tapping the second replaces the step text with that sound's own.
 */
package com.tortator.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowMediaPlayer;

/** Phonics: a letter of the vowel group opens its sounds; each sound shows how it is made. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class PhonicsStudyTest {

    @Test
    public void letterSounds() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        ShadowMediaPlayer.setMediaInfoProvider(file -> new ShadowMediaPlayer.MediaInfo(500, 0));   // the sound's video plays
        PhonicsActivity phonics = Robolectric.buildActivity(PhonicsActivity.class).setup().get();
        GridView vowels = phonics.findViewById(R.id.voweGridView);
        // The adapter may be null right after setup, so both the null check and a non-empty count
        // are needed before position 0 is clicked.
        EnglishSession.waitFor(() -> vowels.getAdapter() != null && vowels.getAdapter().getCount() > 0);
        vowels.performItemClick(null, 0, 0);                            // a
        Intent open = shadowOf(phonics).getNextStartedActivity();
        PhonicsStudyActivity study = Robolectric.buildActivity(PhonicsStudyActivity.class, open).setup().get();
        assertEquals("a", ((TextView) study.findViewById(R.id.tvButton)).getText().toString());
        assertEquals("元音字母:", ((TextView) study.findViewById(R.id.tvTopBarTitle)).getText().toString());
        TextView step = study.findViewById(R.id.txt_view_step);
        // The step text loads after setup returns, so it is waited for before being compared.
        EnglishSession.waitFor(() -> step.getText().length() > 0);
        assertEquals("嘴张大，舌尖抵下齿", step.getText().toString());

        GridView sounds = study.findViewById(R.id.pronounGridView);
        assertEquals(2, sounds.getAdapter().getCount());                // /æ/ and /eɪ/
        // Tapping the second sound starts a new load; waiting on the exact expected text avoids
        // passing on the first sound's step, which is still shown.
        sounds.performItemClick(null, 1, 1);
        EnglishSession.waitFor(() -> "由 e 滑向 i".equals(step.getText().toString()));
        assertEquals("由 e 滑向 i", step.getText().toString());
    }
}
