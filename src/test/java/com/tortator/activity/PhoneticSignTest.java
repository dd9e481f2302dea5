/*
 * Opens the phonetic signs screen as role 202, waits for the phoneme type counts and clicks the
 * monophthong group, then checks the detail screen's first two tabs and the first sign's
 * pronunciation step. The second test reads all phoneme groups, clears both the phoneme and the
 * group tables, and inserts the groups back.
 */
package com.tortator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.tortator.EnglishSession;
import com.tortator.bean.PhonemeTypeGroup;
import com.tortator.dao.util.EnglishPhonemeDB;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** The phonetic signs screen shows the phoneme types; a group opens its signs, the first one with how to say it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class PhoneticSignTest {

    @Test
    public void phonemeGroupAndDetail() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        PhoneticSignActivity signs = Robolectric.buildActivity(PhoneticSignActivity.class).setup().get();
        TextView monophthong = signs.findViewById(R.id.tv_content_monophthong);
        // The counts are filled after loading, so the wait comes before they are checked.
        EnglishSession.waitFor(() -> monophthong.getText().length() > 0);
        assertEquals("单元音共12个", monophthong.getText().toString());
        assertEquals("辅音共28个", ((TextView) signs.findViewById(R.id.tv_content_consonant)).getText().toString());

        signs.findViewById(R.id.ly_phoneme).performClick();
        // The click's intent carries the group's Title extra and is used to build the detail
        // screen.
        Intent open = shadowOf(signs).getNextStartedActivity();
        assertEquals("单元音", open.getStringExtra("Title"));
        PhoneticSignDetailActivity detail = Robolectric.buildActivity(PhoneticSignDetailActivity.class, open).setup().get();
        assertEquals("iː", ((TextView) detail.findViewById(R.id.tv_tab_1)).getText().toString());
        assertEquals("ɪ", ((TextView) detail.findViewById(R.id.tv_tab_2)).getText().toString());
        TextView step = detail.findViewById(R.id.txt_view_step);
        // The step text for the first sign arrives later than the tabs, so it needs its own wait.
        EnglishSession.waitFor(() -> step.getText().length() > 0);
        assertEquals("舌尖抵下齿，嘴角向两边拉开", step.getText().toString());
    }

    @Test
    public void clearedPhonemesAreStoredAgain() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        PhoneticSignActivity signs = Robolectric.buildActivity(PhoneticSignActivity.class).setup().get();
        EnglishPhonemeDB phonemes = new EnglishPhonemeDB(signs);
        EnglishSession.waitFor(phonemes::IsEnglishAlphonemeExist);
        List<PhonemeTypeGroup> all = phonemes.getAllList();
        // Both tables are cleared before the existence check, which must then report nothing
        // stored.
        phonemes.clearPhonemeTable();
        phonemes.clearPhonemeGroupTable();
        assertFalse(phonemes.IsEnglishAlphonemeExist());
        // The groups read before clearing are inserted again.
        phonemes.insertList(all);
        assertTrue(phonemes.IsEnglishAlphonemeExist());
    }
}
