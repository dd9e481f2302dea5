/*
 * Opens ChooseClassActivity with two prepared classes. It confirms first with nothing picked and
 * expects a refusal, then taps the "all" row and confirms again. It then reads the activity result
 * that carries the joined class ids and names.
 */
package com.zalterix.moments.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.altavio.youxuetong.R;
import com.app.core.MyApplication;
import com.app.widget.TopNavigationBar;
import com.zalterix.moments.ClassLifeSession;
import com.zalterix.moments.entity.ItemClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Picking classes for a notice: none picked is refused; "all" (row 0) picks every class and returns their ids and names. */
@RunWith(RobolectricTestRunner.class)
public class ClassLifeChooseClassTest {
    @Test
    public void allClassesRowPicksEveryClass() throws Exception {
        // Logs in as role 101 before the screen starts.
        ClassLifeSession.login("13800000001", "123456", "101");
        ArrayList<ItemClass> classes = new ArrayList<>();
        // Two classes, ids 11 and 12, are built by hand; the screen only receives them, so no load
        // is needed.
        for (String[] c : new String[][]{{"11", "一年级1班"}, {"12", "一年级2班"}}) {
            ItemClass it = new ItemClass();
            it.setId(Integer.parseInt(c[0]));
            it.setClassName(c[1]);
            classes.add(it);
        }
        // The ArrayList goes in as a Serializable extra under "GradeClassInfo".
        Intent open = new Intent(MyApplication.getInstance(), ChooseClassActivity.class).putExtra("GradeClassInfo", classes);
        ChooseClassActivity choose = Robolectric.buildActivity(ChooseClassActivity.class, open).setup().get();
        TopNavigationBar bar = (TopNavigationBar) choose.findViewById(R.id.topNavigationBar);
        // The right button is the confirm action; with nothing picked it shows a toast and sets no
        // result.
        bar.getRightButton().performClick();
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        ListView list = (ListView) choose.findViewById(R.id.list_grade_class);
        // Position 0 is the "all" row, and one tap selects both classes.
        list.performItemClick(null, 0, 0);
        bar.getRightButton().performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        Intent result = shadowOf(choose).getResultIntent();
        // Ids are joined with commas in list order, names with a space, so two classes give
        // "11,12" and "一年级1班 一年级2班".
        assertEquals("11,12", result.getStringExtra(ChooseClassActivity.KEY_CLASS_IDS));
        assertEquals("一年级1班 一年级2班", result.getStringExtra(ChooseClassActivity.KEY_CLASS_NAMES));
    }
}
