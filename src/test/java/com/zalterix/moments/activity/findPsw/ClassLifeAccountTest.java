/*
 * Runs the password recovery, password change and feedback screens, then checks both their toasts
 * and what StandIn's /standin/store JSON holds. The two password tests start from
 * ClassLifeSession.fresh and a new pupil, so they do not depend on earlier runs' accounts. Each
 * flow shows a refusal first, then the accepted input: a wrong code, a mismatched confirmation, a
 * wrong old password or empty feedback. account and lastCode read the store directly and fail with
 * AssertionError when nothing matches.
 */
package com.zalterix.moments.activity.findPsw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.app.activity.chat.MessagingSessions;
import com.app.testsupport.StandIn;
import com.app.widget.TopNavigationBar;
import com.zalterix.moments.activity.setting.FeedbackActivity;
import com.zalterix.moments.activity.updatePsw.UpdateActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Account screens: recover a forgotten password by SMS code, change the password, send feedback. */
@RunWith(RobolectricTestRunner.class)
public class ClassLifeAccountTest {
    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        com.zalterix.moments.ClassLifeSession.fresh();
        // newPupil's element 0 is the phone; the next test passes element 1 as the role id to
        // login.
        String phone = com.zalterix.moments.ClassLifeSession.newPupil("12", "周小雨")[0];
        FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();
        ((EditText) find.findViewById(R.id.edt_phone)).setText(phone);
        find.findViewById(R.id.tv_get_code).performClick();
        TextView getCode = (TextView) find.findViewById(R.id.tv_get_code);
        // The button text turning into a 还剩 countdown shows the code request succeeded.
        MessagingSessions.waitFor(() -> getCode.getText().toString().startsWith("还剩"));   // its code is sent (the store has the registration's already)
        ((EditText) find.findViewById(R.id.edt_confirm_code)).setText("000000x");
        // A code other than the stored one must be refused with 验证码错误 once the reply arrives.
        find.findViewById(R.id.tv_send).performClick();
        MessagingSessions.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        ((EditText) find.findViewById(R.id.edt_confirm_code)).setText(lastCode(phone).getString("code"));
        find.findViewById(R.id.tv_send).performClick();
        MessagingSessions.waitFor(() -> shadowOf(find).peekNextStartedActivity() != null);
        Intent next = shadowOf(find).getNextStartedActivity();
        // The reset screen receives the phone in the "Mobile" extra.
        assertEquals(phone, next.getStringExtra("Mobile"));

        ResetActivity reset = Robolectric.buildActivity(ResetActivity.class, next).setup().get();
        ((EditText) reset.findViewById(R.id.edt_psw)).setText("abc123");
        ((EditText) reset.findViewById(R.id.edt_psw_confirm)).setText("abc124");
        reset.findViewById(R.id.tv_send).performClick();
        // The mismatch toast is read without waiting, so the check must happen before any request.
        assertEquals("两次输入的密码不相同", ShadowToast.getTextOfLatestToast());
        ((EditText) reset.findViewById(R.id.edt_psw_confirm)).setText("abc123");
        reset.findViewById(R.id.tv_send).performClick();
        MessagingSessions.waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // Success is confirmed in the stored account, not only in the toast.
        assertEquals("abc123", account(phone).getString("password"));
    }

    @Test
    public void passwordChangeNeedsTheOldPassword() throws Exception {
        com.zalterix.moments.ClassLifeSession.fresh();
        String[] pupil = com.zalterix.moments.ClassLifeSession.newPupil("12", "吴小天");
        com.zalterix.moments.ClassLifeSession.login(pupil[0], "123456", pupil[1]);
        // Built after login, so the screen changes this pupil's password.
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        ((EditText) update.findViewById(R.id.edt_old_psw)).setText("999999");
        ((EditText) update.findViewById(R.id.edt_psw)).setText("abc1234");
        ((EditText) update.findViewById(R.id.edt_psw_confirm)).setText("abc1234");
        update.findViewById(R.id.tv_send).performClick();
        // The wrong old password is refused only after a reply, hence the wait.
        MessagingSessions.waitFor(() -> "旧密码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("旧密码不正确", ShadowToast.getTextOfLatestToast());
        ((EditText) update.findViewById(R.id.edt_old_psw)).setText("123456");
        update.findViewById(R.id.tv_send).performClick();
        MessagingSessions.waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("abc1234", account(pupil[0]).getString("password"));
    }

    @Test
    public void feedbackIsStored() throws Exception {
        com.zalterix.moments.ClassLifeSession.login("13800000001", "123456", "101");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        TopNavigationBar bar = (TopNavigationBar) feedback.findViewById(R.id.topNavigationBar);
        bar.getRightButton().performClick();
        // Empty feedback is refused at once, with no wait.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.edt_feed_back)).setText("希望增加夜间模式");
        bar.getRightButton().performClick();
        MessagingSessions.waitFor(() -> StandInStore.has("希望增加夜间模式"));
        // The stored record must carry the teacher's roleId and roleType before the content, in
        // this key order.
        assertTrue(StandInStore.has("\"roleId\":\"101\",\"roleType\":\"1\",\"content\":\"希望增加夜间模式\""));
    }

    @Test
    public void feedbackSentClosesItsWaitDialog() throws Exception {
        com.zalterix.moments.ClassLifeSession.login("13800000001", "123456", "101");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.edt_feed_back)).setText("作业提醒能否提前一点");
        ((TopNavigationBar) feedback.findViewById(R.id.topNavigationBar)).getRightButton().performClick();
        MessagingSessions.waitFor(() -> feedback.findViewById(R.id.rl_success).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.rl_success).getVisibility());
        // By the time the success view shows, the latest dialog must be dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());                     // "正在提交..."
    }

    /**
     * Wraps the store read so any exception counts as false, letting a waitFor keep polling
     * instead of failing the test.
     */
    static final class StandInStore {
        static boolean has(String text) {
            try {
                return StandIn.get("/standin/store").contains(text);
            } catch (Exception e) {
                return false;
            }
        }
    }

    private static JSONObject account(String phone) throws Exception {
        JSONArray a = new JSONObject(StandIn.get("/standin/store")).getJSONArray("accounts");
        // optString does not throw for entries without a phone; they simply never match.
        for (int i = 0; i < a.length(); i++) if (phone.equals(a.getJSONObject(i).optString("phone"))) return a.getJSONObject(i);
        throw new AssertionError("no account " + phone);
    }

    private static JSONObject lastCode(String phone) throws Exception {
        JSONArray a = new JSONObject(StandIn.get("/standin/store")).getJSONArray("smsCodes");
        // The scan runs from the end, so the newest code stored for the phone is returned.
        for (int i = a.length() - 1; i >= 0; i--) if (phone.equals(a.getJSONObject(i).optString("mobile"))) return a.getJSONObject(i);
        throw new AssertionError("no code for " + phone);
    }
}
