/*
 * Checks registration against the server. The first test builds RegisterWebActivity on a fresh
 * session and reads the URL its WebView last loaded. It fetches that page over the network to
 * confirm it names the add-profile call and the back-to-login bridge. The second test replays the
 * page's calls directly: send a code, read it from the store, check it, then add the user with
 * class id 12. Finally it logs in with the role made for the new account.
 */
package com.zalterix.moments.activity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.altavio.youxuetong.R;
import com.zalterix.moments.ClassLifeSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The login screen's "register" opens the registration page of the server. */
@RunWith(RobolectricTestRunner.class)
public class ClassLifeRegisterTest {
    @Test
    public void registrationPageIsLoadedFromTheServer() throws Exception {
        ClassLifeSession.fresh();
        RegisterWebActivity register = Robolectric.buildActivity(RegisterWebActivity.class).setup().get();
        String url = shadowOf((WebView) register.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("https://short.schoolapp.example/mobileservice/register/addProfile.do?systemId=1", url);
        // This opens a real connection, so the server must be reachable; try-with-resources closes
        // the stream.
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page.contains("userInfo/addUserInfoByJsonVersion") && page.contains("window.Android.backToLogin()"));
        }
    }

    /** 注册 with a class code, the class id (as the class's QR card shows it), makes the pupil's account in that class: the page's calls, then the app's login. */
    @Test
    public void registrationWithAClassIdMakesTheAccount() throws Exception {
        ClassLifeSession.fresh();
        // The phone is 137 followed by eight digits. nanoTime modulo 10^8 plus 10^8 is a
        // nine-digit number starting with 1, and substring(1) drops that 1 while keeping leading
        // zeros. For example, 1234567 gives 101234567 and then 01234567.
        String phone = "137" + String.valueOf(System.nanoTime() % 100000000L + 100000000L).substring(1);
        ClassLifeSession.post("userInfo/sendValidateCodeByJsonVersion", "{'mobile':'" + phone + "'}");
        String code = ClassLifeSession.find(ClassLifeSession.store().getJSONArray("smsCodes"), "mobile", phone).getString("code");
        ClassLifeSession.post("userInfo/checkValidateCodeByJsonVersion", "{'mobile':'" + phone + "','validateCode':'" + code + "','pwd':'123456'}");
        // The class id is sent in the teacherMobile field, and an isValidate of 1 is required for
        // the account to be made.
        assertEquals("1", ClassLifeSession.post("userInfo/addUserInfoByJsonVersion", "{'mobile':'" + phone + "','name':'林小树','teacherMobile':'12'}").getString("isValidate"));
        org.json.JSONObject store = ClassLifeSession.store();
        String account = ClassLifeSession.find(store.getJSONArray("accounts"), "phone", phone).getString("accountId");
        ClassLifeSession.login(phone, "123456", ClassLifeSession.find(store.getJSONArray("roles"), "accountId", account).getString("roleId"));
        // The first user entry's name joins the registered name with the class name in brackets.
        assertEquals("林小树[一年级2班]", com.app.core.MyApplication.getInstance().getSelect().getUserList().get(0).getUserName());
    }
}
