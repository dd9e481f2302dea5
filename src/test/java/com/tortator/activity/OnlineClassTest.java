/*
 * Runs the online class screen under Robolectric's paused looper after a student login and book
 * choice. It waits until the top bar's title has been filled in, then checks it. It then calls the
 * page's JavaScript bridge directly to ask for a video the server does not have, and expects a new
 * dialog to take the place of the one shown before.
 */
package com.tortator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.altavio.youxuetong.R;
import com.app.widget.TopNavigationBar;
import com.tortator.EnglishSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** The online class shows the current unit's first section; a video the lesson page asks for that the server lacks is refused with a notice. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class OnlineClassTest {

    @Test
    public void sectionsAndVideo() throws Exception {
        // Login and book choice must both come before the activity is built, because the title it
        // shows depends on the session state these calls set.
        EnglishSession.login("13800000002", "123456", "202");
        EnglishSession.chooseBook("202", "2");

        OnlineClassActivity a = Robolectric.buildActivity(OnlineClassActivity.class).setup().get();
        TopNavigationBar bar = a.findViewById(R.id.topNavigationBar);
        // The title arrives asynchronously, so the wait must come before the assertion; an empty
        // title means the section data is not in yet.
        EnglishSession.waitFor(() -> bar.getTitleTextView().getText().length() > 0);
        assertEquals("Let's talk", bar.getTitleTextView().getText().toString());

        OnlineClassActivity.WebAppInterface page = (OnlineClassActivity.WebAppInterface)
                shadowOf((WebView) a.findViewById(R.id.webview)).getJavascriptInterface("Android");
        Dialog before = ShadowDialog.getLatestDialog();                     // a loading dialog shown so far
        page.playVideo("http://im.server.example:8088/mediafileservice/resources/lesson/none.mp4");
        // The wait compares dialog identity, not visibility, so the refusal notice counts even if
        // the loading dialog was never dismissed.
        EnglishSession.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        assertNotSame(before, ShadowDialog.getLatestDialog());
    }
}
