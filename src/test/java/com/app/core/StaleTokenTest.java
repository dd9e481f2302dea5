/*
 * Checks that the token the app got from its own login stops working once the same account logs in
 * again through userlogin/logincheck. The next token call from MyClassActivity must start
 * LoginActivity, show a toast and finish the screen. The first MyClassActivity shows the token
 * worked by waiting for a row in its pull list. The direct post to the StandIn server then plays
 * the second device, and a fresh MyClassActivity makes the call with the old token.
 */
package com.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.altavio.youxuetong.R;
import com.app.activity.LoginActivity;
import com.app.activity.StartSession;
import com.app.activity.chat.MessagingSessions;
import com.app.testsupport.Session;
import com.app.testsupport.StandIn;
import com.zalterix.moments.activity.manage.MyClassActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The app's token is the one its login got: once the account has logged in again elsewhere, a token call sends the user back to login. */
@RunWith(RobolectricTestRunner.class)
public class StaleTokenTest {

    @Test
    public void loginElsewhereMakesTokenCallsAskForLoginAgain() throws Exception {
        Session.login("13800000001", "123456", "101");
        MyApplication app = MyApplication.getInstance();
        MyClassActivity classes = Robolectric.buildActivity(MyClassActivity.class).setup().get();
        ListView list = (ListView) classes.findViewById(R.id.pullListView);
        MessagingSessions.waitFor(() -> MessagingSessions.firstRow(list) != null);   // the login's own token is taken
        assertNotNull(MessagingSessions.firstRow(list));
        while (shadowOf(app).getNextStartedActivity() != null) ;

        StandIn.post("userlogin/logincheck", "{'mobile':'13800000001','pwd':'123456','os':'android'}");   // the same account on another phone
        // A new screen is built so its first load is a token call made after the other login.
        MyClassActivity again = Robolectric.buildActivity(MyClassActivity.class).setup().get();
        Intent login = StartSession.await(() -> {
            // The supplier yields null for any intent that does not target LoginActivity, so
            // starts of other screens are not taken as the result.
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
        });
        assertNotNull("a stale token sends the user to log in again", login);
        assertEquals("Token 失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(again.isFinishing());
    }
}
