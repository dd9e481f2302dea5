/*
 * A parent finds class 12's camera 904 in the camera list and opens its praise list. They like the
 * first teacher once, which raises the count by one, then try again and see a refusal dialog with
 * the count unchanged. Rows are read by binding a fresh view holder for position 0, so each read
 * reflects the adapter's current data.
 */
package com.zalterix.moments.activity.camera;

import static com.pelviza.ServicesSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.app.activity.chat.MessagingSessions;
import com.altavio.youxuetong.R;
import com.app.core.MyApplication;
import com.pelviza.ServicesSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A camera's praise list: a like adds to the teacher's count; a second like of the same teacher the same day is refused. */
@RunWith(RobolectricTestRunner.class)
public class CameraPraiseTest {

    @Test
    public void oneLikeAPersonADay() throws Exception {
        ServicesSession.login("13800000002", "123456", "202");   // class 12's parent, whose class camera is 904
        // The camera list is opened only to get the full CameraBean for id 904.
        CameraActivity cameras = Robolectric.buildActivity(CameraActivity.class).setup().get();
        ListView rows = (ListView) cameras.findViewById(R.id.pullListView);
        waitFor(() -> MessagingSessions.firstRow(rows) != null);   // not the "no data" row
        CameraBean camera = null;
        // Scans every row and keeps the last one whose id is 904; camera stays null if none
        // matches.
        for (int i = 0; i < ServicesSession.rows(rows).getCount(); i++)
            if (((CameraBean) ServicesSession.rows(rows).getItem(i)).getId() == 904) camera = (CameraBean) ServicesSession.rows(rows).getItem(i);
        assertNotNull(camera);

        // The praise screen gets the whole CameraBean as a Serializable extra, and TYPE "1".
        Intent open = new Intent(MyApplication.getInstance(), CameraPraiseRecyclerActivity.class).putExtra("CameraBean", camera).putExtra("TYPE", "1");
        CameraPraiseRecyclerActivity list = Robolectric.buildActivity(CameraPraiseRecyclerActivity.class, open).setup().get();
        androidx.recyclerview.widget.RecyclerView teachers = (androidx.recyclerview.widget.RecyclerView) list.findViewById(R.id.swipe_target);
        // Waits until the adapter is set and has rows.
        waitFor(() -> teachers.getAdapter() != null && teachers.getAdapter().getItemCount() > 0);
        android.view.View first = row(teachers);
        assertEquals("王芳", text(first, R.id.tv_name));
        // An empty count shows as no likes yet: "" gives before = 0, so "1" is expected after one
        // like.
        int before = text(first, R.id.tv_count).isEmpty() ? 0 : Integer.parseInt(text(first, R.id.tv_count));

        // The click goes to the freshly bound row's praise view, so the adapter's own listener
        // handles it.
        first.findViewById(R.id.tv_priase).performClick();
        // row is called again for each check, because the view bound earlier does not change after
        // the like.
        waitFor(() -> text(row(teachers), R.id.tv_count).equals(String.valueOf(before + 1)));
        assertEquals(String.valueOf(before + 1), text(row(teachers), R.id.tv_count));

        // Clears earlier dialogs so the refusal must come from this click.
        ShadowDialog.reset();
        row(teachers).findViewById(R.id.tv_priase).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertNotNull(com.pelviza.Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "今天已经赞过了"));
        // The refused like leaves the count at before + 1.
        assertEquals(String.valueOf(before + 1), text(row(teachers), R.id.tv_count));
    }

    /** The first row as the list's adapter binds it. */
    @SuppressWarnings("unchecked")
    private static android.view.View row(androidx.recyclerview.widget.RecyclerView list) {
        // Creates a holder with view type 0 and binds position 0. The returned view is new on
        // every call and not attached to the list.
        androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> a =
                (androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>) list.getAdapter();
        androidx.recyclerview.widget.RecyclerView.ViewHolder h = a.onCreateViewHolder(list, 0);
        a.onBindViewHolder(h, 0);
        return h.itemView;
    }

    private static String text(android.view.View row, int id) {
        // Assumes the view with that id is a TextView; a different view type throws
        // ClassCastException.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
