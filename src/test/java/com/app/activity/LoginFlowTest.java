package com.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;


import com.app.core.DBHelper;
import com.app.core.GlobalSharedPreferences;
import com.app.select.RoleSelectActivity;
import com.app.testsupport.StandIn;
import com.altavio.youxuetong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Login as a user does it: the phone number and password typed into LoginActivity, the login button, then the
 * HTTP check, the XMPP login with its role list and the version gate against the stand-in; and the splash screen's
 * automatic login with the saved account.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    @Test
    public void teacherWhoIsAlsoParentChoosesRole() throws Exception {
        Intent next = StartSession.login("13800000001", "123456");
        assertNotNull(next);
        assertEquals(RoleSelectActivity.class.getName(), next.getComponent().getClassName());
        // both roles of the account are offered, one in each group, and a pick opens the main screen
        Activity roles = Robolectric.buildActivity(RoleSelectActivity.class, next).setup().get();
        ListView teachers = roles.findViewById(R.id.list_view_select_id_tea), parents = roles.findViewById(R.id.list_view_select_id_par);
        assertEquals(1, teachers.getAdapter().getCount());
        assertEquals(1, parents.getAdapter().getCount());
        parents.performItemClick(null, 0, 0);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(AppMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void parentWithOneRoleGoesStraightToMain() throws Exception {
        Intent next = StartSession.login("13800000002", "123456");
        assertNotNull(next);
        assertEquals(AppMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersText() throws Exception {
        assertNull(StartSession.login("13800000002", "654321"));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }

    /** A saved login whose password the server no longer takes: the splash screen hears starterror and sends the user to login. */
    @Test
    public void savedLoginWithOldPasswordGoesBackToLogin() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        DBHelper db = new DBHelper(app);
        ContentValues cv = new ContentValues();
        cv.put("username", "10002");
        cv.put("password", "000000");
        cv.put("mobile", "13800000002");
        cv.put("loginflag", "1");
        cv.put("logintype", "1");
        cv.put("is_remember", 1);
        db.insert("user", cv);
        db.close();
        GlobalSharedPreferences.getInstance().setBoolPreferences("appisLogout", false);
        com.gartatra.util.SPUtils.put(app, com.gartatra.util.GetVersionTools.getAppVersionCode(app) + "isShowIndicator", false);
        Robolectric.buildActivity(AppStartActivity.class).setup();
        Intent next = StartSession.await(() -> shadowOf(app).getNextStartedActivity());
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("密码失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
