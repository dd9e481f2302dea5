/*
 * Follows the 练一练 button from two places: a vowel letter's study screen and a phoneme's tab in the
 * sign detail screen. From each it captures the intent that is started and builds the quiz
 * activity from it. Instead of reading that activity's web page, it repeats the request the
 * activity makes, using the intent's pid and type and the logged-in role. It then checks that the
 * returned page holds the chosen item's words and none of another item's. Both helpers walk live
 * view trees, so they see only what the screens have inflated at call time.
 */
package com.tortator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.app.core.RoleServ;
import com.tortator.EnglishSession;
import com.tortator.util.MyViewPager;
import com.zalterix.moments.adapter.MyFragmentPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** 练一练 of a letter (phonics) and of a phoneme (phonetic signs): the practice asks that letter's or phoneme's own example words. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class PhonicsPracticeTest {

    /** The 练一练 button under v. */
    private static View practice(View v) {
        // Depth-first search: a view is tested before its children, and children are searched in
        // order, so the first 练一练 in layout order is returned; null comes back when the subtree
        // has none.
        if (v instanceof TextView && "练一练".contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View p = practice(((ViewGroup) v).getChildAt(i));
            if (p != null) return p;
        }
        return null;
    }

    /** The quiz page PhoneticWebActivity posts for its intent (pid, type and the current role). */
    private static String quiz(Intent open) throws Exception {
        // Building the activity and checking its title ties the replayed request to the screen
        // that the intent actually opens.
        PhoneticWebActivity web = Robolectric.buildActivity(PhoneticWebActivity.class, open).setup().get();
        assertEquals("练一练", ((TextView) web.findViewById(R.id.tvTopBarTitle)).getText().toString());
        // A missing pid or type extra becomes 0 in the form; the role id and type are read from
        // RoleServ, so they follow whichever login ran last.
        return EnglishSession.fetch("https://api.example/mobileservice/ttl/pronounce/question.do", "pid=" + open.getIntExtra("pid", 0) + "&type="
                + open.getIntExtra("type", 0) + "&oid=" + RoleServ.getInstance().getYxt().getRoleId() + "&otype=" + RoleServ.getInstance().getYxt().getRoleType());
    }

    @Test
    public void letterPracticeAsksItsWords() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        // A fixed 500 ms duration with no delay lets the sounds the phonics screens play prepare
        // under the shadowed MediaPlayer.
        ShadowMediaPlayer.setMediaInfoProvider(file -> new ShadowMediaPlayer.MediaInfo(500, 0));
        PhonicsActivity phonics = Robolectric.buildActivity(PhonicsActivity.class).setup().get();
        GridView vowels = phonics.findViewById(R.id.voweGridView);
        // The adapter can still be null right after setup; a count above one guarantees that
        // position 1, the letter e, exists before it is clicked.
        EnglishSession.waitFor(() -> vowels.getAdapter() != null && vowels.getAdapter().getCount() > 1);
        vowels.performItemClick(null, 1, 1);                            // e
        PhonicsStudyActivity study = Robolectric.buildActivity(PhonicsStudyActivity.class, shadowOf(phonics).getNextStartedActivity()).setup().get();
        TextView step = study.findViewById(R.id.txt_view_step);
        EnglishSession.waitFor(() -> step.getText().length() > 0);
        practice(study.getWindow().getDecorView()).performClick();
        // The click only queues an intent; quiz builds the quiz activity from it and fetches the
        // page that activity would show.
        String page = quiz(shadowOf(study).getNextStartedActivity());
        assertTrue(page, page.contains("bed") && page.contains("床"));  // e's /e/ word
        // Words of the letter a must be absent, which shows the questions are chosen for e alone.
        assertFalse(page, page.contains("cat") || page.contains("apple"));
    }

    @Test
    public void phonemePracticeAsksItsWords() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        PhoneticSignActivity signs = Robolectric.buildActivity(PhoneticSignActivity.class).setup().get();
        TextView monophthong = signs.findViewById(R.id.tv_content_monophthong);
        EnglishSession.waitFor(() -> monophthong.getText().length() > 0);
        signs.findViewById(R.id.ly_phoneme).performClick();
        PhoneticSignDetailActivity detail = Robolectric.buildActivity(PhoneticSignDetailActivity.class, shadowOf(signs).getNextStartedActivity()).setup().get();
        // The tab click switches the pager; the fragment at index 1 is then reached through the
        // adapter, because its view is where the ɪ step loads.
        detail.findViewById(R.id.tv_tab_2).performClick();               // ɪ
        View second = ((MyFragmentPagerAdapter) ((MyViewPager) detail.findViewById(R.id.vPager)).getAdapter()).getItem(1).getView();
        TextView step = second.findViewById(R.id.txt_view_step);
        // Waiting for this exact text, not just any text, makes sure the second fragment has
        // loaded, not the first.
        EnglishSession.waitFor(() -> "短而轻".contentEquals(step.getText()));
        practice(second).performClick();
        String page = quiz(shadowOf(detail).getNextStartedActivity());
        assertTrue(page, page.contains("sit") && page.contains("坐"));
        // Words of other items must be absent, which shows the questions are chosen for ɪ alone.
        assertFalse(page, page.contains("see") || page.contains("apple"));
    }
}
