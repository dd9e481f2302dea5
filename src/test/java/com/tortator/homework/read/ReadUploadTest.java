/*
 * Has a student record a word reading and upload it, then checks through the teacher's submitters
 * screen that the recording link downloads. A second test records a voice message from the reading
 * screen and checks that its file name lands on the student's row. Uploads finish asynchronously,
 * so both tests poll the homework detail through row() until a file field appears. The first test
 * switches logins mid-way, because the submitters screen is read as the teacher.
 */
package com.tortator.homework.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.altavio.youxuetong.R;
import com.app.core.MyApplication;
import com.tortator.EnglishSession;
import com.tortator.homework.ReadHomeworkTest;
import com.tortator.homework.check.CheckVoiceActivity;
import com.tortator.homework.check.HomeWorkSubmitterFragmentActivity;
import com.tortator.homework.check.HomeworkBean;
import com.tortator.homework.check.Submitter;
import com.tortator.toserver.EnglishRequestToServer;
import com.zalterix.moments.adapter.MyFragmentPagerAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.net.URL;
import java.time.Duration;

/**
 * A student records the reading of a word homework and uploads it; the teacher's check of the submission plays that
 * recording. A voice message recorded from the reading screen is uploaded to the student's submission.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class ReadUploadTest {

    /**
     * The first half runs as the student, and the second half logs in again as the teacher to read
     * the same homework.
     */
    @Test
    public void recordingReachesTeacher() throws Exception {
        EnglishSession.login("13800000001", "123456", "201");
        EnglishRequestToServer server = new EnglishRequestToServer();
        HomeworkBean hw = ReadHomeworkTest.wordReading("跟读录音", "602");
        // The audio permission is granted before the reading screen is created.
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ReadActivity read = Robolectric.buildActivity(ReadActivity.class, ReadHomeworkTest.open(hw)).setup().get();
        ListView words = read.findViewById(R.id.chainListView);
        // The reading list must hold exactly one word before recording starts.
        EnglishSession.waitFor(() -> words.getAdapter().getCount() == 1);
        read.findViewById(R.id.img_rotate).performClick();               // 开始录音
        // The looper is paused, so advancing the main looper by two seconds is what gives the
        // recording time between the start and stop clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        read.findViewById(R.id.img_rotate).performClick();               // 停止录音
        read.findViewById(R.id.btn_upload).performClick();
        String detail = "{'workId':'" + hw.getHomeworkId() + "'}";
        // The upload is done once the first submitter's fileName is non-empty. row() returns an
        // empty object on any failure, so the wait just keeps polling.
        EnglishSession.waitFor(() -> !row(server, detail).optString("fileName").isEmpty());

        EnglishSession.login("13800000001", "123456", "101");
        HomeworkBean sent = new HomeworkBean();                     // as the teacher's published list hands it on
        sent.setHomeworkId(hw.getHomeworkId());
        // The bean is built by hand with the homework id and type 2, as the published list would
        // pass it.
        sent.setType(2);
        HomeWorkSubmitterFragmentActivity check = Robolectric.buildActivity(HomeWorkSubmitterFragmentActivity.class,
                new Intent().putExtra("HomeWorkId", sent)).setup().get();
        // The finished list is list_poster in the pager's item 0 fragment.
        ListView done = ((MyFragmentPagerAdapter) ((ViewPager) check.findViewById(R.id.vPager)).getAdapter()).getItem(0).getView().findViewById(R.id.list_poster);
        EnglishSession.waitFor(() -> done.getAdapter() != null && done.getAdapter().getCount() > 0);
        int i = 0;
        while (!"王小明".equals(((Submitter) done.getAdapter().getItem(i)).getName())) i++;
        // A detached row is built for that position, and its check button's click starts the
        // listening screen.
        done.getAdapter().getView(i, null, done).findViewById(R.id.txt_check).performClick();
        Intent listen = shadowOf(check).getNextStartedActivity();
        assertEquals(CheckVoiceActivity.class.getName(), listen.getComponent().getClassName());
        // VoiceUrl is opened as a URL and must return at least one byte.
        assertTrue(new URL(listen.getStringExtra("VoiceUrl")).openStream().readAllBytes().length > 0);   // the uploaded recording
    }

    @Test
    public void voiceMessageIsUploaded() throws Exception {
        EnglishSession.login("13800000001", "123456", "201");
        EnglishRequestToServer server = new EnglishRequestToServer();
        // No audio permission is granted in this test before recording.
        HomeworkBean hw = ReadHomeworkTest.wordReading("留言", "601");
        ReadActivity read = Robolectric.buildActivity(ReadActivity.class, ReadHomeworkTest.open(hw)).setup().get();
        read.findViewById(R.id.btn_message_voice).performClick();           // 留言
        // The message screen is built from the intent the 留言 click recorded.
        MessageVoiceActivity message = Robolectric.buildActivity(MessageVoiceActivity.class, shadowOf(read).getNextStartedActivity()).setup().get();
        message.findViewById(R.id.img_rotate).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        message.findViewById(R.id.img_rotate).performClick();
        message.findViewById(R.id.btn_upload).performClick();
        String detail = "{'workId':'" + hw.getHomeworkId() + "'}";
        EnglishSession.waitFor(() -> !row(server, detail).optString("checkName").isEmpty());
        // The name ends with _Message followed by the homework id. For homework id 42, it ends in
        // _Message42.mp3.
        assertTrue(row(server, detail).getString("checkName").endsWith("_Message" + hw.getHomeworkId() + ".mp3"));   // on the student's row
    }

    /**
     * Posts the detail query and returns the first submitter only. Any exception, such as a
     * network failure, a missing key or an empty list, yields an empty JSONObject, so callers see
     * empty strings rather than errors.
     */
    static JSONObject row(EnglishRequestToServer server, String detail) {
        try {
            return new JSONObject(server.doPost("ttl/homework/queryHomeWorkDetail", "jsonInfo", detail)).getJSONArray("submitterList").getJSONObject(0);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
