/*
 * Exercises the two translation tabs of the word exercise through helpers that open a tab, find a
 * choice by its text, and answer wrongly then rightly. The second test switches the role's book to
 * a term with no words and sets it back at the end, because the other tests depend on that book.
 */
package com.tortator.word;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.altavio.youxuetong.R;
import com.tortator.EnglishSession;
import com.tortator.composite.WordExerciseFragmentActivity;
import com.tortator.setting.ChooseUnitTermActivity;
import com.zalterix.moments.adapter.MyFragmentPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** The word exercise's two translation tabs: English to Chinese and Chinese to English, three choices each. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class WordTranslateTest {

    /**
     * Parallel arrays: OPTIONS[i] is the i-th choice and MARKS[i] is the mark beside it, in the
     * order a, b, c.
     */
    private static final int[] OPTIONS = {R.id.rb_a, R.id.rb_b, R.id.rb_c}, MARKS = {R.id.arowimage, R.id.browimage, R.id.crowimage};

    /** Opens tab i of the exercise (as its tab title does) and returns that page. */
    private static View tab(WordExerciseFragmentActivity a, int tabId, int i) {
        a.findViewById(tabId).performClick();
        // Idles so that the tab switch is applied and the page has its view before the fragment is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = ((MyFragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.vPager)).getAdapter()).getItem(i);
        return f.getView();
    }

    private static int indexOf(View page, String text) {
        // Only the three choices are searched; if none has the text, the test fails with that
        // message.
        for (int i = 0; i < 3; i++) if (((TextView) page.findViewById(OPTIONS[i])).getText().toString().equals(text)) return i;
        throw new AssertionError("no choice " + text);
    }

    /** A wrong choice is marked and the right one shown; 下一个 moves to the next word of the unit. */
    private static void answer(View page, String right, String next) {
        // The wrong choice is the next one round the three; for example, a right answer at index 2
        // gives a wrong one at 0.
        int r = indexOf(page, right), wrong = (r + 1) % 3;
        page.findViewById(OPTIONS[wrong]).performClick();
        assertEquals(View.VISIBLE, page.findViewById(MARKS[wrong]).getVisibility());
        // After a wrong choice both marks show: the one on the wrong choice and the one on the
        // right choice.
        assertEquals(View.VISIBLE, page.findViewById(MARKS[r]).getVisibility());
        page.findViewById(OPTIONS[r]).performClick();
        // Choosing the right answer afterwards hides the wrong choice's mark.
        assertEquals(View.INVISIBLE, page.findViewById(MARKS[wrong]).getVisibility());
        page.findViewById(R.id.txt_next).performClick();
        // The prompt after moving on is the next word in the tab's direction: the English word in
        // one tab, the Chinese meaning in the other.
        assertEquals(next, ((TextView) page.findViewById(R.id.txt_explain)).getText().toString());
    }

    @Test
    public void translateBothWays() throws Exception {
        EnglishSession.login("13800000001", "123456", "201");
        EnglishSession.chooseBook("201", "2");
        WordExerciseFragmentActivity a = Robolectric.buildActivity(WordExerciseFragmentActivity.class).setup().get();

        // Tab 1 is English to Chinese; the page index passed must match the tab clicked.
        View toChinese = tab(a, R.id.tv_tab_1, 1);
        assertEquals("apple", ((TextView) toChinese.findViewById(R.id.txt_explain)).getText().toString());
        answer(toChinese, "苹果", "banana");

        View toEnglish = tab(a, R.id.tv_tab_2, 2);
        assertEquals("苹果", ((TextView) toEnglish.findViewById(R.id.txt_explain)).getText().toString());
        answer(toEnglish, "apple", "香蕉");
        toEnglish.findViewById(R.id.txt_next).performClick();               // the last word of the unit
        assertTrue(ShadowToast.getTextOfLatestToast().contains("本节单词已学完"));
    }

    @Test
    public void unitWithoutWords() throws Exception {
        EnglishSession.login("13800000001", "123456", "201");
        EnglishSession.chooseBook("201", "2");
        Intent pick = new Intent().putExtra("Version", 1).putExtra("VersionName", "人教版PEP");
        ChooseUnitTermActivity term = Robolectric.buildActivity(ChooseUnitTermActivity.class, pick).setup().get();
        ((ListView) term.findViewById(R.id.list_grade_subject)).performItemClick(null, 1, 1);    // 三年级下册: its unit has no words yet
        // Choosing a term closes the screen, so its finishing shows that the choice was stored.
        EnglishSession.waitFor(term::isFinishing);

        WordExerciseFragmentActivity a = Robolectric.buildActivity(WordExerciseFragmentActivity.class).setup().get();
        View toChinese = tab(a, R.id.tv_tab_1, 1);
        // With no words, the prompt is empty.
        assertEquals("", ((TextView) toChinese.findViewById(R.id.txt_explain)).getText().toString());
        // Clears earlier toasts so the next check sees only the one raised by this click.
        ShadowToast.reset();
        toChinese.findViewById(R.id.rb_a).performClick();
        assertEquals("本节没有单词", ShadowToast.getTextOfLatestToast());
        toChinese.findViewById(R.id.txt_next).performClick();
        // The next button gives the same toast, since there is no word to move to.
        assertEquals("本节没有单词", ShadowToast.getTextOfLatestToast());
        EnglishSession.chooseBook("201", "2");                        // the role's book as the other tests find it
    }
}
