/*
 * Drives the new-plan activity, reaching its form through the content view's hierarchy: under the
 * root's second child sit the name field, kind radio group, days field and create button, in that
 * order. The first test checks that a missing day count is refused with a toast. It then checks
 * that a valid plan finishes the activity and comes back first from the plan list request. The
 * other tests check the bar's title and back button, and that a grammar plan shows in my plans
 * with a start-training action in its popup.
 */
package com.tortator.trainingcamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.app.widget.TopNavigationBar;
import com.tortator.EnglishSession;
import com.tortator.adapter.TrainPlanListViewAdapter;
import com.tortator.bean.TrainingCampPlan;
import com.tortator.toserver.EnglishRequestToServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** A student makes a training plan of their own; a plan without days is refused; the plan is then among "my plans", a 语法 plan as trainable as a 单词 one. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class NewPlanTest {

    @Test
    public void newPlanIsListed() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        TrainingCampNewPlanActivity a = Robolectric.buildActivity(TrainingCampNewPlanActivity.class).setup().get();
        android.view.ViewGroup content = a.findViewById(android.R.id.content);
        // The casts rely on child indexes, so reordering the form's layout breaks them.
        LinearLayout root = (LinearLayout) ((ViewGroup) content.getChildAt(0)).getChildAt(1);   // under the top bar, the plan form: name, kind, days, create
        EditText name = (EditText) root.getChildAt(0), days = (EditText) root.getChildAt(2);
        Button create = (Button) root.getChildAt(3);

        name.setText("三年级单词");
        // With a name but an empty days field, create must show the toast and leave the activity
        // open.
        create.performClick();
        assertEquals("请填写训练天数", ShadowToast.getTextOfLatestToast());

        days.setText("7");
        create.performClick();
        // The activity finishing after create marks a successful save, so it is polled.
        EnglishSession.waitFor(a::isFinishing);
        assertTrue(a.isFinishing());
        // lastCount 0 and pageSize 10 ask for the first page. The new plan must be item 0 and
        // report 0% finished.
        JSONArray plans = new JSONObject(new EnglishRequestToServer().doPost("ttl/camp/private/findPlan", "jsonInfo",
                "{'operatorId':'202','operatorType':'2','f':'1','lastCount':'0','pageSize':'10'}")).getJSONArray("planList");
        assertEquals("三年级单词", plans.getJSONObject(0).getString("name"));
        assertEquals("0%", plans.getJSONObject(0).getString("finishRate"));
    }

    @Test
    public void barTitledBackFinishes() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        TrainingCampNewPlanActivity a = Robolectric.buildActivity(TrainingCampNewPlanActivity.class).setup().get();
        TopNavigationBar bar = a.findViewById(R.id.topNavigationBar);
        assertEquals("新建计划", bar.getTitleTextView().getText().toString());
        // The left button must finish at once, without waiting for any request.
        bar.getLeftButton().performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void grammarPlanTrains() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        TrainingCampNewPlanActivity a = Robolectric.buildActivity(TrainingCampNewPlanActivity.class).setup().get();
        LinearLayout root = (LinearLayout) ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        ((EditText) root.getChildAt(0)).setText("时态练习");
        ((RadioButton) ((RadioGroup) root.getChildAt(1)).getChildAt(1)).performClick();           // 语法
        ((EditText) root.getChildAt(2)).setText("5");
        root.getChildAt(3).performClick();
        EnglishSession.waitFor(a::isFinishing);

        // isMyPlan true opens the list of the student's own plans.
        TrainingCampMyPlanActivity plans = Robolectric.buildActivity(TrainingCampMyPlanActivity.class, new Intent().putExtra("isMyPlan", true)).setup().get();
        ListView list = plans.findViewById(R.id.pullListView);
        EnglishSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int mine = 0;
        while (!"时态练习".equals(((TrainingCampPlan) list.getAdapter().getItem(mine)).getName())) mine++;
        // getView builds a fresh row, so the click reaches whatever listener the adapter wired on
        // the card.
        View row = list.getAdapter().getView(mine, null, list);
        assertEquals("时态练习", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
        row.findViewById(R.id.card_view_my_plan).performClick();
        TrainPlanListViewAdapter adapter = (TrainPlanListViewAdapter) list.getAdapter();
        // The popup is held by the adapter and may open only after a request, so it is polled.
        EnglishSession.waitFor(() -> adapter.getPopupWindow() != null && adapter.getPopupWindow().isShowing());
        ViewGroup detail = adapter.getPopupWindow().getContentView().findViewById(R.id.rl_train_detail);
        // The detail's last child must offer 开始训练, showing that a grammar plan can be trained.
        assertEquals("开始训练", ((TextView) detail.getChildAt(detail.getChildCount() - 1)).getText().toString());
    }
}
