/*
 * Tests the student's reading screen by building the homework bean that screen expects. assigned
 * posts a reading homework from teacher 101 to class 11, then fetches pupil 201's homework list
 * and copies the first entry's ids, type and submit state into a HomeworkBean. open wraps that
 * bean in the extras bundle the screen reads. One test checks that a word-reading homework lists
 * exactly the chosen words; the other checks that a lesson-reading homework titles the screen 课文朗读
 * and keeps its single text visible while recording.
 */
package com.tortator.homework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.app.core.MyApplication;
import com.tortator.EnglishSession;
import com.tortator.homework.check.HomeworkBean;
import com.tortator.homework.read.ReadActivity;
import com.tortator.toserver.EnglishRequestToServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** A word-reading homework opens on the student's reading screen with the words the teacher chose; a 课文朗读 homework with its text, shown while recording. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class ReadHomeworkTest {

    @Test
    public void studentReadsChosenWords() throws Exception {
        EnglishSession.login("13800000001", "123456", "201");
        HomeworkBean hw = wordReading("朗读", "602,603");
        // A word-reading homework comes back from the student's list with type 2.
        assertEquals(2, hw.getType());
        ReadActivity a = Robolectric.buildActivity(ReadActivity.class, open(hw)).setup().get();
        ListView words = a.findViewById(R.id.chainListView);
        // The list fills from a server reply, so its count is polled until it shows two rows, one
        // for each of the ids 602 and 603.
        EnglishSession.waitFor(() -> words.getAdapter().getCount() == 2);
        assertEquals(2, words.getAdapter().getCount());
    }

    @Test
    public void studentReadsLessonText() throws Exception {
        EnglishSession.login("13800000001", "123456", "201");
        // An empty wordReadIds with lessonReadIds 11 makes a lesson-reading homework. The string
        // is spliced into the middle of the add request.
        HomeworkBean hw = assigned("课文", "'wordReadIds':'','lessonReadIds':'11'");             // 课文朗读 of Let's talk
        // Recording needs RECORD_AUDIO, granted on the application shadow before the screen is
        // built.
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ReadActivity a = Robolectric.buildActivity(ReadActivity.class, open(hw)).setup().get();
        TextView title = a.findViewById(R.id.tvTopBarTitle);
        // The title changes only once the texts are loaded, so the wait accepts any of the three
        // reading titles and the next line asserts the right one.
        EnglishSession.waitFor(() -> title.getText().toString().matches("课文朗读|课文背诵|单词跟读"));     // set once the texts are in
        assertEquals("课文朗读", title.getText().toString());
        ListView texts = a.findViewById(R.id.chainListView);
        // A single lesson id yields exactly one text row.
        assertEquals(1, texts.getAdapter().getCount());
        a.findViewById(R.id.img_rotate).performClick();                     // 开始录音: a reading keeps its text in sight
        assertEquals(View.VISIBLE, texts.getVisibility());
        a.findViewById(R.id.img_rotate).performClick();
    }

    /** Teacher 101 gives class 11 a word-reading homework; the newest homework of its pupil 201, as HomeWorkOnFragment fills it. */
    public static HomeworkBean wordReading(String msg, String wordIds) throws Exception {
        // wordIds is a comma-separated id list such as "602,603", and lessonReadIds is sent empty.
        return assigned(msg, "'wordReadIds':'" + wordIds + "','lessonReadIds':''");
    }

    /** Teacher 101 gives class 11 a reading homework (its wordReadIds and lessonReadIds); the newest homework of pupil 201. */
    static HomeworkBean assigned(String msg, String reading) throws Exception {
        EnglishRequestToServer server = new EnglishRequestToServer();
        // reading must be two key-value pairs in single-quoted JSON without braces, since it is
        // concatenated between studentIds and wordEToEIds. The add reply itself is not checked.
        server.doPost("ttl/homework/add", "jsonInfo",
                "{'operatorId':'101','operatorType':'1','msg':'" + msg + "','deadline':'2030-01-01 00:00:00','schedule':'','classIds':'11','groupIds':'',"
                        + "'studentIds':''," + reading + ",'wordEToEIds':'','wordCToEIds':'','lessonRecitalIds':'',"
                        + "'phraseDictationIds':'','paperIds':''}");
        // Only the student's own id and type are sent, and index 0 is taken as the homework just
        // added, so the list must be newest first.
        JSONObject mine = new JSONObject(server.doPost("ttl/homework/find", "jsonInfo",
                "{'operatorId':'201','operatorType':'2','pageSize':'10','lastCount':'0'}")).getJSONArray("homeworks").getJSONObject(0);
        HomeworkBean hw = new HomeworkBean();
        hw.setHomeworkId(mine.getString("homeworkId"));
        // The reply's key is hwstuId, while the setter is named setHwstuid.
        hw.setHwstuid(mine.getString("hwstuId"));
        hw.setType(mine.getInt("type"));
        hw.setIsSubmit(mine.getInt("isSubmit"));
        return hw;
    }

    /** What HomeWorkOnFragment.onDoWork hands to the reading screen. */
    public static Intent open(HomeworkBean hw) {
        Bundle extras = new Bundle();
        // putSerializable needs HomeworkBean to be Serializable; the screen reads it under the key
        // EngHomeWorkStudent.
        extras.putSerializable("EngHomeWorkStudent", hw);
        return new Intent().putExtras(extras);
    }
}
