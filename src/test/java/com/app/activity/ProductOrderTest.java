package com.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.app.activity.pelviza.OneCardOrderActivity;
import com.app.activity.setting.SettingsTab;
import com.app.testsupport.StandIn;
import com.tortator.englishorder.EnglishOrderActivity;
import com.altavio.youxuetong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** 产品订购 on the parent's "me" tab: the order state of each product the school offers, and a way to order it. */
@RunWith(RobolectricTestRunner.class)
public class ProductOrderTest {

    @Test
    public void unpaidProductsOfferToOrder() throws Exception {
        AppMainActivity main = SettingsTab.open("13800000002", "202");
        Intent intent = SettingsTab.click(main, R.id.rl_productOrder);
        assertEquals(ProductOrderActivity.class.getName(), intent.getComponent().getClassName());
        Activity orders = Robolectric.buildActivity(ProductOrderActivity.class, intent).setup().get();
        TextView english = orders.findViewById(R.id.tv_englishOrderState), card = orders.findViewById(R.id.tv_oneCardOrderState);
        // The state lines start empty and are filled by the server's reply, so both must be
        // non-empty before they are read.
        assertNotNull(StartSession.await(() -> card.getText().length() > 0 && english.getText().length() > 0 ? "" : null));
        assertEquals("订购状态：未订购", english.getText().toString());
        assertEquals("开通", ((TextView) orders.findViewById(R.id.tv_englishOrder)).getText().toString());
        // the school has the campus gate service on, so its one-card row shows (unpaid)
        assertEquals(View.VISIBLE, orders.findViewById(R.id.ll_oneCard).getVisibility());
        assertEquals("订购状态：未订购", card.getText().toString());

        // The English product's open button must start the English order screen.
        orders.findViewById(R.id.tv_englishOrder).performClick();
        Intent next = StartSession.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(EnglishOrderActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A paid order counts only until it ends: the parent's school-live order (seed, one month from 2024-01-10). */
    @Test
    public void expiredLiveOrderShowsItsEndAndOffersRenewal() throws Exception {
        AppMainActivity main = SettingsTab.open("13800000002", "202");
        Intent intent = SettingsTab.click(main, R.id.rl_productOrder);
        Activity orders = Robolectric.buildActivity(ProductOrderActivity.class, intent).setup().get();
        TextView live = orders.findViewById(R.id.tv_liveOrderState);
        assertNotNull(StartSession.await(() -> live.getText().length() > 0 ? "" : null));
        assertEquals(View.VISIBLE, orders.findViewById(R.id.ll_live).getVisibility());
        // The seeded live order has already ended, so its end date shows along with a renew
        // button.
        assertEquals("订购状态：2024-02-10到期", live.getText().toString());
        assertEquals("续订", ((TextView) orders.findViewById(R.id.tv_liveOrder)).getText().toString());
    }

    /** School live ordered and paid from the family's other phone (13800000012, her role 209 with code S202): 续订 asks first. */
    @Test
    public void liveOrderedFromTheFamilysOtherPhoneAsksFirst() throws Exception {
        AppMainActivity main = SettingsTab.open("13800000002", "202");
        String no = StandIn.post("payCenter/getAliPayOrderInfo", "{'roleId':'209','roleType':'2','productId':'7','fee':'','extra':\"{'indate':'1','isUnicomHN':'0'}\"}").getString("outTradeNo");
        // Marks that order paid so that, for role 202, the live product already counts as ordered
        // from another phone.
        StandIn.get("/standin/markPaid?order=" + no);
        Activity orders = Robolectric.buildActivity(ProductOrderActivity.class, SettingsTab.click(main, R.id.rl_productOrder)).setup().get();
        TextView live = orders.findViewById(R.id.tv_liveOrderState);
        assertNotNull(StartSession.await(() -> live.getText().length() > 0 ? "" : null));
        // Renewing must show a confirm dialog first, naming the other phone's account.
        orders.findViewById(R.id.tv_liveOrder).performClick();                             // 续订
        android.app.Dialog ask = StartSession.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.app.widget.dialog.TypeADialog ? org.robolectric.shadows.ShadowDialog.getLatestDialog() : null);
        assertEquals("您已经用“13800000012”账号订购了“校园直播”服务，是否再次订购该服务？", ((TextView) ask.findViewById(R.id.tv_content)).getText().toString());
    }

    /** The one-card order opened from here and paid (marked so by the test) shows as ordered, to the end of its school year. */
    @Test
    public void paidOneCardOrderShowsItsEnd() throws Exception {
        AppMainActivity main = SettingsTab.open("13800000001", "201");
        // The controller is kept so the screen can later be paused and resumed like a return from
        // the order screens.
        ActivityController<ProductOrderActivity> screen = Robolectric.buildActivity(ProductOrderActivity.class, SettingsTab.click(main, R.id.rl_productOrder)).setup();
        TextView card = screen.get().findViewById(R.id.tv_oneCardOrderState);
        assertNotNull(StartSession.await(() -> card.getText().length() > 0 ? "" : null));
        screen.get().findViewById(R.id.tv_oneCardOrder).performClick();                    // 开通
        Intent next = StartSession.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        OneCardOrderActivity order = Robolectric.buildActivity(OneCardOrderActivity.class, next).setup().get();
        android.widget.GridView periods = order.findViewById(R.id.gridViewOrder);
        // Waits for the three order periods; index 2 is the third.
        assertNotNull(StartSession.await(() -> periods.getAdapter().getCount() == 3 ? "" : null));
        periods.performItemClick(null, 2, 2);                                               // 一学年
        // The period choice opens a popup; its order button goes on to payment.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.txt_order).performClick();
        // The payment screen is started from the order activity, so the intent is read from that
        // activity's shadow.
        Intent result = StartSession.await(() -> shadowOf(order).getNextStartedActivity());
        // markPaid returns the order with its payTime in "yyyy-MM-dd HH:mm:ss" form.
        String paidAt = com.google.gson.JsonParser.parseString(StandIn.get("/standin/markPaid?order=" + result.getStringExtra("outTradeNo")))
                .getAsJsonObject().getAsJsonObject("order").get("payTime").getAsString();
        // Pausing and resuming makes the order screen load its states again.
        screen.pause().resume();                                                             // back from the order screens
        assertNotNull(StartSession.await(() -> card.getText().toString().endsWith("到期") ? "" : null));
        java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // The expected end is payTime plus 12 months with the same time of day, in the same
        // format. plusMonths clamps the day to the last valid day of the target month.
        assertEquals("订购状态：" + java.time.LocalDateTime.parse(paidAt, f).plusMonths(12).format(f) + "到期", card.getText().toString());
        assertEquals("续订", ((TextView) screen.get().findViewById(R.id.tv_oneCardOrder)).getText().toString());
    }
}
