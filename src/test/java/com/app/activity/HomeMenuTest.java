package com.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalterix.moments.activity.announcement.AnnouncementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home tab shows the role's menu from userlogin/getMenusByRole, and an entry opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    @Test
    public void menuEntryOpensItsScreen() throws Exception {
        Intent main = StartSession.loginAs("13800000002", "123456", "202");
        assertEquals(AppMainActivity.class.getName(), main.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(AppMainActivity.class, main).setup().get();
        // the parent's menu of the seed names 公告 (504), with the server's name
        View entry = StartSession.await(() -> find(home.getWindow().getDecorView(), "公告"));
        assertNotNull(entry);
        while (!entry.isClickable() && entry.getParent() instanceof View) {
            entry = (View) entry.getParent();
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();   // the daemon service and the like, started by the main screen itself
        entry.performClick();
        Intent next = StartSession.await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(AnnouncementActivity.class.getName(), next.getComponent().getClassName());
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
