/*
 * Walks one payment through three logins that differ only in role: teacher 101, parent 201, then
 * teacher 101 again. The creation form's two pickers and its SMS check are each built from the
 * Intent the form started for result, and receiveResult hands their results back, because
 * Robolectric does not return results between separately built activities. The store is read at
 * each step to confirm the payment, the order and the order's status. markPaid moves the order to
 * paid, after which the paid tab, the bill and the teacher's count must show it. The second test
 * checks only the result page of an unpaid Alipay attempt.
 */
package com.app.activity.pelviza;

import static com.pelviza.ServicesSession.storeHas;
import static com.pelviza.ServicesSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.altavio.youxuetong.wxapi.WXPayEntryActivity;
import com.app.bean.EduPayment;
import com.app.fragment.PaymentPaidFragment;
import com.app.widget.TopNavigationBar;
import com.app.testsupport.StandIn;
import com.pelviza.Screens;
import com.pelviza.ServicesSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        // Waits until the form has loaded before the first create click.
        waitFor(() -> account.getText().toString().contains("收费账户"));
        // Clicked while the name is still empty, to check the first validation message.
        create.findViewById(R.id.txt_create).performClick();
        assertEquals("请填写缴费项目名称", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.edt_payment_name)).setText("春游费");
        ((EditText) create.findViewById(R.id.edt_amount)).setText("50");
        ((EditText) create.findViewById(R.id.edt_end_time)).setText("2099-12-31 23:59");
        create.findViewById(R.id.rl_account).performClick();                 // the account picker: the school's account
        // The wrapper's intent is kept because receiveResult finds the request code by this same
        // Intent object.
        Intent accounts = shadowOf(create).getNextStartedActivityForResult().intent;
        EduPaymentAccountActivity chooser = Robolectric.buildActivity(EduPaymentAccountActivity.class, accounts).setup().get();
        ListView accountList = (ListView) chooser.findViewById(R.id.pullListView);
        // Picks row 0 with a null view; the chooser then holds the result code and Intent that the
        // next line reads.
        accountList.performItemClick(null, 0, 0);
        shadowOf(create).receiveResult(accounts, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("阳光实验小学收费账户", ((TextView) create.findViewById(R.id.txt_account)).getText().toString());
        create.findViewById(R.id.edt_payment_stu).performClick();            // the receiver picker: class 一年级1班
        Intent payers = shadowOf(create).getNextStartedActivityForResult().intent;
        EduPaymentReceiverUpdateActivity picker = Robolectric.buildActivity(EduPaymentReceiverUpdateActivity.class, payers).setup().get();
        ExpandableListView classes = (ExpandableListView) picker.findViewById(R.id.ex_listview);
        // Waits for at least one group. Child 0 of group 0 is then made straight from the adapter,
        // outside the list.
        waitFor(() -> classes.getExpandableListAdapter().getGroupCount() > 0);
        View class11 = classes.getExpandableListAdapter().getChildView(0, 0, false, null, classes);
        assertEquals("一年级1班", ((TextView) class11.findViewById(R.id.tvChild)).getText().toString());
        // Ticks the class; the bar's right button then confirms the choice.
        class11.findViewById(R.id.chbChild).performClick();
        ((TopNavigationBar) picker.findViewById(R.id.topNavigationBar)).getRightButton().performClick();
        shadowOf(create).receiveResult(payers, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("一年级1班", ((TextView) create.findViewById(R.id.edt_payment_stu)).getText().toString());
        // With name, amount, end time, account and class all set, create now passes validation and
        // opens the SMS check for result.
        create.findViewById(R.id.txt_create).performClick();
        Intent authIntent = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(EduPaymentAuthenticationActivity.class.getName(), authIntent.getComponent().getClassName());

        EduPaymentAuthenticationActivity auth = Robolectric.buildActivity(EduPaymentAuthenticationActivity.class, authIntent).setup().get();
        // Asks for a code, which is then read back from the store text because the test has no
        // phone to receive it.
        auth.findViewById(R.id.btn_obtain_code).performClick();
        waitFor(() -> storeHas("\"mobile\":\"13800000001\",\"code\""));
        // Captures the six digits that follow the teacher's mobile in the store text.
        Matcher code = Pattern.compile("\"mobile\":\"13800000001\",\"code\":\"(\\d{6})\"").matcher(StandIn.get("/standin/store"));
        // find() must succeed before group(1) is read. The next line types a code that is sure to
        // differ: 000001 when the sent code is 000000, otherwise 000000.
        assertTrue(code.find());
        ((EditText) auth.findViewById(R.id.edt_auth_code)).setText("000000".equals(code.group(1)) ? "000001" : "000000");
        auth.findViewById(R.id.btn_sure).performClick();                      // a wrong code is refused
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code keeps the check open.
        assertFalse(auth.isFinishing());
        ((EditText) auth.findViewById(R.id.edt_auth_code)).setText(code.group(1));
        auth.findViewById(R.id.btn_sure).performClick();
        waitFor(auth::isFinishing);
        // The form's result handler runs only through this call, here with RESULT_OK and no data;
        // after it, the payment is expected in the store.
        shadowOf(create).receiveResult(authIntent, EduPaymentAuthenticationActivity.RESULT_OK, null);
        waitFor(() -> storeHas("\"payTitle\":\"春游费\""));
        // The array must start with 201.
        assertTrue(storeHas("\"payerIds\":[\"201\""));                     // the pupils of class 11

        // The same login with role 201, which the payerIds check above found in the payment.
        ServicesSession.login("13800000001", "123456", "201");               // the parent of class 11
        EduPaymentStuActivity payments = Robolectric.buildActivity(EduPaymentStuActivity.class).setup().get();
        ListView unpaid = (ListView) payments.findViewById(R.id.pullListView);
        waitFor(() -> ServicesSession.rows(unpaid) != null && ServicesSession.rows(unpaid).getItem(0) instanceof EduPayment);
        EduPayment item = (EduPayment) ServicesSession.rows(unpaid).getItem(0);
        assertEquals("春游费", item.getPayTitle());

        // Opens the detail directly, with the bean as an extra, rather than by clicking the row.
        Intent open = new Intent(payments, EduPaymentDetailStuActivity.class).putExtra(EduPaymentDetailStuActivity.INTENT_EXTRA_EDU_PAYMENT, item);
        // The controller is kept so the screen can be moved through the lifecycle after paying.
        ActivityController<EduPaymentDetailStuActivity> screen = Robolectric.buildActivity(EduPaymentDetailStuActivity.class, open).setup();
        EduPaymentDetailStuActivity detail = screen.get();
        assertEquals("王小明 一年级1班", ((TextView) detail.findViewById(R.id.tv_name)).getText() + " " + ((TextView) detail.findViewById(R.id.tv_className)).getText());   // the pupil and its class
        ServicesSession.forgetStarted(detail);
        detail.findViewById(R.id.btn_pay).performClick();                     // Alipay: the order is made, nothing is paid
        // Waits on the worker by its class name, so its answer is in before the store checks
        // below.
        ServicesSession.waitForWorker("com.app.MobilePay.MobilePayDataRemote");  // the wallet-less SDK answers on its own thread
        screen.pause().stop().restart().start().resume();                      // back from the payment app: the result page
        // The result page is read only after resume, so it is expected to start when the screen
        // comes back.
        Intent result = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(WXPayEntryActivity.class.getName(), result.getComponent().getClassName());
        String outTradeNo = result.getStringExtra("outTradeNo");
        // productId is 4 here, where the phone top-up used 1.
        assertTrue(storeHas("\"outTradeNo\":\"" + outTradeNo + "\",\"roleId\":\"201\",\"roleType\":\"2\",\"productId\":\"4\""));
        // Looks for unpaid status text anywhere in the store, not in this order alone.
        assertTrue(storeHas("\"payStatus\":\"0\""));
        // The paid query, isPaid 1 for 201, must not list the item yet.
        assertFalse(StandIn.get("/mobileservice/tuition/find.do?jsonInfo=%7B'roleId':'201','roleType':'2','isPaid':'1'%7D").contains("春游费"));

        ServicesSession.markPaid(outTradeNo);                                 // the test marks the order paid
        // A fresh list screen, so its data loads after markPaid.
        EduPaymentStuActivity again = Robolectric.buildActivity(EduPaymentStuActivity.class).setup().get();
        again.findViewById(R.id.indicator1).performClick();                   // 已缴费: the bill
        // The paid tab's page is made only after the click, so paidList stays null until then and
        // is checked again on each try.
        waitFor(() -> paidList(again) != null && ServicesSession.rows(paidList(again)) != null && ServicesSession.rows(paidList(again)).getItem(0) instanceof EduPayment);
        ListView paid = paidList(again);
        assertEquals("春游费", ((EduPayment) ServicesSession.rows(paid).getItem(0)).getPayTitle());
        // Cleared before the row click so that the next started activity is the bill.
        ServicesSession.forgetStarted(again);
        paid.performItemClick(null, 0, 0);
        Intent billIntent = shadowOf(again).getNextStartedActivity();
        assertEquals(EduPaymentBillActivity.class.getName(), billIntent.getComponent().getClassName());
        EduPaymentBillActivity bill = Robolectric.buildActivity(EduPaymentBillActivity.class, billIntent).setup().get();
        assertEquals(outTradeNo, ((TextView) bill.findViewById(R.id.tv_tradeNo)).getText().toString());
        // The 50 typed by the teacher shows as 50.00 on the bill.
        assertEquals("50.00", ((TextView) bill.findViewById(R.id.tv_money)).getText().toString());
        assertEquals("一年级1班", ((TextView) bill.findViewById(R.id.tv_className)).getText().toString());

        ServicesSession.login("13800000001", "123456", "101");               // the teacher's running payments: 1 of 1 paid
        EduPaymentTeacherActivity mine = Robolectric.buildActivity(EduPaymentTeacherActivity.class).setup().get();
        ServicesSession.forgetStarted(mine);
        waitFor(() -> Screens.rowsOf(mine).contains("春游费"));
        // These are platform fragments from getFragmentManager, unlike the support fragments that
        // paidList reads. A fragment with no view, no list or no rows is skipped.
        for (android.app.Fragment f : mine.getFragmentManager().getFragments()) {
            ListView list = f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.pullListView);
            android.widget.ListAdapter rows = list == null ? null : ServicesSession.rows(list);
            // Every row titled 春游费 is clicked, but only the first start is read below.
            for (int i = 0; rows != null && i < rows.getCount(); i++)
                if (rows.getItem(i) instanceof EduPayment && "春游费".equals(((EduPayment) rows.getItem(i)).getPayTitle())) list.performItemClick(null, i, i);
        }
        Intent seeIt = shadowOf(mine).getNextStartedActivityForResult().intent;
        assertEquals(EduPaymentDetailTeaActivity.class.getName(), seeIt.getComponent().getClassName());
        EduPaymentDetailTeaActivity teaDetail = Robolectric.buildActivity(EduPaymentDetailTeaActivity.class, seeIt).setup().get();
        // 201 is the only payer and has paid, so paid over total reads 1/1.
        assertEquals("1/1", ((TextView) teaDetail.findViewById(R.id.tv_numberPaid)).getText().toString());
    }

    @Test
    public void payingByTheChosenWayShowsTheResult() throws Exception {
        // Runs as 202, using that account's first unpaid item.
        ServicesSession.login("13800000002", "123456", "202");
        EduPaymentStuActivity payments = Robolectric.buildActivity(EduPaymentStuActivity.class).setup().get();
        ListView unpaid = (ListView) payments.findViewById(R.id.pullListView);
        waitFor(() -> ServicesSession.rows(unpaid) != null && ServicesSession.rows(unpaid).getItem(0) instanceof EduPayment);
        EduPayment item = (EduPayment) ServicesSession.rows(unpaid).getItem(0);
        // Set on the bean before it is passed on, so the pay click shows the pay-way popup.
        item.setPayMode("0");                                                 // the way is chosen in a popup
        Intent open = new Intent(payments, EduPaymentDetailStuActivity.class).putExtra(EduPaymentDetailStuActivity.INTENT_EXTRA_EDU_PAYMENT, item);
        ActivityController<EduPaymentDetailStuActivity> screen = Robolectric.buildActivity(EduPaymentDetailStuActivity.class, open).setup();
        EduPaymentDetailStuActivity detail = screen.get();
        ServicesSession.forgetStarted(detail);
        detail.findViewById(R.id.btn_pay).performClick();
        // The application's latest popup is the one the pay click opened.
        PopupWindow payWay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        payWay.getContentView().findViewById(R.id.rl_ali).performClick();
        payWay.getContentView().findViewById(R.id.txt_order).performClick();
        ServicesSession.waitForWorker("com.app.MobilePay.MobilePayDataRemote");
        screen.pause().stop().restart().start().resume();                      // back from the payment app: the result page
        Intent result = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(WXPayEntryActivity.class.getName(), result.getComponent().getClassName());
        // The default is true, so a missing extra also fails the check.
        assertFalse(result.getBooleanExtra("isSuccess", true));               // no wallet: unpaid
    }

    /** The paid tab's list, once its page is made. */
    private static ListView paidList(EduPaymentStuActivity a) {
        // Searches the support fragment manager for a PaymentPaidFragment that has a view. A null
        // result means the tab's page is not made yet, and callers wait.
        for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof PaymentPaidFragment && f.getView() != null) return (ListView) f.getView().findViewById(R.id.pullListView);
        return null;
    }
}
