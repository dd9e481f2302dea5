/*
 * Follows a student through a camp. The last button in the detail activity's row joins the camp,
 * and the stage list opens the first stage's paper, whose form is replayed by hand with one wrong
 * answer out of three. The detail's top-right button then opens the ranking, where the student's
 * row must score at least 66. After that, the camps screen's participated tab must list the camp
 * first. The second test drags the stage list's pull-to-refresh layout and checks that the list is
 * refilled with new objects of the same count.
 */
package com.tortator.trainingcamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.altavio.youxuetong.R;
import com.tortator.EnglishSession;
import com.tortator.activity.TrainingCampStuActivity;
import com.tortator.bean.TrainingCampEntity;
import com.zalterix.moments.adapter.MyFragmentPagerAdapter;
import com.zalterix.moments.activity.competition.HonorRollBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.net.URLEncoder;

/** A student joins the school's camp, does its first stage's paper (the page's form); the camp's ranking then lists the score, and 我参加的 the camp. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class CampStageTest {

    @Test
    public void stageTestIsRanked() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        // Opens a student view (isTea false) of camp 951 with both the join control and the
        // ranking control enabled.
        Intent open = new Intent().putExtra("isTea", false).putExtra("campId", 951).putExtra("isShowAttend", 1).putExtra("isShowRank", 1);
        TrainingCampDetailActivity detail = Robolectric.buildActivity(TrainingCampDetailActivity.class, open).setup().get();   // as the camps list opens it
        String page = EnglishSession.fetch(shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl(), null);
        assertTrue(page, page.contains("三年级单词训练营"));
        ViewGroup buttons = detail.findViewById(R.id.ly_homework);
        // The join button is taken as the row's last child, so this depends on the layout's child
        // order.
        TextView join = (TextView) buttons.getChildAt(buttons.getChildCount() - 1);
        assertEquals("我要参加", join.getText().toString());
        join.performClick();

        TrainingCampStuStageActivity stages = Robolectric.buildActivity(TrainingCampStuStageActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView list = stages.findViewById(R.id.pullListView);
        EnglishSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        Intent doIt = shadowOf(stages).getNextStartedActivity();
        // The first stage row must lead to paper 801.
        assertEquals(801, doIt.getIntExtra("tid", 0));
        TrainingCampStuPaperActivity paper = Robolectric.buildActivity(TrainingCampStuPaperActivity.class, doIt).setup().get();
        String paperUrl = shadowOf((WebView) paper.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(EnglishSession.fetch(paperUrl, null).contains("stageSubmit.do"));
        // The submit URL shares the paper page's prefix, cut before testPaperContent.do. The
        // answers are URL-encoded because they are Chinese text, and sid 961 names this first
        // stage.
        String sent = EnglishSession.fetch(paperUrl.substring(0, paperUrl.indexOf("testPaperContent.do")) + "stageSubmit.do",
                "oid=202&tid=801&sid=961&cid=951&q601=" + URLEncoder.encode("苹果", "UTF-8") + "&q602=" + URLEncoder.encode("苹果", "UTF-8")
                        + "&q603=" + URLEncoder.encode("橙子", "UTF-8"));       // what the page's form sends: one wrong of three
        assertTrue(sent.contains("得分 66"));

        detail.findViewById(R.id.btnTopBarRight).performClick();
        TrainingCampRankActivity rank = Robolectric.buildActivity(TrainingCampRankActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView ranks = rank.findViewById(R.id.pullListView);
        EnglishSession.waitFor(() -> ranks.getAdapter() != null && ranks.getAdapter().getCount() > 0);
        // Scans every rank row for the student's name, and the last match wins; with no match,
        // mine stays null and the score check throws.
        HonorRollBean mine = null;
        for (int i = 0; i < ranks.getAdapter().getCount(); i++)
            if (ranks.getAdapter().getItem(i) instanceof HonorRollBean && "李小红".equals(((HonorRollBean) ranks.getAdapter().getItem(i)).getName()))
                mine = (HonorRollBean) ranks.getAdapter().getItem(i);
        // The check is a lower bound, so it still holds if the ranking shows a score above this
        // attempt's 66.
        assertTrue(mine.getScore() >= 66);

        TrainingCampStuActivity camps = Robolectric.buildActivity(TrainingCampStuActivity.class).setup().get();     // 训练营
        camps.findViewById(R.id.rb_participated).performClick();                                                       // 我参加的
        ViewPager pages = camps.findViewById(R.id.view_pager_our_stu);
        // The participated list lives in the pager's second fragment, reached through the adapter
        // and that fragment's view; index 1 ties this to the tab order.
        ListView taken = ((MyFragmentPagerAdapter) pages.getAdapter()).getItem(1).getView().findViewById(R.id.pullListView);
        // Requiring a TrainingCampEntity at position 0 keeps rows of other types from satisfying
        // the wait.
        EnglishSession.waitFor(() -> taken.getAdapter() != null && taken.getAdapter().getCount() > 0 && taken.getAdapter().getItem(0) instanceof TrainingCampEntity);
        assertEquals("三年级单词训练营", ((TrainingCampEntity) taken.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void stagesReloadWhenPulledDown() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        TrainingCampStuStageActivity stages = Robolectric.buildActivity(TrainingCampStuStageActivity.class, new Intent().putExtra("campId", 951)).setup().get();
        ListView list = stages.findViewById(R.id.pullListView);
        EnglishSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        Object shown = list.getAdapter().getItem(0);
        ViewGroup layout = stages.findViewById(R.id.pullToRefreshLayout);
        // The gesture goes down at y 10, moves to y 310 and lifts there, all at x 100, giving a
        // 300-pixel pull within 200 ms. It is sent to the layout itself so that its own touch
        // handling starts the reload.
        long t = android.os.SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 100, 310, 0));
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, 100, 310, 0));
        // Identity, not equality, is compared: a reload creates new item objects even for the same
        // data, so != shows the list was refilled.
        EnglishSession.waitFor(() -> list.getAdapter().getItem(0) != shown);          // the stages came anew
        assertTrue(list.getAdapter().getItem(0) != shown);
        // The count stays at the camp's two stages after the reload.
        assertEquals(2, list.getAdapter().getCount());
    }
}
