/*
 * Opens the password screen straight after a login and drives its three fields and the top bar's
 * right button. Each refused entry must leave its own toast, and a wrong old password gets the
 * refusal toast as well. The valid change is awaited and must appear as the account's password in
 * the store JSON. The test then proves the old password no longer logs in, logs in with the new
 * one and changes it back, so that later tests find the seeded password.
 */
package com.app.activity.setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.app.activity.StartSession;
import com.app.testsupport.StandIn;
import com.app.widget.TopNavigationBar;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.altavio.youxuetong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Password change (no row of the second page opens it now): the form's checks, then the XMPP update that the server keeps. */
@RunWith(RobolectricTestRunner.class)
public class PasswordSetTest {

    @Test
    public void newPasswordReachesTheServer() throws Exception {
        StartSession.loginAs("13800000001", "123456", "101");
        Activity set = Robolectric.buildActivity(PasswordSetActivity.class).setup().get();
        TopNavigationBar bar = set.findViewById(R.id.topBar);
        // Each row holds the old, new and repeated password and then the expected toast. Each
        // toast is read right after the click with no waiting, so these checks must answer at
        // once.
        String[][] refused = {{"", "abcdef", "abcdef", "旧密码不能为空"}, {"123456", "", "", "新密码不能为空"}, {"123456", "abc", "abc", "新密码至少要6个字符"},
                {"123456", "abcdef", "", "重复密码不能为空"}, {"123456", "123456", "123456", "新旧密码不能一样"}};
        for (String[] r : refused) {
            type(set, r[0], r[1], r[2]);
            bar.getRightButton().performClick();
            assertEquals(r[3], ShadowToast.getTextOfLatestToast());
        }
        // This entry passes every check above and differs only in the last character of the
        // repeat.
        type(set, "123456", "abcdef", "abcdeg");
        bar.getRightButton().performClick();
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        // This toast is also read without waiting, right after the click.
        type(set, "111111", "abcdef", "abcdef");
        bar.getRightButton().performClick();
        assertEquals("旧密码不正确", ShadowToast.getTextOfLatestToast());
        type(set, "123456", "abcdef", "abcdef");
        bar.getRightButton().performClick();
        // Success comes only after the server answers, so its toast is awaited before it is read.
        StartSession.awaitToast("修改成功");
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("abcdef", password("13800000001"));
        // the next login takes the new password only; then the seed's password is set back for the other tests
        assertEquals(null, StartSession.login("13800000001", "123456"));
        // The refused login is expected to return null, and its error toast must be the latest
        // one.
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        StartSession.loginAs("13800000001", "abcdef", "101");
        // A new screen is built after the second login, so the change back runs under the session
        // that knows the new password.
        set = Robolectric.buildActivity(PasswordSetActivity.class).setup().get();
        type(set, "abcdef", "123456", "123456");
        ((TopNavigationBar) set.findViewById(R.id.topBar)).getRightButton().performClick();
        StartSession.awaitToast("修改成功");
        assertEquals("123456", password("13800000001"));
    }

    /**
     * All three fields are set every time, so a value from the previous entry never carries over.
     */
    private static void type(Activity a, String old, String pw, String again) {
        ((EditText) a.findViewById(R.id.etOldPassword)).setText(old);
        ((EditText) a.findViewById(R.id.etNewPassword)).setText(pw);
        ((EditText) a.findViewById(R.id.etReNewPassword)).setText(again);
    }

    /**
     * Returns the stored password of the matching account, or null when no account has the phone.
     */
    private static String password(String phone) throws Exception {
        for (JsonElement a : JsonParser.parseString(StandIn.get("/standin/store")).getAsJsonObject().getAsJsonArray("accounts")) {
            if (phone.equals(a.getAsJsonObject().get("phone").getAsString())) {
                return a.getAsJsonObject().get("password").getAsString();
            }
        }
        return null;
    }
}
