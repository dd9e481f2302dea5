/*
 * Robolectric tests of ProfileEditNewActivity's list of rows and the screens its rows open.
 * openProfile reaches the editor through the settings tab and waits until the album row exists, so
 * that row positions stay put for the rest of the test. row finds a position by its tvName label
 * and value reads a row's tvValue; both render the row afresh through the adapter. Results are
 * checked on screen and, for the signature, in the StandIn store through storedSignature. The
 * birth date test skips the editor and writes the user row straight into the local database.
 */
package com.app.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.app.activity.AppMainActivity;
import com.app.activity.StartSession;
import com.app.activity.setting.SettingsTab;
import com.app.testsupport.Session;
import com.app.testsupport.StandIn;
import com.app.widget.TopNavigationBar;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalterix.moments.activity.manage.ClassChangeQRCardActivity;
import com.zalterix.moments.activity.manage.MyClass;
import com.altavio.youxuetong.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The profile (settings tab, edit profile): name, area and head after a fresh login, the signature row and a pupil's class QR card row. */
@RunWith(RobolectricTestRunner.class)
public class SignTest {

    /** The teacher's own profile: her name, her area and her head (the seed's head10001.png, red). */
    @Test
    public void freshLoginShowsNameAreaAndHead() throws Exception {
        ListView rows = openProfile("13800000001", "101").findViewById(R.id.listView);
        // Row 1 holds the name and the last row holds the area, whose province and city are joined
        // by a space.
        assertEquals("王芳", value(rows, 1));
        assertEquals("河南 郑州", value(rows, rows.getAdapter().getCount() - 1));
        // getChildAt(0) is the first laid-out row, the head row, whose ImageView is then watched.
        ImageView head = rows.getChildAt(0).findViewById(R.id.ivHead);
        // The head image loads asynchronously, so the sampled colour is polled; the lambda returns
        // the colour once it matches, which is then compared to the same boxed Integer.
        assertEquals(Integer.valueOf(0xFFE74C3C), StartSession.await(() -> StartSession.picture(head) == 0xFFE74C3C ? 0xFFE74C3C : null));
    }

    @Test
    public void signatureIsStoredForTheAccount() throws Exception {
        ProfileEditNewActivity profile = openProfile("13800000002", "202");
        ListView rows = profile.findViewById(R.id.listView);
        // The signature row is located by its label rather than by a fixed index.
        int at = row(rows, profile.getString(R.string.profile_sign));
        rows.performItemClick(null, at, at);
        // The row click starts SignActivity for result; the intent is kept so the answer can be
        // delivered for exactly that request.
        Intent open = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(SignActivity.class.getName(), open.getComponent().getClassName());
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, open).setup().get();
        // A time-based suffix keeps the text different between runs, so a signature left by an
        // earlier run cannot satisfy the store check.
        String text = "每天进步" + System.currentTimeMillis() % 100000;
        ((EditText) sign.findViewById(R.id.signedit)).setText(text);
        ((TopNavigationBar) sign.findViewById(R.id.signtopbar)).getRightButton().performClick();
        // The right top-bar button sets the activity's result. That code and intent are fed back
        // to the profile as if SignActivity had finished.
        ShadowActivity done = shadowOf(sign);
        shadowOf(profile).receiveResult(open, done.getResultCode(), done.getResultIntent());
        // The row shows the new text as soon as the result is delivered.
        assertEquals(text, value(rows, at));
        // The server copy updates asynchronously, so storedSignature is polled until it equals the
        // text.
        assertEquals(text, StartSession.await(() -> text.equals(storedSignature()) ? text : null));
    }

    @Test
    public void classQrRowOpensThePupilsClassCard() throws Exception {
        ProfileEditNewActivity profile = openProfile("13800000002", "202");
        ListView rows = profile.findViewById(R.id.listView);
        int at = row(rows, "班级二维码");
        // Rendering the class QR row shows its iv_classqr icon for the pupil.
        assertEquals(View.VISIBLE, rows.getAdapter().getView(at, null, rows).findViewById(R.id.iv_classqr).getVisibility());
        // Each poll clicks the row again and takes the next for-result start. null keeps await
        // polling, so the tap is repeated until the profile actually starts an activity.
        Intent open = StartSession.await(() -> {
            rows.performItemClick(null, at, at);
            ShadowActivity.IntentForResult next = shadowOf(profile).getNextStartedActivityForResult();
            return next == null ? null : next.intent;
        });
        assertEquals(ClassChangeQRCardActivity.class.getName(), open.getComponent().getClassName());
        // The extra itemClassQrList carries the pupil's classes as MyClass objects; this pupil has
        // exactly one.
        List<?> classes = (List<?>) open.getSerializableExtra("itemClassQrList");
        assertEquals(1, classes.size());
        assertEquals("一年级2班", ((MyClass) classes.get(0)).getName());
    }

    /** The area row's picker: turning the province wheel to 广东 shows and picks its first city, 广州. */
    @Test
    public void provinceTurnPicksItsFirstCity() throws Exception {
        ProfileEditNewActivity profile = openProfile("13800000002", "202");
        ListView rows = profile.findViewById(R.id.listView);
        int at = row(rows, profile.getString(R.string.profile_area));
        rows.performItemClick(null, at, at);
        // The area row starts CityEditNewActivity for result, and the screen is built from that
        // intent.
        CityEditNewActivity area = Robolectric.buildActivity(CityEditNewActivity.class, shadowOf(profile).getNextStartedActivityForResult().intent).setup().get();
        NumberPicker province = area.provinceCityPicker.findViewById(R.id.province), city = area.provinceCityPicker.findViewById(R.id.city);
        // Waits until the city wheel has its values and Session.running no longer reports
        // com.app.widget.ProvinceCityPicker, so the wheels are not refilled after the turn below.
        Session.waitFor(() -> city.getDisplayedValues() != null && !Session.running("com.app.widget.ProvinceCityPicker"));
        // NumberPicker.setValue does not call the value-change listener, so the listener is
        // invoked by hand with the turn from 1 to 0.
        province.setValue(0);
        shadowOf(province).getOnValueChangeListener().onValueChange(province, 1, 0);
        // The city wheel's shown entry is its displayed value at its current index.
        assertEquals("广州", city.getDisplayedValues()[city.getValue()]);
        assertEquals("广州", area.provinceCityPicker.getCity());
    }

    /** The picker opens on the stored birth date (stored as the app writes it, yyyy-MM-dd). */
    @Test
    public void birthDateOpensOnTheStoredDay() throws Exception {
        // Logs in so that UserServ.getUsername gives this account's uid for the row written below;
        // the returned intent is not needed.
        StartSession.loginAs("13800000002", "123456", "202");
        android.os.Bundle user = new android.os.Bundle();
        user.putString("uid", com.app.core.UserServ.getUsername());
        // The birth date uses the same yyyy-MM-dd form the app writes.
        user.putString("birth", "2000-05-10");
        // The database is opened, written and closed before AgeEditActivity is built, so the
        // stored row exists when the screen sets up.
        com.app.util.DatabaseUtil db = new com.app.util.DatabaseUtil();
        db.open();
        db.insertOrUpdateUser(user);
        db.close();
        AgeEditActivity age = Robolectric.buildActivity(AgeEditActivity.class).setup().get();
        android.widget.DatePicker picker = age.findViewById(R.id.datePicker);
        // DatePicker months are zero-based, so May is 4.
        assertEquals(4, picker.getMonth());
        assertEquals(10, picker.getDayOfMonth());
    }

    /**
     * The settings tab's edit button gives the editor's intent; the screen is then built and held
     * until its rows are complete.
     */
    private static ProfileEditNewActivity openProfile(String phone, String roleId) throws Exception {
        AppMainActivity main = SettingsTab.open(phone, roleId);
        Intent edit = SettingsTab.click(main, R.id.setting_set);
        ProfileEditNewActivity profile = Robolectric.buildActivity(ProfileEditNewActivity.class, edit).setup().get();
        ListView rows = profile.findViewById(R.id.listView);
        // the album row is put in at index 3 once the album arrives: wait for it, so that the rows keep their places
        StartSession.await(() -> row(rows, profile.getString(R.string.profile_photo)) >= 0 ? rows : null);
        return profile;
    }

    /**
     * Renders every row through getView with no view to reuse, so rows off screen are checked too.
     * Returns the first position whose tvName equals the text exactly, or -1 when none does.
     */
    private static int row(ListView rows, String name) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (name.equals(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.tvName)).getText().toString())) return i;
        }
        return -1;
    }

    /**
     * Renders the row at this position afresh and reads its tvValue, so the text reflects the
     * adapter's current data rather than a stale laid-out child.
     */
    private static String value(ListView rows, int at) {
        return ((TextView) rows.getAdapter().getView(at, null, rows).findViewById(R.id.tvValue)).getText().toString();
    }

    /**
     * Looks only at account 10002 and returns its profile signature. It returns null while that
     * account, its profile or the signature is absent, which keeps await polling. Checked
     * exceptions are wrapped in IllegalStateException so the method can serve in a lambda.
     */
    private static String storedSignature() {
        try {
            for (JsonElement e : JsonParser.parseString(StandIn.get("/standin/store")).getAsJsonObject().getAsJsonArray("accounts")) {
                JsonObject a = e.getAsJsonObject();
                if ("10002".equals(a.get("accountId").getAsString()) && a.has("profile") && a.getAsJsonObject("profile").has("signature")) {
                    return a.getAsJsonObject("profile").get("signature").getAsString();
                }
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
