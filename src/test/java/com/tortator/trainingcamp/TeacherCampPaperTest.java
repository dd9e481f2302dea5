/*
 * Opens the teacher's paper screen for a camp id, checks the URL its WebView loads, and checks the
 * page the server returns for that URL. The URL is read from the WebView's shadow only after
 * waiting, because the load happens asynchronously. The page is fetched separately rather than
 * rendered.
 */
package com.tortator.trainingcamp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.altavio.youxuetong.R;
import com.tortator.EnglishSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** The teacher opens a camp's papers (试卷): the first stage's paper shows its questions, without the pupils' answer form. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class TeacherCampPaperTest {

    @Test
    public void stagePaperIsShown() throws Exception {
        EnglishSession.login("13800000001", "123456", "101");
        TrainingCampOurTeaPaperActivity papers = Robolectric.buildActivity(TrainingCampOurTeaPaperActivity.class,
                new Intent().putExtra("campId", 951)).setup().get();             // as the teacher's camp list opens it
        WebView web = papers.findViewById(R.id.web_view_paper);
        EnglishSession.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        // The camp id from the Intent is carried into cid; tid and sid must be those of the camp's
        // first stage.
        assertTrue(url, url.contains("tid=801&sid=961&cid=951"));
        String page = EnglishSession.fetch(url, null);
        assertTrue(page, page.contains("<h3>Unit 1 课时练习</h3>") && page.contains("apple"));
        // Having no stage submit action is what tells the teacher's view apart from a pupil's
        // answer form.
        assertFalse(page.contains("stageSubmit.do"));
    }
}
