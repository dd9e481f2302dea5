/*
 * Opens the student's English screen for role 202 after choosing a book and checks its title bar.
 * It then clicks through the modules: the wrong-answer notebook and the phonetic signs each start
 * their activity. The word button, with no paid order for this role, shows a TypeADialog and
 * starts nothing.
 */
package com.tortator.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.altavio.youxuetong.R;
import com.app.widget.TopNavigationBar;
import com.app.widget.dialog.TypeADialog;
import com.tortator.EnglishSession;
import com.tortator.activity.PhoneticSignActivity;
import com.tortator.activity.WrongNotebookActivity;
import com.zalterix.moments.activity.EnglishLearnStuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** The student's English screen (from the home page) opens the wrong-answer notebook and phonetic signs; words wait for a paid order. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class EnglishEntryTest {

    @Test
    public void modulesFromEnglishScreen() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        EnglishSession.chooseBook("202", "2");
        EnglishLearnStuActivity english = Robolectric.buildActivity(EnglishLearnStuActivity.class).setup().get();
        assertEquals("英语天天练", ((TopNavigationBar) english.findViewById(R.id.settingtopbar)).getTitleTextView().getText().toString());

        english.findViewById(R.id.txt_wrong).performClick();
        // The wait lets the paused looper run until the start is recorded. getNextStartedActivity
        // then consumes it, so the following peek sees only the next click's start.
        EnglishSession.waitFor(() -> shadowOf(english).peekNextStartedActivity() != null);
        assertEquals(WrongNotebookActivity.class.getName(), shadowOf(english).getNextStartedActivity().getComponent().getClassName());
        english.findViewById(R.id.txt_phonetic).performClick();
        EnglishSession.waitFor(() -> shadowOf(english).peekNextStartedActivity() != null);
        assertEquals(PhoneticSignActivity.class.getName(), shadowOf(english).getNextStartedActivity().getComponent().getClassName());

        english.findViewById(R.id.txt_word_read).performClick();                // not ordered: the order dialog, no word screen
        EnglishSession.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TypeADialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof TypeADialog);
        // Both earlier starts were consumed, so null proves the word click started no activity at
        // all.
        assertNull(shadowOf(english).getNextStartedActivity());
    }
}
