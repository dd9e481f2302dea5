/*
 * Drives the English order gate end to end with a paused looper, for role 201. A helper asks the
 * server for the order state. The order screen and the English screen are then opened, and the
 * StandIn markPaid hook flips chosen orders to paid. The single test must run in this order
 * because each step reads server state left by the step before: the unpaid check, the unpaid
 * order, the ended past-term order, the renewal, and finally the word screen, which opens only
 * once the paid state has been stored on the device.
 */
package com.tortator.englishorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.app.testsupport.StandIn;
import com.gartatra.util.SPUtils;
import com.tortator.EnglishSession;
import com.tortator.word.WordActivity;
import com.zalterix.moments.activity.EnglishLearnStuActivity;
import com.zalterix.moments.server.VolleySingleton;
import com.tortator.activity.EngTtlOrderActivity;
import com.tortator.toserver.EnglishRequestToServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** The English order gate: an order that is made but not paid leaves isOrder at 0; only a paid order (marked by the test) opens it, also after an ended one. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class EnglishOrderGateTest {

    /**
     * Posts the order-state query for role 201 as type 2 and returns its isOrder field as a
     * string, "0" for no usable order and "1" for an open one, as the assertions below read it.
     */
    private static String isOrder(EnglishRequestToServer server) throws Exception {
        return new JSONObject(server.doPost("student/queryEngStuOrderstateByJson", "jsonInfo", "{'roleId':'201','roleType':'2'}")).getString("isOrder");
    }

    @Test
    public void unpaidStaysUnpaid() throws Exception {
        EnglishSession.login("13800000001", "123456", "201");
        EnglishRequestToServer server = new EnglishRequestToServer();
        assertEquals("0", isOrder(server));
        Intent open = new Intent().putExtra("isSms", false);
        // An unpaid reply leaves the screen's text as it was, so there is nothing in the view to
        // poll. Instead, a listener on the shared Volley queue sets the flag when the order-state
        // request finishes. The flag is an array so the lambda can write to it.
        boolean[] replied = {false};                                   // unpaid, the screen shows nothing new: wait for its reply itself
        VolleySingleton.getVolleySingleton(MyApplication.getInstance()).getRequestQueue()
                .addRequestFinishedListener(r -> replied[0] |= r.getUrl().contains("queryEngStuOrderstateByJson"));
        EngTtlOrderActivity unpaid = Robolectric.buildActivity(EngTtlOrderActivity.class, open).setup().get();
        EnglishSession.waitFor(() -> replied[0]);
        // Only asserts the fee text is not 使用中, the label the paid screen shows further down.
        assertNotEquals("使用中", ((TextView) unpaid.findViewById(R.id.txt_order_fee)).getText().toString());

        // the order as the pay screen makes it (product 0, six months); the wallet never pays here
        JSONObject order = new JSONObject(server.doPost("payCenter/getAliPayOrderInfo", "jsonInfo",
                "{'roleId':'201','roleType':'2','productId':'0','fee':'60.00','extra':\"{'indate':'6','isUnicomHN':'0','mobile':'13800000001'}\"}"));
        // Creating the order through the pay center does not change the state by itself; the state
        // still reads "0".
        assertEquals("0", isOrder(server));
        StandIn.get("/standin/markPaid?order=9002");                  // the role's order of a past term, paid, has ended
        // Paying that ended order still leaves isOrder at "0", so only a current paid order
        // counts.
        assertEquals("0", isOrder(server));

        StandIn.get("/standin/markPaid?order=" + order.getString("outTradeNo"));   // the renewal opens it
        assertEquals("1", isOrder(server));
        // A new screen is built instead of reusing the unpaid one, so its setup queries the server
        // again and sees the paid state.
        EngTtlOrderActivity paid = Robolectric.buildActivity(EngTtlOrderActivity.class, open).setup().get();
        EnglishSession.waitFor(() -> "使用中".equals(((TextView) paid.findViewById(R.id.txt_order_fee)).getText().toString()));
        assertEquals("使用中", ((TextView) paid.findViewById(R.id.txt_order_fee)).getText().toString());
        // The state line begins with 有效期至, followed by the paid order's validity date.
        assertTrue(((TextView) paid.findViewById(R.id.txt_order_state)).getText().toString().startsWith("有效期至"));

        EnglishSession.chooseBook("201", "2");                       // now the English screen lets the role into its words
        EnglishLearnStuActivity english = Robolectric.buildActivity(EnglishLearnStuActivity.class).setup().get();
        String ordered = RoleServ.getInstance().getSoleId() + "CHECK_IS_ORDER";        // the order state the screen keeps, once its reply is in
        // The word click waits until the English screen has stored true under this key, so the
        // click is handled with the paid state in place.
        EnglishSession.waitFor(() -> (boolean) SPUtils.get(english, ordered, false));
        english.findViewById(R.id.txt_word_read).performClick();
        EnglishSession.waitFor(() -> shadowOf(english).peekNextStartedActivity() != null);
        Intent words = shadowOf(english).getNextStartedActivity();
        assertEquals(WordActivity.class.getName(), words.getComponent().getClassName());
        // getIntExtra falls back to 0, so the word screen must have been started with unitid 1,
        // the unit of the book chosen above.
        assertEquals(1, words.getIntExtra("unitid", 0));
    }
}
