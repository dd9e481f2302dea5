/*
 * Builds WXEntryActivity twice, from intents shaped like the extras WeChat delivers, one for each
 * command type. It checks the toast shown for the first and the activity started by the second.
 */
package com.altavio.youxuetong.wxapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.app.activity.AppStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** WeChat's requests to the app: a shown message gives its extra info, a message request opens the app at its start. */
@RunWith(RobolectricTestRunner.class)
public class WeChatEntryTest {

    @Test
    public void weChatRequestsReachTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Command type 4 with extInfo: the activity toasts the extInfo text.
        Intent show = new Intent(app, WXEntryActivity.class).putExtra("_wxapi_command_type", 4)
                .putExtra("_wxappextendobject_extInfo", "三年级二班邀请您加入班级圈");
        Robolectric.buildActivity(WXEntryActivity.class, show).setup();
        assertEquals("三年级二班邀请您加入班级圈", ShadowToast.getTextOfLatestToast());

        // Command type 3 with a title: the activity starts AppStartActivity.
        Intent get = new Intent(app, WXEntryActivity.class).putExtra("_wxapi_command_type", 3).putExtra("_wxobject_title", "优学通");
        Robolectric.buildActivity(WXEntryActivity.class, get).setup();
        // getNextStartedActivity returns the earliest unread start, so this also requires that the
        // first request started nothing.
        assertEquals(AppStartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
