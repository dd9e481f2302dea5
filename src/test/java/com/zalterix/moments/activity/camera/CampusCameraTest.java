/*
 * As parent role 201, the camera list must hold exactly two cameras, with the class classroom
 * first and manufacturer code 1. Clicking it must start a live view carrying that camera's bean,
 * and the micro-education feed's first item must be the seeded post.
 */
package com.zalterix.moments.activity.camera;

import static com.pelviza.ServicesSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.app.activity.chat.MessagingSessions;
import com.altavio.youxuetong.R;
import com.app.core.MyApplication;
import com.pelviza.ServicesSession;
import com.zalterix.microEdu.MicroEduActivity;
import com.zalterix.microEdu.MicroEduBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Campus cameras: a parent's list (its class's and the school's cameras), a camera's live view;; the micro-education feed. */
@RunWith(RobolectricTestRunner.class)
public class CampusCameraTest {

    @Test
    public void parentListsCamerasAndOpensOne() throws Exception {
        ServicesSession.login("13800000001", "123456", "201");
        CameraActivity list = Robolectric.buildActivity(CameraActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.pullListView);
        waitFor(() -> MessagingSessions.firstRow(rows) != null);
        assertEquals(2, ServicesSession.rows(rows).getCount());
        CameraBean first = (CameraBean) ServicesSession.rows(rows).getItem(0);
        assertEquals("一年级1班教室", first.getName());
        assertEquals(1, first.getManufacturer());

        // The first camera's click position is offset by header views, because ListView click
        // positions count them.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        Intent live = shadowOf(list).getNextStartedActivity();
        assertEquals("DH0001", ((CameraBean) live.getSerializableExtra(CameraActivity.EXTRA_CAMERA_BEAN)).getSn());
    }

    @Test
    public void microEducationFeedListsPosts() throws Exception {
        ServicesSession.login("13800000001", "123456", "201");
        MicroEduActivity feed = Robolectric.buildActivity(MicroEduActivity.class, new Intent(MyApplication.getInstance(), MicroEduActivity.class)).setup().get();
        ListView rows = (ListView) feed.findViewById(R.id.pullListView);
        // The instanceof check waits past any placeholder item the adapter holds before the posts
        // arrive.
        waitFor(() -> ServicesSession.rows(rows) != null && ServicesSession.rows(rows).getItem(0) instanceof MicroEduBean);
        assertEquals("春季运动会精彩回顾", ((MicroEduBean) ServicesSession.rows(rows).getItem(0)).getTitle());
    }
}
