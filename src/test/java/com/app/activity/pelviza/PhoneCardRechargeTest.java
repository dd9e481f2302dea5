/*
 * Runs a phone top-up on PhoneCardRechageActivity as 201 and follows the order through the store.
 * The card number loads first; then the 30元 tile and the Alipay row of the pay popup make the
 * order, and the result page's Intent carries its outTradeNo. That number ties together the order
 * record, ServicesSession.markPaid and the history list, where the entry must appear only after
 * the mark.
 */
package com.app.activity.pelviza;

import static com.pelviza.ServicesSession.storeHas;
import static com.pelviza.ServicesSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.altavio.youxuetong.wxapi.WXPayEntryActivity;
import com.app.testsupport.StandIn;
import com.pelviza.Screens;
import com.pelviza.ServicesSession;
import com.zalterix.moments.activity.PhoneCardRechageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A parent tops up the phone card with Alipay: the order stays unpaid, and shows in the phone history once marked paid. */
@RunWith(RobolectricTestRunner.class)
public class PhoneCardRechargeTest {

    @Test
    public void rechargeIsListedOnlyOncePaid() throws Exception {
        ServicesSession.login("13800000001", "123456", "201");
        PhoneCardRechageActivity recharge = Robolectric.buildActivity(PhoneCardRechageActivity.class).setup().get();
        // Cleared right after creation so that the first started activity read later is the result
        // page.
        ServicesSession.forgetStarted(recharge);
        TextView card = (TextView) recharge.findViewById(R.id.txt_cardId);
        waitFor(() -> card.getText().toString().contains("S201"));
        assertEquals("平安卡号：S201", card.getText().toString());
        Screens.withText(recharge, "30元").performClick();
        // The popup is taken as the application's latest, so the tile click must have opened it
        // before this line.
        PopupWindow payWay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        payWay.getContentView().findViewById(R.id.rl_ali).performClick();
        payWay.getContentView().findViewById(R.id.txt_order).performClick();
        waitFor(() -> shadowOf(recharge).peekNextStartedActivity() != null);    // the wallet-less SDK answers on its own thread
        Intent result = shadowOf(recharge).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), result.getComponent().getClassName());
        String no = result.getStringExtra("outTradeNo");
        // Matched as one run of text, so field order matters as well as values: fee 30.00 comes
        // from the tile, payWay is alipay, and payStatus is 0 for an order still unpaid.
        assertTrue(storeHas("\"outTradeNo\":\"" + no + "\",\"roleId\":\"201\",\"roleType\":\"2\",\"productId\":\"1\",\"productName\":\"亲情话费\",\"fee\":\"30.00\",\"payWay\":\"alipay\",\"payStatus\":\"0\""));

        // The query is URL-encoded: %7B and %7D are the braces around the jsonInfo object.
        String paidList = "/mobileservice/mobilepay/getPayList.do?jsonInfo=%7B'roleId':'201','roleType':'2','type':'3','lastCount':'0','pSize':'50'%7D";
        // Asked directly before the mark, the paid list must not hold the 30.00 order yet.
        assertFalse(StandIn.get(paidList).contains("30.00"));

        ServicesSession.markPaid(no);                                         // the test marks the order paid
        Intent phoneHistory = new Intent(recharge, RechargeHistoryActivity.class).putExtra(RechargeHistoryActivity.INTENT_EXTRA_TYPE, RechargeHistoryActivity.TYPE_PHONE);
        RechargeHistoryActivity history = Robolectric.buildActivity(RechargeHistoryActivity.class, phoneHistory).setup().get();
        // The wait is for 30 only; the rows must then also name 亲情话费.
        waitFor(() -> Screens.rowsOf(history).contains("30"));
        assertTrue(Screens.rowsOf(history), Screens.rowsOf(history).contains("亲情话费"));
    }
}
