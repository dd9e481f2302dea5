package com.pelvavik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.app.activity.AppMainActivity;
import com.app.activity.StartSession;
import com.app.testsupport.StandIn;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvavik.bean.Module;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A teacher's home badge for 作业 counts the homework and English hand-ins still to check, and 作业 opens on them. */
@RunWith(RobolectricTestRunner.class)
public class HomeBadgesTest {

    @Test
    public void homeworkBadgeCountsEnglishHandInsToCheck() throws Exception {
        Intent main = StartSession.loginAs("13800000001", "123456", "101");
        com.tortator.toserver.EnglishRequestToServer server = new com.tortator.toserver.EnglishRequestToServer();   // as the assign and find screens call it
        // Assigns two dictation words, ids 601 and 602, to class 11; their ids reappear as the
        // q601 and q602 form fields below.
        server.doPost("ttl/homework/add", "jsonInfo", "{'operatorId':'101','operatorType':'1','msg':'听写两个词','deadline':'2030-01-01 00:00:00','schedule':'','classIds':'11',"
                + "'groupIds':'','studentIds':'','wordReadIds':'','wordEToEIds':'601,602','wordCToEIds':'','lessonReadIds':'',"
                + "'lessonRecitalIds':'','phraseDictationIds':'','paperIds':''}");
        // The first homework in the pupil's find result is taken as the one just assigned, and its
        // hwstuId identifies the hand-in.
        String hwstu = new org.json.JSONObject(server.doPost("ttl/homework/find", "jsonInfo", "{'operatorId':'201','operatorType':'2','pageSize':'10','lastCount':'0'}"))
                .getJSONArray("homeworks").getJSONObject(0).getString("hwstuId");
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.example/mobileservice/ttl/homework/submit.do").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The body is sent as a form: sid carries the hand-in id and each q field an answer.
            out.write(("sid=" + hwstu + "&q601=apple&q602=banana").getBytes(StandardCharsets.UTF_8));   // the pupil's dictation page form
        }
        // HttpURLConnection sends the request when the response is read, so without this read the
        // submission would not happen.
        c.getInputStream().readAllBytes();
        // Counted after the submission, so the new hand-in is included in both numbers.
        int english = englishToCheck("101"), all = english + homeworkToCheck("11", "12");

        AppMainActivity home = Robolectric.buildActivity(AppMainActivity.class, main).setup().get();
        // The module may not exist until the home screen loads its modules, so a null module
        // counts as "not yet".
        assertNotNull(StartSession.await(() -> Module.getModule(101) != null && Module.getModule(101).getNewMsgCount() == all ? "" : null));
        // The label itself need not be clickable, so the test climbs to the first clickable
        // ancestor and clicks that.
        View entry = StartSession.await(() -> com.pelviza.Screens.shown(home.getWindow().getDecorView(), "作业"));
        while (!entry.isClickable()) entry = (View) entry.getParent();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        entry.performClick();
        // The activity may start after the click returns, so the queue is polled;
        // getNextStartedActivity also removes what it returns.
        Intent next = StartSession.await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(english, next.getIntExtra("Right", -1));                   // the English tab's count
    }

    /** English hand-ins of the teacher's homework with neither remark nor spoken remark, in the store. */
    private static int englishToCheck(String teacherId) throws Exception {
        JsonObject store = JsonParser.parseString(StandIn.get("/standin/store")).getAsJsonObject();
        // Only hand-ins of homework owned by this teacher count, so those homework ids are
        // gathered first.
        java.util.Set<String> mine = new java.util.HashSet<>();
        for (JsonElement e : store.getAsJsonArray("engHomeworks"))
            if (teacherId.equals(e.getAsJsonObject().get("teacherId").getAsString())) mine.add(e.getAsJsonObject().get("id").getAsString());
        int n = 0;
        for (JsonElement e : store.getAsJsonArray("engHomeworkStudents")) {
            JsonObject st = e.getAsJsonObject();
            // Counts a submitted row (isSubmit "1") only when both checkTime and checkName are
            // absent or empty; a row whose checkName is set does not count.
            if (mine.contains(st.get("homeworkId").getAsString()) && st.has("isSubmit") && "1".equals(st.get("isSubmit").getAsString())
                    && (!st.has("checkTime") || st.get("checkTime").getAsString().isEmpty()) && (!st.has("checkName") || st.get("checkName").getAsString().isEmpty())) n++;
        }
        return n;
    }

    /** Class-life hand-ins of these classes not yet checked, in the store. */
    private static int homeworkToCheck(String... classIds) throws Exception {
        int n = 0;
        for (JsonElement e : JsonParser.parseString(StandIn.get("/standin/store")).getAsJsonObject().getAsJsonArray("homeworkSubmissions")) {
            JsonObject s = e.getAsJsonObject();
            // A submission in one of the classes counts unless checked is exactly "1".
            if (java.util.Arrays.asList(classIds).contains(s.get("classId").getAsString()) && !"1".equals(s.get("checked").getAsString())) n++;
        }
        return n;
    }
}
