package com.zalterix.moments.activity.camera;

import static com.pelviza.ServicesSession.storeHas;
import static com.pelviza.ServicesSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import com.app.activity.chat.MessagingSessions;
import com.altavio.youxuetong.R;
import com.app.activity.AppMainActivity;
import com.app.activity.StartSession;
import com.app.testsupport.StandIn;
import com.pelviza.Screens;
import com.pelviza.ServicesSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A school on the newer, ordered camera service (星河小学, seed): the home menu's 校园直播 offers the order while the
 * parent has none (the trial is used up) and an unpaid order changes nothing; once the order is paid the camera list
 * opens and a camera plays in the full-screen player.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraNewServiceTest {

    @Test
    public void orderGateThenTheCameraListAndItsPlayer() throws Exception {
        // loginAs returns the intent that starts the home screen for role 205.
        Intent main = StartSession.loginAs("13800000005", "123456", "205");
        Activity home = Robolectric.buildActivity(AppMainActivity.class, main).setup().get();
        Application app = RuntimeEnvironment.getApplication();

        Dialog offer = offerOrder(home);
        assertNotNull("unordered: the order is offered", offer);
        ServicesSession.forgetStarted(home);
        // The offer's positive button starts the order page; its intent is recorded on the
        // application's shadow.
        offer.findViewById(R.id.positiveButton).performClick();   // 立即订购
        Intent orderIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(CameraOrderUpdateActivity.class.getName(), orderIntent.getComponent().getClassName());
        CameraOrderUpdateActivity order = Robolectric.buildActivity(CameraOrderUpdateActivity.class, orderIntent).setup().get();
        // Waits for the product's price, which means the order page has loaded.
        waitFor(() -> Screens.textOf(order).contains("15.00"));
        order.findViewById(R.id.pay).performClick();
        // Pay opens a popup sheet; rl_ali picks a payment way and txt_order submits the order.
        android.widget.PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
        sheet.getContentView().findViewById(R.id.rl_ali).performClick();
        sheet.getContentView().findViewById(R.id.txt_order).performClick();
        // The order is stored before it is paid; tapping the entry again must still bring the
        // offer.
        waitFor(() -> storeHas("\"roleId\":\"205\",\"roleType\":\"2\",\"productId\":\"7\""));
        assertNotNull("an unpaid order changes nothing", offerOrder(home));

        // Captures the outTradeNo digits of this parent's order for product 7; the fields must
        // appear in this order in the store text.
        java.util.regex.Matcher no = java.util.regex.Pattern.compile("\"outTradeNo\":\"(\\d+)\",\"roleId\":\"205\",\"roleType\":\"2\",\"productId\":\"7\"")
                .matcher(StandIn.get("/standin/store"));
        assertTrue(no.find());
        ServicesSession.markPaid(no.group(1));
        // Drops the earlier offer dialogs so a stale one is not mistaken for a new one.
        ShadowDialog.reset();
        Intent live = open(home);
        assertEquals(CameraLiveVueActivity.class.getName(), live.getComponent().getClassName());
        // A paid order passes leftMinute "-1" instead of a trial's minutes.
        assertEquals("-1", live.getStringExtra("leftMinute"));

        CameraLiveVueActivity list = Robolectric.buildActivity(CameraLiveVueActivity.class, live).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.pullListView);
        waitFor(() -> MessagingSessions.firstRow(rows) != null);   // not the "no data" row
        // The first data item of the seeded camera list is 二年级1班教室.
        assertEquals("二年级1班教室", ((CameraBean) ServicesSession.rows(rows).getItem(0)).getName());
        ServicesSession.forgetStarted(list);
        // The click position is offset past the header views, as in the other list tests.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        Intent play = shadowOf(list).getNextStartedActivity();
        // The player gets the stream URL as the "url" extra.
        assertEquals("http://video.example/live/XH0003.m3u8", play.getStringExtra("url"));
        CameraVueVideoActivity player = Robolectric.buildActivity(CameraVueVideoActivity.class, play).setup().get();
        // The player hands the same URL to its VideoView, as the shadow records it.
        assertEquals("http://video.example/live/XH0003.m3u8", shadowOf((VideoView) player.findViewById(R.id.myVideoView)).getVideoURIString());
    }

    @Test
    public void trialEndsInTheOrderOffer() throws Exception {
        ServicesSession.login("13800000005", "123456", "205");
        // leftMinute "2" starts a two-minute trial.
        Intent trial = new Intent(RuntimeEnvironment.getApplication(), CameraLiveVueActivity.class).putExtra("leftMinute", "2");   // as the home passes the trial's minutes left
        CameraLiveVueActivity list = Robolectric.buildActivity(CameraLiveVueActivity.class, trial).setup().get();
        assertEquals("试看剩余2分钟", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // At 119 seconds the list is still open; 2 more seconds (121 in all) pass the 120-second
        // limit and it finishes.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(119));
        assertFalse(list.isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());   // the home then offers the order
    }

    /** Taps 校园直播 and returns the order offer (null: none came). */
    private static Dialog offerOrder(Activity home) throws Exception {
        // Cleared first so only a dialog shown after this tap can be returned.
        ShadowDialog.reset();
        tap(home);
        // await polls until the lambda returns non-null. Only a showing dialog with a positive
        // button counts as the offer, otherwise null.
        return StartSession.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.positiveButton) != null ? d : null;
        });
    }

    private static Intent open(Activity home) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clears recorded starts so only one caused by this tap is returned.
        shadowOf(app).clearNextStartedActivities();
        tap(home);
        return StartSession.await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            while (next != null && next.getComponent() == null) next = shadowOf(app).getNextStartedActivity();
            return next;
        });
    }

    private static void tap(Activity home) throws Exception {
        // Waits until the entry's text is shown in the home's view tree.
        View entry = StartSession.await(() -> com.pelviza.Screens.shown(home.getWindow().getDecorView(), "校园直播"));
        assertNotNull(entry);
        while (!entry.isClickable() && entry.getParent() instanceof View) entry = (View) entry.getParent();
        entry.performClick();
    }
}
