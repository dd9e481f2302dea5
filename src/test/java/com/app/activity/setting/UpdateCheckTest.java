/*
 * Logs in, builds the second settings page directly and clicks its update row. The check answers
 * asynchronously, so the test waits for the already-latest toast before asserting that it is the
 * latest one shown.
 */
package com.app.activity.setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.app.activity.StartSession;
import com.altavio.youxuetong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 检查更新 on the second settings page reads the stand-in's version.xml, which names the app's own version. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void sameVersionIsLatest() throws Exception {
        StartSession.loginAs("13800000002", "123456", "202");
        // No intent is needed; the login above sets up the session the page reads.
        Activity second = Robolectric.buildActivity(SettingSecondActivity.class).setup().get();
        second.findViewById(R.id.rl_update).performClick();
        StartSession.awaitToast("当前已是最新版本");
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
    }
}
