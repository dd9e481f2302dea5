/*
 * Walks a teacher through the question bank. The bank page is fetched to confirm that question 601
 * is on it. The bank's JavaScript bridge is then called directly with two ids, and it must start
 * the combine activity for a result carrying them joined by a comma. The combine page's URL and
 * form are checked, the form post is replayed by hand to create a paper, and the returned id goes
 * back through the combine bridge. The paper activity that starts must show only the chosen words,
 * and its top-right button must start assignment with the same topic id.
 */
package com.tortator.testexercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.altavio.youxuetong.R;
import com.tortator.EnglishSession;
import com.tortator.homework.assgin.HomeWorkAssignOnlineActivity;
import com.tortator.testpaper.TestPaperDoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** A teacher picks questions in the question bank, combines them into a paper on its page (the paper holds just them), opens that paper and goes on to assign it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class QuestionBankTest {

    @Test
    public void combineQuestionsIntoPaper() throws Exception {
        EnglishSession.login("13800000001", "123456", "101");
        EnglishSession.chooseBook("101", "1");
        TestExerciseDoActivity bank = Robolectric.buildActivity(TestExerciseDoActivity.class).setup().get();   // 题库, as the English home opens it
        WebView web = bank.findViewById(R.id.webview);
        assertTrue(EnglishSession.fetch(shadowOf(web).getLastLoadedUrl(), null).contains("name=\"q601\""));
        ((TestExerciseDoActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("Android")).getQlbIds(new String[]{"601", "602"});
        Intent more = shadowOf(bank).getNextStartedActivityForResult().intent;
        assertEquals("601,602", more.getStringExtra("qlbIds"));

        TestExerciseDoMoreActivity combine = Robolectric.buildActivity(TestExerciseDoMoreActivity.class, more).setup().get();
        WebView page = combine.findViewById(R.id.webview);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.contains("compose/toAdd.do?qlbIds=601,602&type=1&roleId=101&roleType=1"));
        String form = EnglishSession.fetch(url, null);
        assertTrue(form, form.contains("name=\"qlbIds\" value=\"601,602\""));    // the chosen questions go with the form
        // The post URL reuses the page's host prefix, cut at "ttl/compose". The %2C in the body is
        // an encoded comma, so the server receives 601,602, and the reply is JSON with an id
        // field.
        String id = new JSONObject(EnglishSession.fetch(url.substring(0, url.indexOf("ttl/compose")) + "tpcompose/addPaper.do",
                "roleId=101&qlbIds=601%2C602&title=Bank+quiz&unitId=1")).getString("id");   // what the page's form sends
        ((TestExerciseDoMoreActivity.WebAppInterface) shadowOf(page).getJavascriptInterface("Android")).getTopicContent(id);

        TestPaperDoActivity paper = Robolectric.buildActivity(TestPaperDoActivity.class, shadowOf(combine).getNextStartedActivityForResult().intent).setup().get();
        String view = EnglishSession.fetch(shadowOf((WebView) paper.findViewById(R.id.webview)).getLastLoadedUrl(), null);
        // Apple and banana appearing while another unit word is absent shows that the paper holds
        // exactly the chosen questions.
        assertTrue(view, view.contains("Bank quiz") && view.contains("apple") && view.contains("banana"));
        assertFalse(view, view.contains("orange"));                       // the unit's word that was not chosen
        paper.findViewById(R.id.btnTopBarRight).performClick();
        Intent assign = shadowOf(paper).getNextStartedActivityForResult().intent;
        assertEquals(HomeWorkAssignOnlineActivity.class.getName(), assign.getComponent().getClassName());
        // The assign intent carries the composed id as a string extra.
        assertEquals(id, assign.getStringExtra("topicId"));
    }
}
