/*
 * Drives the opinion and suggestion screens under Robolectric. Text under ten characters is
 * refused with a toast. Longer text is sent and then found as the last entry of the server store's
 * "suggestions" array. An idle scroll on the suggestion list leaves it open and empty, and input
 * past 200 characters is cut back. The first two tests log in through StartSession before building
 * their activity; the length test builds the opinion screen without logging in.
 */
package com.app.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.app.testsupport.StandIn;
import com.app.widget.TopNavigationBar;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.altavio.youxuetong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** An opinion goes to the server as the XMPP suggestion IQ once it has ten characters; the server keeps it. */
@RunWith(RobolectricTestRunner.class)
public class OpinionTest {

    @Test
    public void opinionIsSentOverXmpp() throws Exception {
        StartSession.login("13800000002", "123456");
        Activity opinion = Robolectric.buildActivity(OpinionActivity.class).setup().get();
        EditText text = opinion.findViewById(R.id.opinionedit);
        TopNavigationBar bar = opinion.findViewById(R.id.opiniontopbar);
        // Three characters, under the ten-character minimum, so the click below only raises the
        // refusal toast and sends nothing.
        text.setText("太短了");
        bar.getRightButton().performClick();
        assertEquals("意见不能少于十个字", ShadowToast.getTextOfLatestToast());
        text.setText("希望增加作业提醒的声音设置，谢谢老师们");
        bar.getRightButton().performClick();
        // Sending completes off the test thread, so the test waits for the success toast before
        // reading the store.
        StartSession.awaitToast("意见发送成功，感谢您的参与");
        assertEquals("意见发送成功，感谢您的参与", ShadowToast.getTextOfLatestToast());
        // Only the last element of "suggestions" is checked, because the store can already hold
        // entries from earlier runs.
        JsonArray kept = JsonParser.parseString(StandIn.get("/standin/store")).getAsJsonObject().getAsJsonArray("suggestions");
        assertEquals("希望增加作业提醒的声音设置，谢谢老师们", kept.get(kept.size() - 1).getAsJsonObject().get("text").getAsString());
    }

    /** The suggestion screen's list, scrolled and come to rest, stays open. */
    @Test
    public void suggestionListComesToRest() throws Exception {
        StartSession.login("13800000002", "123456");
        Activity suggest = Robolectric.buildActivity(SuggestActivity.class).setup().get();
        ListView list = suggest.findViewById(R.id.suggest_list);
        // The list's scroll listener is held in a private AbsListView field, so it is read by
        // reflection and called directly with the idle state.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(0, list.getAdapter().getCount());
    }

    /** Typing past the 200-character limit drops the extra character and keeps the cursor at the end. */
    @Test
    public void typingPastTheLimitIsCutBack() throws Exception {
        Activity opinion = Robolectric.buildActivity(OpinionActivity.class).setup().get();
        EditText text = opinion.findViewById(R.id.opinionedit);
        // 200 copies of one character fill the box exactly to the limit. Inserting one more at
        // position 200 makes 201, which the screen trims back to 200, keeping the cursor at the
        // end and showing the limit toast.
        text.setText(new String(new char[200]).replace('\0', '好'));
        text.setSelection(200);
        text.getText().insert(200, "多");
        assertEquals(200, text.length());
        assertEquals(200, text.getSelectionStart());
        assertEquals("您输入的字数不能超过200", ShadowToast.getTextOfLatestToast());
    }
}
