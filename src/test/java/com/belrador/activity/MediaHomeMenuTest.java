/*
 * Logs in as role 201 through StartSession and builds the real AppMainActivity. For each named
 * menu entry, open finds the shown view, climbs to something clickable, clicks it and returns the
 * next intent that names an activity. Each intent is checked for its target class, and the 精品课
 * intent is also checked for its dictionary extra.
 */
package com.belrador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.app.activity.AppMainActivity;
import com.app.activity.StartSession;
import com.dorvovo.activity.DorvoVoActivity;
import com.zalterix.microEdu.MicroEduActivity;
import com.zalterix.moments.activity.camera.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The home menu's media entries (精品课 601, 教播 602, 校园直播 103, 微观教育 801) open their screens with what they need. */
@RunWith(RobolectricTestRunner.class)
public class MediaHomeMenuTest {

    @Test
    public void mediaEntriesOpenTheirScreens() throws Exception {
        Intent main = StartSession.loginAs("13800000001", "123456", "201");
        Activity home = Robolectric.buildActivity(AppMainActivity.class, main).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        Intent course = open(home, "精品课");
        assertEquals(BelraDorActivity.class.getName(), course.getComponent().getClassName());
        // The dictionary JSON has to contain a "courses" key.
        assertTrue(course.getStringExtra("INTENT_EXTRA_STRING_DICTS").contains("\"courses\""));   // the dictionary from lessongroup/getDicts
        Intent audio = open(home, "教播");
        assertEquals(DorvoVoActivity.class.getName(), audio.getComponent().getClassName());
        Intent live = open(home, "校园直播");
        assertEquals(CameraActivity.class.getName(), live.getComponent().getClassName());   // a parent: the class's cameras
        assertEquals(MicroEduActivity.class.getName(), open(home, "微观教育").getComponent().getClassName());
        // Clears any intents still queued after the last entry.
        shadowOf(app).clearNextStartedActivities();
    }

    private static Intent open(Activity home, String name) throws Exception {
        // await polls until a view showing that text is on screen, because the menu fills in after
        // the activity has been set up.
        View entry = StartSession.await(() -> com.pelviza.Screens.shown(home.getWindow().getDecorView(), name));
        assertNotNull(name, entry);
        while (!entry.isClickable() && entry.getParent() instanceof View) entry = (View) entry.getParent();
        Application app = RuntimeEnvironment.getApplication();
        // Cleared before the click, so the intent read afterwards comes from this entry.
        shadowOf(app).clearNextStartedActivities();
        entry.performClick();
        return StartSession.await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            while (next != null && next.getComponent() == null) next = shadowOf(app).getNextStartedActivity();   // services and broadcasts
            return next;
        });
    }
}
