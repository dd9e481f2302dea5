/*
 * Fills the local English tables from the role's dictionary reply, then chooses a version, a grade
 * and term, and then a unit through the three choose screens. After each step it checks the
 * current unit, the unit's words and the role's setting kept on the server. The dictionary load
 * must come first, because the screens list what those tables hold. The unit screen is opened last
 * and relies on the book chosen before it.
 */
package com.tortator.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.app.testsupport.StandIn;
import com.tortator.EnglishSession;
import com.tortator.dao.bean.EngUnit;
import com.tortator.dao.bean.EngWord;
import com.tortator.service.SettingManagerService;
import com.tortator.service.WordManagerService;
import com.tortator.toserver.EnglishRequestToServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.List;

/** Choose textbook version, grade and term, then a unit: the per-role English database is filled from the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChooseUnitTest {

    /** What the English home screen does first: the role's dictionary of versions, grades, terms and units. */
    private static void loadDictionary(String roleId, String roleType) throws Exception {
        // The whole reply is handed to insertTableFromJson, which fills the tables the choose
        // screens read.
        String reply = new EnglishRequestToServer().doPost("userInfo/queryEngDictVerUnitsByJson", "jsonInfo",
                "{'roleId':'" + roleId + "','roleType':'" + roleType + "','state':'2'}");
        SettingManagerService.getInstance().insertTableFromJson(reply);
    }

    /**
     * Version, then grade and term, then unit; each step depends on the state the one before it
     * left.
     */
    @Test
    public void chooseVersionGradeThenUnit() throws Exception {
        EnglishSession.login("13800000002", "123456", "202");
        loadDictionary("202", "2");

        ChooseUnitVersionActivity versions = Robolectric.buildActivity(ChooseUnitVersionActivity.class).setup().get();
        ListView versionList = versions.findViewById(R.id.list_grade_subject);
        assertEquals(2, versionList.getAdapter().getCount());
        versionList.performItemClick(null, 0, 0);                      // 人教版PEP
        // Advancing the main looper by 200 ms lets the navigation after the tap run before the
        // recorded intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        Intent toTerm = shadowOf(versions).getNextStartedActivity();
        assertEquals(ChooseUnitTermActivity.class.getName(), toTerm.getComponent().getClassName());

        // The controller is kept, not just the activity, and its get() is read again inside the
        // wait.
        ActivityController<ChooseUnitTermActivity> term = Robolectric.buildActivity(ChooseUnitTermActivity.class, toTerm).setup();
        ListView grades = term.get().findViewById(R.id.list_grade_subject);
        assertEquals(2, grades.getAdapter().getCount());               // 三年级上册, 三年级下册
        // Choosing the first entry finishes the screen, and that is the signal that the book and
        // unit have been saved.
        grades.performItemClick(null, 0, 0);
        EnglishSession.waitFor(() -> term.get().isFinishing());
        assertTrue(term.get().isFinishing());

        EngUnit current = SettingManagerService.getInstance().getCurrentUnit();
        // The current unit after choosing a book is the first unit of that book, with id 1.
        assertEquals(1, current.getId());
        assertEquals("Unit 1", current.getName());
        List<EngWord> words = new WordManagerService().getEngWordsByUnitId(1);
        // Unit 1 must have exactly three words, with apple first.
        assertEquals(3, words.size());
        assertEquals("apple", words.get(0).getWordName());
        JSONObject setting = null;                                     // the role's book is kept by the stand-in
        JSONArray settings = new JSONObject(StandIn.get("/standin/store")).getJSONArray("engSettings");
        // The loop keeps the last entry with this role id. If there is none, setting stays null
        // and the next line throws.
        for (int i = 0; i < settings.length(); i++) if ("202".equals(settings.getJSONObject(i).getString("roleId"))) setting = settings.getJSONObject(i);
        // The four fields are joined with slashes. For example, version 1, grade 3, term 1 and
        // unit 1 give 1/3/1/1.
        assertEquals("1/3/1/1", setting.getString("version") + "/" + setting.getString("grade") + "/" + setting.getString("term") + "/" + setting.getString("unitId"));

        // the unit list of that book; choosing Unit 2 downloads its words and makes it current
        ActivityController<ChooseUnitActivity> units = Robolectric.buildActivity(ChooseUnitActivity.class).setup();
        ListView unitList = units.get().findViewById(R.id.list_grade_subject);
        // The unit list shows the book's two units.
        assertEquals(2, unitList.getAdapter().getCount());
        // Position 1 is the second unit.
        unitList.performItemClick(null, 1, 0);
        EnglishSession.waitFor(() -> units.get().isFinishing());
        assertEquals(2, SettingManagerService.getInstance().getCurrentUnit().getId());
        // Choosing the unit must also have stored its words locally, with teacher first.
        assertEquals("teacher", new WordManagerService().getEngWordsByUnitId(2).get(0).getWordName());
    }
}
