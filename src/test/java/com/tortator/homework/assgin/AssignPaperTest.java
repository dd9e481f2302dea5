/*
 * Takes a teacher from a test paper to a published homework. The paper screen is opened with a
 * topic id and title, and its WebView URL and JavaScript bridge are checked. The served page is
 * searched for its 布置作业 button, so the paper id passed to the bridge comes from the page itself.
 * The intent the bridge starts opens the online assign screen. There, a publish without receivers
 * is refused, a receiver result is fed back, and the second publish stores the homework that the
 * class list then returns first.
 */
package com.tortator.homework.assgin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;

import com.altavio.youxuetong.R;
import com.tortator.EnglishSession;
import com.tortator.testcompose.TestPaperComposeDoActivity;
import com.tortator.toserver.EnglishRequestToServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A teacher assigns a test paper from its page (its 布置作业 button) to a class; without receivers the publish is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class AssignPaperTest {

    @Test
    public void assignPaperToClass() throws Exception {
        EnglishSession.login("13800000001", "123456", "101");
        Bundle extras = new Bundle();
        extras.putSerializable("TopicId", 801);                       // as TestPaperComposeFragment opens a paper for a teacher
        extras.putSerializable("TopicTitle", "Unit 1 课时练习");
        TestPaperComposeDoActivity paper = Robolectric.buildActivity(TestPaperComposeDoActivity.class, new Intent().putExtras(extras)).setup().get();
        WebView web = paper.findViewById(R.id.webview);
        // The edit URL must carry topic id 801 together with the teacher's id 101 and type 1.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("ttl/paper/edit.do?tid=801&oid=101&otype=1"));
        // The bridge registered under the name Android is the object the page's script calls.
        TestPaperComposeDoActivity.WebAppInterface page = (TestPaperComposeDoActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("Android");
        // getContent returns JSON whose title is the one passed in the extras.
        assertEquals("Unit 1 课时练习", new JSONObject(page.getContent()).getString("title"));
        String served = EnglishSession.fetch(shadowOf(web).getLastLoadedUrl(), null);
        // The pattern captures the digits inside assignHomeworkByPaperId('…'), the paper id the
        // button would pass.
        java.util.regex.Matcher button = java.util.regex.Pattern.compile("onclick=\"Android\\.assignHomeworkByPaperId\\('(\\d+)'\\)\">布置作业<").matcher(served);
        assertTrue(served, button.find());
        page.assignHomeworkByPaperId(button.group(1));                  // as the page's 布置作业 button calls the bridge
        // The bridge starts the assign screen for a result, and that intent is used to build the
        // screen.
        Intent open = shadowOf(paper).getNextStartedActivityForResult().intent;

        HomeWorkAssignOnlineActivity assign = Robolectric.buildActivity(HomeWorkAssignOnlineActivity.class, open).setup().get();
        ((EditText) assign.findViewById(R.id.edt_message)).setText("周末试卷");
        assign.findViewById(R.id.txt_publish).performClick();
        assertEquals("请指定接收人员", ShadowToast.getTextOfLatestToast());
        Intent chosen = new Intent().putExtra("KEY_CLASSIDS", "11").putExtra("KEY_GROUPIDS", "").putExtra("KEY_STUIDS", "")
                .putExtra("KEY_TEXT", "三年级1班");                     // what ChooseReceiverActivity returns
        // The click starts the receiver picker for a result. receiveResult then delivers chosen
        // with RESULT_OK to that request, as though the picker had returned.
        assign.findViewById(R.id.txt_student).performClick();
        shadowOf(assign).receiveResult(shadowOf(assign).getNextStartedActivityForResult().intent, Activity.RESULT_OK, chosen);
        assign.findViewById(R.id.txt_publish).performClick();
        // Either AlertDialog class is accepted as the success dialog, framework or AppCompat.
        EnglishSession.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                || ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);   // 作业发布成功

        JSONObject list = new JSONObject(new EnglishRequestToServer().doPost("ttl/homework/find", "jsonInfo",
                "{'classId':'11','operatorId':'101','operatorType':'1','pageSize':'10','lastCount':'0','groupId':'','isSchedule':'0'}"));
        // Newest first, so index 0 is the paper homework just published.
        JSONObject newest = list.getJSONArray("homeworks").getJSONObject(0);
        assertEquals("周末试卷", newest.getString("description"));
        assertEquals("试卷作业", newest.getString("title"));            // stored as the paper's homework
    }
}
