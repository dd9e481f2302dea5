package com.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.app.activity.setting.SettingsTab;
import com.altavio.youxuetong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A paid order counts only until it ends: the parent's school-live order (seed, one month from 2024-01-10) shows its end and offers renewal. */
@RunWith(RobolectricTestRunner.class)
public class OrderExpiryTest {

    @Test
    public void expiredLiveOrderShowsItsEndAndOffersRenewal() throws Exception {
        AppMainActivity main = SettingsTab.open("13800000002", "202");
        Intent intent = SettingsTab.click(main, R.id.rl_productOrder);
        Activity orders = Robolectric.buildActivity(ProductOrderActivity.class, intent).setup().get();
        TextView live = orders.findViewById(R.id.tv_liveOrderState);
        assertNotNull(StartSession.await(() -> live.getText().length() > 0 ? "" : null));
        assertEquals(View.VISIBLE, orders.findViewById(R.id.ll_live).getVisibility());
        assertEquals("订购状态：2024-02-10到期", live.getText().toString());
        assertEquals("续订", ((TextView) orders.findViewById(R.id.tv_liveOrder)).getText().toString());
    }
}
