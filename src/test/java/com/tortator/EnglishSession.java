package com.tortator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.widget.ListView;

import com.altavio.dao.impl.InsertYouxuetongImpl;
import com.altavio.youxuetong.R;
import com.app.bean.User;
import com.app.bean.Youxuetong;
import com.app.core.DBHelper;
import com.app.core.MyApplication;
import com.app.core.UserServ;
import com.app.testsupport.StandIn;
import com.gartatra.service.MusicPlayService;
import com.tortator.service.SettingManagerService;
import com.tortator.setting.ChooseUnitTermActivity;
import com.tortator.toserver.EnglishRequestToServer;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** What LoginActivity leaves behind for a chosen role (the app's own login through UserServ, the saved current role). */
public final class EnglishSession {
    private EnglishSession() {
    }

    public static void login(String phone, String password, String roleId) throws Exception {
        StandIn.start();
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
    }

    /** The role's English dictionary, then PEP grade 3 term 1 chosen on ChooseUnitTermActivity (its first unit becomes the current one). */
    public static void chooseBook(String roleId, String roleType) throws Exception {
        SettingManagerService.getInstance().insertTableFromJson(new EnglishRequestToServer().doPost(
                "userInfo/queryEngDictVerUnitsByJson", "jsonInfo", "{'roleId':'" + roleId + "','roleType':'" + roleType + "','state':'2'}"));
        Intent pick = new Intent().putExtra("Version", 1).putExtra("VersionName", "人教版PEP");     // as ChooseUnitVersionActivity passes
        ChooseUnitTermActivity term = Robolectric.buildActivity(ChooseUnitTermActivity.class, pick).setup().get();
        ((ListView) term.findViewById(R.id.list_grade_subject)).performItemClick(null, 0, 0);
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
        shadowOf(Looper.getMainLooper()).idle();
        for (ServiceConnection c : shadowOf(app).getBoundServiceConnections())
            c.onServiceConnected(new ComponentName(app, MusicPlayService.class), binder);
        return service;
    }

    /** Runs the main looper until done (background requests post their results there), at most 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
