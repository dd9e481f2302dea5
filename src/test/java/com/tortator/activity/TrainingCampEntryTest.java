/*
 * After a student login, it finds the camp list by searching the whole window for the first
 * visible PullListView whose first item is a TrainingCampEntity, since the tabs host several
 * lists. It checks that the last tab ends inside the window width. It then clicks a named camp and
 * expects an order dialog rather than a started activity. Clicking that dialog's positive button
 * must then start the order screen.
 */
package com.tortator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.altavio.youxuetong.R;
import com.app.widget.dialog.TypeADialog;
import com.tortator.EnglishSession;
import com.tortator.bean.TrainingCampEntity;
import com.tortator.englishorder.EnglishOrderActivity;
import com.xw.repo.refresh.PullListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** 训练营 of the English screen: the school's camps are listed under tabs that fit the screen; a student with no English order gets the order dialog, not the camp, and 立即订购 opens the order screen. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class TrainingCampEntryTest {

    /** The first camp list on screen that shows a camp. */
    private static PullListView camps(View v) {
        // Visibility and item type both matter: hidden tab pages and lists holding other kinds of
        // rows are skipped, as is a list whose adapter is missing or empty.
        if (v instanceof PullListView && v.isShown() && ((PullListView) v).getAdapter() != null && ((PullListView) v).getAdapter().getCount() > 0
                && ((PullListView) v).getAdapter().getItem(0) instanceof TrainingCampEntity) return (PullListView) v;
        // The search recurses depth-first through view groups; the first match in child order
        // wins, and null means none was found.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            PullListView l = camps(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    @Test
    public void campsListedOrderAsked() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        TrainingCampStuActivity a = Robolectric.buildActivity(TrainingCampStuActivity.class).setup().get();
        EnglishSession.waitFor(() -> camps(a.getWindow().getDecorView()) != null);
        // The wait only reports that a list exists, so the search runs again to obtain it.
        PullListView list = camps(a.getWindow().getDecorView());
        assertNotNull(list);
        View last = a.findViewById(R.id.rb_list);                             // 我的榜单, the last tab, ends inside the screen
        int[] at = new int[2];
        last.getLocationInWindow(at);
        // getLocationInWindow gives the left edge, and adding the width gives the right edge,
        // which must be strictly less than the decor width; for example, a tab at x=600 that is
        // 100 wide fits a 720-wide window.
        assertTrue(last.isShown() && at[0] + last.getWidth() < a.getWindow().getDecorView().getWidth());
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if ("三年级单词训练营".equals(((TrainingCampEntity) list.getAdapter().getItem(i)).getTitle())) row = i;
        assertTrue(row >= 0);
        list.performItemClick(null, row, row);
        EnglishSession.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TypeADialog);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof TypeADialog);
        // No screen may start before the dialog is answered; getNextStartedActivity returns null
        // when no intent is queued.
        assertNull(shadowOf(a).getNextStartedActivity());
        ask.findViewById(R.id.positiveButton).performClick();                 // 立即订购
        assertEquals(EnglishOrderActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
