/*
 * Covers the path from a JPush notification-opened broadcast to the screen the push names. After a
 * StartSession login, the broadcast goes to the app package, and JPushReceiver must start
 * JPushJumperActivity. Building that activity from the captured intent must then start
 * WebPageActivity with the url from the push's extra. The second test starts the jumper directly
 * without a login and expects a toast, a finish and no further activity.
 */
package com.app.push.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;


import com.app.activity.StartSession;
import com.app.activity.WebPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A push opened from the notification bar: the JPush broadcast reaches JPushReceiver, which opens JPushJumperActivity. */
@RunWith(RobolectricTestRunner.class)
public class JPushJumpTest {

    @Test
    public void openedPushShowsTheScreenItNames() throws Exception {
        StartSession.login("13800000002", "123456");
        Application app = RuntimeEnvironment.getApplication();
        // setPackage confines the broadcast to this app's own receivers.
        Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "活动通知")
                .putExtra("cn.jpush.android.EXTRA", "{\"extraInfo\":\"{\\\"function\\\":80004,\\\"url\\\":\\\"https://short.service.example/notice/1.html\\\"}\"}");
        app.sendBroadcast(push);
        // The first started activity after the broadcast must be the jumper.
        Intent jumper = StartSession.await(() -> shadowOf(app).getNextStartedActivity());
        assertNotNull(jumper);
        assertEquals(JPushJumperActivity.class.getName(), jumper.getComponent().getClassName());
        // setup runs the jumper's lifecycle, during which it starts the next screen, which the
        // shadow records.
        Robolectric.buildActivity(JPushJumperActivity.class, jumper).setup();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://short.service.example/notice/1.html", page.getStringExtra("url"));
    }

    /** Without a login the jumper only says so and opens nothing. */
    @Test
    public void pushWithoutLoginOpensNothing() {
        Application app = RuntimeEnvironment.getApplication();
        Intent jumper = new Intent(app, JPushJumperActivity.class)
                .putExtra("cn.jpush.android.EXTRA", "{\"extraInfo\":\"{\\\"function\\\":80004,\\\"url\\\":\\\"https://short.service.example/notice/1.html\\\"}\"}");
        JPushJumperActivity a = Robolectric.buildActivity(JPushJumperActivity.class, jumper).setup().get();
        assertEquals("尚未登录", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // null means no activity start was recorded while the jumper ran.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
