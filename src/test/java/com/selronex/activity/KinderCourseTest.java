package com.selronex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.tortator.EnglishSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** 金牌幼师 (a kindergarten's home banner): the course groups, and a group's detail with its title and teacher. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class KinderCourseTest {

    @Test
    public void groupListAndDetail() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        CTListActivity groups = Robolectric.buildActivity(CTListActivity.class).setup().get();    // as a kindergarten's home banner opens it
        ListView rows = groups.findViewById(R.id.pullListView);
        EnglishSession.waitFor(() -> rows.getAdapter().getItemViewType(0) != 0);   // not the empty list's placeholder
        int row = -1;
        for (int i = 0; i < rows.getAdapter().getCount() && row < 0; i++) {
            View v = rows.getAdapter().getView(i, null, rows);
            if ("自然拼读入门".equals(((TextView) v.findViewById(R.id.tv_title)).getText().toString())) row = i;
        }
        assertTrue(row >= 0);
        rows.performItemClick(null, row, row);
        Intent open = shadowOf(groups).getNextStartedActivity();
        assertEquals(CTDetailActivity.class.getName(), open.getComponent().getClassName());

        CTDetailActivity detail = Robolectric.buildActivity(CTDetailActivity.class, open).setup().get();
        TextView title = detail.findViewById(R.id.txt_title);
        EnglishSession.waitFor(() -> title.getText().length() > 0);
        assertEquals("自然拼读入门", title.getText().toString());
        assertEquals("陈老师", ((TextView) detail.findViewById(R.id.txt_teacher)).getText().toString());
    }
}
