/*
 * Helpers shared by the English tests. Login and polling delegate to the common Session helpers.
 * chooseBook loads the dictionary through a real request and then drives the term picker.
 * connectMusicService completes a service binding that Robolectric leaves unconnected. fetch reads
 * a page back over HTTP so its text can be checked.
 */
package com.tortator;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.widget.ListView;

import com.altavio.youxuetong.R;
import com.app.core.MyApplication;
import com.gartatra.service.MusicPlayService;
import com.tortator.service.SettingManagerService;
import com.tortator.setting.ChooseUnitTermActivity;
import com.tortator.toserver.EnglishRequestToServer;

import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

/** English test helpers: login through the shared Session, the chosen textbook, the bound music service. */
public final class EnglishSession {
    /**
     * Only static helpers; no instances.
     */
    private EnglishSession() {
    }

    public static void login(String phone, String password, String roleId) throws Exception {
        com.app.testsupport.Session.login(phone, password, roleId);
    }

    /** The role's English dictionary, then PEP grade 3 term 1 chosen on ChooseUnitTermActivity (its first unit becomes the current one). */
    public static void chooseBook(String roleId, String roleType) throws Exception {
        // The request's JSON reply is stored in the settings tables, which the term screen then
        // reads.
        SettingManagerService.getInstance().insertTableFromJson(new EnglishRequestToServer().doPost(
                "userInfo/queryEngDictVerUnitsByJson", "jsonInfo", "{'roleId':'" + roleId + "','roleType':'" + roleType + "','state':'2'}"));
        Intent pick = new Intent().putExtra("Version", 1).putExtra("VersionName", "人教版PEP");     // as ChooseUnitVersionActivity passes
        ChooseUnitTermActivity term = Robolectric.buildActivity(ChooseUnitTermActivity.class, pick).setup().get();
        ((ListView) term.findViewById(R.id.list_grade_subject)).performItemClick(null, 0, 0);
        // The term screen finishes itself once the first item is chosen; waiting for that means
        // the choice has been saved.
        waitFor(term::isFinishing);
    }

    /**
     * Connects MyApplication's binding of MusicPlayService as the OS does (Robolectric connects no bound service by
     * itself): creates the service, and hands its binder to each connection the application bound.
     */
    public static MusicPlayService connectMusicService() {
        MyApplication app = MyApplication.getInstance();
        Intent intent = new Intent(app, MusicPlayService.class);
        MusicPlayService service = Robolectric.buildService(MusicPlayService.class, intent).create().get();
        IBinder binder = service.onBind(intent);
        // Runs whatever the service posted while it was created or bound, before any connection
        // hears of it.
        shadowOf(Looper.getMainLooper()).idle();
        // Every connection the application bound gets the same binder, as the OS would deliver it.
        for (ServiceConnection c : shadowOf(app).getBoundServiceConnections())
            c.onServiceConnected(new ComponentName(app, MusicPlayService.class), binder);
        return service;
    }

    /** Runs the main looper until done (background requests post their results there), at most 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        com.app.testsupport.Session.waitFor(done);
    }

    /** A page of the stand-in as a WebView gets it: GET, or with a form body POST (what the page's form sends). */
    public static String fetch(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // A null form keeps the default GET. Any form, even an empty one, switches to POST with
        // that body.
        if (form != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        // getInputStream throws for error statuses, so a failing page makes the test fail instead
        // of returning an error body.
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }
}
