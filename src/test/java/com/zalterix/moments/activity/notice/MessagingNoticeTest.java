/*
 * Exercises the notice flow end to end. The teacher (role 101) opens the editor from the notice
 * list, gets two validation toasts, picks class 12 through an injected picker result and sends.
 * The test then polls the store for the text and its receivers, and reads her sent box through a
 * reflected fragment field. The parent (role 202) logs in, finds the notice as the first row,
 * opens it in NoticeReplyActivity and replies by clicking the first template. Two more tests cover
 * content with backslashes and a notice with four voices. receiversOf and storeHas read the whole
 * store through StandIn, as JSON or as plain text.
 */
package com.zalterix.moments.activity.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altavio.youxuetong.R;
import com.app.activity.chat.MessagingSessions;
import com.app.core.MyApplication;
import com.app.testsupport.StandIn;
import com.app.widget.TopNavigationBar;
import com.zalterix.moments.activity.publish.PublishNoticeActivity;
import com.zalterix.moments.entity.ItemEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The teacher opens the notice editor from 通知's 发布, sends a notice to class 12 and finds it in her sent box; its parent finds it in the notice list and replies with a template. */
@RunWith(RobolectricTestRunner.class)
public class MessagingNoticeTest {
    @Test
    public void publishedNoticeReachesTheClassAndGetsAReply() throws Exception {
        MessagingSessions.login("13800000001", "123456", "101");
        NoticeTeaRoleActivity list = Robolectric.buildActivity(NoticeTeaRoleActivity.class).setup().get();   // 通知's 发布 opens the editor
        list.findViewById(R.id.img_publish).performClick();
        // Robolectric records a started activity but does not run it, so the editor's intent is
        // taken from the started-for-result queue and built into an activity by hand.
        Intent form = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(PublishNoticeActivity.class.getName(), form.getComponent().getClassName());
        PublishNoticeActivity publish = Robolectric.buildActivity(PublishNoticeActivity.class, form).setup().get();
        TopNavigationBar bar = (TopNavigationBar) publish.findViewById(R.id.topNavigationBar);
        // With empty content, sending stops at the content check. The two toasts in order show
        // that the content check comes before the receiver check.
        bar.getRightButton().performClick();
        assertEquals("请添加内容", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.edt_content)).setText("周三下午提前放学，请按时接孩子。");
        bar.getRightButton().performClick();
        assertEquals("请选择接收人", ShadowToast.getTextOfLatestToast());

        // The picker activity is never built. Its answer is injected with receiveResult, and every
        // id kind that was not chosen gets an empty string.
        publish.findViewById(R.id.rl_send).performClick();                 // the receiver picker answers with class 12
        Intent picker = shadowOf(publish).getNextStartedActivityForResult().intent;
        Intent chosen = new Intent().putExtra("KEY_CLASSIDS", "12").putExtra("KEY_STUIDS", "").putExtra("KEY_GROUPIDS", "")
                .putExtra("KEY_TEAIDS", "").putExtra("KEY_DEPARMENTIDS", "").putExtra("KEY_TEXT", "一年级2班");
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, chosen);
        bar.getRightButton().performClick();
        // Sending is asynchronous, so the test polls the raw store text before asserting on the
        // receivers.
        MessagingSessions.waitFor(() -> storeHas("周三下午提前放学"));
        assertTrue(receiversOf("周三下午提前放学，请按时接孩子。").contains("\"202\""));     // the class's pupils, 202 among them
        NoticeTeaRoleActivity boxes = Robolectric.buildActivity(NoticeTeaRoleActivity.class).setup().get();   // 通知: her sent box first
        // The sent box is held in the private field sendFragment and is read by reflection.
        // Renaming that field breaks this test at runtime, not at compile time.
        java.lang.reflect.Field sent = NoticeTeaRoleActivity.class.getDeclaredField("sendFragment");
        sent.setAccessible(true);
        ListView sentRows = (ListView) ((android.app.Fragment) sent.get(boxes)).getView().findViewById(R.id.pullListView);
        MessagingSessions.waitFor(() -> MessagingSessions.firstRow(sentRows) != null);
        assertEquals("周三下午提前放学，请按时接孩子。", ((ItemEntity) MessagingSessions.firstRow(sentRows)).getContent());

        // Logging in again switches the session to role 202, so every screen built after this
        // loads as the parent.
        MessagingSessions.login("13800000002", "123456", "202");
        NoticeStuRoleActivity notices = Robolectric.buildActivity(NoticeStuRoleActivity.class).setup().get();
        ListView rows = (ListView) notices.findViewById(R.id.pullListView);
        MessagingSessions.waitFor(() -> MessagingSessions.firstRow(rows) != null);
        ItemEntity newest = (ItemEntity) MessagingSessions.firstRow(rows);
        assertEquals("周三下午提前放学，请按时接孩子。", newest.getContent());

        Intent open = new Intent(MyApplication.getInstance(), NoticeReplyActivity.class).putExtra("NoticeBean", newest);
        NoticeReplyActivity reply = Robolectric.buildActivity(NoticeReplyActivity.class, open).setup().get();
        reply.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
        RecyclerView templates = (RecyclerView) reply.findViewById(R.id.hv_comment_list_view);
        MessagingSessions.waitFor(() -> templates.getAdapter() != null && templates.getAdapter().getItemCount() > 0
                && com.zalterix.moments.activity.announcement.MessagingAnnouncementTest.firstLoadIn(reply));   // the replies' own load: its late count would undo the reply's
        // A RecyclerView creates no child views until it is measured and laid out. Without this
        // forced 1000 by 200 layout, findViewHolderForAdapterPosition(0) would return null.
        templates.measure(0, 0);
        templates.layout(0, 0, 1000, 200);
        templates.findViewHolderForAdapterPosition(0).itemView.performClick();
        TextView count = (TextView) reply.findViewById(R.id.txt_reply_count);
        MessagingSessions.waitFor(() -> "共1条回复".contentEquals(count.getText()));
        assertEquals("共1条回复", count.getText().toString());
        // The stored reply must carry role 202, roleType 2 and the first template's content. It is
        // matched as a raw JSON fragment, so key order and spacing in the store matter.
        assertTrue(storeHas("\"roleId\":\"202\",\"roleType\":\"2\",\"content\":\"收到\""));
    }

    @Test
    public void aNoticeNamingAFolderKeepsItsBackslashes() throws Exception {
        MessagingSessions.login("13800000001", "123456", "101");
        NoticeTeaRoleActivity list = Robolectric.buildActivity(NoticeTeaRoleActivity.class).setup().get();
        list.findViewById(R.id.img_publish).performClick();
        PublishNoticeActivity publish = Robolectric.buildActivity(PublishNoticeActivity.class, shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) publish.findViewById(R.id.edt_content)).setText("课件在 D:\\files\\notes 文件夹");
        publish.findViewById(R.id.rl_send).performClick();
        Intent picker = shadowOf(publish).getNextStartedActivityForResult().intent;
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("KEY_CLASSIDS", "12").putExtra("KEY_STUIDS", "")
                .putExtra("KEY_GROUPIDS", "").putExtra("KEY_TEAIDS", "").putExtra("KEY_DEPARMENTIDS", "").putExtra("KEY_TEXT", "一年级2班"));
        ((TopNavigationBar) publish.findViewById(R.id.topNavigationBar)).getRightButton().performClick();
        MessagingSessions.waitFor(() -> storeHas("课件在"));
        assertTrue(receiversOf("课件在 D:\\files\\notes 文件夹").contains("\"202\""));
    }

    @Test
    public void aNoticeWithFourRecordingsOpens() throws Exception {
        MessagingSessions.login("13800000001", "123456", "101");
        // The notice is posted straight to notice/send with four voice names, so no editor is
        // involved. The parent's list then loads it like any other notice.
        StandIn.post("notice/send", "{'roleId':'101','roleType':'1','classIds':'12','content':'四段录音的通知','voices':'v1.mp3,v2.mp3,v3.mp3,v4.mp3'}");
        MessagingSessions.login("13800000002", "123456", "202");
        NoticeStuRoleActivity notices = Robolectric.buildActivity(NoticeStuRoleActivity.class).setup().get();
        ListView rows = (ListView) notices.findViewById(R.id.pullListView);
        MessagingSessions.waitFor(() -> MessagingSessions.firstRow(rows) != null);
        // The loop keeps the last row whose content matches. If none matches, notice stays null
        // and the next line throws a NullPointerException, not an assertion failure.
        ItemEntity notice = null;
        for (int i = 0; i < MessagingSessions.rows(rows).getCount(); i++)
            if ("四段录音的通知".equals(((ItemEntity) MessagingSessions.rows(rows).getItem(i)).getContent())) notice = (ItemEntity) MessagingSessions.rows(rows).getItem(i);
        assertEquals(4, notice.getVoiceList().size());
        Intent open = new Intent(MyApplication.getInstance(), NoticeReplyActivity.class).putExtra("NoticeBean", notice);
        NoticeReplyActivity reply = Robolectric.buildActivity(NoticeReplyActivity.class, open).setup().get();    // three bars take the first three
        assertEquals("四段录音的通知", ((TextView) reply.findViewById(R.id.tv_content_detail)).getText().toString());
    }

    /**
     * Walks the notices from the end, so the newest notice with exactly this content wins. It
     * returns its receivers as text, the text null when that key is absent, and an empty string
     * when no notice matches.
     */
    private static String receiversOf(String content) throws Exception {
        org.json.JSONArray notices = new org.json.JSONObject(StandIn.get("/standin/store")).getJSONArray("notices");
        for (int i = notices.length() - 1; i >= 0; i--)
            if (content.equals(notices.getJSONObject(i).optString("content"))) return String.valueOf(notices.getJSONObject(i).opt("receivers"));
        return "";
    }

    /**
     * Any failure to fetch the store counts as not found, so a polling waitFor keeps trying
     * instead of throwing.
     */
    private static boolean storeHas(String text) {
        try {
            return StandIn.get("/standin/store").contains(text);
        } catch (Exception e) {
            return false;
        }
    }
}
