/*
 * Drives the competition list and detail screens under Robolectric. The list row for competition
 * 731 is found by its bean id and clicked, and the started intent builds the detail activity. The
 * detail WebView's "Android" bridge is then called directly to open the entries the page offers.
 * The static helpers scan a ListView's adapter or a view tree and return -1 or null until
 * something matches, so waitFor lambdas can poll them while rows load.
 * ClassLifeCompetitionFromHomeTest reuses these helpers.
 */
package com.zalterix.moments.activity.competition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.altavio.youxuetong.R;
import com.app.activity.chat.MessagingSessions;
import com.app.core.MyApplication;
import com.app.testsupport.StandIn;
import com.zalterix.moments.ClassLifeSession;
import com.zalterix.moments.bean.CompetitionCommentBean;
import com.zalterix.moments.activity.web.CommonAppInterface;
import com.zalterix.moments.activity.web.CompetitionDetailDoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The detail page of competition 731 (a stage competition) offers its honor roll and its comments; its entries open them
 * through the page bridge (Android.getContentDo) with the activity's id and type.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassLifeCompetitionDetailTest {
    /**
     * Prefix joined to a simple screen name to form the full class name getContentDo takes, e.g. P
     * + "HonorRollActivity".
     */
    private static final String P = "com.zalterix.moments.activity.competition.";

    @Test
    public void detailPageOpensHonorRollAndComments() throws Exception {
        // Login comes first so every screen built below runs as role 201, the role whose ranking
        // row and comment record are checked later.
        ClassLifeSession.login("13800000001", "123456", "201");
        CompetitionActivity list = Robolectric.buildActivity(CompetitionActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.pullListView);
        // Rows load asynchronously, so poll until a bean with id 731 appears; position returns -1
        // until then.
        MessagingSessions.waitFor(() -> position(rows, 731) >= 0);
        // Clicks at the adapter index itself, with no header offset, unlike detail in the home
        // test, which adds getHeaderViewsCount().
        rows.performItemClick(null, position(rows, 731), 0);
        // peek leaves the intent queued, so the next line's getNextStartedActivity can still take
        // it.
        MessagingSessions.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        CompetitionDetailDoActivity detail = Robolectric.buildActivity(CompetitionDetailDoActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        WebView web = first(detail.getWindow().getDecorView(), WebView.class);
        // The asset must name both screens and pass them through A.getContentDo(P + name), so
        // calling the bridge directly below does what tapping those entries would.
        try (InputStream in = MyApplication.getInstance().getAssets().open("html/ms_competition.html")) {   // the page the detail loads
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html.contains("'HonorRollActivity'") && html.contains("'CompetitionCommentActivity'") && html.contains("A.getContentDo(P + name)"));
        }
        CommonAppInterface bridge = (CommonAppInterface) shadowOf(web).getJavascriptInterface("Android");
        // "0" is the stage type; praise competition 734 in the home test gives "1".
        assertEquals("0", bridge.getType());

        // A class the page has no entry for must start nothing.
        bridge.getContentDo("com.zalterix.moments.activity.announcement.AnnouncementActivity");   // a screen the page has no entry for
        // Runs posted main-thread work, so any start it caused would be queued before the null
        // check.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(detail).getNextStartedActivity());

        bridge.getContentDo(P + "HonorRollActivity");                      // the page's "荣誉排行榜"
        ShadowLooper.idleMainLooper();
        Intent rollIntent = shadowOf(detail).getNextStartedActivity();
        // The roll receives the competition id as the String extra "Id".
        assertEquals("731", rollIntent.getStringExtra("Id"));
        HonorRollActivity roll = Robolectric.buildActivity(HonorRollActivity.class, rollIntent).setup().get();
        ListView ranked = (ListView) roll.findViewById(R.id.pullListView);
        // Ranking rows carry names, not role ids, so role 201's name is looked up in the store's
        // roles.
        String name = ClassLifeSession.find(ClassLifeSession.store().getJSONArray("roles"), "roleId", "201").getString("name");
        MessagingSessions.waitFor(() -> score(ranked, name) >= 0);
        assertEquals(85, score(ranked, name));

        bridge.getContentDo(P + "CompetitionCommentActivity");              // the page's "活动评论"
        ShadowLooper.idleMainLooper();
        CompetitionCommentActivity comments = Robolectric.buildActivity(CompetitionCommentActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        // The nanoTime suffix keeps this comment distinct from any earlier one in the store, so
        // the final substring check matches only this post.
        String text = "口语比赛太有意思了" + System.nanoTime();
        ((EditText) comments.findViewById(R.id.commentEdit)).setText(text);
        comments.findViewById(R.id.btn_send).performClick();
        // Waiting on the cleared box puts the store check after the reply.
        MessagingSessions.waitFor(() -> ((EditText) comments.findViewById(R.id.commentEdit)).length() == 0);   // the screen has its reply
        // storeHas matches a substring, so the keys must appear in this exact order.
        assertTrue(ClassLifeSession.storeHas("\"activityId\":\"731\",\"roleId\":\"201\",\"roleType\":\"2\",\"content\":\"" + text + "\""));
    }

    @Test
    public void deletedCommentLeavesTheCompetition() throws Exception {
        ClassLifeSession.login("13800000001", "123456", "201");
        String text = "这条评论要删掉" + System.nanoTime();
        // The comment is posted straight to StandIn, so the screen is used only for deleting.
        StandIn.post("activity/message/add", "{'roleId':'201','roleType':'2','activityId':'731','activityType':'0','content':'" + text + "'}");
        // These extras open the comment screen for 731 without going through the detail page.
        Intent open = new Intent().putExtra("Id", "731").putExtra("activityType", "0");
        CompetitionCommentActivity comments = Robolectric.buildActivity(CompetitionCommentActivity.class, open).setup().get();
        ListView rows = (ListView) comments.findViewById(R.id.pullListView);
        MessagingSessions.waitFor(() -> comment(rows, text) >= 0);
        ListAdapter adapter = MessagingSessions.rows(rows);
        // getView with a null convertView binds a fresh row to that item; clicking its delete view
        // runs the row's handler.
        adapter.getView(comment(rows, text), null, rows).findViewById(R.id.txt_delete).performClick();   // the row's "删除"
        MessagingSessions.waitFor(() -> comment(rows, text) < 0);
        assertFalse(ClassLifeSession.storeHas(text));
    }

    /**
     * Index of the first CompetitionCommentBean whose content equals the text, or -1.
     */
    static int comment(ListView list, String content) {
        ListAdapter rows = MessagingSessions.rows(list);
        // With no adapter yet, the loop does not run and -1 comes back.
        for (int i = 0; rows != null && i < rows.getCount(); i++)
            if (rows.getItem(i) instanceof CompetitionCommentBean && content.equals(((CompetitionCommentBean) rows.getItem(i)).getContent())) return i;
        return -1;
    }

    /**
     * Score of the first HonorRollBean with that name; -1 means no row, so callers wait for >= 0.
     */
    static int score(ListView list, String name) {
        ListAdapter rows = MessagingSessions.rows(list);
        for (int i = 0; rows != null && i < rows.getCount(); i++)
            if (rows.getItem(i) instanceof HonorRollBean && name.equals(((HonorRollBean) rows.getItem(i)).getName())) return ((HonorRollBean) rows.getItem(i)).getScore();
        return -1;
    }

    /**
     * Index of the first CompetitionActivityBean whose int id equals id, or -1.
     */
    static int position(ListView list, int id) {
        ListAdapter rows = MessagingSessions.rows(list);
        for (int i = 0; rows != null && i < rows.getCount(); i++)
            if (rows.getItem(i) instanceof CompetitionActivityBean && ((CompetitionActivityBean) rows.getItem(i)).getId() == id) return i;
        return -1;
    }

    /**
     * Depth-first, pre-order search: v itself if it matches, otherwise the first match among its
     * children in index order, or null.
     */
    static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = first(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        return null;
    }
}
