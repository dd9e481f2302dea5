/*
 * Drives the praise screen against the seeded data and checks pinyin initials. The first test logs
 * in as role 101 and opens PraiseActivity for post 701 with a praise count of one. It polls the
 * list until a row for role 202 appears, then compares that row's name and head with records read
 * back from ClassLifeSession's store. The second test calls PinyinUtil directly, with no screen
 * involved.
 */
package com.zalterix.moments.activity.moments;

import static org.junit.Assert.assertEquals;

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
        // The rows arrive after an asynchronous load, so the test polls through liker instead of
        // reading the adapter right after setup, when it would still hold no matching row.
        MessagingSessions.waitFor(() -> liker(list, "202") != null);
        PraiseBean who = liker(list, "202");
        assertEquals(ClassLifeSession.find(ClassLifeSession.store().getJSONArray("roles"), "roleId", "202").getString("name"), who.getName());
        // The name is checked against role 202's record, but the head against account 10002's
        // record, so the row must draw its picture from the account that owns the role.
        assertEquals(ClassLifeSession.find(ClassLifeSession.store().getJSONArray("accounts"), "accountId", "10002").getString("head"), who.getHead());
    }

    @Test
    public void contactInitialsFollowThePinyinOfTheName() {
        assertEquals("zs", PinyinUtil.cn2FirstSpell("张三"));
        assertEquals("lxh", PinyinUtil.cn2FirstSpell("李小红"));
        // Characters that are not Chinese pass through lowercased: 王芳A1 gives w, f, then a1, so
        // the result is wfa1.
        assertEquals("wfa1", PinyinUtil.cn2FirstSpell("王芳A1"));
    }

    /**
     * Returns the first PraiseBean row whose roleId matches. It returns null while the adapter is
     * absent or has no such row, and the waitFor condition above relies on that.
     */
    private static PraiseBean liker(ListView list, String roleId) {
        ListAdapter rows = MessagingSessions.rows(list);
        for (int i = 0; rows != null && i < rows.getCount(); i++)
            if (rows.getItem(i) instanceof PraiseBean && roleId.equals(((PraiseBean) rows.getItem(i)).getRoleId())) return (PraiseBean) rows.getItem(i);
        return null;
    }
}
