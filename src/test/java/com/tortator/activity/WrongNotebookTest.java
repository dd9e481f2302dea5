/*
 * Posts a wrong answer through LearningRecordTest.postForm, then opens the notebook activity and
 * checks that its web view loaded the wrong-answer list for role 202. The entry id is parsed from
 * that same page, fetched directly. The id is fed to the page's JavaScript bridge to start the
 * redo screen, and a right answer is posted for it. Backing out of the redo screen must set result
 * code 5001, and the entry must then be gone from the list.
 */
package com.tortator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A wrong answer is in the notebook page; the page's getRedoHtml opens its redo page; a right redo takes it out. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class WrongNotebookTest {

    @Test
    public void redoWrongAnswer() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        LearningRecordTest.postForm("ttl/record/submit.do", "oid=202&q603=" + URLEncoder.encode("苹果", "UTF-8"));

        WrongNotebookActivity book = Robolectric.buildActivity(WrongNotebookActivity.class).setup().get();
        WebView web = book.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith("ttl/record/wrong.do?roleId=202"));
        // The pattern matches getRedoHtml calls on the orange entry and captures the numeric id as
        // group 1.
        Matcher m = Pattern.compile("getRedoHtml\\('202','(\\d+)'\\)\">orange").matcher(LearningRecordTest.postForm("ttl/record/wrong.do?roleId=202", ""));
        // When several entries match, the loop leaves the last one in the page; wid stays null if
        // none match.
        String wid = null;
        while (m.find()) wid = m.group(1);                            // the entry just added

        ((WrongNotebookActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("Android")).getRedoHtml("202", wid);
        // Calling the bridge method directly takes the place of the page's script call; the redo
        // screen is started for a result, so it is read from the for-result queue.
        Intent redo = shadowOf(book).getNextStartedActivityForResult().intent;
        assertEquals(wid, redo.getStringExtra("wid"));
        WrongRedoActivity r = Robolectric.buildActivity(WrongRedoActivity.class, redo).setup().get();
        assertTrue(shadowOf((WebView) r.findViewById(R.id.webview)).getLastLoadedUrl().contains("ttl/record/redo.do?stuCode=202&wid=" + wid));
        // The redo answer is posted directly, as the redo page's form would submit it.
        LearningRecordTest.postForm("ttl/record/redo.do", "wid=" + wid + "&answer=" + URLEncoder.encode("橙子", "UTF-8"));
        r.onBackPressed();
        assertEquals(5001, shadowOf(r).getResultCode());
        // The id wrapped in quotes, as it appears among getRedoHtml's arguments, must no longer
        // occur in the refetched list.
        assertFalse(LearningRecordTest.postForm("ttl/record/wrong.do?roleId=202", "").contains("'" + wid + "'"));
    }
}
