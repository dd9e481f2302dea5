/*
 * Drives a logged-in main screen while a second MessagingSessions.Peer logs in as the same
 * account, then checks Robolectric's record of started activities to see how the app reacts. The
 * first test expects an intent for LoginActivity that carries the beoutline extra, and expects the
 * main screen to finish. The second test already has a login screen created, and expects the
 * conflict to be dropped, with nothing started or finished. Both rely on Session.login for the
 * XMPP session and the saved login row, and on Session.waitFor to run the main looper while
 * background threads deliver.
 */
package com.app.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.app.activity.AppMainActivity;
import com.app.activity.LoginActivity;
import com.app.activity.chat.MessagingSessions;
import com.app.testsupport.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The account logging in on another device (same JID and resource) ends the app's XMPP stream with a conflict: back to login. */
@RunWith(RobolectricTestRunner.class)
public class ConflictLogoutTest {

    @Test
    public void loginElsewhereSendsTheUserBackToLogin() throws Exception {
        Session.login("13800000002", "123456", "202");
        MyApplication app = MyApplication.getInstance();
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class, new Intent(app, AppMainActivity.class)).setup().get();
        // A one-element array lets the lambda, which can only capture effectively final locals,
        // hand the found intent back out.
        Intent[] login = new Intent[1];
        // try-with-resources closes the peer only after the wait, so the second login stays live
        // while the app reacts to it.
        try (MessagingSessions.Peer elsewhere = new MessagingSessions.Peer("13800000002", "123456")) {
            Session.waitFor(() -> {
                // Each poll drains every started intent and keeps one that targets LoginActivity,
                // so intents for other screens do not end the wait.
                for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
                    if (LoginActivity.class.getName().equals(i.getComponent().getClassName())) login[0] = i;
                return login[0] != null;
            });
        }
        assertNotNull(login[0]);
        assertTrue(login[0].getBooleanExtra("beoutline", false));
        assertTrue(main.isFinishing());
    }

    @Test
    public void loginScreenShownIgnoresTheConflict() throws Exception {
        Session.login("13800000002", "123456", "202");
        MyApplication app = MyApplication.getInstance();
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class, new Intent(app, AppMainActivity.class)).setup().get();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        try (MessagingSessions.Peer elsewhere = new MessagingSessions.Peer("13800000002", "123456")) {
            // the app's reader thread ends once it has read the conflict and told its listener (which posts to the looper)
            Session.waitFor(() -> !Session.running("org.jivesoftware.smack.PacketReader"));
        }
        assertFalse(login.isFinishing() || main.isFinishing());
        assertFalse(shadowOf(app).getNextStartedActivity() != null);
    }
}
