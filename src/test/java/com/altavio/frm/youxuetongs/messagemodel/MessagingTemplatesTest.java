/*
 * Opens ModelMainTabsActivity against StandIn and checks its two ways to a template. On the recent
 * tab, tapping a row returns the template's content as the result and finishes. The search box
 * refuses blank input and lists matches. Loading is asynchronous, so each test polls with waitFor
 * before reading an adapter.
 */
package com.altavio.frm.youxuetongs.messagemodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.app.testsupport.StandIn;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Message templates, opened from the chat's template button: pick one and it goes back to the caller. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTemplatesTest {
    /**
     * StandIn is started once for every test in the class.
     */
    @BeforeClass
    public static void standIn() throws Exception {
        StandIn.start();
    }

    /**
     * Polls up to 200 times with a 50 ms sleep, about 10 s, idling the main looper each round so
     * results posted from background work are delivered. On timeout it returns quietly and the
     * assertions then fail.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle runs anything posted after the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recentTemplatesListNewestFirstAndPickReturnsContent() throws Exception {
        ActivityController<ModelMainTabsActivity> c = Robolectric.buildActivity(ModelMainTabsActivity.class).setup();
        ModelMainTabsActivity a = c.get();
        ListView recent = (ListView) a.findViewById(R.id.tab_recent_listView);
        waitFor(() -> recent.getAdapter() != null && recent.getAdapter().getCount() > 0);
        // Three recent templates, newest first.
        assertEquals(3, recent.getAdapter().getCount());
        assertRowTitle(recent, 0, "假期安全");

        // A null view is passed; the item listener only gets the position.
        recent.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The picked template's content comes back under the ModelMessage extra.
        assertEquals("假期请注意交通和用水安全，不去危险水域游泳。", shadowOf(a).getResultIntent().getStringExtra("ModelMessage"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void searchFindsByKeywordAndRefusesBlank() throws Exception {
        ModelMainTabsActivity a = Robolectric.buildActivity(ModelMainTabsActivity.class).setup().get();
        // Clicks txt_search before filter_edit and btn_querry are used.
        a.findViewById(R.id.txt_search).performClick();
        ClearEditText edit = (ClearEditText) a.findViewById(R.id.filter_edit);
        // A field of only spaces counts as blank.
        edit.setText("   ");
        a.findViewById(R.id.btn_querry).performClick();
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());

        edit.setText("考试");
        a.findViewById(R.id.btn_querry).performClick();
        ListView found = (ListView) a.findViewById(R.id.list_find);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
        // Exactly one template matches the keyword.
        assertEquals(1, found.getAdapter().getCount());
        assertRowTitle(found, 0, "考试通知");
    }

    /** The title of a row as the list shows it. */
    static void assertRowTitle(ListView list, int position, String title) {
        // Asks the adapter for a fresh row with no recycled view, so the check does not depend on
        // the list having laid out its children.
        android.view.View row = list.getAdapter().getView(position, null, list);
        assertEquals(title, ((TextView) row.findViewById(R.id.txt_model_title)).getText().toString());
    }
}
