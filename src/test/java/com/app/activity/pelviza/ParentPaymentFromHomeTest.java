/*
 * Goes from the main screen built by loginAs to the payment list through tapHomeEntry. It then
 * reads the first row's bean rather than its views, so the check holds whatever layout the row
 * uses.
 */
package com.app.activity.pelviza;

import static com.pelviza.ServicesSession.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.altavio.youxuetong.R;
import com.app.activity.AppMainActivity;
import com.app.activity.StartSession;
import com.app.bean.EduPayment;
import com.pelviza.ServicesSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A parent opens 教育缴费 from the home menu: the school's unpaid item for the child, with its amount. */
@RunWith(RobolectricTestRunner.class)
public class ParentPaymentFromHomeTest {

    @Test
    public void parentSeesTheChildsUnpaidItem() throws Exception {
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class, StartSession.loginAs("13800000002", "123456", "202")).setup().get();
        EduPaymentStuActivity payments = Robolectric.buildActivity(EduPaymentStuActivity.class, StartSession.tapHomeEntry(main, "教育缴费")).setup().get();
        ListView unpaid = (ListView) payments.findViewById(R.id.pullListView);
        // Waiting until row 0 is an EduPayment also rules out a null rows() and a list that has
        // not loaded yet; the cast below relies on this.
        waitFor(() -> ServicesSession.rows(unpaid) != null && ServicesSession.rows(unpaid).getItem(0) instanceof EduPayment);
        EduPayment item = (EduPayment) ServicesSession.rows(unpaid).getItem(0);
        assertEquals("校服费", item.getPayTitle());
        assertEquals("120.00", item.getPayAmount());
    }
}
