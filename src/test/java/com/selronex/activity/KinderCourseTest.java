/*
 * Follows a kindergarten parent from the home banner to a course group's detail and then its study
 * screen. The looper is paused, so posted work runs only when a helper idles it; waits poll until
 * the loaded data reaches the views. Page text inside the WebView is checked by fetching the last
 * loaded URL again, because the WebView itself shows nothing the test can read. The second test
 * opens the detail directly by group id and skips the home page.
 */
package com.selronex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.app.activity.AppMainActivity;
import com.app.activity.StartSession;
import com.belrador.widget.dialog.CourseVideoListDialog;
import com.pelviza.Screens;
import com.tortator.EnglishSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** 金牌幼师: a kindergarten parent taps the home page's course banner: the kindergarten's course groups, a group's detail with its title and teacher, its study screen. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class KinderCourseTest {

    @Test
    public void groupListAndDetail() throws Exception {
        // loginAs supplies the intent the home activity starts with after signing in as this
        // parent.
        AppMainActivity home = Robolectric.buildActivity(AppMainActivity.class, StartSession.loginAs("13800000010", "123456", "207")).setup().get();
        // Polls until the banner is actually shown and returns it, so the click is not made on a
        // hidden view.
        View banner = StartSession.await(() -> home.findViewById(R.id.iv_selroNex).isShown() ? home.findViewById(R.id.iv_selroNex) : null);
        // Clears the activities the home page started during setup, so the next read returns only
        // the one the banner starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        banner.performClick();                                                                    // the kindergarten's course banner
        // Read from the application, whose record sees starts made through any context, not just
        // this activity.
        Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CTListActivity.class.getName(), list.getComponent().getClassName());
        CTListActivity groups = Robolectric.buildActivity(CTListActivity.class, list).setup().get();
        ListView rows = groups.findViewById(R.id.pullListView);
        // Asks the adapter directly, without waiting for a layout pass, whether the first item has
        // become a real group row.
        EnglishSession.waitFor(() -> rows.getAdapter().getItemViewType(0) != 0);   // not the empty list's placeholder
        int row = -1;
        // Inflates each row with a null convertView and stops at the first title match; the
        // position found is then clicked.
        for (int i = 0; i < rows.getAdapter().getCount() && row < 0; i++) {
            View v = rows.getAdapter().getView(i, null, rows);
            if ("儿歌律动".equals(((TextView) v.findViewById(R.id.tv_title)).getText().toString())) row = i;
        }
        assertTrue(row >= 0);
        rows.performItemClick(null, row, row);
        Intent open = shadowOf(groups).getNextStartedActivity();
        assertEquals(CTDetailActivity.class.getName(), open.getComponent().getClassName());

        CTDetailActivity detail = Robolectric.buildActivity(CTDetailActivity.class, open).setup().get();
        TextView title = detail.findViewById(R.id.txt_title);
        EnglishSession.waitFor(() -> title.getText().length() > 0);
        assertEquals("儿歌律动", title.getText().toString());
        assertEquals("孙老师", ((TextView) detail.findViewById(R.id.txt_teacher)).getText().toString());
    }

    /** A group's study screen: the video's introduction page, and 视频目录's list, whose second lesson plays with its own introduction. */
    @Test
    public void studyShowsIntroAndVideoList() throws Exception {
        EnglishSession.login("13800000010", "123456", "207");
        // Group "772" is passed straight in the extra, so this test does not depend on the list's
        // order.
        CTDetailActivity detail = Robolectric.buildActivity(CTDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CTDetailActivity.class).putExtra(CTDetailActivity.INTENT_EXTRA_GROUP_ID, "772")).setup().get();
        TextView title = detail.findViewById(R.id.txt_title);
        // Waits for the group to load before the image is clicked, so the click has lesson data to
        // start the study screen with.
        EnglishSession.waitFor(() -> title.getText().length() > 0);
        shadowOf((ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));   // on wifi: no mobile-data prompt
        detail.findViewById(R.id.img_image).performClick();
        CTStudyActivity study = Robolectric.buildActivity(CTStudyActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        WebView intro = study.findViewById(R.id.webview);
        // The loaded URL is fetched again and the introduction is checked in the returned page.
        assertTrue(EnglishSession.fetch(shadowOf(intro).getLastLoadedUrl(), null).contains("跟着毛毛虫一天天吃东西"));

        study.findViewById(R.id.ll_isVideoContents).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(list instanceof CourseVideoListDialog && list.isShowing());
        // Screens.find returns the view holding the lesson text; the loop climbs its parents to
        // the row that carries the click listener.
        View second = Screens.find(list.getWindow().getDecorView(), "第2课 大卫不可以");
        while (!second.hasOnClickListeners()) second = (View) second.getParent();
        second.performClick();
        // Picking the second lesson renames the top bar and reloads the WebView with that lesson's
        // introduction.
        assertEquals("第2课 大卫不可以", ((TextView) study.findViewById(R.id.txt_topBarTitle)).getText().toString());
        assertTrue(EnglishSession.fetch(shadowOf(intro).getLastLoadedUrl(), null).contains("读大卫的故事"));
    }
}
