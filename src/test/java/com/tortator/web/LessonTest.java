/*
 * Tests for WebActivity, the lesson page. A student logs in and chooses a book, so the page opens
 * on that unit's first text. The HTML asks the app for its data through the JavaScript interface
 * registered as "Android", and the tests call that interface directly. The first test reads the
 * lesson and then moves to the parsing and listening pages using the ids the lesson JSON carries.
 * The second checks that links outside the app's assets open in another app while asset pages load
 * in place. The third swaps the activity's request helper to record what the lesson request sends.
 */
package com.tortator.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.altavio.youxuetong.R;
import com.app.core.RoleServ;
import com.app.widget.TopNavigationBar;
import com.tortator.EnglishSession;
import com.tortator.toserver.EnglishRequestToServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/** 课文学习: the current unit's first text, then its parsing and its listening questions, as the lesson pages ask the app for them. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class LessonTest {

    @Test
    public void textParsingAndListening() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        // Chooses the book for account 202, so the current unit's first text is "Let's talk".
        EnglishSession.chooseBook("202", "2");
        WebActivity a = Robolectric.buildActivity(WebActivity.class).setup().get();
        assertEquals("Let's talk", ((TopNavigationBar) a.findViewById(R.id.topNavigationBar)).getTitleTextView().getText().toString());
        WebView web = a.findViewById(R.id.webview);
        assertEquals("file:///android_asset/html/index5.html", shadowOf(web).getLastLoadedUrl());
        WebActivity.WebAppInterface page = (WebActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("Android");

        // getLesstonContent returns the lesson JSON: section name, sentence pairs, and the
        // parsingId, listenId and sectionId used by the next two page loads.
        JSONObject lesson = new JSONObject(page.getLesstonContent());
        assertEquals("Let's talk", lesson.getString("sectionName"));
        assertEquals("I like apples.", lesson.getJSONArray("sentences").getJSONObject(0).getString("en"));
        assertEquals("我喜欢苹果。", lesson.getJSONArray("sentences").getJSONObject(0).getString("cn"));

        // The parsing page loads after the main looper is idled, so the URL check follows an idle.
        page.getLessonParsing(lesson.getString("parsingId"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file:///android_asset/html/lesson_parsing.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(new JSONObject(page.getLessonParsingContent()).getString("content").contains("apple 苹果"));

        // The listening page needs both the listen id and the section id.
        page.getLessonListen(lesson.getString("listenId"), lesson.getString("sectionId"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file:///android_asset/html/lesson_listencontent.html", shadowOf(web).getLastLoadedUrl());
        JSONObject listen = new JSONObject(page.getLessonListenContent());
        assertEquals(3, listen.getJSONArray("questions").length());
        JSONObject q = listen.getJSONArray("questions").getJSONObject(0);
        // Each listening question names its answer, and that answer must also be one of its
        // options.
        assertEquals("苹果", q.getString("answer"));
        assertTrue(q.getJSONArray("options").toString().contains("苹果"));
    }

    @Test
    public void outsideLinkOpensOutsideTheLessonPage() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        EnglishSession.chooseBook("202", "2");
        WebActivity a = Robolectric.buildActivity(WebActivity.class).setup().get();
        WebView web = a.findViewById(R.id.webview);

        // Calls the client as a tapped link would. An outside URL leaves the WebView on the lesson
        // page and starts an ACTION_VIEW Intent for it instead.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.org/apple.html");   // a link in the lesson text
        assertEquals("file:///android_asset/html/index5.html", shadowOf(web).getLastLoadedUrl());
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.example.org/apple.html", opened.getDataString());

        // An asset page is loaded in the WebView itself, so the last loaded URL changes.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/html/lesson_parsing.html");
        assertEquals("file:///android_asset/html/lesson_parsing.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void lessonRequestSendsTheAccount() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        EnglishSession.chooseBook("202", "2");
        WebActivity a = Robolectric.buildActivity(WebActivity.class).setup().get();
        WebView web = a.findViewById(R.id.webview);
        WebActivity.WebAppInterface page = (WebActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("Android");
        Map<String, String> sent = new HashMap<>();
        // Replaces the activity's request field after setup. The bridge uses that field when it is
        // called, so the lesson request goes through this recording subclass.
        ReflectionHelpers.setField(a, "englishRequestToServer", new EnglishRequestToServer() {
            @Override
            public String doPost(String api, String... params) {
                // Reads the params as key/value pairs; an odd trailing value has no key and is
                // skipped.
                for (int i = 0; i + 1 < params.length; i += 2) sent.put(params[i], params[i + 1]);
                // Hands on to the real request, so the page still gets real lesson content.
                return super.doPost(api, params);
            }
        });

        assertEquals("Let's talk", new JSONObject(page.getLesstonContent()).getString("sectionName"));
        // The jsonUser param must carry the logged-in account's id as accountid.
        assertEquals(RoleServ.getInstance().getYxt().getAccountId(), new JSONObject(sent.get("jsonUser")).getString("accountid"));
    }
}
