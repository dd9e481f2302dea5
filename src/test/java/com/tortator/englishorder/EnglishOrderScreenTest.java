/*
 * Checks the English order screen for role 202. The term list, filled from the server, sets the
 * real price, and choosing the half-year term changes it. Paying through the popup's Alipay entry
 * starts the pay result screen with isSuccess false. The StandIn store dump then shows the order
 * saved as unpaid, and the order-state query still answers isOrder "0".
 */
package com.tortator.englishorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.altavio.youxuetong.wxapi.WXPayEntryActivity;
import com.app.testsupport.StandIn;
import com.tortator.EnglishSession;
import com.tortator.toserver.EnglishRequestToServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** The English order screen (立即订购 of the order dialog): its prices by term, and an order that the wallet-less SDK leaves unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class EnglishOrderScreenTest {

    @Test
    public void halfYearOrderStaysUnpaid() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        EnglishOrderActivity order = Robolectric.buildActivity(EnglishOrderActivity.class).setup().get();
        ViewGroup terms = order.findViewById(R.id.fiv_time);
        // The term buttons arrive with a server reply, so the test waits for fiv_time to gain
        // children before reading any price.
        EnglishSession.waitFor(() -> terms.getChildCount() > 0);
        TextView realPrice = order.findViewById(R.id.txt_realPrice);
        assertEquals("¥10.00", realPrice.getText().toString());              // a month, chosen first
        ((ViewGroup) terms.getChildAt(0)).getChildAt(1).performClick();        // 半年
        assertEquals("¥60.00", realPrice.getText().toString());

        order.findViewById(R.id.pay).performClick();
        // The pay button shows the pay-way choice as a PopupWindow, taken here as the latest one
        // the application shadow recorded.
        PopupWindow payWay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        payWay.getContentView().findViewById(R.id.txt_order).performClick();   // Alipay, the way offered
        EnglishSession.waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
        Intent result = shadowOf(order).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), result.getComponent().getClassName());
        // The default is true, so false here means the screen itself put isSuccess false into the
        // intent.
        assertFalse(result.getBooleanExtra("isSuccess", true));
        String store = StandIn.get("/standin/store");
        // The stored order must carry the same outTradeNo the result screen received, product 0 at
        // 60.00 by alipay with payStatus 0. The fields are matched as one substring, so their
        // order matters too.
        assertTrue(store.contains("\"outTradeNo\":\"" + result.getStringExtra("outTradeNo") + "\",\"roleId\":\"202\",\"roleType\":\"2\",\"productId\":\"0\",\"productName\":\"英语天天练\",\"fee\":\"60.00\",\"payWay\":\"alipay\",\"payStatus\":\"0\""));
        assertEquals("0", new JSONObject(new EnglishRequestToServer().doPost("student/queryEngStuOrderstateByJson", "jsonInfo",
                "{'roleId':'202','roleType':'2'}")).getString("isOrder"));
    }
}
