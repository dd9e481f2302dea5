/*
 * Follows a remark from assignment to storage. Teacher 101 adds a word-reading homework for class
 * 11, finds it in the class list, and reads its first submitter from the detail reply. That row
 * and the detail's type are copied into a Submitter, which is handed to the remark screen as an
 * intent extra. The send button is pressed first with no text, which must toast and store nothing,
 * then with text, after which the screen finishes and the StandIn store holds the comment with
 * star 5.
 */
package com.tortator.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.altavio.youxuetong.R;
import com.app.testsupport.StandIn;
import com.tortator.EnglishSession;
import com.tortator.homework.check.RemarksMessageSendActivity;
import com.tortator.homework.check.Submitter;
import com.tortator.toserver.EnglishRequestToServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** A teacher assigns word reading to a class; the student's submission gets a remark (an empty remark is refused). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeworkRemarkTest {

    @Test
    public void teacherSendsRemark() throws Exception {
        EnglishSession.login("13800000001", "123456", "101");
        EnglishRequestToServer server = new EnglishRequestToServer();
        JSONObject added = new JSONObject(server.doPost("ttl/homework/add", "jsonInfo",
                "{'operatorId':'101','operatorType':'1','msg':'读单词','deadline':'2030-01-01 00:00:00','schedule':'','classIds':'11',"
                        + "'groupIds':'','studentIds':'','wordReadIds':'601,602','wordEToEIds':'','wordCToEIds':'','lessonReadIds':'',"
                        + "'lessonRecitalIds':'','phraseDictationIds':'','paperIds':''}"));
        assertEquals("success", added.getString("result"));
        JSONObject list = new JSONObject(server.doPost("ttl/homework/find", "jsonInfo",
                "{'classId':'11','operatorId':'101','operatorType':'1','pageSize':'10','lastCount':'0','groupId':'','isSchedule':'0'}"));
        // Index 0 is taken as the homework just added, so the find reply must list the class's
        // homework newest first.
        String homeworkId = list.getJSONArray("homeworks").getJSONObject(0).getString("homeworkId");
        JSONObject detail = new JSONObject(server.doPost("ttl/homework/queryHomeWorkDetail", "jsonInfo", "{'workId':'" + homeworkId + "'}"));
        // The first submitter row of the detail, expected to be the class's pupil 王小明.
        JSONObject row = detail.getJSONArray("submitterList").getJSONObject(0);
        assertEquals("王小明", row.getString("name"));

        Submitter submitter = new Submitter();          // as HomeWorkSubmitterFragmentActivity fills it
        submitter.setId(row.getString("id"));
        submitter.setName(row.getString("name"));
        submitter.setType(detail.getString("type"));
        submitter.setStar(row.getInt("star"));
        submitter.setComments(row.getString("comments"));
        // Submitter travels as an intent extra, which requires it to be Serializable or
        // Parcelable.
        Intent intent = new Intent().putExtra("submitter", submitter);
        ActivityController<RemarksMessageSendActivity> c = Robolectric.buildActivity(RemarksMessageSendActivity.class, intent).setup();
        RemarksMessageSendActivity a = c.get();

        a.findViewById(R.id.btnTopBarRight).performClick();            // nothing written: refused
        assertEquals("请填写批语", ShadowToast.getTextOfLatestToast());
        // Nothing reaches the store on the refused send.
        assertFalse(StandIn.get("/standin/store").contains("读得很好"));

        ((EditText) a.findViewById(R.id.edt_content)).setText("读得很好");
        a.findViewById(R.id.btnTopBarRight).performClick();
        // Sending goes through the server, so the test waits until the screen finishes itself once
        // the reply is handled.
        EnglishSession.waitFor(a::isFinishing);
        assertTrue(a.isFinishing());
        String store = StandIn.get("/standin/store");
        // The remark is matched as one substring, so comments must be stored directly before star,
        // and star must be "5".
        assertTrue(store.contains("\"comments\":\"读得很好\",\"star\":\"5\""));
    }
}
