/*
 * Checks what a comment row's imgOp button does, depending on who wrote the comment. Role 202
 * comments on course 701. Role 201 then opens the same course, posts its own comment, deletes it
 * through the 确定 dialog and replies to 202's comment. Both the deletion and the reply are verified
 * in the store, and the reply's parentId must equal the id of the comment it answers.
 */
package com.belrador.activity;

import static com.pelviza.ServicesSession.storeHas;
import static com.pelviza.ServicesSession.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.altavio.youxuetong.R;
import com.belrador.bean.CourseComment;
import com.pelviza.Screens;
import com.pelviza.ServicesSession;
import com.zalterix.moments.ClassLifeSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A course's comments: one's own comment offers delete (after a confirmation), another's offers a reply to it. */
@RunWith(RobolectricTestRunner.class)
public class FineCourseCommentTest {

    /**
     * All comments in this class go to course 701, opened as a non-VIP role.
     */
    private static CourseDetailActivity detail() {
        return FineCourseOrderTest.detail("701");
    }

    private static void post(CourseDetailActivity page, String words) throws Exception {
        ((EditText) page.findViewById(R.id.commentEdit)).setText(words);
        page.findViewById(R.id.btn_send).performClick();
        waitFor(() -> storeHas(words) && Screens.rowsOf(page).contains(words));   // the list's row (the text field shows words until the reply)
    }

    /** The delete-or-reply button of the comment row that reads words. */
    private static View opOf(CourseDetailActivity page, String words) {
        // Rows are found through the adapter's data, not through the laid-out children.
        ListView list = (ListView) page.findViewById(R.id.list_view_comments);
        android.widget.ListAdapter rows = ServicesSession.rows(list);
        for (int i = 0; i < rows.getCount(); i++)
            if (rows.getItem(i) instanceof CourseComment && words.equals(((CourseComment) rows.getItem(i)).getContent()))
                return rows.getView(i, null, list).findViewById(R.id.imgOp);
        // The rows are matched by content, which is why both texts get unique suffixes.
        throw new AssertionError("no row " + words);
    }

    @Test
    public void ownCommentIsDeletedAnothersIsRepliedTo() throws Exception {
        // Both texts carry nanoTime suffixes, so storeHas and opOf, which match by text, find this
        // run's rows.
        String theirs = "请问有配套练习吗" + System.nanoTime() % 10000, mine = "我家孩子很喜欢" + System.nanoTime() % 10000;
        ServicesSession.login("13800000002", "123456", "202");
        post(detail(), theirs);

        // After the switch, the comment posted by 202 counts as someone else's for 201.
        ServicesSession.login("13800000001", "123456", "201");
        CourseDetailActivity page = detail();
        waitFor(() -> Screens.textOf(page).contains(theirs));
        post(page, mine);

        // The reset makes getLatestDialog return the confirmation that this tap opens.
        ShadowDialog.reset();
        opOf(page, mine).performClick();                               // own: delete, once confirmed
        ClassLifeSession.click(ShadowDialog.getLatestDialog(), "确定");
        waitFor(() -> !storeHas(mine) && !Screens.rowsOf(page).contains(mine));   // and the page has taken the reply: rows shift
        assertFalse(storeHas(mine));

        opOf(page, theirs).performClick();                             // another's: reply to it
        // Runs queued main-looper work, so the reply hint that the tap sets is in place before it
        // is read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(((EditText) page.findViewById(R.id.commentEdit)).getHint().toString().contains("回复"));
        String reply = "有的，在第2课" + System.nanoTime() % 10000;
        ((EditText) page.findViewById(R.id.commentEdit)).setText(reply);
        page.findViewById(R.id.btn_send).performClick();
        waitFor(() -> storeHas(reply));
        // Reads lessonComments from the store. parent is the id of theirs, and to is the parentId
        // that the reply was stored with.
        org.json.JSONArray all = new org.json.JSONObject(com.app.testsupport.StandIn.get("/standin/store")).getJSONArray("lessonComments");
        String parent = null, to = null;
        for (int i = 0; i < all.length(); i++) {
            if (theirs.equals(all.getJSONObject(i).getString("content"))) parent = all.getJSONObject(i).getString("id");
            if (reply.equals(all.getJSONObject(i).getString("content"))) to = all.getJSONObject(i).getString("parentId");
        }
        assertTrue(parent + " " + to, parent != null && parent.equals(to));
    }
}
