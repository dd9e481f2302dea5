/*
 * Walks a teacher through building an online homework: the publish screen's assign fragment
 * launches a word picker and a text picker for results. Each picker's result is fed back by hand,
 * the preview screen leads to the online assign screen, and publishing to one class ends in a
 * success dialog. Robolectric only records the intents that screens start, so each next screen is
 * built from the recorded intent, and every result goes back through the host's shadow in the same
 * order a device would deliver it. The server's homework list for the class then has to hold
 * exactly the two kinds that were published.
 */
package com.tortator.homework.assgin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.altavio.youxuetong.R;
import com.tortator.EnglishSession;
import com.tortator.toserver.EnglishRequestToServer;
import com.zalterix.moments.activity.publish.PublishHomeworkFragmentActivity;
import com.zalterix.moments.adapter.MyFragmentPagerAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A teacher picks the unit's words (单词跟读) and a text (课文朗读) on the online homework page, previews them and publishes
 * them to a class; a preview of nothing and a word choice of none are refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class WordLessonAssignTest {

    /**
     * Runs one continuous flow, so the order of clicks, recorded intents and returned results
     * below matters. Each getNextStartedActivityForResult call takes the oldest recorded launch,
     * so it has to come right after the click that caused it.
     */
    @Test
    public void wordsAndTextToClass() throws Exception {
        // The session and the book are both set before any activity is built, because setup() runs
        // the whole creation lifecycle at once.
        EnglishSession.login("13800000001", "123456", "101");
        EnglishSession.chooseBook("101", "1");
        PublishHomeworkFragmentActivity publish = Robolectric.buildActivity(PublishHomeworkFragmentActivity.class).setup().get();   // 布置作业
        publish.findViewById(R.id.rb_right).performClick();
        // The adapter's item 1 is cast straight to HomeWorkAssignFragment, and its getView() is
        // used right away, so the rb_right click above must already have brought that page up.
        HomeWorkAssignFragment assign = (HomeWorkAssignFragment) ((MyFragmentPagerAdapter) ((ViewPager) publish.findViewById(R.id.vPager)).getAdapter()).getItem(1);
        // The shadow of the publish activity is the host, and the fragment's launches are recorded
        // on it, so results are delivered back through it as well.
        ShadowActivity host = shadowOf(publish);
        assign.getView().findViewById(R.id.txt_preview).performClick();                 // nothing chosen yet
        assertEquals("请选择作业", ShadowToast.getTextOfLatestToast());

        assign.getView().findViewById(R.id.ly_word_read).performClick();
        // The same Intent object is used to build the word screen and later as the key for
        // receiveResult, which matches a result to the request that started it.
        Intent wordsOpen = host.getNextStartedActivityForResult().intent;
        WordAssignActivity words = Robolectric.buildActivity(WordAssignActivity.class, wordsOpen).setup().get();
        ListView wordList = words.findViewById(R.id.chainListView);
        // The list is filled by a load that runs after setup. The test waits until rows exist and
        // the latest dialog is no longer showing, so that btn_all below ticks a complete list.
        EnglishSession.waitFor(() -> wordList.getAdapter().getCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        words.findViewById(R.id.btn_confirm).performClick();
        // Confirming with nothing ticked must be refused with a toast and no result.
        assertEquals("请至少选择一个单词", ShadowToast.getTextOfLatestToast());
        words.findViewById(R.id.btn_all).performClick();
        words.findViewById(R.id.btn_confirm).performClick();
        // WordIds is a comma-separated string of the ticked word ids, and its count is checked in
        // the summary below.
        String wordIds = shadowOf(words).getResultIntent().getStringExtra("WordIds");
        host.receiveResult(wordsOpen, shadowOf(words).getResultCode(), shadowOf(words).getResultIntent());

        assign.getView().findViewById(R.id.ly_read).performClick();
        Intent textsOpen = host.getNextStartedActivityForResult().intent;
        HomeWorkLessonContentActivity texts = Robolectric.buildActivity(HomeWorkLessonContentActivity.class, textsOpen).setup().get();
        // The page's JavaScript bridge is registered on the WebView under the name Android, and
        // the test calls its methods directly as the page's script would.
        HomeWorkLessonContentActivity.WebAppInterface page = (HomeWorkLessonContentActivity.WebAppInterface)
                shadowOf((WebView) texts.findViewById(R.id.webview)).getJavascriptInterface("Android");
        // The unit JSON carries a title and an items array whose entries have id and content
        // fields.
        JSONObject unit = new JSONObject(page.getHomeworkLessonContent());
        JSONObject text = unit.getJSONArray("items").getJSONObject(0);
        // submitLesson takes parallel arrays of ids and contents, here of length one for the first
        // text only.
        page.submitLesson(new String[]{text.getString("id")}, unit.getString("title"), new String[]{text.getString("content")});   // the page's 确定 with the first text ticked
        host.receiveResult(textsOpen, shadowOf(texts).getResultCode(), shadowOf(texts).getResultIntent());
        // onResume is called by hand after both results arrive, and only then is the summary line
        // read.
        assign.onResume();
        // The expected summary is built from the word count. For example, WordIds "5,6,7" splits
        // into 3 parts, giving 单词3/课文1/试卷0.
        assertEquals("单词" + wordIds.split(",").length + "/课文1/试卷0", ((TextView) assign.getView().findViewById(R.id.txt_summarize)).getText().toString());

        assign.getView().findViewById(R.id.txt_preview).performClick();
        HomeWorkPreviewActivity preview = Robolectric.buildActivity(HomeWorkPreviewActivity.class, host.getNextStartedActivityForResult().intent).setup().get();
        preview.findViewById(R.id.txt_assign).performClick();
        // The assign click is recorded on the preview's shadow, not on the host's, so the online
        // screen comes from there.
        HomeWorkAssignOnlineActivity online = Robolectric.buildActivity(HomeWorkAssignOnlineActivity.class, shadowOf(preview).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) online.findViewById(R.id.edt_message)).setText("单词和课文");
        online.findViewById(R.id.txt_student).performClick();
        // The class picker's answer is given directly as RESULT_OK, with one class id, empty group
        // and student ids, and the class's display text.
        shadowOf(online).receiveResult(shadowOf(online).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("KEY_CLASSIDS", "11").putExtra("KEY_GROUPIDS", "").putExtra("KEY_STUIDS", "").putExtra("KEY_TEXT", "一年级1班"));
        online.findViewById(R.id.txt_publish).performClick();
        // Publishing is async; the success dialog may be either the platform or the AppCompat
        // AlertDialog, so either class ends the wait.
        EnglishSession.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                || ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);   // 作业发布成功

        // The server is asked directly for the class's homework list to see what was actually
        // stored.
        JSONArray sent = new JSONObject(new EnglishRequestToServer().doPost("ttl/homework/find", "jsonInfo",
                "{'classId':'11','operatorId':'101','operatorType':'1','pageSize':'10','lastCount':'0','groupId':'','isSchedule':'0'}")).getJSONArray("homeworks");
        String kinds = "";
        // Only homeworks carrying this test's message are kept, and their titles are joined with a
        // trailing semicolon.
        for (int i = 0; i < sent.length(); i++)
            if ("单词和课文".equals(sent.getJSONObject(i).getString("description"))) kinds += sent.getJSONObject(i).getString("title") + ";";
        // The assertion message is the joined titles, so a failure shows exactly what was found.
        assertTrue(kinds, kinds.contains("单词朗读;") && kinds.contains("课文朗读;"));
        // With titles "单词朗读;课文朗读;", split drops the trailing empty part and gives 2. Any extra
        // match from an earlier run with the same message makes it larger and fails.
        assertEquals(2, kinds.split(";").length);
    }
}
