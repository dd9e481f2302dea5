/*
 * Reaches settings screens through the UI the way a user does. open empties the started-activity
 * queue and logs in, builds the main screen from the intent the login returns, clicks the "me" tab
 * and waits until the second-page row exists. click empties the queue again, clicks the item and
 * waits for the next started activity. Emptying the queue first makes the returned intent the one
 * this click started, not an older entry.
 */
package com.app.activity.setting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.app.activity.AppMainActivity;
import com.app.activity.StartSession;
import com.altavio.youxuetong.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Reaches the settings screens as a user does: login, the main screen, its "me" tab, then an item. */
public final class SettingsTab {
    private SettingsTab() {
    }

    /** Logs in with the role, opens the main screen and its settings tab (returns the main screen). */
    public static AppMainActivity open(String phone, String roleId) throws Exception {
        drop();
        Intent main = StartSession.loginAs(phone, "123456", roleId);
        AppMainActivity m = Robolectric.buildActivity(AppMainActivity.class, main).setup().get();
        m.findViewById(R.id.rb_me).performClick();
        // The tab's rows appear asynchronously; await returns once the row's view can be found.
        StartSession.await(() -> m.findViewById(R.id.set_second));
        return m;
    }

    /** Clicks the item (in screen) and returns the intent of the screen it starts. */
    public static Intent click(Activity screen, int item) throws InterruptedException {
        drop();
        screen.findViewById(item).performClick();
        // await returns the first non-null intent taken from the queue.
        return StartSession.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Forgets the screens started so far (Robolectric keeps one queue for the application). */
    static void drop() {
        Application app = RuntimeEnvironment.getApplication();
        // Each call takes one intent off the queue; the empty body repeats this until the queue is
        // empty.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // dropped
        }
    }
}
