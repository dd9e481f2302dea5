/*
 * Checks the round trip between the question bank and its unit tabs. The bank's top-right button
 * starts the tabs for a result, and the test picks a difficulty and the unit whose id is 2. The
 * tabs must then return result code 5001 with TestId and HardId extras. Feeding that result back
 * to the bank must make its WebView run getContent with those values, and the bank's page URL with
 * unitId swapped to 2 must still answer.
 */
package com.tortator.testexercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.altavio.youxuetong.R;
import com.tortator.EnglishSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** On the question bank's tabs (选择) the teacher picks another unit of the book and a difficulty; the bank's page then asks for that unit. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class ExerciseUnitTabsTest {

    @Test
    public void chosenUnitReachesBank() throws Exception {
        EnglishSession.login("13800000001", "123456", "101");
        EnglishSession.chooseBook("101", "1");
        TestExerciseDoActivity bank = Robolectric.buildActivity(TestExerciseDoActivity.class).setup().get();
        // The URL loaded before the choice is kept so that its unitId query can be rewritten at
        // the end.
        String page = shadowOf((WebView) bank.findViewById(R.id.webview)).getLastLoadedUrl();
        bank.findViewById(R.id.btnTopBarRight).performClick();
        Intent open = shadowOf(bank).getNextStartedActivityForResult().intent;

        TestExerciseMainTabsActivity tabs = Robolectric.buildActivity(TestExerciseMainTabsActivity.class, open).setup().get();
        ListView units = tabs.findViewById(R.id.tab_unit_listView);
        EnglishSession.waitFor(() -> units.getAdapter().getCount() == 2);           // the two units of PEP grade 3 term 1
        // Each tab page has its own difficulty buttons, so the walk climbs to the unit list's
        // direct child of the ViewPager and searches only there; a search of the whole activity
        // could find another tab's rd_b.
        View unitTab = units;                                                        // the unit tab's own difficulty buttons
        while (unitTab.getParent() != tabs.findViewById(R.id.viewPager)) unitTab = (View) unitTab.getParent();
        ((RadioButton) unitTab.findViewById(R.id.rd_b)).setChecked(true);
        // The unit is found by its id instead of its position; if no item has id 2, the loop runs
        // past the adapter's end and throws.
        int second = 0;
        while (((GrandChildStair) units.getAdapter().getItem(second)).getGrandChildId() != 2) second++;
        units.performItemClick(null, second, second);
        assertEquals(5001, shadowOf(tabs).getResultCode());
        Intent chosen = shadowOf(tabs).getResultIntent();
        assertEquals("2", chosen.getStringExtra("TestId"));
        // Checking rd_b yields HardId "1".
        assertEquals("1", chosen.getStringExtra("HardId"));

        // receiveResult returns the same request intent with the chosen data, as the system would
        // when the tabs finish.
        shadowOf(bank).receiveResult(open, 5001, chosen);
        String call = shadowOf((WebView) bank.findViewById(R.id.webview)).getLastLoadedUrl();
        // The regex fixes the difficulty and unit values and accepts any signed integer for the
        // other two arguments.
        assertTrue(call, call.matches("javascript:getContent\\(-?\\d+,1,-?\\d+,2,0,1\\)"));        // type, difficulty 1, listening kind, unit 2
        String unit2 = EnglishSession.fetch(page.replaceAll("unitId=\\d+", "unitId=2"), null);     // where the page's getContent goes
        assertTrue(unit2, unit2.contains("teacher"));
    }
}
