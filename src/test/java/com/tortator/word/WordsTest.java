/*
 * Loads the role's books into the local tables, picks the first term on the term screen, then
 * checks the word screen's list for that term's current unit. The term screen finishing is the
 * signal that the choice has been stored, so the word screen is built only after that wait.
 */
package com.tortator.word;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.app.widget.TopNavigationBar;
import com.tortator.EnglishSession;
import com.tortator.service.SettingManagerService;
import com.tortator.setting.ChooseUnitTermActivity;
import com.tortator.toserver.EnglishRequestToServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** After a book is chosen, the word screen lists the current unit's words with meaning, from the English database. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class WordsTest {

    @Test
    public void wordsOfCurrentUnit() throws Exception {
        EnglishSession.login("13800000001", "123456", "201");
        // Fills the local tables from the server's book and unit data; the term screen reads from
        // them, so this must come first.
        SettingManagerService.getInstance().insertTableFromJson(new EnglishRequestToServer().doPost(
                "userInfo/queryEngDictVerUnitsByJson", "jsonInfo", "{'roleId':'201','roleType':'2','state':'2'}"));
        Intent pick = new Intent().putExtra("Version", 1).putExtra("VersionName", "人教版PEP");   // as ChooseUnitVersionActivity passes
        ChooseUnitTermActivity term = Robolectric.buildActivity(ChooseUnitTermActivity.class, pick).setup().get();
        ((ListView) term.findViewById(R.id.list_grade_subject)).performItemClick(null, 0, 0);
        EnglishSession.waitFor(term::isFinishing);

        WordActivity words = Robolectric.buildActivity(WordActivity.class).setup().get();
        ListView list = words.findViewById(R.id.lv_word);
        assertEquals("单词学习", ((TopNavigationBar) words.findViewById(R.id.topNavigationBar)).getTitleTextView().getText().toString());
        // The chosen unit holds three words.
        assertEquals(3, list.getAdapter().getCount());
        // Row 1 is the second word; the list keeps the unit's order.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("banana", ((TextView) row.findViewById(R.id.txt_spell)).getText().toString());
        assertEquals("香蕉", ((TextView) row.findViewById(R.id.txt_explain)).getText().toString());
    }
}
