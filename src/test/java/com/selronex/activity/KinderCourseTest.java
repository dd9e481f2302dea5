package com.selronex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.app.activity.AppMainActivity;
import com.app.activity.StartSession;
import com.tortator.EnglishSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** 金牌幼师: a kindergarten parent taps the home page's course banner: the kindergarten's course groups, and a group's detail with its title and teacher. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class KinderCourseTest {

    @Test
    public void groupListAndDetail() throws Exception {
        AppMainActivity home = Robolectric.buildActivity(AppMainActivity.class, StartSession.loginAs("13800000010", "123456", "207")).setup().get();
        View banner = StartSession.await(() -> home.findViewById(R.id.iv_selroNex).isShown() ? home.findViewById(R.id.iv_selroNex) : null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        banner.performClick();                                                                    // the kindergarten's course banner
        Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CTListActivity.class.getName(), list.getComponent().getClassName());
        CTListActivity groups = Robolectric.buildActivity(CTListActivity.class, list).setup().get();
        ListView rows = groups.findViewById(R.id.pullListView);
        EnglishSession.waitFor(() -> rows.getAdapter().getItemViewType(0) != 0);   // not the empty list's placeholder
        int row = -1;
        for (int i = 0; i < rows.getAdapter().getCount() && row < 0; i++) {
            View v = rows.getAdapter().getView(i, null, rows);
            if ("儿歌律动".equals(((TextView) v.findViewById(R.id.tv_title)).getText().toString())) row = i;
        }
        assertTrue(row >= 0);
        rows.performItemClick(null, row, row);
        Intent open = shadowOf(groups).getNextStartedActivity();
        assertEquals(CTDetailActivity.class.getName(), open.getComponent().getClassName());

        CTDetailActivity detail = Robolectric.buildActivity(CTDetailActivity.class, open).setup().get();
        TextView title = detail.findViewById(R.id.txt_title);
        EnglishSession.waitFor(() -> title.getText().length() > 0);
        assertEquals("儿歌律动", title.getText().toString());
        assertEquals("孙老师", ((TextView) detail.findViewById(R.id.txt_teacher)).getText().toString());
    }
}
