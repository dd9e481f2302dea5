/*
 * Checks the consent flow on the login screen. LoginActivity shows a LoginPrivacyDialogConfirm,
 * whose agreement link opens PrivacyPoliciesActivity, and the screen's privacy link opens it as
 * well. Confirming stores IsAgreePrivacy "1" through SPUtils, so a second login screen shows no
 * new dialog. Refusing finishes the activity with the flag left at "0". assertPage checks a page's
 * title and loaded URL, then fetches that URL and matches the HTML against the page lines in the
 * server's store. A third test checks that the page's MediaPlayer ends up released once the
 * activity is destroyed.
 */
package com.app.activity.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.activity.LoginActivity;
import com.app.activity.LoginPrivacyDialogConfirm;
import com.app.testsupport.StandIn;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.SPUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.altavio.youxuetong.R;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The first login screen asks for consent to the user agreement and privacy policy; both pages open from it with their text. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPagesTest {

    @Test
    public void consentDialogAndPagesOpenFromLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent instanceof LoginPrivacyDialogConfirm);
        assertTrue(consent.isShowing());

        // the agreement's title in the consent text is a link
        TextView text = consent.findViewById(R.id.txt_content);
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan agreement = null;
        // The consent text holds several clickable spans; the agreement's span is found by
        // comparing the text each span covers with the agreement title.
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            if ("《用户服务协议》".contentEquals(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)))) {
                agreement = span;
            }
        }
        assertNotNull(agreement);
        // Calling the span's onClick acts as a tap on the link; the started intent is then read
        // from the application's shadow.
        agreement.onClick(text);
        assertPage(shadowOf(app).getNextStartedActivity(), "示例用户服务协议", "https://www.app.example/html/userAgreement.htm");

        // the login screen's own link to the privacy policy
        login.findViewById(R.id.txtPrivacyPrivate).performClick();
        assertPage(shadowOf(app).getNextStartedActivity(), "示例平台隐私政策", "https://www.app.example/html/privacy.htm");

        // consent is kept: the next login screen does not ask again
        consent.findViewById(R.id.confirm_btn).performClick();
        assertFalse(consent.isShowing());
        // SPUtils.get returns the default "0" when nothing is stored, so "1" shows the confirm
        // click stored consent.
        assertEquals("1", SPUtils.get(app, "IsAgreePrivacy", "0"));
        Robolectric.buildActivity(LoginActivity.class).setup();
        // The latest dialog is still the one from the first screen, which shows the second
        // LoginActivity opened none.
        assertSame(consent, ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusingConsentClosesTheApp() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        // Cancel finishes the login activity and stores nothing, so the flag reads as its default
        // "0".
        assertTrue(login.isFinishing());
        assertEquals("0", SPUtils.get(login, "IsAgreePrivacy", "0"));
    }

    @Test
    public void leavingAPageReleasesItsPlayer() {
        java.util.List<android.media.MediaPlayer> players = new java.util.ArrayList<>();
        // The create listener records each MediaPlayer made from here on, so the page's player can
        // be checked after the page is gone.
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        org.robolectric.android.controller.ActivityController<PrivacyPoliciesActivity> page =
                Robolectric.buildActivity(PrivacyPoliciesActivity.class, new Intent().putExtra("privacyType", "1")).setup();
        // The page opened with privacyType "1" creates exactly one player during setup.
        assertEquals(1, players.size());                       // the phone receiver's player
        // Running the activity through pause, stop and destroy; the player's shadow state END then
        // shows it was released.
        page.pause().stop().destroy();
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    private static void assertPage(Intent intent, String title, String url) throws Exception {
        assertEquals(PrivacyPoliciesActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(PrivacyPoliciesActivity.class, intent).setup().get();
        assertEquals(title, ((TopNavigationBar) page.findViewById(R.id.topNavigationBar)).getTitleTextView().getText().toString());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        // what the web view loads is the page's text from the seed (Robolectric's WebView draws nothing)
        StandIn.start();
        String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject seed = JsonParser.parseString(StandIn.get("/standin/store")).getAsJsonObject().getAsJsonObject("pages");
        // The store's "pages" object is keyed by the URL's file name, the text after the last '/',
        // for example "privacy.htm". Each of its "lines" must appear in the HTML as a paragraph of
        // its own.
        for (JsonElement line : seed.getAsJsonObject(url.substring(url.lastIndexOf('/') + 1)).getAsJsonArray("lines")) {
            assertTrue(html, html.contains("<p>" + line.getAsString() + "</p>"));
        }
    }
}
