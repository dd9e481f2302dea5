package com.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;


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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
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
        // The role screen has two lists, one for teacher roles and one for parent roles.
        ListView teachers = roles.findViewById(R.id.list_view_select_id_tea), parents = roles.findViewById(R.id.list_view_select_id_par);
        assertEquals(1, teachers.getAdapter().getCount());
        assertEquals(1, parents.getAdapter().getCount());
        // Picks the only parent role; the request utility must then hold role id 201.
        parents.performItemClick(null, 0, 0);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(AppMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("201", com.tortator.core.RequestUtil.getRoleId());
    }

    @Test
    public void parentWithOneRoleGoesStraightToMain() throws Exception {
        Intent next = StartSession.login("13800000002", "123456");
        assertNotNull(next);
        assertEquals(AppMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersText() throws Exception {
        // A null result means no screen was started within the wait.
        assertNull(StartSession.login("13800000002", "654321"));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }

    /** The login form refuses what is not a phone number and an empty password, before asking the server. */
    @Test
    public void loginFormChecksItsFields() throws Exception {
        StartSession.press("1380000", "123456");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        StartSession.press("13800000002", "");
        assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
        // Nothing was started, so both refusals happened before any login went ahead.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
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
        // Clears the logged-out flag so the splash screen tries the saved login.
        GlobalSharedPreferences.getInstance().setBoolPreferences("appisLogout", false);
        // The guide flag is keyed by the app's version code, so setting it false for the current
        // code skips the guide.
        com.gartatra.util.SPUtils.put(app, com.gartatra.util.GetVersionTools.getAppVersionCode(app) + "isShowIndicator", false);
        Robolectric.buildActivity(AppStartActivity.class).setup();
        Intent next = StartSession.await(() -> shadowOf(app).getNextStartedActivity());
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("密码失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    /** An expired account is stopped by the server's login check: the expiry dialog, whose button leads to the operator's order page. */
    @Test
    public void expiredAccountIsSentToRenew() throws Exception {
        StartSession.press("13800000003", "123456");
        // Both this test and the blacklist test expect the same dialog class; only its text and
        // what its button does differ.
        Dialog d = StartSession.await(() -> ShadowDialog.getLatestDialog() instanceof LoginExpireDialogConfirm ? ShadowDialog.getLatestDialog() : null);
        assertNotNull(d);
        assertEquals("您的优学通服务已到期，续订后即可继续使用", ((TextView) d.findViewById(R.id.txt_content)).getText().toString());
        TextView go = d.findViewById(R.id.txt_go);
        assertEquals("去办理", go.getText().toString());
        Application app = RuntimeEnvironment.getApplication();
        // peek does not remove the intent, so this only checks that nothing started before the
        // button was pressed.
        assertNull(shadowOf(app).peekNextStartedActivity());
        go.performClick();
        Intent page = StartSession.await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The button opens the order page as a VIEW intent, with the account's phone number passed
        // in the query.
        assertEquals("https://short.service.example/mobileservice/wo/order.html?mobile=13800000003", page.getDataString());
    }

    /** A blacklisted account gets the server's text in a dialog and goes no further. */
    @Test
    public void blacklistedAccountIsRefused() throws Exception {
        StartSession.press("13800000004", "123456");
        Dialog d = StartSession.await(() -> ShadowDialog.getLatestDialog() instanceof LoginExpireDialogConfirm ? ShadowDialog.getLatestDialog() : null);
        assertNotNull(d);
        assertEquals("该账号已被学校停用，请联系班主任", ((TextView) d.findViewById(R.id.txt_content)).getText().toString());
        d.findViewById(R.id.txt_go).performClick();
        // Here the button only closes the dialog; the wait below must run out with no screen
        // started.
        assertFalse(d.isShowing());
        assertNull(StartSession.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
    }

    /** A client older than the server's minVersion (version.xml) is told to update and not let in. */
    @Test
    public void outdatedClientMustUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Changes the installed package info that Robolectric reports, so the app's own version
        // check reads 0.
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.versionCode = 0;
        assertNull(StartSession.login("13800000002", "123456"));
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(update);
        assertEquals("软件升级", shadowOf(update).getTitle().toString());
        assertTrue(update.isShowing());
    }
}
