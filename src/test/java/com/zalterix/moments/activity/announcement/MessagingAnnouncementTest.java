/*
 * Drives the announcement screens as a logged-in parent. The list screen loads rows. The comment
 * screen for announcement 901 refuses a blank comment, then posts a real one and shows it first. A
 * tapped announcement opens the web detail page, whose JavaScript bridge opens that announcement's
 * comments. A load-more reply with no list leaves the rows alone. Screens fill from background
 * requests, so each step polls with waitFor before it asserts. firstLoadIn lets a test wait until
 * a screen has applied its own first load, so a late answer cannot overwrite what the test does
 * next.
 */
package com.zalterix.moments.activity.announcement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.altavio.youxuetong.R;
import com.app.activity.chat.MessagingSessions;
import com.app.core.MyApplication;
import com.app.testsupport.StandIn;
import com.zalterix.moments.activity.web.AnnouncementDetailDoActivity;
import com.zalterix.moments.activity.web.WebAppInterface;
import com.zalterix.moments.bean.AnnounceCommentBean;
import com.zalterix.moments.bean.AnnouncementBean;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The parent reads the school's announcements and comments on one (the detail page opens comments with its "Id"). */
@RunWith(RobolectricTestRunner.class)
public class MessagingAnnouncementTest {
    @Test
    public void listShowsTheSchoolsAnnouncementAndACommentIsAdded() throws Exception {
        // Logging in comes before building any screen, as in every test here.
        MessagingSessions.login("13800000002", "123456", "202");
        AnnouncementActivity list = Robolectric.buildActivity(AnnouncementActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.pullListView);
        // The rows come from a background request, so the test polls for a first data row rather
        // than asserting straight after setup.
        MessagingSessions.waitFor(() -> MessagingSessions.firstRow(rows) != null);
        assertTrue(MessagingSessions.firstRow(rows) != null);

        // The screen is opened directly with the extra "Id" set to "901". The second test checks
        // that the detail page uses the same key.
        Intent open = new Intent(MyApplication.getInstance(), CommentActivity.class).putExtra("Id", "901");
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, open).setup().get();
        ListView commentRows = (ListView) comments.findViewById(R.id.pullListView);
        EditText edit = (EditText) comments.findViewById(R.id.commentEdit);
        MessagingSessions.waitFor(() -> firstLoadIn(comments));   // else its late answer could wipe the comment sent below
        // Two spaces count as an empty comment, so this send click must end in the prompt toast
        // asserted next.
        edit.setText("  ");
        comments.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

        edit.setText("一定到场加油");
        comments.findViewById(R.id.btn_send).performClick();
        // After a real send, the new comment must become the first row of the comment list.
        MessagingSessions.waitFor(() -> MessagingSessions.firstRow(commentRows) != null);
        assertEquals("一定到场加油", ((AnnounceCommentBean) MessagingSessions.firstRow(commentRows)).getContent());
        // The store check matches one contiguous fragment in fixed key order: announcement 901,
        // role 202, role type 2, parent 0, then the content. Reordering the request's JSON keys
        // would fail it even with the same values.
        assertTrue(StandIn.get("/standin/store").contains("\"aId\":\"901\",\"roleId\":\"202\",\"roleType\":\"2\",\"parentId\":\"0\",\"content\":\"一定到场加油\""));
    }

    @Test
    public void tappedAnnouncementOpensItsArticleWhichOpensItsComments() throws Exception {
        MessagingSessions.login("13800000002", "123456", "202");
        AnnouncementActivity list = Robolectric.buildActivity(AnnouncementActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.pullListView);
        MessagingSessions.waitFor(() -> MessagingSessions.firstRow(rows) != null);
        // With row 0 a date row and row 1 an announcement, at ends at 1. The loop relies on an
        // announcement following the date rows.
        int at = 0;
        while (((AnnouncementBean) MessagingSessions.rows(rows).getItem(at)).type == 1) at++;      // date rows come before their day's announcements
        AnnouncementBean first = (AnnouncementBean) MessagingSessions.rows(rows).getItem(at);
        // Building the row view through the adapter gives a title to click without relying on the
        // ListView having laid out its children.
        MessagingSessions.rows(rows).getView(at, null, rows).findViewById(R.id.txt_title).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(AnnouncementDetailDoActivity.class.getName(), open.getComponent().getClassName());

        // Only create() runs here. The controller is kept so that start and resume can run after
        // the first loaded URL is read.
        org.robolectric.android.controller.ActivityController<AnnouncementDetailDoActivity> c = Robolectric.buildActivity(AnnouncementDetailDoActivity.class, open).create();
        AnnouncementDetailDoActivity detail = c.get();
        WebView web = webView(detail.getWindow().getDecorView());
        String url = shadowOf(web).getLastLoadedUrl();                                   // before onResume asks the page for its comment count
        c.start().resume().visible();
        assertTrue(url, url.contains("announcementId=" + first.getId()));
        // Opening the URL fetches the served page. The title check ties that page to the tapped
        // announcement.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {             // the page the stand-in serves for it
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(first.getTitle()));
        }
        ((WebAppInterface) shadowOf(web).getJavascriptInterface("Android")).getAnnouncementCommentDo();   // the page's comment link
        // The bridge call may start the comment screen later, so the test waits for a queued
        // intent before taking it.
        MessagingSessions.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent comments = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        // The id is compared as a string because the comment screen reads "Id" as a string extra,
        // as the first test builds it.
        assertEquals(String.valueOf(first.getId()), comments.getStringExtra("Id"));
    }

    @Test
    public void loadMoreReplyWithoutAListKeepsTheList() throws Exception {
        MessagingSessions.login("13800000002", "123456", "202");
        AnnouncementActivity list = Robolectric.buildActivity(AnnouncementActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.pullListView);
        MessagingSessions.waitFor(() -> firstLoadIn(list) && MessagingSessions.firstRow(rows) != null);
        int shown = rows.getCount();
        list.weakRequestHandler.sendEmptyMessage(702);                              // a load-more reply whose bundle holds no "List"
        // Idling the main looper runs the queued handler message now. The row count read before it
        // must be unchanged after.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(shown, rows.getCount());
    }

    /** Whether the screen's own first load is in: it drops its temporary list (tempitemEntities) when it has applied it. */
    public static boolean firstLoadIn(Object screen) {
        try {
            // Reflection is used because the field is private. A screen class without that field
            // fails the test through the AssertionError below instead of returning false.
            java.lang.reflect.Field f = screen.getClass().getDeclaredField("tempitemEntities");
            f.setAccessible(true);
            return f.get(screen) == null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null when the tree
     * holds none.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }
}
