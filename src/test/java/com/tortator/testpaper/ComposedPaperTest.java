/*
 * Composes a paper over plain HttpURLConnection against the mobile service. It then builds the
 * combine activity and finds that paper among the list items by id, checking that the title came
 * back with the form's "+" decoded to a space. Finally, a delete request under a different role id
 * must be refused with the server's state message.
 */
package com.tortator.testpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.altavio.youxuetong.R;
import com.tortator.EnglishSession;
import com.tortator.toserver.EnglishRequestToServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** A teacher composes a paper on the compose page; it is listed among the composed papers; another teacher cannot delete it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class ComposedPaperTest {

    @Test
    public void composedPaperIsListed() throws Exception {
        EnglishSession.login("13800000001", "123456", "101");
        // The compose page is fetched only to confirm that its form posts to addPaper.do; qlbIds
        // is empty here, so the paper is composed without chosen questions.
        HttpURLConnection page = (HttpURLConnection) new URL("https://mobile.example/mobileservice/ttl/compose/toAdd.do?qlbIds=&type=1&roleId=101&roleType=1").openConnection();
        assertTrue(new String(page.getInputStream().readAllBytes(), "UTF-8").contains("tpcompose/addPaper.do"));
        HttpURLConnection c = (HttpURLConnection) new URL("https://mobile.example/mobileservice/tpcompose/addPaper.do").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // try-with-resources closes the request body before the response is read, and
        // getInputStream then completes the request.
        try (OutputStream out = c.getOutputStream()) {
            out.write("roleId=101&title=Unit1+quiz&unitId=1".getBytes("UTF-8"));       // what the page's form sends
        }
        String id = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getString("id");

        TestPaperCombineActivity a = Robolectric.buildActivity(TestPaperCombineActivity.class).setup().get();
        ListView list = a.findViewById(R.id.pullListView);
        EnglishSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Items are matched by id compared as strings, because the JSON id was read with
        // getString. If nothing matches, item stays null and the title check throws.
        CombinePaperItem item = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof CombinePaperItem && String.valueOf(((CombinePaperItem) list.getAdapter().getItem(i)).getId()).equals(id))
                item = (CombinePaperItem) list.getAdapter().getItem(i);      // the paper just composed
        assertEquals("Unit1 quiz", item.getTitle());

        // Role 102 is not the 101 that composed the paper; the single-quoted JSON goes under the
        // jsonInfo key.
        JSONObject refused = new JSONObject(new EnglishRequestToServer().doPost("tpcompose/delPaper", "jsonInfo",
                "{'topicId':'" + id + "','roleId':'102','roleType':'1'}"));
        assertEquals("只能删除自己的试卷", refused.getString("state"));
    }
}
