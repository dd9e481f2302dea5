/*
 * Covers two parts of the question-and-answer community. In the first, one student asks through
 * the API, a second answers through the answer screen, and the asker marks the answer useful from
 * the question's detail page and is refused a second time. Logins switch between the two students,
 * and each screen is built from the intent the previous one recorded. In the second, the rank
 * screen's grade drop-down is driven through its popup window, and the asker's entry appears only
 * under the right grade.
 */
package com.tortator.questionandanswercommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.altavio.youxuetong.R;
import com.tortator.EnglishSession;
import com.tortator.bean.QuestionAndAnswer;
import com.tortator.bean.QuestionAndAnswerRank;
import com.tortator.toserver.EnglishRequestToServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Another student answers a question on the answer screen; the asker finds it among "my questions", marks the
 * answer useful on the question's page (the count goes up, on the row rated) and is refused a second mark. The community's rank counts
 * each asker's questions, for the chosen grade those of its pupils.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class AnswerEvaluateTest {

    /**
     * The asker sets up the question through the API. The answer goes through the UI as the other
     * student, and the rating goes through the UI as the asker.
     */
    @Test
    public void answerIsMarkedUsefulOnce() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        EnglishRequestToServer server = new EnglishRequestToServer();
        server.doPost("ttl/ask/question/add", "jsonInfo", "{'operatorId':'202','operatorType':'2','content':'Which word means 香蕉?','picture':''}");
        // isOwn 1 lists the asker's own questions, and the first is taken as the one just added.
        int id = new JSONObject(server.doPost("ttl/ask/question/find", "jsonInfo", "{'operatorId':'202','operatorType':'2','lastCount':'0','pageSize':'10','isOwn':'1'}"))
                .getJSONArray("questions").getJSONObject(0).getInt("id");

        EnglishSession.login("13800000001", "123456", "201");
        // isQuestion false with a questionId opens the screen in answer mode for that question.
        Intent answer = new Intent().putExtra("isQuestion", false).putExtra("questionId", id);     // as the question page's 回答 opens it
        QuestionAndAnswerActivity a = Robolectric.buildActivity(QuestionAndAnswerActivity.class, answer).setup().get();
        ((EditText) a.findViewById(R.id.edt_content)).setText("banana");
        a.findViewById(R.id.txt_sure).performClick();
        // The screen finishes itself after a successful submit, so isFinishing marks the end of
        // the upload.
        EnglishSession.waitFor(a::isFinishing);

        EnglishSession.login("13800000002", "123456", "202");
        MyQuestionsAndAnswersActivity mine = Robolectric.buildActivity(MyQuestionsAndAnswersActivity.class, new Intent().putExtra("isMyQuestions", true)).setup().get();
        ListView questions = mine.findViewById(R.id.pullListView);
        EnglishSession.waitFor(() -> questions.getAdapter().getCount() > 0);
        int row = 0;
        while (((QuestionAndAnswer) questions.getAdapter().getItem(row)).getQuestionId() != id) row++;
        // performItemClick gets the row's view and uses the row as both position and id, as the
        // list would report a tap.
        questions.performItemClick(questions.getAdapter().getView(row, null, questions), row, row);

        MyQuestionDetailActivity detail = Robolectric.buildActivity(MyQuestionDetailActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        ListView answers = detail.findViewById(R.id.pullListView);
        // The detail list wraps its adapter in a HeaderViewListAdapter because of the question
        // header, so the answers are read from the wrapped adapter starting at index 0.
        ListAdapter rows = ((HeaderViewListAdapter) answers.getAdapter()).getWrappedAdapter();
        EnglishSession.waitFor(() -> rows.getCount() > 0);
        QuestionAndAnswer theAnswer = (QuestionAndAnswer) rows.getItem(0);
        assertEquals("banana", theAnswer.getContent());
        // Together with the selection and idle below, shrinking the list to one pixel makes child
        // 0 the answer row rather than the header.
        answers.getLayoutParams().height = 1;                                    // a window that the answer row fills
        answers.requestLayout();
        answers.setSelection(answers.getHeaderViewsCount());                     // the question's header scrolled off
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The on-screen row's count view is captured before the click, so the test can check that
        // the visible row is updated and not only the bean.
        android.widget.TextView shown = answers.getChildAt(0).findViewById(R.id.txt_praise_count);
        // The click goes to a detached row built for position 0. The assertions then check both
        // the shared bean and the captured on-screen view.
        rows.getView(0, null, answers).findViewById(R.id.ly_praise).performClick();
        // Waits on the bean itself, whose useful count the click is expected to change.
        EnglishSession.waitFor(() -> theAnswer.getUsefulCount() == 1);
        assertEquals(1, theAnswer.getUsefulCount());
        assertEquals("1", shown.getText().toString());                              // the row rated shows it

        rows.getView(0, null, answers).findViewById(R.id.ly_praise).performClick();
        // The second click must bring the refusal toast, and the count stays at 1.
        EnglishSession.waitFor(() -> "您已经评价过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, theAnswer.getUsefulCount());
    }

    @Test
    public void rankCountsQuestionsByGrade() throws Exception {
        // This pupil's question is what places them in the rank list.
        EnglishSession.login("13800000002", "123456", "202");                     // a pupil of 一年级2班
        new EnglishRequestToServer().doPost("ttl/ask/question/add", "jsonInfo", "{'operatorId':'202','operatorType':'2','content':'How to spell 老师?','picture':''}");

        EnglishSession.login("13800000001", "123456", "101");
        // The rank screen is built without extras.
        QuestionAndAnswerRankActivity rank = Robolectric.buildActivity(QuestionAndAnswerRankActivity.class).setup().get();   // the teacher's community screen's rank icon
        ListView list = rank.findViewById(R.id.pullListView);
        EnglishSession.waitFor(() -> asker(list) != null);                          // the screen starts with 一年级
        // The check is at least 1, not exactly 1, because questions from other tests and runs also
        // count.
        assertTrue(asker(list).getQuestionsCount() >= 1);
        choose(rank, "二年级");
        // After switching to the other grade, the asker's entry must disappear from the list.
        EnglishSession.waitFor(() -> asker(list) == null);
        assertNull(asker(list));
        choose(rank, "一年级");
        EnglishSession.waitFor(() -> asker(list) != null);
        assertTrue(asker(list).getQuestionsCount() >= 1);
    }

    /**
     * Linear scan of the current adapter by user name; returns null when the name is absent, which
     * the waits above rely on.
     */
    static QuestionAndAnswerRank asker(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if ("李小红".equals(((QuestionAndAnswerRank) list.getAdapter().getItem(i)).getUserName())) return (QuestionAndAnswerRank) list.getAdapter().getItem(i);
        return null;
    }

    /** The grade picked in the title's drop-down. */
    static void choose(QuestionAndAnswerRankActivity rank, String grade) {
        // The title click opens a PopupWindow, and the application shadow's latest popup holds the
        // grade list.
        rank.findViewById(R.id.tv_class_title).performClick();
        ListView grades = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_dialog);
        int i = 0;
        while (!grade.equals(grades.getAdapter().getItem(i))) i++;
        // The item click is made with a null view, so the selection handler must rely only on
        // position and id.
        grades.performItemClick(null, i, i);
    }
}
