/*
 * Runs the student's question flow across two activities. The community list starts the question
 * form for a result; the form is built from that intent, filled in and submitted. Its result is
 * then handed back with receiveResult, as the system would. The list must reload with the new
 * question in first place, and clicking that row starts the detail screen for a result, with the
 * same question passed as a serializable extra.
 */
package com.tortator.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.tortator.EnglishSession;
import com.tortator.bean.QuestionAndAnswer;
import com.tortator.questionandanswercommunity.MyQuestionDetailActivity;
import com.tortator.questionandanswercommunity.QuestionAndAnswerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** 问答区: 提问 opens the question form; the question sent is listed first on return, and a row opens its answers. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class QuestionCommunityTest {

    @Test
    public void askedQuestionIsListedAndOpens() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        QuestionAndAnswerStuActivity community = Robolectric.buildActivity(QuestionAndAnswerStuActivity.class).setup().get();
        EnglishSession.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());     // the first page is in (a later reply would replace the list)
        community.findViewById(R.id.ly_ask_question).performClick();
        // The IntentForResult keeps the request intent, which is reused later when the form's
        // result is delivered back.
        ShadowActivity.IntentForResult ask = shadowOf(community).getNextStartedActivityForResult();
        assertEquals(QuestionAndAnswerActivity.class.getName(), ask.intent.getComponent().getClassName());
        ActivityController<QuestionAndAnswerActivity> form = Robolectric.buildActivity(QuestionAndAnswerActivity.class, ask.intent).setup();
        // nanoTime makes the text unique per run, so an identical question left over from an
        // earlier run cannot satisfy the checks.
        String text = "What is 香蕉 in English? " + System.nanoTime();
        ((EditText) form.get().findViewById(R.id.edt_content)).setText(text);
        form.get().findViewById(R.id.txt_sure).performClick();
        // Waiting until the form is finishing ensures its result code and result intent are set
        // before they are read.
        EnglishSession.waitFor(form.get()::isFinishing);
        // Robolectric does not route results between separately built activities, so the test
        // delivers the form's result to the list itself.
        shadowOf(community).receiveResult(ask.intent, shadowOf(form.get()).getResultCode(), shadowOf(form.get()).getResultIntent());

        ListView list = community.findViewById(R.id.pullListView);
        // The list may already hold older questions, so a non-empty list alone is not enough; the
        // new text must be at position 0.
        EnglishSession.waitFor(() -> list.getAdapter().getCount() > 0
                && text.equals(((QuestionAndAnswer) list.getAdapter().getItem(0)).getContent()));
        // Renders row 0 through the adapter, so the displayed text is checked and not only the
        // model.
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.txt_question);
        assertEquals(text, first.getText().toString());
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(community).getNextStartedActivityForResult().intent;
        assertEquals(MyQuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(text, ((QuestionAndAnswer) detail.getSerializableExtra("question")).getContent());
    }
}
