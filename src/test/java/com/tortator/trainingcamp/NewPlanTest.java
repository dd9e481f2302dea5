package com.tortator.trainingcamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tortator.EnglishSession;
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

/** A student makes a training plan of their own; a plan without days is refused; the plan is then among "my plans". */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class NewPlanTest {

    @Test
    public void newPlanIsListed() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        TrainingCampNewPlanActivity a = Robolectric.buildActivity(TrainingCampNewPlanActivity.class).setup().get();
        android.view.ViewGroup content = a.findViewById(android.R.id.content);
        LinearLayout root = (LinearLayout) content.getChildAt(0);                 // the plan form: name, kind, days, create
        EditText name = (EditText) root.getChildAt(0), days = (EditText) root.getChildAt(2);
        Button create = (Button) root.getChildAt(3);

        name.setText("三年级单词");
        create.performClick();
        assertEquals("请填写训练天数", ShadowToast.getTextOfLatestToast());

        days.setText("7");
        create.performClick();
        EnglishSession.waitFor(a::isFinishing);
        assertTrue(a.isFinishing());
        JSONArray plans = new JSONObject(new EnglishRequestToServer().doPost("ttl/camp/private/findPlan", "jsonInfo",
                "{'operatorId':'202','operatorType':'2','f':'1','lastCount':'0','pageSize':'10'}")).getJSONArray("planList");
        assertEquals("三年级单词", plans.getJSONObject(0).getString("name"));
        assertEquals("0%", plans.getJSONObject(0).getString("finishRate"));
    }
}
