package com.app.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.activity.AppMainActivity;
import com.app.activity.StartSession;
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
public class FlowerDetailsTest {

    @Test
    public void paidFlowersAreListedForTheTeacher() throws Exception {
        StartSession.loginAs("13800000002", "123456", "202");
        FlowerActivity flowers = Robolectric.buildActivity(FlowerActivity.class, new Intent(MyApplication.getInstance(), FlowerActivity.class).putExtra("cameraId", 901)).setup().get();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what was started before
        }
        flowers.findViewById(R.id.rl_select_tea).performClick();
        Intent pick = shadowOf(flowers).getNextStartedActivity();
        FlowerSelectTeaActivity teachers = Robolectric.buildActivity(FlowerSelectTeaActivity.class, pick).setup().get();
        ListView rows = teachers.findViewById(R.id.pullListView);
        StartSession.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount() ? rows : null);
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        ShadowActivity picked = shadowOf(teachers);
        shadowOf(flowers).receiveResult(pick, picked.getResultCode(), picked.getResultIntent());
        flowers.findViewById(R.id.img_flower3).performClick();
        flowers.findViewById(R.id.btn_order).performClick();
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sheet.getContentView().findViewById(R.id.rl_ali).performClick();
        sheet.getContentView().findViewById(R.id.txt_order).performClick();
        String order = StartSession.await(FlowerDetailsTest::unpaidFlowerOrder);
        assertNotNull(order);
        StandIn.get("/standin/markPaid?order=" + order);

        AppMainActivity main = SettingsTab.open("13800000001", "101");
        Intent next = SettingsTab.click(main, R.id.set_flower);
        assertEquals(FlowerDetailsCheckActivity.class.getName(), next.getComponent().getClassName());
        FlowerDetailsCheckActivity details = Robolectric.buildActivity(FlowerDetailsCheckActivity.class, next).setup().get();
        ListView list = details.findViewById(R.id.list_view_activities);
        StartSession.await(() -> list.getAdapter().getCount() > 0 ? list : null);
        System.out.println("DBGFLOWER " + next + " role=" + com.tortator.core.RequestUtil.getRoleId() + "/" + com.tortator.core.RequestUtil.getRoleType() + " " + StandIn.get("/mobileservice/camera/flowerGift/findFlowerDetail.do?jsonInfo=" + java.net.URLEncoder.encode("{'roleId':'101','roleType':'1','lastCount':'0','pageSize':'2'}", "UTF-8")));
        FlowerDetailItem newest = (FlowerDetailItem) list.getAdapter().getItem(0);
        assertEquals("李小红", newest.getSender());
        assertEquals("3", newest.getFlowerAmount());
        assertEquals(FlowerViewMoreActivity.class.getName(), SettingsTab.click(details, R.id.txt_view_more).getComponent().getClassName());
        assertEquals(FlowerInstructionsActivity.class.getName(), SettingsTab.click(details, R.id.imgBtnTopBarRight).getComponent().getClassName());
    }

    private static String unpaidFlowerOrder() {
        try {
            String no = null;
            for (JsonElement e : JsonParser.parseString(StandIn.get("/standin/store")).getAsJsonObject().getAsJsonArray("orders")) {
                JsonObject o = e.getAsJsonObject();
                if ("202".equals(o.get("roleId").getAsString()) && "2".equals(o.get("productId").getAsString()) && "0".equals(o.get("payStatus").getAsString())) {
                    no = o.get("outTradeNo").getAsString();
                }
            }
            return no;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
