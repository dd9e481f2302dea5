/*
 * One end-to-end Robolectric test of flower gifts. Account 13800000001 logs in as role 201, picks
 * the first teacher in FlowerSelectTeaActivity, chooses the third flower option and orders it with
 * the rl_ali option. The unpaid order is found in the StandIn store and marked paid through
 * /standin/markPaid. The test then switches the same account to role 101 through the settings
 * tab's role list and checks the newest gift on FlowerDetailsCheckActivity, the month list behind
 * "view more" and the instructions page.
 */
package com.app.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.activity.AppMainActivity;
import com.app.activity.StartSession;
import com.app.bean.User;
import com.app.select.RoleSelectActivity;
import com.app.bean.FlowerDetail;
import com.app.bean.FlowerDetailItem;
import com.app.core.MyApplication;
import com.app.testsupport.StandIn;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.altavio.youxuetong.R;
import com.zalterix.moments.activity.camera.FlowerActivity;
import com.zalterix.moments.activity.camera.FlowerSelectTeaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** A pupil's paid flowers show on the teacher's 花朵详情 (settings tab), with its instructions and full list. */
@RunWith(RobolectricTestRunner.class)
public class FlowerGiftsTest {

    @Test
    public void paidFlowersAreListedForTheTeacher() throws Exception {
        // The returned intent is kept to build the main activity later, when the role is switched.
        Intent home = StartSession.loginAs("13800000001", "123456", "201");
        // FlowerActivity is started directly with cameraId 901 rather than through a tap.
        FlowerActivity flowers = Robolectric.buildActivity(FlowerActivity.class, new Intent(MyApplication.getInstance(), FlowerActivity.class).putExtra("cameraId", 901)).setup().get();
        // Empties the application's queue of started activities, so the next started activity read
        // belongs to the tap below.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what was started before
        }
        // The teacher row starts FlowerSelectTeaActivity, and its intent is kept to answer it with
        // the picker's result.
        flowers.findViewById(R.id.rl_select_tea).performClick();
        Intent pick = shadowOf(flowers).getNextStartedActivity();
        FlowerSelectTeaActivity teachers = Robolectric.buildActivity(FlowerSelectTeaActivity.class, pick).setup().get();
        ListView rows = teachers.findViewById(R.id.pullListView);
        // Polls until the teacher list has at least one data row besides its headers and footers.
        StartSession.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount() ? rows : null);
        // Position equal to the header count is the first data row; its id is 0.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        ShadowActivity picked = shadowOf(teachers);
        // The picker's result code and intent are delivered to FlowerActivity for the same
        // request.
        shadowOf(flowers).receiveResult(pick, picked.getResultCode(), picked.getResultIntent());
        StartSession.await(() -> ((android.widget.TextView) flowers.findViewById(R.id.txt_price)).getText().toString().startsWith("¥") ? flowers : null);   // the unit price has come
        // The third flower option; the gift later appears with an amount of "3".
        flowers.findViewById(R.id.img_flower3).performClick();
        flowers.findViewById(R.id.btn_order).performClick();
        // The order button opens a PopupWindow, read as the latest one the application has shown.
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sheet.getContentView().findViewById(R.id.rl_ali).performClick();
        sheet.getContentView().findViewById(R.id.txt_order).performClick();
        // The order reaches the store asynchronously, so unpaidFlowerOrder is polled until it
        // yields an order number.
        String order = StartSession.await(FlowerGiftsTest::unpaidFlowerOrder);
        assertNotNull(order);
        // Marks that order paid on StandIn, so the teacher side lists it as a paid gift.
        StandIn.get("/standin/markPaid?order=" + order);

        // the same account's teacher role, chosen as a user does: settings tab, 切换角色
        AppMainActivity pupil = Robolectric.buildActivity(AppMainActivity.class, home).setup().get();
        // Opens the settings tab and waits for the role switch row to exist before clicking it.
        pupil.findViewById(R.id.rb_me).performClick();
        StartSession.await(() -> pupil.findViewById(R.id.set_role));
        Intent roles = SettingsTab.click(pupil, R.id.set_role);
        RoleSelectActivity select = Robolectric.buildActivity(RoleSelectActivity.class, roles).setup().get();
        ListView teachersRoles = select.findViewById(R.id.list_view_select_id_tea);
        SettingsTab.drop();
        // Clicks every teacher role whose id is "101"; there is no break, so duplicates would each
        // be clicked.
        for (int i = 0; i < teachersRoles.getAdapter().getCount(); i++) {
            if ("101".equals(((User) teachersRoles.getAdapter().getItem(i)).getId())) teachersRoles.performItemClick(null, i, i);
        }
        // The role click starts a main activity for the chosen role, read from the application's
        // queue.
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        main.findViewById(R.id.rb_me).performClick();
        StartSession.await(() -> main.findViewById(R.id.set_flower));
        Intent next = SettingsTab.click(main, R.id.set_flower);
        assertEquals(FlowerDetailsCheckActivity.class.getName(), next.getComponent().getClassName());
        FlowerDetailsCheckActivity details = Robolectric.buildActivity(FlowerDetailsCheckActivity.class, next).setup().get();
        ListView list = details.findViewById(R.id.list_view_activities);
        // The details list fills asynchronously; once it is non-empty, item 0 is taken as the
        // newest gift.
        StartSession.await(() -> list.getAdapter().getCount() > 0 ? list : null);
        FlowerDetailItem newest = (FlowerDetailItem) list.getAdapter().getItem(0);
        assertEquals("王小明", newest.getSender());
        assertEquals("3", newest.getFlowerAmount());
        // The details screen's own "view more" control opens FlowerViewMoreActivity.
        Intent more = SettingsTab.click(details, R.id.txt_view_more);
        assertEquals(FlowerViewMoreActivity.class.getName(), more.getComponent().getClassName());
        ListView months = Robolectric.buildActivity(FlowerViewMoreActivity.class, more).setup().get().findViewById(R.id.pullListView);
        // Polls until the month list holds a FlowerDetail, skipping items of any other type, and
        // returns the first one.
        FlowerDetail month = StartSession.await(() -> {
            for (int i = 0; i < months.getAdapter().getCount(); i++) if (months.getAdapter().getItem(i) instanceof FlowerDetail) return (FlowerDetail) months.getAdapter().getItem(i);
            return null;
        });
        assertEquals("王小明", month.getFlowerList().get(0).getSender());
        assertEquals("3", month.getFlowerList().get(0).getFlowerAmount());
        // The top bar's right button opens the instructions page.
        Intent how = SettingsTab.click(details, R.id.imgBtnTopBarRight);
        assertEquals(FlowerInstructionsActivity.class.getName(), how.getComponent().getClassName());
        ViewGroup page = Robolectric.buildActivity(FlowerInstructionsActivity.class, how).setup().get().findViewById(R.id.activity_flower_instructions);
        assertEquals(3, ((ViewGroup) page.getChildAt(0)).getChildCount());   // the three rules
    }

    /**
     * Scans every order and keeps the last one of role 201, product 2 and payStatus 0, so the
     * latest matching entry in the store's order wins. Returns null while none exists, which keeps
     * await polling. Checked exceptions are wrapped in IllegalStateException for use in a lambda.
     */
    private static String unpaidFlowerOrder() {
        try {
            String no = null;
            for (JsonElement e : JsonParser.parseString(StandIn.get("/standin/store")).getAsJsonObject().getAsJsonArray("orders")) {
                JsonObject o = e.getAsJsonObject();
                if ("201".equals(o.get("roleId").getAsString()) && "2".equals(o.get("productId").getAsString()) && "0".equals(o.get("payStatus").getAsString())) {
                    no = o.get("outTradeNo").getAsString();
                }
            }
            return no;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
