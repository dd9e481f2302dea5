/*
 * Seeds a stage submission with every answer wrong, then drives the teacher's error statistics
 * activity for that camp. The test waits for the first stage and for the loading dialog to close,
 * picks the second stage from the popup list, and taps the tiles. The medium tile has no questions
 * and must only toast, while the high tile must open the error page with group 1 and the stage id.
 * From that page the explanation bridge is called for one question, and the explanation endpoint
 * is fetched with the id it passed. The second test opens a camp with no statistics and checks
 * that a tile is refused the same way.
 */
package com.tortator.trainingcamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.tortator.EnglishSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A student answers every question of a camp's second stage wrong; the teacher's error statistics of that stage put
 * its three questions among the often-wrong ones, whose page lists them, and a question opens its explanation; the
 * empty groups are refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class CampErrorStatisticTest {

    @Test
    public void oftenWrongQuestionsAreExplained() throws Exception {
        EnglishSession.login("13800000001", "123456", "101");
        // The form fields name the student 202, paper 802, stage 962 and camp 951, and every q
        // field is "x", so the score is 0.
        assertTrue(EnglishSession.fetch("https://short.learnapp.example/mobileservice/ttl/camp/school/stageSubmit.do",
                "oid=202&tid=802&sid=962&cid=951&q601=x&q602=x&q603=x").contains("得分 0"));     // the stage paper's form, all wrong

        Intent open = new Intent().putExtra("campId", 951);        // as the teacher's camp list (错题统计) opens it
        TrainingCampErrorStatisticActivity stats = Robolectric.buildActivity(TrainingCampErrorStatisticActivity.class, open).setup().get();
        TextView stage = stats.findViewById(R.id.txt_select_stage);
        // Both conditions are needed: the label shows the default stage once data arrives, and the
        // closed dialog shows the statistics request finished.
        EnglishSession.waitFor(() -> "第一阶段".equals(stage.getText().toString()) && !ShadowDialog.getLatestDialog().isShowing());
        stage.performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView stages = pop.getContentView().findViewById(R.id.lv_select);
        // getView builds the row for position 1 so that the click carries a view, as a real tap
        // would.
        View second = stages.getAdapter().getView(1, null, stages);
        // Keeping the current dialog lets the wait below tell the new stage's loading dialog from
        // the old one; waiting on isShowing alone could pass before the new request starts.
        Dialog before = ShadowDialog.getLatestDialog();
        stages.performItemClick(second, 1, 1);
        EnglishSession.waitFor(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("第二阶段", stage.getText().toString());

        stats.findViewById(R.id.rl_medium).performClick();                     // no question of this stage is sometimes wrong
        assertEquals("无此错题", ShadowToast.getTextOfLatestToast());
        // A null here shows the toast path starts no activity.
        assertNull(shadowOf(stats).getNextStartedActivity());
        stats.findViewById(R.id.rl_high).performClick();
        Intent errors = shadowOf(stats).getNextStartedActivity();
        // The high tile sends group 1, and the stage id travels as the string "962".
        assertEquals(1, errors.getIntExtra("gid", 0));
        assertEquals("962", errors.getStringExtra("sid"));
        TrainingCampErrorActivity page = Robolectric.buildActivity(TrainingCampErrorActivity.class, errors).setup().get();
        String html = EnglishSession.fetch(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl(), null);
        // The page must wire question 603 to the explanation bridge and show its word with the
        // meaning.
        assertTrue(html, html.contains("Android.getQlbExplain('603')") && html.contains("orange 橙子"));

        ((TrainingCampErrorActivity.WebAppInterface) shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("Android")).getQlbExplain("603");
        // The explanation activity receives the question id in the lowercase qlbid extra, which is
        // then posted to the explain endpoint.
        Intent explain = shadowOf(page).getNextStartedActivity();
        assertEquals(com.tortator.homework.check.QuestionExplainActivity.class.getName(), explain.getComponent().getClassName());
        assertTrue(EnglishSession.fetch("https://short.app-host.example/mobileservice/ttl/homework/camp/school/explain.do",
                "qlbId=" + explain.getStringExtra("qlbid")).contains("<h3>orange</h3>"));
    }

    @Test
    public void tileTappedWithoutStatisticsIsRefused() throws Exception {
        EnglishSession.login("13800000001", "123456", "101");
        TrainingCampErrorStatisticActivity stats = Robolectric.buildActivity(TrainingCampErrorStatisticActivity.class,
                new Intent().putExtra("campId", 999)).setup().get();             // a camp the server no longer has: no statistics come
        // No statistics arrive for camp 999, so the wait only needs a dialog to have appeared and
        // closed, not the stage label.
        EnglishSession.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        // The high tile is refused as well, so taps are checked against missing statistics rather
        // than assuming data is there.
        stats.findViewById(R.id.rl_high).performClick();
        assertEquals("无此错题", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(stats).getNextStartedActivity());
    }
}
