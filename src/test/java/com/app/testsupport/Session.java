/*
 * Sets up a logged-in app for tests without going through LoginActivity. fresh resets shared
 * statics left by earlier tests and makes sure the StandIn server answers. login then performs the
 * UserServ XMPP login, waits for the login data, and writes the account, current role and saved
 * login row to the app's databases. It also binds NetWorkDetecterService through the shadow
 * application and stores a server token from logincheck. waitFor runs the Robolectric main looper
 * until a condition holds; running scans live thread stacks for class-name prefixes.
 */
package com.app.testsupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import com.altavio.dao.impl.InsertYouxuetongImpl;
import com.app.bean.User;
import com.app.bean.Youxuetong;
import com.app.core.CommonIQ;
import com.app.core.DBHelper;
import com.app.core.MyApplication;
import com.app.core.UserServ;
import com.app.packet.process.MessageTask;
import com.app.service.NetWorkDetecterService;
import com.zalterix.moments.server.VolleySingleton;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.robolectric.Robolectric;

/**
 * What LoginActivity.onLogin leaves behind for a chosen role, done with the app's own classes: the XMPP login of
 * UserServ (the stand-in's login info fills MyApplication.getSelect()), the saved login row, the current role, the
 * server token of userlogin/logincheck and the bound NetWorkDetecterService. Shared by every area's tests.
 */
public final class Session {
    private Session() {
    }

    public static void login(String phone, String password, String roleId) throws Exception {
        // fresh must run first: it closes any earlier connection, which a new login of the same
        // account would otherwise end in a conflict.
        fresh();
        MyApplication app = MyApplication.getInstance();
        UserServ u = UserServ.getInstance(app);
        u.setUsername(phone);
        u.setPassword(password);
        u.setContext(app);
        // login returns "success" when it succeeded; any other value fails the test here.
        assertEquals("success", u.login(UserServ.LoginType.login));
        // getSelect is filled only after login returns, so the code waits for it rather than
        // reading it straight away.
        waitFor(() -> app.getSelect() != null);
        // What the stand-in sends after login() returned (the config reply, then messages kept while offline) reaches the
        // app on Smack's one listener thread, in order: a ping answered behind them tells that the app has taken them.
        Field c = UserServ.class.getDeclaredField("connection");
        // The connection is private to UserServ, so it is read reflectively.
        c.setAccessible(true);
        XMPPConnection xmpp = (XMPPConnection) c.get(u);
        IQ ping = new CommonIQ("<ping xmlns=\"urn:xmpp:ping\"/>");
        AtomicBoolean answered = new AtomicBoolean();
        PacketListener pong = p -> answered.set(true);
        // The filter on the ping's packet id means only its reply sets the flag.
        xmpp.addPacketListener(pong, new PacketIDFilter(ping.getPacketID()));
        xmpp.sendPacket(ping);
        waitFor(answered::get);
        // Removing the listener keeps it from staying registered on the connection.
        xmpp.removePacketListener(pong);
        Youxuetong yxt = app.getSelect();
        InsertYouxuetongImpl insert = new InsertYouxuetongImpl(app);
        // isOneType is "1" when the account has exactly one role, otherwise "0".
        yxt.setIsOneType(yxt.getUserList().size() == 1 ? "1" : "0");
        insert.insertYouxuetong(yxt);
        for (User r : yxt.getUserList()) {
            // Only the role with the requested id becomes current; an id matching no role writes
            // no current role.
            if (r.getId().equals(roleId)) {
                insert.insertCurrentRole(r.getAccountId(), r.getIdentity(), r.getId(), r.getUserName(), r.getAdminRole());
            }
        }
        DBHelper db = new DBHelper(app);
        // Deleting every user row first leaves the new row as the only one, so it is the row
        // flagged as the login.
        db.del("user", null, null);
        ContentValues cv = new ContentValues();
        cv.put("username", yxt.getAccountId());
        cv.put("password", password);
        cv.put("mobile", phone);
        cv.put("loginflag", "1");
        cv.put("logintype", "1");
        cv.put("is_remember", 1);
        db.insert("user", cv);
        db.close();
        // bindService hands screens the service's own binder, as the system does.
        Intent bind = new Intent(app, NetWorkDetecterService.class);
        // Robolectric creates the service; its onBind result is the binder registered below for
        // bindService callers.
        NetWorkDetecterService service = Robolectric.setupService(NetWorkDetecterService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, NetWorkDetecterService.class), service.onBind(bind));
        // The token comes from the same logincheck call the app makes, using the same phone and
        // password as the login.
        app.setToken(StandIn.post("userlogin/logincheck", "{'mobile':'" + phone + "','pwd':'" + password + "','os':'android'}").getString("token"));
    }

    /** A new test environment: the stand-in runs and no wait dialog of a former test's screen is held by RequestUtil. */
    public static void fresh() throws Exception {
        // Another JVM's stand-in on the shared ports may be going away: start ours once it has.
        for (int i = 0; i < 60; i++) {
            // start returns at once if a process is already held or port 5222 is listening; the
            // GET on the store shows the server really answers HTTP. There are up to 60 tries 500
            // ms apart, about 30 s.
            StandIn.start();
            try {
                StandIn.get("/standin/store");
                break;
            } catch (Exception e) {
                Thread.sleep(500);
            }
        }
        // A login that an earlier test's start or login screen began on its own thread would share UserServ's connection.
        waitFor(() -> !running("com.app.activity.AppStartActivity") && !running("com.app.activity.LoginActivity"));
        // An earlier test's XMPP connection would be ended by a later login of the same account (a stream conflict), which
        // sends the app back to the login screen in the middle of this test: close it, as a new process has none.
        Field x = UserServ.class.getDeclaredField("connection");
        x.setAccessible(true);
        XMPPConnection old = (XMPPConnection) x.get(UserServ.getInstance(MyApplication.getInstance()));
        // Only a live connection is disconnected; a null or already closed one is left as it is.
        if (old != null && old.isConnected()) {
            old.disconnect();
        }
        Field f = com.tortator.core.RequestUtil.class.getDeclaredField("mDialog");
        f.setAccessible(true);
        // mDialog is a static field, so it is cleared with a null target.
        f.set(null, null);
        // An earlier test's screens would get their late Volley replies (a VolleyUtil reply also cancels calls of the
        // same API) and, through MessageTask's handlers, this test's XMPP messages: drop both, as a new process has none.
        VolleySingleton.getVolleySingleton(MyApplication.getInstance()).getRequestQueue().cancelAll(r -> true);
        // An always-true filter cancels every queued request; the wait then lasts until no thread
        // is inside Volley's network code, so a request already on the wire has finished.
        waitFor(() -> !running("com.android.volley.toolbox.BasicNetwork"));
        MessageTask t = MessageTask.getInstance();
        // Every MessageTask handler is set to null, so no earlier screen receives this test's
        // messages.
        t.setMsgHandler(null);
        t.setBusinessHandler(null);
        t.setRemindHandler(null);
        t.setUnreadMsgHandler(null);
        t.setOtherNewMsgHandler(null);
        t.setMsgMomentsNew(null);
        t.setDelMsgHistory(null);
        t.setDelMsgChatHistory(null);
    }

    /** Runs the main looper until done (background requests post their results there), at most 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of idling plus a 50 ms sleep, about 10 s. It returns silently on
        // time-out, so callers assert afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last idle runs tasks that were posted just as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether some thread runs code of classes named prefix... */
    public static boolean running(String prefix) {
        // Any frame of any thread whose class starts with the prefix counts, so a package prefix
        // matches all its classes, and the calling thread's own stack is included.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement e : stack) if (e.getClassName().startsWith(prefix)) return true;
        return false;
    }
}
