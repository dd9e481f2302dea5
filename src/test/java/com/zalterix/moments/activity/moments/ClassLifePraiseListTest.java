package com.zalterix.moments.activity.moments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.altavio.youxuetong.R;
import com.app.activity.chat.MessagingSessions;
import com.app.core.MyApplication;
import com.zalterix.moments.ClassLifeSession;
import com.zalterix.moments.activity.moments.PraiseDetail.PraiseActivity;
import com.zalterix.moments.activity.moments.PraiseDetail.PraiseBean;
import com.zalterix.moments.util.PinyinUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Who liked moment 701 (seed: the parent of class 12), as the moment's praise line opens it; contact initials for the index. */
@RunWith(RobolectricTestRunner.class)
public class ClassLifePraiseListTest {
    @Test
    public void praiseListNamesWhoLikedTheMoment() throws Exception {
        ClassLifeSession.login("13800000001", "123456", "101");
        Intent open = new Intent(MyApplication.getInstance(), PraiseActivity.class).putExtra("PostId", 701).putExtra("PraiseCount", 1);
        PraiseActivity praise = Robolectric.buildActivity(PraiseActivity.class, open).setup().get();
        ListView list = (ListView) praise.findViewById(R.id.pullListView);
        MessagingSessions.waitFor(() -> first(list) != null);
        PraiseBean who = first(list);
        assertEquals("李小红", who.getName());
        assertEquals("202", who.getRoleId());
        assertTrue(who.getHead().endsWith("head10002.png"));
    }

    @Test
    public void contactInitialsFollowThePinyinOfTheName() {
        assertEquals("zs", PinyinUtil.cn2FirstSpell("张三"));
        assertEquals("lxh", PinyinUtil.cn2FirstSpell("李小红"));
        assertEquals("wfa1", PinyinUtil.cn2FirstSpell("王芳A1"));
    }

    private static PraiseBean first(ListView list) {
        ListAdapter rows = MessagingSessions.rows(list);
        return rows == null || rows.getCount() == 0 || !(rows.getItem(0) instanceof PraiseBean) ? null : (PraiseBean) rows.getItem(0);
    }
}
