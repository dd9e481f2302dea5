package com.pelvavik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.activity.AppMainActivity;
import com.app.activity.StartSession;
import com.app.testsupport.StandIn;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalterix.moments.activity.web.AnnouncementDetailDoActivity;
import com.altavio.youxuetong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home page shows the school's banners from banner/find with their pictures; a tap counts the read and opens what the banner names. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Test
    public void bannerOpensItsAnnouncement() throws Exception {
        Intent main = StartSession.loginAs("13800000002", "123456", "202");
        Application app = RuntimeEnvironment.getApplication();
        AppMainActivity home = Robolectric.buildActivity(AppMainActivity.class, main).setup().get();
        ViewGroup pager = home.findViewById(R.id.viewPager);
        // await polls until the supplier returns non-null and hands that value back, here the
        // first page once the pager has one.
        View page = StartSession.await(() -> pager.getChildCount() > 0 ? pager.getChildAt(0) : null);
        assertNotNull(page);
        ImageView picture = page.findViewById(R.id.ivBanner);   // the seed's back_gd.png (stubs/server/files, blue)
        // await needs a non-null value to stop, so "" stands for "colour matches" and null for
        // "not yet".
        assertNotNull(StartSession.await(() -> StartSession.picture(picture) == 0xFF4A90E2 ? "" : null));
        int reads = readCount();
        // Robolectric's queue is application-wide, so it is cleared so that the next started
        // activity can only come from the tap.
        shadowOf(app).clearNextStartedActivities();
        page.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AnnouncementDetailDoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(901, next.getIntExtra("Id", 0));
        // The read is recorded asynchronously, so the store is polled; the count must be exactly
        // one more, not merely larger.
        assertNotNull(StartSession.await(() -> readCount() == reads + 1 ? "" : null));
    }

    /** The read count of the seed's banner 1 (a school notice pointing at announcement 901). */
    private static int readCount() {
        // Returns -1 when the store has no banner 1, which keeps the final wait from ever
        // succeeding; a banner without readCount counts as 0.
        try {
            for (JsonElement e : JsonParser.parseString(StandIn.get("/standin/store")).getAsJsonObject().getAsJsonArray("banners")) {
                JsonObject b = e.getAsJsonObject();
                if (b.get("id").getAsInt() == 1) {
                    return b.has("readCount") ? b.get("readCount").getAsInt() : 0;
                }
            }
            return -1;
        } catch (Exception e) {
            // Wrapping the checked exception lets callers, including the lambdas passed to await,
            // use this without declaring it.
            throw new RuntimeException(e);
        }
    }
}
