/*
 * A parent orders the one-card service for a school year. The period cells are checked against
 * prices read from the store's JSON (cardFunctions[0]), not fixed numbers. Choosing 一学年 opens the
 * pay-way popup, and choosing Alipay finishes on WXPayEntryActivity with isSuccess false. The
 * store must then hold the order with fee 70.00 and payStatus 0.
 */
package com.app.activity.pelviza;

import static com.pelviza.ServicesSession.storeHas;
import static com.pelviza.ServicesSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.altavio.youxuetong.wxapi.WXPayEntryActivity;
import com.pelviza.ServicesSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A parent orders the one-card service for a school year from the periods with their prices: the order has the year's price and stays unpaid (no wallet). */
@RunWith(RobolectricTestRunner.class)
public class OneCardOrderTest {

    @Test
    public void parentOrdersAYearAndTheOrderStaysUnpaid() throws Exception {
        ServicesSession.login("13800000001", "123456", "201");
        OneCardOrderActivity order = Robolectric.buildActivity(OneCardOrderActivity.class).setup().get();
        ServicesSession.forgetStarted(order);
        GridView periods = (GridView) order.findViewById(R.id.gridViewOrder);
        // The three periods load asynchronously.
        waitFor(() -> periods.getAdapter().getCount() == 3);
        assertEquals("平安校园卡", ((TextView) order.findViewById(R.id.tv_type)).getText().toString());
        String[] periods3 = {"一个月", "一学期", "一学年"}, prices = {"DCTmonthPrice", "DCTsemesterPrice", "DCTyearPrice"};
        // The expected prices come from the store, so the checks follow whatever prices the store
        // holds.
        com.google.gson.JsonObject card = com.google.gson.JsonParser.parseString(com.app.testsupport.StandIn.get("/standin/store")).getAsJsonObject()
                .getAsJsonArray("cardFunctions").get(0).getAsJsonObject();
        assertEquals(card.get("cardPrice").getAsString() + "元", ((TextView) order.findViewById(R.id.tv_card_price)).getText().toString());   // 卡费: the card's own fee
        for (int i = 0; i < 3; i++) {                                            // each cell: its price for the period, with the card fee
            android.view.View cell = periods.getAdapter().getView(i, null, periods);
            // Each cell reads "￥" + the period's price + "元/" + the period name, with prices[i]
            // paired to periods3[i].
            assertEquals("￥" + card.get(prices[i]).getAsString() + "元/" + periods3[i], ((TextView) cell.findViewById(R.id.txtPrice)).getText().toString());
            assertEquals("(含" + card.get("cardPrice").getAsString() + "元卡费)", ((TextView) cell.findViewById(R.id.txtCardPirce)).getText().toString());
        }
        // A null view is enough here: position 2 and id 2 choose 一学年.
        periods.performItemClick(null, 2, 2);                                 // 一学年
        // Picking a period shows the pay-way PopupWindow, which is read from the application
        // shadow.
        PopupWindow payWay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        payWay.getContentView().findViewById(R.id.txt_order).performClick();  // Alipay, the first way offered
        waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);      // the wallet-less SDK answers on its own thread
        Intent result = shadowOf(order).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), result.getComponent().getClassName());
        // The default is true, so a missing extra fails the check as a success would.
        assertFalse(result.getBooleanExtra("isSuccess", true));
        String no = result.getStringExtra("outTradeNo");
        // The order record is matched as one JSON fragment in key order, with the same outTradeNo
        // the result screen received.
        assertTrue(storeHas("\"outTradeNo\":\"" + no + "\",\"roleId\":\"201\",\"roleType\":\"2\",\"productId\":\"6\",\"productName\":\"一卡通\",\"fee\":\"70.00\""));
        assertTrue(storeHas("\"fee\":\"70.00\",\"payWay\":\"alipay\",\"payStatus\":\"0\""));
    }
}
