package com.zalterix.moments.activity.announcement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.altavio.youxuetong.R;
import com.app.activity.chat.MessagingSessions;
import com.app.core.MyApplication;
import com.app.testsupport.StandIn;
import com.zalterix.moments.bean.AnnounceCommentBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The parent reads the school's announcements and comments on one (the detail page opens comments with its "Id"). */
@RunWith(RobolectricTestRunner.class)
public class MessagingAnnouncementTest {
    @Test
    public void listShowsTheSchoolsAnnouncementAndACommentIsAdded() throws Exception {
        MessagingSessions.login("13800000002", "123456", "202");
        AnnouncementActivity list = Robolectric.buildActivity(AnnouncementActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.pullListView);
        MessagingSessions.waitFor(() -> MessagingSessions.firstRow(rows) != null);
        assertTrue(MessagingSessions.firstRow(rows) != null);

        Intent open = new Intent(MyApplication.getInstance(), CommentActivity.class).putExtra("Id", "901");
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, open).setup().get();
        ListView commentRows = (ListView) comments.findViewById(R.id.pullListView);
        EditText edit = (EditText) comments.findViewById(R.id.commentEdit);
        edit.setText("  ");
        comments.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

        edit.setText("一定到场加油");
        comments.findViewById(R.id.btn_send).performClick();
        MessagingSessions.waitFor(() -> MessagingSessions.firstRow(commentRows) != null);
        assertEquals("一定到场加油", ((AnnounceCommentBean) MessagingSessions.firstRow(commentRows)).getContent());
        assertTrue(StandIn.get("/standin/store").contains("\"aId\":\"901\",\"roleId\":\"202\",\"roleType\":\"2\",\"parentId\":\"0\",\"content\":\"一定到场加油\""));
    }
}
