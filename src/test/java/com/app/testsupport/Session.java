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
import com.app.core.DBHelper;
import com.app.core.MyApplication;
import com.app.core.UserServ;
import com.app.service.NetWorkDetecterService;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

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
        fresh();
        MyApplication app = MyApplication.getInstance();
        UserServ u = UserServ.getInstance(app);
        u.setUsername(phone);
        u.setPassword(password);
        u.setContext(app);
        assertEquals("success", u.login(UserServ.LoginType.login));
        waitFor(() -> app.getSelect() != null);
        Youxuetong yxt = app.getSelect();
        InsertYouxuetongImpl insert = new InsertYouxuetongImpl(app);
        yxt.setIsOneType(yxt.getUserList().size() == 1 ? "1" : "0");
        insert.insertYouxuetong(yxt);
        for (User r : yxt.getUserList()) {
            if (r.getId().equals(roleId)) {
                insert.insertCurrentRole(r.getAccountId(), r.getIdentity(), r.getId(), r.getUserName(), r.getAdminRole());
            }
        }
        DBHelper db = new DBHelper(app);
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
        NetWorkDetecterService service = Robolectric.setupService(NetWorkDetecterService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, NetWorkDetecterService.class), service.onBind(bind));
        app.setToken(StandIn.post("userlogin/logincheck", "{'mobile':'" + phone + "','pwd':'" + password + "','os':'android'}").getString("token"));
    }

    /** A new test environment: the stand-in runs and no wait dialog of a former test's screen is held by RequestUtil. */
    public static void fresh() throws Exception {
        // Another JVM's stand-in on the shared ports may be going away: start ours once it has.
        for (int i = 0; i < 60; i++) {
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
        Field f = com.tortator.core.RequestUtil.class.getDeclaredField("mDialog");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper until done (background requests post their results there), at most 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether some thread runs code of classes named prefix... */
    public static boolean running(String prefix) {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement e : stack) if (e.getClassName().startsWith(prefix)) return true;
        return false;
    }
}
