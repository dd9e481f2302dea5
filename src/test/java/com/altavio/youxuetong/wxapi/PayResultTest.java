/*
 * Creates an order through the payment centre request, then opens WXPayEntryActivity for it twice
 * with the wallet reporting success. The screen must show the processing state until StandIn marks
 * the order paid, and the success layout after that. Each show builds a fresh activity and waits
 * until it has settled on one of its two layouts.
 */
package com.altavio.youxuetong.wxapi;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.app.activity.StartSession;
import com.app.testsupport.StandIn;
import com.google.gson.JsonParser;
import com.altavio.youxuetong.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The pay result screen asks the backend, whatever the wallet said: an order stays unpaid ("正在处理") until the
 * backend has it paid, which here only a test does (/standin/markPaid).
 */
@RunWith(RobolectricTestRunner.class)
public class PayResultTest {

    @Test
    public void resultIsTheBackendsAnswer() throws Exception {
        StartSession.loginAs("13800000002", "123456", "202");
        // The order is for role 202, role type 2, product 2; its outTradeNo is what the result
        // screen looks up.
        String order = newOrder("{'roleId':'202','roleType':'2','productId':'2'}");

        Activity unpaid = show(order);
        // Even though isSuccess is true, an unpaid order shows the fail layout.
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.ly_fail).getVisibility());
        assertEquals("正在处理，请耐心等待~", ((TextView) unpaid.findViewById(R.id.txt_result)).getText().toString());

        // After this call, the same order is reported as paid.
        StandIn.get("/standin/markPaid?order=" + order);
        // A fresh activity asks about the order again.
        Activity paid = show(order);
        assertEquals(View.VISIBLE, paid.findViewById(R.id.ly_success).getVisibility());
        assertEquals(View.GONE, paid.findViewById(R.id.ly_fail).getVisibility());
    }

    /** The result screen as the order screens open it after the wallet reported success (flower order, type 2). */
    private static Activity show(String order) throws InterruptedException {
        // The extras as the order screens send them: wallet success, the order number, and order
        // type 2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
                .putExtra("isSuccess", true).putExtra("outTradeNo", order).putExtra("orderType", 2);
        Activity a = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
        // The supplier yields the activity once either layout is visible, and null before that.
        StartSession.await(() -> a.findViewById(R.id.ly_fail).getVisibility() == View.VISIBLE
                || a.findViewById(R.id.ly_success).getVisibility() == View.VISIBLE ? a : null);
        return a;
    }

    /** An unpaid order, as the payment centre makes it when the app asks for the wallet's order info. */
    private static String newOrder(String jsonInfo) throws Exception {
        // Posts the JSON as a URL-encoded jsonInfo form field and returns the outTradeNo field of
        // the JSON reply.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/mobileservice/payCenter/getAliPayOrderInfo.do").openConnection();
        // setDoOutput makes the connection send a POST carrying the body written below.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("jsonInfo=" + URLEncoder.encode(jsonInfo, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream sends the request, and throws on an HTTP error status.
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return JsonParser.parseString(reply).getAsJsonObject().get("outTradeNo").getAsString();
    }
}
