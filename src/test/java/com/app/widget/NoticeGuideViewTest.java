/*
 * Builds the notice guide in a bare Robolectric activity and records, in order, every
 * display-state callback it fires. Feeding it a guide whose isShowGuide is '1' with a single
 * picture should fire onShow. One tap on that only picture should end the guide, so the recorded
 * sequence must be exactly show followed by hide, with nothing repeated.
 */
package com.app.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.app.bean.Guide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home screen's guide: the screen dims around it while it shows and undims when the listener hears onHide. */
@RunWith(RobolectricTestRunner.class)
public class NoticeGuideViewTest {

    @Test
    public void tappingTheLastPictureAwayHidesTheGuide() throws Exception {
        NoticeGuideView guide = new NoticeGuideView(Robolectric.buildActivity(Activity.class).setup().get());
        List<String> told = new ArrayList<>();
        guide.setOnDisplayStateChangeListener(new NoticeGuideView.OnDisplayStateChangeListener() {
            public void onHide() { told.add("hide"); }
            public void onShow() { told.add("show"); }
        });
        // The nanoTime suffix gives every run a picture address that has not been seen before.
        guide.setData(new Guide("{'isShowGuide':'1','imageUrlList':['http://im.service.example/guide" + System.nanoTime() + ".png']}"));
        guide.performClick();
        assertEquals(Arrays.asList("show", "hide"), told);
    }
}
