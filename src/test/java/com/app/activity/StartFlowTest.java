/*
 * Checks what the splash screen opens. On the first start it shows the guide, then the login
 * screen, and stores the guide flag for this version code. With a saved login it goes straight to
 * the main screen. A saved login without a mobile number only reaches the login screen. With no
 * network it shows a notice and closes. Each test reads the started intents from the application
 * shadow, so each expected screen must be the next one started.
 */
package com.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.app.core.DBHelper;
import com.app.core.GlobalSharedPreferences;
import com.app.testsupport.StandIn;
import com.gartatra.util.GetVersionTools;
import com.gartatra.util.SPUtils;
import com.indicator.activity.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The splash screen: the guide once per version, then login; with a saved login it logs in by itself. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    @Test
    public void firstStartShowsTheGuideThenLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStartActivity splash = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        // No guide flag is set yet, so the guide is the first screen started.
        Intent guide = StartSession.await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        // Hands the guide's RESULT_OK back to the splash screen, as if the user had finished it.
        shadowOf(splash).receiveResult(guide, Activity.RESULT_OK, null);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The flag read falls back to true, so false proves the splash screen stored it.
        assertEquals(false, SPUtils.get(app, GetVersionTools.getAppVersionCode(app) + "isShowIndicator", true));

        // the guide is not shown again: no saved login, so the login screen follows
        Robolectric.buildActivity(AppStartActivity.class).setup();
        Intent next = StartSession.await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void savedLoginGoesStraightToMain() throws Exception {
        // Logs in first, so the splash screen has an account to log in with by itself.
        StartSession.loginAs("13800000002", "123456", "202");
        Application app = RuntimeEnvironment.getApplication();
        // Skips the guide, so the splash screen goes straight to the automatic login.
        SPUtils.put(app, GetVersionTools.getAppVersionCode(app) + "isShowIndicator", false);
        Robolectric.buildActivity(AppStartActivity.class).setup();
        Intent next = StartSession.await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(AppMainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A saved login made with the account id (no mobile) falls back to the login screen only, no second screen on top. */
    @Test
    public void savedLoginWithoutMobileOpensOnlyLogin() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        DBHelper db = new DBHelper(app);
        // A remembered login of type 0 with no mobile column, using the account id as user name.
        ContentValues cv = new ContentValues();
        cv.put("username", "10002");
        cv.put("password", "123456");
        cv.put("loginflag", "1");
        cv.put("logintype", "0");
        cv.put("is_remember", 1);
        db.insert("user", cv);
        db.close();
        GlobalSharedPreferences.getInstance().setBoolPreferences("appisLogout", false);
        SPUtils.put(app, GetVersionTools.getAppVersionCode(app) + "isShowIndicator", false);
        Robolectric.buildActivity(AppStartActivity.class).setup();
        Intent next = StartSession.await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // A second await that must run out with nothing started; this makes the test take the full
        // wait.
        assertNull(StartSession.await(() -> shadowOf(app).getNextStartedActivity()));
    }

    /** Offline, the splash screen says so and closes when the notice is dismissed; it goes nowhere. */
    @Test
    public void offlineStartClosesAfterItsNotice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SPUtils.put(app, GetVersionTools.getAppVersionCode(app) + "isShowIndicator", false);
        // A null active network makes the splash screen take the offline path.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        AppStartActivity splash = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络好像有点问题", shadowOf(notice).getMessage().toString());
        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the queued work from the button, so the finish has taken effect before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertNull(StartSession.await(() -> shadowOf(app).getNextStartedActivity()));
    }
}
