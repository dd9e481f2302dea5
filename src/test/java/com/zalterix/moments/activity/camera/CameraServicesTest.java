/*
 * Exercises the camera screens under Robolectric: the camera list, live view of both camera kinds
 * through the GSY player, template comments, praise and playback navigation, feedback, flower
 * gifts and orders, playback on mobile data or after a quick exit, and pausing against a later
 * connectivity broadcast. Tests log in through ServicesSession, build screens, then poll with
 * waitFor for background answers. Shared global state changes along the way: the active network,
 * the camera.api.base property (restored in finally blocks), a lifecycle callback, and
 * GSYVideoManager's player. classCamera, onNetwork, speedReceivers and readField are the shared
 * helpers.
 */
package com.zalterix.moments.activity.camera;

import static com.pelviza.ServicesSession.storeHas;
import static com.pelviza.ServicesSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.app.activity.chat.MessagingSessions;
import com.altavio.youxuetong.R;
import com.app.core.MyApplication;
import com.app.widget.TopNavigationBar;
import com.pelviza.Screens;
import com.pelviza.ServicesSession;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.zalterix.moments.activity.camera.feedback.CameraFeedBackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A campus camera's live view plays, its details from the live service; its comment templates post a comment it
 * lists, its praise and playback buttons; its feedback form, the teachers to send flowers to, the praise list.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraServicesTest {

    /**
     * Builds the camera list screen, waits for its first data row and returns adapter item 0.
     * Callers log in first, and the class camera they use is that first item.
     */
    private static CameraBean classCamera() throws Exception {
        CameraActivity list = Robolectric.buildActivity(CameraActivity.class).setup().get();
        android.widget.ListView rows = (android.widget.ListView) list.findViewById(R.id.pullListView);
        waitFor(() -> MessagingSessions.firstRow(rows) != null);
        return (CameraBean) ServicesSession.rows(rows).getItem(0);
    }

    @Test
    public void liveViewPlaysTheCamera() throws Exception {
        // Role 201 logs in here; the stream must reach the playing state on the GSY player.
        ServicesSession.login("13800000001", "123456", "201");
        CameraBean camera = classCamera();
        // The network is set to connected Wi-Fi before the live screen is built, so its start sees
        // Wi-Fi rather than the default network.
        org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) MyApplication.getInstance().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));   // on wifi the stream starts by itself
        Intent live = new Intent(MyApplication.getInstance(), CameraActivity.class).putExtra(CameraActivity.EXTRA_CAMERA_BEAN, camera);
        // The old property value is kept so the finally block can put it back for the tests that
        // follow.
        String cameraApi = System.getProperty("camera.api.base");
        System.setProperty("camera.api.base", "http://127.0.0.1:9");   // the other camera service out of reach: the details come from the live service
        try {
            Robolectric.buildActivity(CameraActivity.class, live).setup();
            // The player is read from the GSYVideoManager singleton, so this wait sees whichever
            // player the screen registered with it.
            waitFor(() -> GSYVideoManager.instance().getPlayer() != null && GSYVideoManager.instance().getPlayer().getCurrentState() == StandardGSYVideoPlayer.CURRENT_STATE_PLAYING);
        } finally {
            System.setProperty("camera.api.base", cameraApi);
        }
        // Repeating the wait's condition as an assertion fails the test if the wait ended without
        // it holding.
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_PLAYING, GSYVideoManager.instance().getPlayer().getCurrentState());
    }

    @Test
    public void liveViewPostsATemplateCommentAndOpensPraiseAndPlayback() throws Exception {
        // Role 101 is the login whose stored comment carries role type 1 and whose screen shows
        // the admin playback button checked below.
        ServicesSession.login("13800000001", "123456", "101");
        CameraActivity cameras = Robolectric.buildActivity(CameraActivity.class).setup().get();
        android.widget.ListView rows = (android.widget.ListView) cameras.findViewById(R.id.pullListView);
        waitFor(() -> MessagingSessions.firstRow(rows) != null);
        // Position getHeaderViewsCount() is the first data row past any headers. With one header,
        // that is position 1.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        // The live screen is built from the intent the list started, so it opens with whatever the
        // list put in that intent.
        CameraActivity live = Robolectric.buildActivity(CameraActivity.class, org.robolectric.Shadows.shadowOf(cameras).getNextStartedActivity()).setup().get();
        androidx.recyclerview.widget.RecyclerView templates = (androidx.recyclerview.widget.RecyclerView) live.findViewById(R.id.hv_comment_list_view);
        // Templates arrive after setup, so the test waits for the adapter to report at least one.
        waitFor(() -> templates.getAdapter().getItemCount() > 0);
        @SuppressWarnings("unchecked")
        androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> a =
                (androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>) templates.getAdapter();
        // Creating and binding a holder by hand gives a clickable view for template 0 without
        // depending on the RecyclerView laying out children.
        androidx.recyclerview.widget.RecyclerView.ViewHolder first = a.onCreateViewHolder(templates, a.getItemViewType(0));
        a.onBindViewHolder(first, 0);
        first.itemView.performClick();                                                   // a template is the comment sent
        android.widget.ListView comments = (android.widget.ListView) live.findViewById(R.id.pullListView);
        waitFor(() -> MessagingSessions.firstRow(comments) != null);                       // not the "no data" row
        // The poster's name must appear both on the screen's rows and in the stored comment.
        assertTrue(Screens.rowsOf(live).contains("王芳"));
        // The stored fragment must hold role 101, role type 1 and the name, contiguous and in that
        // key order.
        assertTrue(storeHas("\"roleId\":\"101\",\"roleType\":\"1\",\"name\":\"王芳\""));

        // The started-intent queue is reset through forgetStarted before the clicks. The two
        // checks then read the next started intent in click order.
        ServicesSession.forgetStarted(live);
        live.findViewById(R.id.txt_teacher_praise).performClick();
        assertEquals(CameraPraiseRecyclerActivity.class.getName(), org.robolectric.Shadows.shadowOf(live).getNextStartedActivity().getComponent().getClassName());
        // If the admin button were hidden for this login, its click would start nothing and the
        // next check would fail on a null intent.
        live.findViewById(R.id.txt_admin_playback).performClick();                       // shown to an admin
        assertEquals(com.zalterix.moments.activity.camera.playback.AdminPlayBackRecyclerActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(live).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void streamCameraLiveViewPlays() throws Exception {
        ServicesSession.login("13800000001", "123456", "201");
        CameraActivity list = Robolectric.buildActivity(CameraActivity.class).setup().get();
        android.widget.ListView rows = (android.widget.ListView) list.findViewById(R.id.pullListView);
        // The wait needs at least two rows because this test plays item 1. Item 0 is the class
        // camera.
        waitFor(() -> ServicesSession.rows(rows) != null && ServicesSession.rows(rows).getCount() > 1);
        CameraBean yard = (CameraBean) ServicesSession.rows(rows).getItem(1);
        // The first-row order is checked here, so a change in row order fails at this point rather
        // than playing a different camera.
        assertEquals(0, yard.getManufacturer());
        org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) MyApplication.getInstance().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        // Wi-Fi is set just above, as in the first test, so this camera's stream can start by
        // itself.
        Robolectric.buildActivity(CameraActivity.class, new Intent(MyApplication.getInstance(), CameraActivity.class).putExtra(CameraActivity.EXTRA_CAMERA_BEAN, yard)).setup();
        waitFor(() -> GSYVideoManager.instance().getPlayer() != null && GSYVideoManager.instance().getPlayer().getCurrentState() == StandardGSYVideoPlayer.CURRENT_STATE_PLAYING);
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_PLAYING, GSYVideoManager.instance().getPlayer().getCurrentState());
    }

    @Test
    public void closingALiveViewUnregistersItsSpeedReceiver() throws Exception {
        ServicesSession.login("13800000001", "123456", "201");
        CameraActivity list = Robolectric.buildActivity(CameraActivity.class).setup().get();
        android.widget.ListView rows = (android.widget.ListView) list.findViewById(R.id.pullListView);
        waitFor(() -> ServicesSession.rows(rows) != null && ServicesSession.rows(rows).getCount() > 1);
        // Pass i = 0 opens item 0 and pass i = 1 opens item 1. Each pass needs exactly one speed
        // receiver while open and none after destroy.
        for (int i = 0; i < 2; i++) {                                                     // a DaHua camera, then a stream camera
            Intent open = new Intent(MyApplication.getInstance(), CameraActivity.class).putExtra(CameraActivity.EXTRA_CAMERA_BEAN, (CameraBean) ServicesSession.rows(rows).getItem(i));
            org.robolectric.android.controller.ActivityController<CameraActivity> live = Robolectric.buildActivity(CameraActivity.class, open).setup();
            assertEquals(1, speedReceivers());
            // The full pause, stop, destroy sequence is run so the check below sees the state
            // after the screen's teardown.
            live.pause().stop().destroy();
            assertEquals(0, speedReceivers());
        }
    }

    /**
     * Counts receivers registered on the shadow application that match the speed action. A
     * receiver from any other component for that action would count too.
     */
    private static int speedReceivers() {
        return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("com.altavio.fmscms.speed")).size();
    }

    @Test
    public void feedbackNeedsTextAndIsStored() throws Exception {
        ServicesSession.login("13800000001", "123456", "201");
        // The form gets camera id, serial and speed as extras; its top bar's right button submits.
        Intent open = new Intent(MyApplication.getInstance(), CameraFeedBackActivity.class).putExtra("cameraId", 901).putExtra("sn", "DH0001").putExtra("speed", "120KB/s");
        CameraFeedBackActivity form = Robolectric.buildActivity(CameraFeedBackActivity.class, open).setup().get();
        TopNavigationBar bar = (TopNavigationBar) form.findViewById(R.id.topNavigationBar);
        // Submitting with an empty field must end in the feedback prompt toast.
        bar.getRightButton().performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        // Adding System.nanoTime() % 10000 (a number below 10000, such as 4721) makes the text
        // differ between runs, so storeHas finds this run's entry.
        String words = "画面卡顿" + System.nanoTime() % 10000;
        ((EditText) form.findViewById(R.id.edt_feed_back)).setText(words);
        bar.getRightButton().performClick();
        waitFor(() -> form.findViewById(R.id.rl_success).getVisibility() == android.view.View.VISIBLE);   // the screen has its reply
        // The reply is already shown, so the store should already hold the text when it is
        // checked.
        assertTrue(storeHas(words));
    }

    @Test
    public void flowersGoToTheClassTeachersAndPraiseListsThem() throws Exception {
        ServicesSession.login("13800000001", "123456", "201");
        CameraBean camera = classCamera();
        // The picker gets only the camera id. Seeing the teacher's name on screen shows that this
        // camera's teachers loaded.
        Intent pick = new Intent(MyApplication.getInstance(), FlowerSelectTeaActivity.class).putExtra("cameraId", camera.getId());
        FlowerSelectTeaActivity teachers = Robolectric.buildActivity(FlowerSelectTeaActivity.class, pick).setup().get();
        waitFor(() -> Screens.textOf(teachers).contains("王芳"));
        assertTrue(Screens.textOf(teachers), Screens.textOf(teachers).contains("王芳"));

        // TYPE "1" with the CameraBean opens the praise list. The absent second name checks that
        // the list is limited to this camera's teachers.
        Intent praise = new Intent(MyApplication.getInstance(), CameraPraiseRecyclerActivity.class).putExtra("CameraBean", camera).putExtra("TYPE", "1");
        CameraPraiseRecyclerActivity list = Robolectric.buildActivity(CameraPraiseRecyclerActivity.class, praise).setup().get();
        waitFor(() -> Screens.textOf(list).contains("王芳"));
        assertTrue(Screens.textOf(list), Screens.textOf(list).contains("王芳"));
        assertFalse(Screens.textOf(list).contains("李小红"));
    }

    @Test
    public void playbackListsTheDaysRecordingsAndPlaysOne() throws Exception {
        ServicesSession.login("13800000001", "123456", "101");
        CameraBean camera = classCamera();
        Intent open = new Intent(MyApplication.getInstance(), com.zalterix.moments.activity.camera.playback.AdminPlayBackRecyclerActivity.class)
                .putExtra("CameraName", camera.getName()).putExtra("CameraId", camera.getId()).putExtra("isAdmin", true).putExtra("CameraBean", camera);
        com.zalterix.moments.activity.camera.playback.AdminPlayBackRecyclerActivity days = Robolectric.buildActivity(com.zalterix.moments.activity.camera.playback.AdminPlayBackRecyclerActivity.class, open).setup().get();
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) days.findViewById(R.id.swipe_target);
        // groups is the screen's own list object, read once. The waits below see it fill in place;
        // if the screen swapped in a new list, they would keep looking at the old one.
        java.util.List<com.zalterix.moments.activity.camera.playback.GroupPlayBackVideo> groups = readField(days, "groupPlayBackVideos");
        waitFor(() -> !groups.isEmpty());   // the screen's own first load (today, empty) is in: a late one would replace the picked day's
        days.getDate(0, new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2024-04-01"));   // the day picked in the date dialog
        // The first group must hold recordings, which comes from the picked day's answer.
        waitFor(() -> !groups.isEmpty() && !groups.get(0).getPlayBackVideoList().isEmpty());
        // More than one item means the group header plus at least one recording row.
        assertTrue(list.getAdapter().getItemCount() > 1);
        // The queue is reset so the next started intent read is the one started by the recording
        // click.
        ServicesSession.forgetStarted(days);
        days.onChildItemClick(0, 0, groups.get(0).getPlayBackVideoList().get(0), null);   // a recording's row
        Intent play = org.robolectric.Shadows.shadowOf(days).getNextStartedActivity();
        // The url extra must equal the first recording's address exactly.
        assertEquals("http://video.example/record/DH0001-1.mp4", play.getStringExtra("url"));
    }

    @Test
    public void cameraOrderIsCreatedButStaysUnpaid() throws Exception {
        ServicesSession.login("13800000001", "123456", "201");
        CameraOrderUpdateActivity order = Robolectric.buildActivity(CameraOrderUpdateActivity.class, new Intent(MyApplication.getInstance(), CameraOrderUpdateActivity.class)).setup().get();
        // Paying only once the 15.00 price shows means the order is placed for a loaded product.
        waitFor(() -> Screens.textOf(order).contains("15.00"));
        assertTrue(Screens.textOf(order), Screens.textOf(order).contains("15.00"));
        // Pay opens a popup sheet. The test clicks rl_ali and then txt_order inside that sheet's
        // content view.
        order.findViewById(R.id.pay).performClick();
        android.widget.PopupWindow sheet = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sheet.getContentView().findViewById(R.id.rl_ali).performClick();
        sheet.getContentView().findViewById(R.id.txt_order).performClick();
        // Waits for the stored order of role 201, role type 2, product 7. The regex then also
        // needs the fee 15.00 right after the product name.
        waitFor(() -> storeHas("\"roleId\":\"201\",\"roleType\":\"2\",\"productId\":\"7\""));
        assertTrue(java.util.regex.Pattern.compile("\"roleId\":\"201\",\"roleType\":\"2\",\"productId\":\"7\",\"productName\":\"[^\"]*\",\"fee\":\"15.00\"")
                .matcher(com.app.testsupport.StandIn.get("/standin/store")).find());   // one month of the live service
        // The order-state query must still report isOrder "0", so creating the order alone does
        // not mark it paid.
        assertTrue(com.app.testsupport.StandIn.get("/mobileservice/camera/getCameraOrderState.do?jsonInfo=%7B'roleId':'201','roleType':'2'%7D").contains("\"isOrder\":\"0\""));
    }

    @Test
    public void flowersNeedATeacherAndMakeAnUnpaidOrder() throws Exception {
        // class 12's parent: the settings tests' paid gift from 201 to 王芳 today (one a teacher a day) leaves 王芳 open to this one
        ServicesSession.login("13800000002", "123456", "202");
        FlowerActivity flowers = Robolectric.buildActivity(FlowerActivity.class, new Intent(MyApplication.getInstance(), FlowerActivity.class).putExtra("cameraId", 904)).setup().get();
        waitFor(() -> ((android.widget.TextView) flowers.findViewById(R.id.txt_price)).getText().toString().startsWith("¥"));   // the unit price has come
        flowers.findViewById(R.id.btn_order).performClick();
        // Ordering with no teacher picked must end in the prompt toast.
        assertEquals("请选择老师", ShadowToast.getTextOfLatestToast());
        ServicesSession.forgetStarted(flowers);
        flowers.findViewById(R.id.rl_select_tea).performClick();
        Intent pick = org.robolectric.Shadows.shadowOf(flowers).getNextStartedActivity();
        // The picker is built from the intent the flower screen started, so its result answers
        // that same request.
        FlowerSelectTeaActivity teachers = Robolectric.buildActivity(FlowerSelectTeaActivity.class, pick).setup().get();
        android.widget.ListView rows = (android.widget.ListView) teachers.findViewById(R.id.pullListView);
        waitFor(() -> ServicesSession.rows(rows) != null && Screens.textOf(teachers).contains("王芳"));
        // Clicking the first data row sets the picker's result. receiveResult then hands its
        // result code and intent back to the flower screen.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        org.robolectric.shadows.ShadowActivity picked = org.robolectric.Shadows.shadowOf(teachers);
        org.robolectric.Shadows.shadowOf(flowers).receiveResult(pick, picked.getResultCode(), picked.getResultIntent());
        // img_flower3 picks the flower count before ordering.
        flowers.findViewById(R.id.img_flower3).performClick();
        flowers.findViewById(R.id.btn_order).performClick();
        android.widget.PopupWindow sheet = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sheet.getContentView().findViewById(R.id.rl_ali).performClick();
        sheet.getContentView().findViewById(R.id.txt_order).performClick();
        // The pattern needs role 202, product 2 and payStatus "0" within one object, since [^}]*
        // stops at the first closing brace. The extra object must then name camera 904 and
        // receiver 101.
        java.util.regex.Pattern order = java.util.regex.Pattern.compile("\"roleId\":\"202\",\"roleType\":\"2\",\"productId\":\"2\",[^}]*\"payStatus\":\"0\"[^}]*\"extra\":\\{\"cameraId\":\"904\",\"receiveId\":\"101\"");
        // A failing store read counts as not found yet, so waitFor keeps polling instead of ending
        // the test.
        waitFor(() -> { try { return order.matcher(com.app.testsupport.StandIn.get("/standin/store")).find(); } catch (Exception e) { return false; } });
        assertTrue(order.matcher(com.app.testsupport.StandIn.get("/standin/store")).find());
    }

    @Test
    public void flowersPickedBeforeThePriceArePricedWhenItComes() throws Exception {
        ServicesSession.login("13800000001", "123456", "201");
        // The callback fires for each activity created after this point. It clicks img_flower3
        // right after creation, before the unit price has arrived.
        org.robolectric.RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityPostCreated(android.app.Activity a, android.os.Bundle b) { a.findViewById(R.id.img_flower3).performClick(); }   // before the unit price has come
            @Override public void onActivityCreated(android.app.Activity a, android.os.Bundle b) { }
            @Override public void onActivityStarted(android.app.Activity a) { }
            @Override public void onActivityResumed(android.app.Activity a) { }
            @Override public void onActivityPaused(android.app.Activity a) { }
            @Override public void onActivityStopped(android.app.Activity a) { }
            @Override public void onActivitySaveInstanceState(android.app.Activity a, android.os.Bundle b) { }
            @Override public void onActivityDestroyed(android.app.Activity a) { }
        });
        FlowerActivity flowers = Robolectric.buildActivity(FlowerActivity.class, new Intent(MyApplication.getInstance(), FlowerActivity.class).putExtra("cameraId", 901)).setup().get();
        // The price text gains its leading symbol once the unit price is applied.
        waitFor(() -> ((android.widget.TextView) flowers.findViewById(R.id.txt_price)).getText().toString().startsWith("¥"));
        // The exact text is compared, with a space after the symbol and two decimals, so the
        // earlier pick is priced when the price comes.
        assertEquals("¥ 3.00", ((android.widget.TextView) flowers.findViewById(R.id.txt_price)).getText().toString());   // three flowers at 1.00
    }

    @Test
    public void playbackOnMobileDataWaitsForTheUser() throws Exception {
        ServicesSession.login("13800000001", "123456", "101");
        // Mobile data is set before the playback screen starts, so it shows the warning instead of
        // playing.
        org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) MyApplication.getInstance().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_MOBILE, 0, true, android.net.NetworkInfo.State.CONNECTED));
        Intent open = new Intent(MyApplication.getInstance(), VideoPlayBackActivity.class)
                .putExtra("camera", new com.qihoo.jiasdk.entity.Camera("DH0001")).putExtra("CameraName", "一年级1班教室").putExtra("CameraId", 901).putExtra("isAdmin", true);
        VideoPlayBackActivity screen = Robolectric.buildActivity(VideoPlayBackActivity.class, open).setup().get();
        // The fragment and its player are private fields, so readField reaches them.
        VideoPlayBackFragment fragment = readField(screen, "mVideoFragment");
        com.qihoo.jiasdk.play.CameraPlayer player = readField(fragment, "mCameraPlayer");
        // APlayManager's private playing flag is read from the player's mRealTimeManager to see
        // whether playback runs.
        java.lang.reflect.Field playing = com.qihoo.jiasdk.play.APlayManager.class.getDeclaredField("playing");
        playing.setAccessible(true);
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.ly_wifi).getVisibility());   // the mobile-data warning
        assertFalse(playing.getBoolean(player.mRealTimeManager));
        // Continuing past the warning must both start playing and hide the warning.
        screen.findViewById(R.id.play_anymore).performClick();                                       // 继续播放
        assertTrue(playing.getBoolean(player.mRealTimeManager));
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.ly_wifi).getVisibility());
    }

    @Test
    public void playbackLeftWithinASecondClosesCleanly() throws Exception {
        ServicesSession.login("13800000001", "123456", "101");
        Intent open = new Intent(MyApplication.getInstance(), VideoPlayBackActivity.class)
                .putExtra("camera", new com.qihoo.jiasdk.entity.Camera("DH0001")).putExtra("CameraName", "一年级1班教室").putExtra("CameraId", 901).putExtra("isAdmin", true);
        org.robolectric.android.controller.ActivityController<VideoPlayBackActivity> screen = Robolectric.buildActivity(VideoPlayBackActivity.class, open).setup();
        ((TopNavigationBar) screen.get().findViewById(R.id.topNavigationBar)).getLeftButton().performClick();   // back at once
        // The screen is torn down before its delayed start task has run.
        screen.pause().stop().destroy();
        // Two seconds of main-looper time run that task after destroy. The screen must stay
        // destroyed, with no exception reaching the test.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);   // the screen's one-second start task
        assertTrue(screen.get().isDestroyed());
    }

    @Test
    public void playbackRecordTimeSetWithAnEmptyFieldKeepsTheScreen() throws Exception {
        ServicesSession.login("13800000001", "123456", "101");
        Intent open = new Intent(MyApplication.getInstance(), VideoPlayBackActivity.class)
                .putExtra("camera", new com.qihoo.jiasdk.entity.Camera("DH0001")).putExtra("CameraName", "一年级1班教室").putExtra("CameraId", 901).putExtra("isAdmin", true);
        VideoPlayBackActivity screen = Robolectric.buildActivity(VideoPlayBackActivity.class, open).setup().get();
        VideoPlayBackFragment fragment = readField(screen, "mVideoFragment");
        // A plain View carries the record-time button's id, so the fragment's onClick sees that
        // id.
        android.view.View set = new android.view.View(screen);
        set.setId(R.id.set_record_time);
        fragment.onClick(set);                                                                        // the record time field is empty
        // The screen must not start finishing when the field is empty.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void liveViewRecordTimeSetWithAnEmptyFieldKeepsTheScreen() throws Exception {
        ServicesSession.login("13800000001", "123456", "201");
        CameraBean camera = classCamera();                                                            // a camera of the new live service
        CameraActivity screen = Robolectric.buildActivity(CameraActivity.class, new Intent(MyApplication.getInstance(), CameraActivity.class).putExtra(CameraActivity.EXTRA_CAMERA_BEAN, camera)).setup().get();
        // Same check for the live screen's own record-time button, clicked directly.
        screen.findViewById(R.id.set_record_time).performClick();                                     // the record time field is empty
        assertFalse(screen.isFinishing());
    }

    /** A screen to hold a camera fragment, taking its comment list's deletes as the camera screens do. */
    public static class FragmentHost extends android.app.Activity implements com.zalterix.moments.adapter.CompetitionCommentListAdapter.onDeleteListener {
        /**
         * Deletes are ignored; only the listener type is needed to host the fragment.
         */
        @Override public void onDelete(int position) { }
    }

    /**
     * Replaces the shadow ConnectivityManager's active network with a connected one of the given
     * type, such as TYPE_WIFI or TYPE_MOBILE. It sends no broadcast, so tests send
     * CONNECTIVITY_ACTION themselves.
     */
    private static void onNetwork(int type) {
        org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) MyApplication.getInstance().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED, type, 0, true, android.net.NetworkInfo.State.CONNECTED));
    }

    @Test
    public void cameraVideoPausedStaysStoppedWhenWifiComesBack() throws Exception {
        ServicesSession.login("13800000001", "123456", "201");
        onNetwork(android.net.ConnectivityManager.TYPE_WIFI);
        android.os.Bundle args = new android.os.Bundle();
        // classCamera builds a list screen of its own, so it runs before the host activity is set
        // up.
        args.putSerializable("CameraBean", classCamera());
        args.putSerializable("Camera", new com.qihoo.jiasdk.entity.Camera("DH0001"));
        args.putString("CameraName", "一年级1班教室");
        args.putInt("CameraId", 901);
        VideoFragment fragment = new VideoFragment();
        fragment.setArguments(args);
        org.robolectric.android.controller.ActivityController<FragmentHost> screen = Robolectric.buildActivity(FragmentHost.class).setup();
        // commitNow adds the fragment at once, so it is attached before its player is read just
        // below.
        screen.get().getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        com.qihoo.jiasdk.play.CameraPlayer player = readField(fragment, "mCameraPlayer");
        java.lang.reflect.Field playing = com.qihoo.jiasdk.play.APlayManager.class.getDeclaredField("playing");
        playing.setAccessible(true);
        // On Wi-Fi the fragment plays as soon as it is added to the resumed host.
        assertTrue(playing.getBoolean(player.mRealTimeManager));
        screen.pause();                                                                               // the user goes to the home screen
        assertFalse(playing.getBoolean(player.mRealTimeManager));
        // The broadcast comes while the host is paused, and the looper is idled so its receiver
        // runs before the check.
        MyApplication.getInstance().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));   // Wi-Fi reconnects
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertFalse(playing.getBoolean(player.mRealTimeManager));
        // Resuming is what restarts playback.
        screen.resume();
        assertTrue(playing.getBoolean(player.mRealTimeManager));
    }

    @Test
    public void playbackPausedStaysStoppedWhenWifiComesBack() throws Exception {
        ServicesSession.login("13800000001", "123456", "101");
        onNetwork(android.net.ConnectivityManager.TYPE_WIFI);
        Intent open = new Intent(MyApplication.getInstance(), VideoPlayBackActivity.class)
                .putExtra("camera", new com.qihoo.jiasdk.entity.Camera("DH0001")).putExtra("CameraName", "一年级1班教室").putExtra("CameraId", 901).putExtra("isAdmin", true);
        org.robolectric.android.controller.ActivityController<VideoPlayBackActivity> screen = Robolectric.buildActivity(VideoPlayBackActivity.class, open).setup();
        // The fragment is read from the built screen, then its player the same way as in the test
        // above.
        VideoPlayBackFragment fragment = readField(screen.get(), "mVideoFragment");
        com.qihoo.jiasdk.play.CameraPlayer player = readField(fragment, "mCameraPlayer");
        java.lang.reflect.Field playing = com.qihoo.jiasdk.play.APlayManager.class.getDeclaredField("playing");
        playing.setAccessible(true);
        screen.pause();                                                                               // the user goes to the home screen
        assertFalse(playing.getBoolean(player.mRealTimeManager));
        MyApplication.getInstance().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));   // Wi-Fi reconnects
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The Wi-Fi broadcast while paused must not restart playback; the resume below must.
        assertFalse(playing.getBoolean(player.mRealTimeManager));
        screen.resume();
        assertTrue(playing.getBoolean(player.mRealTimeManager));
    }

    @Test
    public void liveViewPausedStaysStoppedWhenWifiComesBack() throws Exception {
        ServicesSession.login("13800000001", "123456", "201");
        CameraBean camera = classCamera();
        onNetwork(android.net.ConnectivityManager.TYPE_WIFI);
        Intent live = new Intent(MyApplication.getInstance(), CameraActivity.class).putExtra(CameraActivity.EXTRA_CAMERA_BEAN, camera);
        String cameraApi = System.getProperty("camera.api.base");
        System.setProperty("camera.api.base", "http://127.0.0.1:9");   // the details from the live service
        try {
            org.robolectric.android.controller.ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class, live).setup();
            waitFor(() -> GSYVideoManager.instance().getPlayer() != null && GSYVideoManager.instance().getPlayer().getCurrentState() == StandardGSYVideoPlayer.CURRENT_STATE_PLAYING);
            // The player is kept so the check after the broadcast looks at the same player, even
            // if the manager's current one changes.
            StandardGSYVideoPlayer player = GSYVideoManager.instance().getPlayer();
            screen.pause();                                                                           // the user goes to the home screen
            MyApplication.getInstance().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));   // Wi-Fi reconnects
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            // After the pause and the broadcast, that player must not be in the playing state.
            assertFalse(player.getCurrentState() == StandardGSYVideoPlayer.CURRENT_STATE_PLAYING);
        } finally {
            System.setProperty("camera.api.base", cameraApi);
        }
    }

    @Test
    public void schoolCameraPausedStaysStoppedWhenWifiComesBack() throws Exception {
        ServicesSession.login("13800000001", "123456", "201");
        CameraActivity list = Robolectric.buildActivity(CameraActivity.class).setup().get();
        android.widget.ListView rows = (android.widget.ListView) list.findViewById(R.id.pullListView);
        waitFor(() -> MessagingSessions.firstRow(rows) != null);
        // Item 1 is read only after the first data row is in, as in the stream test above.
        CameraBean yard = (CameraBean) ServicesSession.rows(rows).getItem(1);                         // 操场, of the other camera service
        assertEquals(0, yard.getManufacturer());
        onNetwork(android.net.ConnectivityManager.TYPE_WIFI);
        org.robolectric.android.controller.ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class,
                new Intent(MyApplication.getInstance(), CameraActivity.class).putExtra(CameraActivity.EXTRA_CAMERA_BEAN, yard)).setup();
        waitFor(() -> GSYVideoManager.instance().getPlayer() != null && GSYVideoManager.instance().getPlayer().getCurrentState() == StandardGSYVideoPlayer.CURRENT_STATE_PLAYING);
        // This is the same check as the live-view test, for the camera of the other service.
        StandardGSYVideoPlayer player = GSYVideoManager.instance().getPlayer();
        screen.pause();                                                                               // the user goes to the home screen
        MyApplication.getInstance().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));   // Wi-Fi reconnects
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertFalse(player.getCurrentState() == StandardGSYVideoPlayer.CURRENT_STATE_PLAYING);
    }

    @SuppressWarnings("unchecked")
    private static <T> T readField(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }
}
