/*
 * Covers the card application form. The first test reaches it from the card screen and submits it
 * twice, once refused and once accepted. The second test checks the address field's length limit.
 * Submission is a click on the form's last child, and results are read from the latest toast and
 * from the store that received the form. The second test depends on the area list loading first,
 * which shows as the progress dialog closing.
 */
package com.tortator.woka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.altavio.youxuetong.R;
import com.app.testsupport.StandIn;
import com.pelviza.Screens;
import com.tortator.EnglishSession;
import com.tortator.activity.WoCardStuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The unicom card screen's 预定 opens the application form; a bad phone number is refused; a sent form is stored. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class WoCardApplyTest {

    @Test
    public void applyForCard() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        WoCardStuActivity card = Robolectric.buildActivity(WoCardStuActivity.class).setup().get();
        ((ViewGroup) card.findViewById(R.id.rl_sure)).getChildAt(0).performClick();      // 预定
        Intent open = shadowOf(card).getNextStartedActivity();
        WoCardStuInfoActivity form = Robolectric.buildActivity(WoCardStuInfoActivity.class, open).setup().get();
        ((EditText) form.findViewById(R.id.edt_name)).setText("李红");
        ((EditText) form.findViewById(R.id.edt_phone)).setText("1390000");
        // A seven-digit number is refused before anything is sent, so the toast can be read at
        // once.
        submit(form);
        assertEquals("请输入正确电话号码", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.edt_phone)).setText("13900000009");
        submit(form);
        // The valid submission goes to the server, so its toast is waited for rather than read at
        // once.
        EnglishSession.waitFor(() -> "申请已提交".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("申请已提交", ShadowToast.getTextOfLatestToast());
        // The stored request must carry the number typed into the phone field as contactMobile.
        assertTrue(StandIn.get("/standin/store").contains("\"contactMobile\":\"13900000009\""));
    }

    @Test
    public void typingPastTheLimitKeepsWhatWasTyped() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        WoCardStuInfoActivity form = Robolectric.buildActivity(WoCardStuInfoActivity.class, new Intent().putExtra("cardType", "1")).setup().get();
        EditText address = form.findViewById(R.id.edt_detail_address);
        String typed = "建设路一二三四五六七八九十号院一二三四五六七八九十号楼一二三四五六七八";     // 35 characters
        address.setText(typed);
        EnglishSession.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());  // the areas came
        form.findViewById(R.id.rl_select_area).performClick();
        Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();      // 河南省郑州市中原区
        assertEquals("河南省郑州市中原区", ((android.widget.TextView) form.findViewById(R.id.edt_area)).getText().toString());
        address.getText().append("单");                                                   // past the 40 characters of area and address
        // With the 9-character area chosen, area and address already come to 9 + 35 = 44, so the
        // appended character is refused and the text stays exactly as typed.
        assertEquals(typed, address.getText().toString());
        // Inserting at the start is refused the same way, so the limit holds wherever the
        // character goes.
        address.getText().insert(0, "元");
        assertEquals(typed, address.getText().toString());
    }

    /** The form's 立即提交 button, added last to the form. */
    static void submit(WoCardStuInfoActivity form) {
        // The submit button is found by position as the layout's last child; a view added after it
        // would be clicked instead.
        ViewGroup ly = form.findViewById(R.id.en_activity_woka_stu_info);
        ly.getChildAt(ly.getChildCount() - 1).performClick();
    }
}
