/*
 * Opens MessageScoreActivity with the current and previous month and their scores, follows the
 * detail link into MessageScoreDetailActivity, and checks the rows it loads for 2024-04. count
 * reports the row total only once the first row is a MessageScore, so the wait skips empty or
 * other adapters.
 */
package com.zalterix.moments.activity.messageScore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.altavio.youxuetong.R;
import com.app.activity.chat.MessagingSessions;
import com.app.core.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Message scores: a point for each message the teacher sent; the month's detail lists them, newest first. */
@RunWith(RobolectricTestRunner.class)
public class ClassLifeMessageScoreTest {
    @Test
    public void monthDetailListsThePointsOfTheMessagesSent() throws Exception {
        com.zalterix.moments.ClassLifeSession.login("13800000001", "123456", "101");
        // date and score describe the current month, and datePre and scorePre the month before.
        Intent open = new Intent(MyApplication.getInstance(), MessageScoreActivity.class).putExtra("date", "2024-04").putExtra("score", 2)
                .putExtra("datePre", "2024-03").putExtra("scorePre", 0);
        MessageScoreActivity scores = Robolectric.buildActivity(MessageScoreActivity.class, open).setup().get();
        scores.findViewById(R.id.txt_detail).performClick();
        Intent detailIntent = shadowOf(scores).getNextStartedActivity();
        // The detail screen receives the month from date under the key month.
        assertEquals("2024-04", detailIntent.getStringExtra("month"));

        MessageScoreDetailActivity detail = Robolectric.buildActivity(MessageScoreDetailActivity.class, detailIntent).setup().get();
        ListView list = (ListView) detail.findViewById(R.id.pullListView);
        MessagingSessions.waitFor(() -> count(list) >= 2);
        ListAdapter rows = MessagingSessions.rows(list);
        // Row 0 is the newest message, so its content and its single point come first.
        MessageScore newest = (MessageScore) rows.getItem(0);
        assertEquals("明天记得带美术用品。", newest.getContent());
        assertEquals(1, newest.getScore());
        assertEquals(2, rows.getCount());
        // The second row is the older message, posted on 2024-04-08.
        assertTrue(((MessageScore) rows.getItem(1)).getPostTime().startsWith("2024-04-08"));
    }

    private static int count(ListView list) {
        ListAdapter rows = MessagingSessions.rows(list);
        // Returns 0 for a null adapter, an empty one, or one whose first item is not a
        // MessageScore, so the wait holds until real score rows arrive.
        return rows == null || rows.getCount() == 0 || !(rows.getItem(0) instanceof MessageScore) ? 0 : rows.getCount();
    }
}
