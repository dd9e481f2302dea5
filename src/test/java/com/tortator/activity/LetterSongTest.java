/*
 * Follows the alphabet screen's song button into PlayVideoActivity and through the mobile-data
 * prompt. Under the paused looper the player is added only after the prompt is confirmed and the
 * looper is idled.
 */
package com.tortator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.altavio.youxuetong.R;
import com.tortator.EnglishSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** The alphabet screen's song button plays the letter song; off Wi-Fi the player asks first and then plays. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class LetterSongTest {

    @Test
    public void playsLetterSong() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        AlphabetActivity alphabet = Robolectric.buildActivity(AlphabetActivity.class).setup().get();
        alphabet.findViewById(R.id.txt_song).performClick();
        Intent open = shadowOf(alphabet).getNextStartedActivity();
        // Only the end of the URL is checked, so the base address may differ.
        assertTrue(open.getStringExtra(PlayVideoActivity.INTENT_EXTRA_VIDEO_URL).endsWith("letter/video/letter_song.mp4"));

        PlayVideoActivity song = Robolectric.buildActivity(PlayVideoActivity.class, open).setup().get();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();           // the test machine is on mobile data
        ViewGroup screen = song.findViewById(R.id.activity_main);
        // Nothing is added to the screen before the prompt is answered.
        assertEquals(0, screen.getChildCount());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The paused looper holds the work the confirm button posts until it is idled here.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.getChildCount());                                        // the player's view
    }
}
