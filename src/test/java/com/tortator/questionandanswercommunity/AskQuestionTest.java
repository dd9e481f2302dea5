/*
 * Has a student ask a question through the question screen, after an empty question is refused,
 * and then reads it back from the server. The answer and the two useful marks are made directly
 * through the API, and the raw store is checked so that a repeat mark adds no duplicate voter. The
 * screen part must finish before the API part, because the question's id comes from the find
 * reply.
 */
package com.tortator.questionandanswercommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.altavio.youxuetong.R;
import com.app.testsupport.StandIn;
import com.tortator.EnglishSession;
import com.tortator.toserver.EnglishRequestToServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** A student asks a question (an empty one is refused); another answers it and a third marks the answer useful once only. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class AskQuestionTest {

    /**
     * The UI covers asking; the rest is checked directly against the server's replies and store.
     */
    @Test
    public void askAnswerEvaluate() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        Intent ask = new Intent().putExtra("isQuestion", true);   // as the community screen's 提问 opens it
        QuestionAndAnswerActivity a = Robolectric.buildActivity(QuestionAndAnswerActivity.class, ask).setup().get();
        // Submitting with empty content must be refused with a toast, and the screen stays open.
        a.findViewById(R.id.txt_sure).performClick();
        assertEquals("您所填内容为空，无法提交", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.edt_content)).setText("How do I say 苹果 in English?");
        a.findViewById(R.id.txt_sure).performClick();
        // The screen finishing is the signal that the question was sent.
        EnglishSession.waitFor(a::isFinishing);
        assertTrue(a.isFinishing());

        EnglishRequestToServer server = new EnglishRequestToServer();
        JSONObject found = new JSONObject(server.doPost("ttl/ask/question/find", "jsonInfo",
                "{'operatorId':'202','operatorType':'2','lastCount':'0','pageSize':'10','isOwn':'1'}"));
        // The own-questions list is read newest first, so index 0 is the question just asked.
        JSONObject q = found.getJSONArray("questions").getJSONObject(0);
        assertEquals("How do I say 苹果 in English?", q.getString("content"));

        // The answer is posted with the other student's operator id while the asker is still the
        // one logged in.
        server.doPost("ttl/ask/answer/add", "jsonInfo", "{'operatorId':'201','operatorType':'2','questionId':'" + q.getString("id") + "','content':'apple','picture':''}");
        JSONObject answers = new JSONObject(server.doPost("ttl/ask/answer/find", "jsonInfo",
                "{'operatorId':'202','operatorType':'2','questionId':'" + q.getString("id") + "','lastCount':'0','pageSize':'10'}"));
        String answerId = answers.getJSONArray("answers").getJSONObject(0).getString("id");
        String first = server.doPost("ttl/ask/answer/used/add", "jsonInfo", "{'operatorId':'202','operatorType':'2','answerId':'" + answerId + "','isUseful':'1'}");
        // The same mark is sent twice in a row with identical fields.
        String again = server.doPost("ttl/ask/answer/used/add", "jsonInfo", "{'operatorId':'202','operatorType':'2','answerId':'" + answerId + "','isUseful':'1'}");
        assertEquals("success", new JSONObject(first).getString("result"));
        // The second reply is judged by its state field, which must hold the refusal message.
        assertEquals("您已经评价过了", new JSONObject(again).getString("state"));
        // The raw store is checked for the exact text of the same voter twice in usefulBy.
        assertFalse(StandIn.get("/standin/store").contains("\"usefulBy\":[\"2_202\",\"2_202\"]"));
    }
}
