package com.zalterix.moments.activity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.altavio.youxuetong.R;
import com.zalterix.moments.ClassLifeSession;
import com.zalterix.moments.activity.setting.AboutAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The login screen's "register" opens the registration page of the server; "about" shows the installed version. */
@RunWith(RobolectricTestRunner.class)
public class ClassLifeRegisterTest {
    @Test
    public void registrationPageIsLoadedFromTheServer() throws Exception {
        ClassLifeSession.fresh();
        RegisterWebActivity register = Robolectric.buildActivity(RegisterWebActivity.class).setup().get();
        String url = shadowOf((WebView) register.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("https://short.schoolapp.example/mobileservice/register/addProfile.do?systemId=1", url);
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page.contains("userInfo/addUserInfoByJsonVersion") && page.contains("window.Android.backToLogin()"));
        }
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        String text = ((android.widget.TextView) about.findViewById(R.id.version)).getText().toString();
        assertTrue(text, text.startsWith("版本 "));
    }
}
