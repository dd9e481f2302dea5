/*
 * Opens ImagesActivity on the tapped picture out of a list of three and checks the page counter
 * and pager position. The counter shows the pager's 1-based position over the size of "urls" and
 * follows page changes.
 */
package com.app.activity.imageviewer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.altavio.youxuetong.R;
import com.app.core.MyApplication;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pictures of a chat message or notice, opened on the one tapped (BroadcastImgs passes "url" and "urls"). */
@RunWith(RobolectricTestRunner.class)
public class MessagingImageViewerTest {
    @Test
    public void opensOnTheTappedPictureAndCountsPages() {
        // All three picture URLs share this prefix, and only the file names differ.
        String base = "http://im.service.example:8088/mediafileservice/upload/images/0/0/";
        Intent open = new Intent(MyApplication.getInstance(), ImagesActivity.class).putExtra("url", base + "b.png")
                .putStringArrayListExtra("urls", new ArrayList<>(Arrays.asList(base + "a.png", base + "b.png", base + "c.png")));
        ImagesActivity a = Robolectric.buildActivity(ImagesActivity.class, open).setup().get();
        TextView num = (TextView) a.findViewById(R.id.tv_num);
        ViewPager pager = (ViewPager) a.findViewById(R.id.vpPhoto);
        // b.png is index 1 in "urls", so the counter shows 1 + 1 = 2 of 3.
        assertEquals("2 / 3", num.getText().toString());
        assertEquals(1, pager.getCurrentItem());
        // The counter is read straight after setCurrentItem with no looper idle, so the label
        // updates on the page change itself.
        pager.setCurrentItem(2);
        assertEquals("3 / 3", num.getText().toString());
    }
}
