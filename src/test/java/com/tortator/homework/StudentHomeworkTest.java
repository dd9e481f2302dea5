/*
 * Follows one dictation homework from publication to a scored submission. An add with no word ids
 * is checked to be refused, then words 601 and 603 are published to class 11. The student's
 * homework tabs are opened on the English page and the first HomeWorkGroup in its list is found.
 * Clicking the row's do-homework control starts the test screen, whose WebView URL is fetched
 * directly and its form posted to submit.do. The score is then checked both in the homework list
 * and on the page.
 */
package com.tortator.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.altavio.youxuetong.R;
import com.tortator.EnglishSession;
import com.tortator.homework.check.HomeWorkGroup;
import com.tortator.homework.check.HomeworkBean;
import com.tortator.toserver.EnglishRequestToServer;
import com.zalterix.moments.activity.homework.HomeWorkStuFragmentActivity;
import com.zalterix.moments.adapter.MyFragmentPagerAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/**
 * A homework the teacher assigned to the class reaches the student's English homework tab (no words chosen is
 * refused); the student does the dictation on its page, and it is then submitted with its score.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class StudentHomeworkTest {

    @Test
    public void studentReceivesHomework() throws Exception {
        EnglishSession.login("13800000001", "123456", "201");
        EnglishRequestToServer server = new EnglishRequestToServer();
        // The %s takes the wordEToEIds list. With an empty value, the server answers with a state
        // message instead of a result.
        String publish = "{'operatorId':'101','operatorType':'1','msg':'听写','deadline':'2030-01-01 00:00:00','schedule':'','classIds':'11',"
                + "'groupIds':'','studentIds':'','wordReadIds':'','wordEToEIds':'%s','wordCToEIds':'','lessonReadIds':'',"
                + "'lessonRecitalIds':'','phraseDictationIds':'','paperIds':''}";
        assertEquals("请选择作业内容", new JSONObject(server.doPost("ttl/homework/add", "jsonInfo", String.format(publish, ""))).getString("state"));
        assertEquals("success", new JSONObject(server.doPost("ttl/homework/add", "jsonInfo", String.format(publish, "601,603"))).getString("result"));

        // Right 1 selects pager page 1, as the next assertion shows.
        Intent open = new Intent().putExtra("Right", 1);              // as the home page opens it with new English homework
        HomeWorkStuFragmentActivity a = Robolectric.buildActivity(HomeWorkStuFragmentActivity.class, open).setup().get();
        ViewPager pager = a.findViewById(R.id.vPager);
        assertEquals(1, pager.getCurrentItem());
        // The list lives in the fragment of page 1; that fragment's view already exists after
        // setup, so the list can be looked up straight away.
        ListView list = ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.pullListView);
        EnglishSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        HomeworkBean hw = null;
        int row = 0;
        // The loop scans from the last row down and overwrites hw and row on every group it meets.
        // It therefore ends on the lowest-indexed HomeWorkGroup and skips rows of any other type.
        for (int i = list.getAdapter().getCount() - 1; i >= 0; i--)
            if (list.getAdapter().getItem(i) instanceof HomeWorkGroup)                  // newest first
                hw = ((HomeWorkGroup) list.getAdapter().getItem(row = i)).getHomeworks().get(0);
        // Type 3 is a dictation, and isSubmit 0 means it has not yet been handed in.
        assertEquals(3, hw.getType());                                 // dictation
        assertEquals(0, hw.getIsSubmit());

        // getView builds a fresh row for the group's position so its control can be clicked. The
        // started intent is then handed to HomeWorkTestActivity.
        list.getAdapter().getView(row, null, list).findViewById(104).performClick();       // 做作业
        HomeWorkTestActivity test = Robolectric.buildActivity(HomeWorkTestActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The URL is taken from the WebView's shadow, and the page is fetched directly instead of
        // being read from the WebView.
        String url = shadowOf((WebView) test.findViewById(R.id.webview)).getLastLoadedUrl();
        String page = EnglishSession.fetch(url, null);
        assertTrue(page, page.contains("苹果 <input name=\"q601\">") && page.contains("action=\"submit.do\""));
        // sid is cut from the URL between "&sid=" and "&stuCode"; the + 5 skips the five
        // characters of "&sid=".
        String sid = url.substring(url.indexOf("&sid=") + 5, url.indexOf("&stuCode"));
        // The submit URL is the page URL with queryHomeWorkContent.do and everything after it
        // replaced by submit.do. Answering apple for 601 and orang for 603 gives one of two right,
        // a score of 50.
        assertTrue(EnglishSession.fetch(url.substring(0, url.indexOf("queryHomeWorkContent.do")) + "submit.do", "sid=" + sid + "&q601=apple&q603=orang").contains("答对 1/2，得分 50"));
        JSONObject done = new JSONObject(server.doPost("ttl/homework/find", "jsonInfo", "{'operatorId':'201','operatorType':'2','pageSize':'10','lastCount':'0'}"))
                .getJSONArray("homeworks").getJSONObject(0);
        // The student's list now shows the homework submitted, with that same score.
        assertEquals(1, done.getInt("isSubmit"));
        assertEquals(50, done.getInt("score"));
        assertTrue(EnglishSession.fetch(url, null).contains("得分 50"));               // the page now shows the result
    }

}
