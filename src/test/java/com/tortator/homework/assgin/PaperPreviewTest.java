/*
 * Robolectric tests for two things: the teacher's paper-assign screens, and the web-page bridge
 * that opens other screens. Each test runs with the main looper paused, so queued work only moves
 * when the test idles the looper or runs its tasks. EnglishSession.waitFor is used wherever a
 * screen fills itself later. The tests that touch lists log in first. Screens are chained by hand:
 * the Intent a screen started is read from its shadow, and the next activity is built from that
 * Intent, so it gets exactly the extras the real launch would carry.
 */
package com.tortator.homework.assgin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.app.activity.chat.MessagingSessions;
import com.altavio.youxuetong.R;
import com.app.widget.TopNavigationBar;
import com.tortator.EnglishSession;
import com.tortator.setting.ChooseUnitActivity;
import com.zalterix.moments.activity.competition.HonorRollActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** The teacher's comprehensive papers to assign list the school's paper; its preview page shows its questions; 选择 hands it back. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class PaperPreviewTest {

    @Test
    public void previewAndChoosePaper() throws Exception {
        // Logs in before any screen is built, because the paper list is loaded for the session's
        // account.
        EnglishSession.login("13800000001", "123456", "101");
        // The Type extra chooses which kind of paper the assign tabs list. The composite constant
        // here is why the preview title checked below reads 综合练习.
        Intent open = new Intent().putExtra("Type", HomeWorkAssignFragment.REQUEST_CODE_FOR_TEST_PAPER_COMPOSITE);   // as the assign page opens 综合练习
        TestPaperAssignFragmentActivity tabs = Robolectric.buildActivity(TestPaperAssignFragmentActivity.class, open).setup().get();
        // The list fills in the background. Waiting only for an adapter is not enough, because the
        // "no data" placeholder would already count, so the test waits for a real first row.
        EnglishSession.waitFor(() -> {
            ListView l = tabs.findViewById(R.id.pullListView);
            return l != null && MessagingSessions.firstRow(l) != null;   // a paper, not the "no data" row
        });
        ((ListView) tabs.findViewById(R.id.pullListView)).performItemClick(null, 0, 0);
        // Row 0 starts the preview for a result. Taking that Intent lets the test build the
        // preview itself with the same TopicTitle and paper extras.
        Intent preview = shadowOf(tabs).getNextStartedActivityForResult().intent;
        assertEquals("三年级上册 综合练习", preview.getExtras().get("TopicTitle"));

        TestPaperPreviewActivity a = Robolectric.buildActivity(TestPaperPreviewActivity.class, preview).setup().get();
        WebView web = a.findViewById(R.id.webview);
        // The preview shows a local HTML asset. The paper data does not come from this URL; the
        // page asks the app for it through the bridge.
        assertEquals("file:///android_asset/html/homework_preview_test_paper.html", shadowOf(web).getLastLoadedUrl());
        // The page gets its paper by calling getContent on the interface registered as "Android".
        // Calling it directly returns the same JSON the HTML would receive, and this paper has
        // three questions.
        JSONObject paper = new JSONObject(((TestPaperPreviewActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("Android")).getContent());
        assertEquals(3, paper.getJSONArray("questions").length());
        a.findViewById(R.id.txt_select).performClick();
        // 选择 puts the paper's id in the result Intent as TopicId. The default of 0 means a missing
        // extra fails here rather than passing.
        assertEquals(802, shadowOf(a).getResultIntent().getIntExtra("TopicId", 0));
    }

    @Test
    public void leavingWhileLoadingLeavesNoDialogNorCrash() throws Exception {
        EnglishSession.login("13800000001", "123456", "101");
        Intent open = new Intent().putExtra("Type", HomeWorkAssignFragment.REQUEST_CODE_FOR_TEST_PAPER_COMPOSITE);
        // The controller is kept so the test can later drive the screen through pause, stop and
        // destroy.
        org.robolectric.android.controller.ActivityController<TestPaperAssignFragmentActivity> screen =
                Robolectric.buildActivity(TestPaperAssignFragmentActivity.class, open).setup();
        TestPaperAssignFragmentActivity tabs = screen.get();
        EnglishSession.waitFor(() -> {
            ListView l = tabs.findViewById(R.id.pullListView);
            return l != null && MessagingSessions.firstRow(l) != null;
        });
        androidx.viewpager.widget.ViewPager pager = tabs.findViewById(R.id.viewPager);
        // Page 0 of the tab pager is the paper-list fragment, so the test can ask it for a reload
        // directly.
        TestPaperAssignFragment papers = (TestPaperAssignFragment) ((com.app.adapter.BaseViewPagerAdapter) pager.getAdapter()).getItem(0);
        android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();   // the list's loading dialog
        papers.initPaperListData(0, 0);                                                   // a reload: the dialog shows, the list is asked for
        papers.onLoadMore(null);                                                         // and more rows: there are none
        // Runs queued main-looper tasks one at a time for up to five seconds until the dialog
        // shows. When the looper is idle, a 5 ms sleep lets background threads post their work.
        long end = System.currentTimeMillis() + 5000;
        while (!loading.isShowing() && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The dialog must be up before the screen is left; otherwise the check after destroy would
        // pass without testing anything.
        org.junit.Assert.assertTrue(loading.isShowing());
        screen.pause().stop().destroy();                                                  // the user leaves before the answers
        // Destroying the screen must dismiss the dialog, or the window would outlive its activity.
        org.junit.Assert.assertFalse(loading.isShowing());
        // About one second of sleeping and idling (50 × 20 ms) lets the late answers reach the
        // destroyed fragment. The test passes only if none of them throws.
        for (int i = 0; i < 50; i++) {                                                    // the answers come after the screen is gone
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void pageOpensOnlyTheScreensTakingItsExtras() throws Exception {
        // A bare Activity is enough as the bridge's host; only its started Intents are read.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        CommonAppInterface bridge = new CommonAppInterface(a);
        Bundle extras = new Bundle();
        // StringKey and StringType are what the bridge hands on as the Id and activityType extras:
        // "5" and "0", as checked at the end.
        extras.putString("StringKey", "5");
        extras.putString("StringType", "0");
        bridge.setBundle(extras);

        // The class name arrives as a plain string from the page.
        bridge.getContentDo(ChooseUnitActivity.class.getName());          // a screen that takes no Id and activityType
        // Idles the main looper so anything the bridge queued has run before the test checks for a
        // started screen.
        shadowOf(Looper.getMainLooper()).idle();
        // A null next Intent shows the screen was refused, not just delayed.
        assertNull(shadowOf(a).getNextStartedActivity());

        bridge.getContentDo(HonorRollActivity.class.getName());
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(HonorRollActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("5", opened.getStringExtra("Id"));
        assertEquals("0", opened.getStringExtra("activityType"));
    }

    @Test
    public void summerHomeworkScreenIsTitled() throws Exception {
        EnglishSession.login("13800000001", "123456", "101");
        // The summer holiday Type gives the screen a different title.
        Intent open = new Intent().putExtra("Type", HomeWorkAssignFragment.REQUEST_CODE_FOR_TEST_PAPER_HOLIDAY_SUMMER);
        TestPaperAssignFragmentActivity tabs = Robolectric.buildActivity(TestPaperAssignFragmentActivity.class, open).setup().get();
        TopNavigationBar bar = tabs.findViewById(R.id.topNavigationBar);
        // The title is filled in after setup, so the test waits for it to be non-empty before
        // comparing.
        EnglishSession.waitFor(() -> bar.getTitleTextView().getText().length() > 0);
        assertEquals("暑假作业", bar.getTitleTextView().getText().toString());
    }
}
