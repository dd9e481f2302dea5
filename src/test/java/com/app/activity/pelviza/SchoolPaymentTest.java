package com.app.activity.pelviza;

import static com.pelviza.ServicesSession.storeHas;
import static com.pelviza.ServicesSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.altavio.youxuetong.wxapi.WXPayEntryActivity;
import com.app.bean.EduPayment;
import com.app.testsupport.StandIn;
import com.pelviza.ServicesSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A teacher creates a payment for class 11 (with the SMS check); the parent of that class finds it unpaid, pays with
 * Alipay (no wallet here: the order stays unpaid) and sees it paid only once the order is marked paid.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolPaymentTest {

    @Test
    public void teacherCreatesPaymentParentPaysOnlyWhenOrderIsPaid() throws Exception {
        ServicesSession.login("13800000001", "123456", "101");
        EduPaymentCreateActivity create = Robolectric.buildActivity(EduPaymentCreateActivity.class).setup().get();
        TextView account = (TextView) create.findViewById(R.id.txt_account);
        waitFor(() -> account.getText().toString().contains("收费账户"));
        create.findViewById(R.id.txt_create).performClick();
        assertEquals("请填写缴费项目名称", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.edt_payment_name)).setText("春游费");
        ((EditText) create.findViewById(R.id.edt_amount)).setText("50");
        ((EditText) create.findViewById(R.id.edt_end_time)).setText("2099-12-31 23:59");
        create.findViewById(R.id.edt_payment_stu).performClick();            // the receiver picker answers with class 11
        Intent picker = shadowOf(create).getNextStartedActivityForResult().intent;
        shadowOf(create).receiveResult(picker, 10005, new Intent().putExtra("payRange", "1").putExtra("payerIds", "11").putExtra("payText", "一年级1班"));
        create.findViewById(R.id.txt_create).performClick();
        Intent authIntent = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(EduPaymentAuthenticationActivity.class.getName(), authIntent.getComponent().getClassName());

        EduPaymentAuthenticationActivity auth = Robolectric.buildActivity(EduPaymentAuthenticationActivity.class, authIntent).setup().get();
        auth.findViewById(R.id.btn_obtain_code).performClick();
        waitFor(() -> storeHas("\"mobile\":\"13800000001\",\"code\""));
        Matcher code = Pattern.compile("\"mobile\":\"13800000001\",\"code\":\"(\\d{6})\"").matcher(StandIn.get("/standin/store"));
        assertTrue(code.find());
        ((EditText) auth.findViewById(R.id.edt_auth_code)).setText("000000".equals(code.group(1)) ? "000001" : "000000");
        auth.findViewById(R.id.btn_sure).performClick();                      // a wrong code is refused
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(auth.isFinishing());
        ((EditText) auth.findViewById(R.id.edt_auth_code)).setText(code.group(1));
        auth.findViewById(R.id.btn_sure).performClick();
        waitFor(auth::isFinishing);
        shadowOf(create).receiveResult(authIntent, EduPaymentAuthenticationActivity.RESULT_OK, null);
        waitFor(() -> storeHas("\"payTitle\":\"春游费\""));
        assertTrue(storeHas("\"payerIds\":[\"201\"]"));

        ServicesSession.login("13800000001", "123456", "201");               // the parent of class 11
        EduPaymentStuActivity payments = Robolectric.buildActivity(EduPaymentStuActivity.class).setup().get();
        ListView unpaid = (ListView) payments.findViewById(R.id.pullListView);
        waitFor(() -> ServicesSession.rows(unpaid) != null && ServicesSession.rows(unpaid).getItem(0) instanceof EduPayment);
        EduPayment item = (EduPayment) ServicesSession.rows(unpaid).getItem(0);
        assertEquals("春游费", item.getPayTitle());

        Intent open = new Intent(payments, EduPaymentDetailStuActivity.class).putExtra(EduPaymentDetailStuActivity.INTENT_EXTRA_EDU_PAYMENT, item);
        ActivityController<EduPaymentDetailStuActivity> screen = Robolectric.buildActivity(EduPaymentDetailStuActivity.class, open).setup();
        EduPaymentDetailStuActivity detail = screen.get();
        ServicesSession.forgetStarted(detail);
        detail.findViewById(R.id.btn_pay).performClick();                     // Alipay: the order is made, nothing is paid
        waitFor(() -> storeHas("\"productId\":\"4\""));
        Thread.sleep(1500);                                                    // the wallet-less SDK answers on its own thread
        waitFor(() -> true);
        screen.pause().stop().restart().start().resume();                      // back from the payment app: the result page
        Intent result = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(WXPayEntryActivity.class.getName(), result.getComponent().getClassName());
        String outTradeNo = result.getStringExtra("outTradeNo");
        assertTrue(storeHas("\"outTradeNo\":\"" + outTradeNo + "\",\"roleId\":\"201\",\"roleType\":\"2\",\"productId\":\"4\""));
        assertTrue(storeHas("\"payStatus\":\"0\""));
        assertFalse(StandIn.get("/mobileservice/tuition/find.do?jsonInfo=%7B'roleId':'201','roleType':'2','isPaid':'1'%7D").contains("春游费"));

        ServicesSession.markPaid(outTradeNo);                                 // the test marks the order paid
        assertTrue(StandIn.get("/mobileservice/tuition/find.do?jsonInfo=%7B'roleId':'201','roleType':'2','isPaid':'1'%7D").contains("春游费"));
    }
}
