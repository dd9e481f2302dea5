package com.zalterix.microEdu;

import static com.pelviza.ServicesSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.altavio.youxuetong.R;
import com.app.core.MyApplication;
import com.app.testsupport.StandIn;
import com.pelviza.Screens;
import com.pelviza.ServicesSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A post of the micro-education feed opens its page, titled with the post, from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MicroEduWebTest {

    @Test
    public void feedPostOpensItsPage() throws Exception {
        ServicesSession.login("13800000001", "123456", "201");
        // The explicit intent is built against the application context, so the feed starts as it
        // would from the app.
        MicroEduActivity feed = Robolectric.buildActivity(MicroEduActivity.class, new Intent(MyApplication.getInstance(), MicroEduActivity.class)).setup().get();
        ListView rows = (ListView) feed.findViewById(R.id.pullListView);
        // The feed loads asynchronously, so polling waits until the adapter exists and its first
        // item is a real MicroEduBean rather than some other row type.
        waitFor(() -> ServicesSession.rows(rows) != null && ServicesSession.rows(rows).getItem(0) instanceof MicroEduBean);
        ServicesSession.forgetStarted(feed);
        // ListView positions count header views, so getHeaderViewsCount() is the position of the
        // first data row; the view argument may be null.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        Intent page = shadowOf(feed).getNextStartedActivity();
        assertEquals(MicroEduWebActivity.class.getName(), page.getComponent().getClassName());
        // The captured intent is replayed into a fresh activity, so the page gets exactly the
        // extras the feed put in.
        MicroEduWebActivity web = Robolectric.buildActivity(MicroEduWebActivity.class, page).setup().get();
        assertTrue(Screens.textOf(web), Screens.textOf(web).contains("春季运动会精彩回顾"));
        // The Robolectric shadow records the URL handed to loadUrl; no network load happens.
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("http://video.example/m1", url);
        assertTrue(StandIn.get("/m1").contains("春季运动会精彩回顾"));   // the page the WebView shows
    }
}
