/*
 * Helpers that drive the app's own screens for the tests: fill in and submit the login form, pick
 * a role, tap a home-menu entry, and read the centre colour of a picture. press starts from a
 * fresh session; login and loginAs build on it in that order. Every wait goes through await, which
 * advances the Robolectric main looper in 100 ms steps and also sleeps. This lets replies from
 * background threads land between checks.
 */
package com.app.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;


import com.app.bean.User;
import com.app.select.RoleSelectActivity;
import com.altavio.youxuetong.R;

import java.time.Duration;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Logs in as a user does: the login screen, then the role screen when the account has several roles. */
public final class StartSession {
    private StartSession() {
    }

    /** Types phone and password into LoginActivity, presses login and returns the screen opened next (null: none). */
    public static Intent login(String phone, String password) throws Exception {
        // Does not clear earlier started activities; the fresh session reset in press is relied on
        // to leave none behind.
        press(phone, password);
        return await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Opens LoginActivity, types phone and password and presses login; returns the login screen. */
    public static Activity press(String phone, String password) throws Exception {
        // Must run before the login screen is built, so that no earlier test's login work is still
        // running or replying into this test.
        com.app.testsupport.Session.fresh();   // no login thread, late reply or screen handler of an earlier test left
        Application app = RuntimeEnvironment.getApplication();
        // Grants the two permissions up front, so permission checks on the login path succeed
        // under Robolectric.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.inputuser)).setText(phone);
        ((EditText) login.findViewById(R.id.inputpass)).setText(password);
        // Submits the form; the server's answer arrives later and is waited for by the caller.
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /** Logs in and, on the role screen, picks the role with this id; returns the main screen's intent. */
    public static Intent loginAs(String phone, String password, String roleId) throws Exception {
        Intent next = login(phone, password);
        // With no role screen, the intent (main screen or null) is returned as is.
        if (next == null || !RoleSelectActivity.class.getName().equals(next.getComponent().getClassName())) {
            return next;
        }
        Activity roles = Robolectric.buildActivity(RoleSelectActivity.class, next).setup().get();
        // Searches the teacher list before the parent list and clicks the first item whose User id
        // matches. If no list has the id, null is returned.
        for (int list : new int[]{R.id.list_view_select_id_tea, R.id.list_view_select_id_par}) {
            ListView lv = roles.findViewById(list);
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                if (roleId.equals(((User) lv.getAdapter().getItem(i)).getId())) {
                    lv.performItemClick(null, i, i);
                    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
            }
        }
        return null;
    }

    /** Taps the entry of the main screen's home page that shows name; returns the screen it starts (null: none). */
    public static Intent tapHomeEntry(Activity home, String name) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Waits until a view showing this text is on screen, for up to the full await time.
        View entry = await(() -> com.pelviza.Screens.shown(home.getWindow().getDecorView(), name));
        // The text view itself is often not clickable, so this climbs to the nearest clickable
        // parent. If there is none, the topmost view parent gets the click.
        while (entry != null && !entry.isClickable() && entry.getParent() instanceof View) {
            entry = (View) entry.getParent();
        }
        // Clears before the click, so the wait below sees only what this tap starts.
        shadowOf(app).clearNextStartedActivities();
        if (entry != null) {
            entry.performClick();
        }
        // When no entry was found, nothing is clicked and this waits out the full time, then
        // returns null.
        return await(() -> shadowOf(app).getNextStartedActivity());
    }

    /** The colour in the middle of the picture an image view shows (0: no loaded picture), to tell a served picture from a default. */
    public static int picture(ImageView view) {
        // Only a BitmapDrawable counts; any other drawable, or none, gives 0.
        Bitmap b = view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
        // For a 100 by 60 bitmap this reads the pixel at (50, 30).
        return b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** Runs the main looper until the latest toast reads text (or 10 s pass). */
    public static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()) ? text : null);
    }

    /** Runs the main looper, its clock going along, until the supplier gives a value (or 10 s pass). */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        // 100 rounds, each moving the main looper's clock by 100 ms, so at most 10 s of looper
        // time pass. The first non-null value is returned, and null means the time ran out.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T v = value.get();
            if (v != null) {
                return v;
            }
            // The real sleep gives background threads time to post their results to the looper
            // before the next round.
            Thread.sleep(100);
        }
        return null;
    }
}
