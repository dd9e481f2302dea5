/*
 * Checks that other users' comments on the teacher's moment reach her as remind entries, each
 * listed with what it answers, and that a voice reply row shows as sound. The first test logs in
 * through StartSession as role 101 on AppMainActivity and posts comments through StandIn as other
 * roles. It waits for DatabaseUtil to hold two reminds, then opens the reply list from the message
 * tab and reads its rows with Screens.rowsOf. The second test builds a ReplyView on its own and
 * feeds it a Bundle.
 */
package com.app.activity.msgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.altavio.youxuetong.R;
import com.app.activity.AppMainActivity;
import com.app.activity.StartSession;
import com.app.testsupport.StandIn;
import com.app.util.DatabaseUtil;
import com.pelviza.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 评论与回复: another user's comment on the teacher's moment, and a reply to her comment, reach her as remind messages, each listed with what it answers. */
@RunWith(RobolectricTestRunner.class)
public class RemindTest {

    @Test
    public void commentOnMyMomentIsListedInReplies() throws Exception {
        AppMainActivity home = Robolectric.buildActivity(AppMainActivity.class, StartSession.loginAs("13800000001", "123456", "101")).setup().get();
        // The nanoTime suffix makes each run's text unique, so rows left by earlier runs against
        // the same server cannot satisfy the checks.
        String text = "谢谢老师的分享" + System.nanoTime();
        // 李小红's parent comments on moment 701 from her own phone
        StandIn.post("moments/comment", "{'postId':'701','parentId':'0','roleId':'202','roleType':'2','content':'" + text + "'}");
        // the teacher's own comment (no reminder to oneself), then her reply to it
        String mine = "欢迎家长多提建议" + System.nanoTime(), reply = "好的，我们会的" + System.nanoTime();
        // The id of the teacher's own comment is read from the response and sent as parentId of
        // the next comment, making that one a reply to it.
        String mineId = StandIn.post("moments/comment", "{'postId':'701','parentId':'0','roleId':'101','roleType':'1','content':'" + mine + "'}").getString("id");
        StandIn.post("moments/comment", "{'postId':'701','parentId':'" + mineId + "','roleId':'202','roleType':'2','content':'" + reply + "'}");
        // Two reminds are expected: the other role's comment and the reply. The lambda yields ""
        // once the count is two and null before that, and await keeps polling until it gets a
        // value.
        StartSession.await(() -> new DatabaseUtil().getReminds().size() == 2 ? "" : null);

        home.findViewById(R.id.rb_contact).performClick();                       // the 消息 tab
        // await returns the msgCount view once findViewById finds it after the tab switch.
        View replies = StartSession.await(() -> home.findViewById(R.id.msgCount));
        // Cleared so the next started activity read is the one this click starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        replies.performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RemindActivity.class.getName(), open.getComponent().getClassName());
        RemindActivity list = Robolectric.buildActivity(RemindActivity.class, open).setup().get();
        assertEquals(2, ((ListView) list.findViewById(R.id.list)).getAdapter().getCount());
        String rows = Screens.rowsOf(list);
        // The first pair holds the comment with the text of moment 701; the second holds the reply
        // with the teacher's comment it answers.
        assertTrue(rows, rows.contains(text) && rows.contains("今天同学们参加了植树活动"));   // the comment, under the moment
        assertTrue(rows, rows.contains(reply) && rows.contains(mine));                         // the reply, under the teacher's comment
    }

    @Test
    public void voiceReplyWithoutAVoiceTypeIsShownAsVoice() {
        com.app.widget.ReplyView row = new com.app.widget.ReplyView(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        android.os.Bundle reply = new android.os.Bundle();
        reply.putString("fromid", "10002");
        reply.putString("date", "2024-04-06 09:00:00");
        reply.putString("totype", "text");
        reply.putString("totext", "今天同学们参加了植树活动");
        // The row gets fromtype "audio" with a voice id and duration but no separate voice-type
        // key, and the from message is still marked as sound.
        reply.putString("fromtype", "audio");
        reply.putString("fromvoiceid", "voice" + System.nanoTime());
        reply.putString("fromduration", "3");
        row.setReplyBundle(reply);
        assertTrue(((com.app.widget.NormalItemView) row.findViewById(R.id.replyRemind_from_msg)).getIsSound());
    }
}
