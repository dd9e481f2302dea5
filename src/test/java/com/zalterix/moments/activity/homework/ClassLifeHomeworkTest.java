package com.zalterix.moments.activity.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.altavio.youxuetong.R;
import com.app.activity.chat.MessagingSessions;
import com.app.core.MyApplication;
import com.app.testsupport.StandIn;
import com.app.widget.TopNavigationBar;
import com.zalterix.moments.bean.HomeWork;
import com.zalterix.moments.bean.HomeWorkPublishedBean;
import com.zalterix.moments.bean.ItemStu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Homework 721 (seed, classes 11 and 12): the pupil of class 11 records the answer and hands it in; the teacher sees
 * who handed in, marks it with stars, and reminds the pupil who has not.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassLifeHomeworkTest {
    @Test
    public void pupilHandsInAndTheTeacherMarksIt() throws Exception {
        com.zalterix.moments.ClassLifeSession.login("13800000001", "123456", "201");
        HomeWorkStuFragmentActivity mine = Robolectric.buildActivity(HomeWorkStuFragmentActivity.class).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.pullListView);
        MessagingSessions.waitFor(() -> item(list, 721) != null);
        HomeWork hw = (HomeWork) item(list, 721);
        assertEquals("0", hw.getFinished());

        Intent open = new Intent(mine, HomeWorkStuDoActivity.class).putExtra("HomeWorkId", hw.getId())
                .putExtra("HomeWorkTime", hw.getPosttime()).putExtra("HomeWorkFinished", hw.getFinished());
        HomeWorkStuDoActivity doIt = Robolectric.buildActivity(HomeWorkStuDoActivity.class, open).setup().get();
        TopNavigationBar bar = (TopNavigationBar) doIt.findViewById(R.id.topNavigationBar);
        bar.getRightButton().performClick();
        assertEquals("请录音", ShadowToast.getTextOfLatestToast());
        shadowOf((Application) MyApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        doIt.findViewById(R.id.txt_stu_record).performClick();          // start, then stop the recording
        Thread.sleep(300);
        doIt.findViewById(R.id.txt_stu_record).performClick();
        bar.getRightButton().performClick();
        MessagingSessions.waitFor(() -> storeHas("\"homeworkId\":\"721\",\"studentId\":\"201\""));
        assertTrue(storeHas("\"homeworkId\":\"721\",\"studentId\":\"201\""));

        com.zalterix.moments.ClassLifeSession.login("13800000001", "123456", "101");
        HomeWorkPublishedFragmentActivity sent = Robolectric.buildActivity(HomeWorkPublishedFragmentActivity.class).setup().get();
        ListView sentList = (ListView) sent.findViewById(R.id.pullListView);
        MessagingSessions.waitFor(() -> item(sentList, 721) != null);
        HomeWorkPublishedBean bean = (HomeWorkPublishedBean) item(sentList, 721);
        assertEquals("1", bean.getUnchecked());

        Intent detailIntent = new Intent(sent, HomeWorkDetailActivity.class).putExtra(HomeWorkPublishedFragment.PUBLISHBEAN, bean);
        HomeWorkDetailActivity detail = Robolectric.buildActivity(HomeWorkDetailActivity.class, detailIntent).setup().get();
        MessagingSessions.waitFor(() -> finished(detail) != null);
        ItemStu handedIn = finished(detail);
        assertEquals("王小明", handedIn.getStudentName());

        Intent checkIntent = new Intent(detail, HomeWorkCheckActivity.class).putExtra("HomeWorkStuId", handedIn.getId())
                .putExtra("Head", handedIn.getHead());
        HomeWorkCheckActivity check = Robolectric.buildActivity(HomeWorkCheckActivity.class, checkIntent).setup().get();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        check.findViewById(R.id.txt_complete).performClick();
        assertEquals("请评分", ShadowToast.getTextOfLatestToast());
        check.findViewById(R.id.img_star_3).performClick();
        check.findViewById(R.id.txt_complete).performClick();
        MessagingSessions.waitFor(() -> "评分成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(storeHas("\"checked\":\"1\"") && storeHas("\"score\":\"6\""));
    }

    @Test
    public void urgingRemindsOnlyThoseWhoHaveNotHandedIn() throws Exception {
        com.zalterix.moments.ClassLifeSession.login("13800000001", "123456", "101");
        HomeWorkPublishedFragmentActivity sent = Robolectric.buildActivity(HomeWorkPublishedFragmentActivity.class).setup().get();
        ListView sentList = (ListView) sent.findViewById(R.id.pullListView);
        MessagingSessions.waitFor(() -> item(sentList, 721) != null);
        Intent detailIntent = new Intent(sent, HomeWorkDetailActivity.class)
                .putExtra(HomeWorkPublishedFragment.PUBLISHBEAN, (HomeWorkPublishedBean) item(sentList, 721));
        HomeWorkDetailActivity detail = Robolectric.buildActivity(HomeWorkDetailActivity.class, detailIntent).setup().get();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        detail.urgeSubmitHomeWorkRequest(1);
        MessagingSessions.waitFor(() -> storeHas("\"kind\":\"homework\",\"homeworkId\":\"721\""));
        String store = StandIn.get("/standin/store");
        assertTrue(store.contains("\"kind\":\"homework\",\"homeworkId\":\"721\",\"roleId\":\"202\""));
    }

    private static Object item(ListView list, int id) {
        ListAdapter rows = MessagingSessions.rows(list);
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            Object o = rows.getItem(i);
            if (o instanceof HomeWork && ((HomeWork) o).getId() == id || o instanceof HomeWorkPublishedBean && ((HomeWorkPublishedBean) o).getId() == id) return o;
        }
        return null;
    }

    /** The first pupil in the "handed in" or "not yet" lists (R.id.list_poster of the two pages) who handed in. */
    private static ItemStu finished(HomeWorkDetailActivity detail) {
        java.util.List<ListView> lists = new java.util.ArrayList<>();
        collect(detail.getWindow().getDecorView(), lists);
        for (ListView l : lists) {
            ListAdapter rows = MessagingSessions.rows(l);
            for (int i = 0; rows != null && i < rows.getCount(); i++)
                if (rows.getItem(i) instanceof ItemStu && "1".equals(((ItemStu) rows.getItem(i)).getFinished())) return (ItemStu) rows.getItem(i);
        }
        return null;
    }

    private static void collect(android.view.View v, java.util.List<ListView> out) {
        if (v instanceof ListView && v.getId() == R.id.list_poster) out.add((ListView) v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    static boolean storeHas(String text) {
        try {
            return StandIn.get("/standin/store").contains(text);
        } catch (Exception e) {
            return false;
        }
    }
}
