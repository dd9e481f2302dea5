/*
 * Builds an options picker whose listener copies its three selected indexes into chosen. The
 * picker is given one province, two cities and each city's counties, and is then shown. Its three
 * ListViews and its 确定 button are found by walking the dialog's view tree, and the lists come out
 * in tree order: province, city, county.
 */
package com.bigkoo.pickerview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The linked lists of the options picker, as the WoCard student-info screen fills them (province, city, county). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OptionsPickerViewTest {
    /**
     * Pre-order traversal, parent before children, so the views come out in layout order.
     */
    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void choosingACityRefillsTheCountiesAndSubmitReportsTheIndexes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] chosen = {-1, -1, -1};
        OptionsPickerView<String> picker = new OptionsPickerView.Builder(activity, (o1, o2, o3, v) -> {
            chosen[0] = o1;
            chosen[1] = o2;
            chosen[2] = o3;
        })
                .setTitleText("城市选择").build();
        picker.setPicker(Arrays.asList("河南省"), Arrays.asList(Arrays.asList("郑州市", "洛阳市")),
                Arrays.asList(Arrays.asList(Arrays.asList("金水区"), Arrays.asList("西工区", "涧西区", "老城区"))));
        picker.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        List<ListView> lists = new ArrayList<>();
        Button submit = null;
        for (View v : views) {
            if (v instanceof ListView) lists.add((ListView) v);
            if (v instanceof Button && "确定".contentEquals(((Button) v).getText())) submit = (Button) v;
        }
        // At first city 0 is selected, and 郑州市 has one county.
        assertEquals(1, lists.get(2).getAdapter().getCount());

        // Clicking city 1, 洛阳市, refills the county list with its three counties.
        lists.get(1).performItemClick(null, 1, 1);
        assertEquals(3, lists.get(2).getAdapter().getCount());
        assertEquals("涧西区", lists.get(2).getAdapter().getItem(1));
        lists.get(2).performItemClick(null, 1, 1);
        submit.performClick();
        // 0, 1, 1 is 河南省, 洛阳市, 涧西区. Submitting also dismisses the dialog.
        assertArrayEquals(new int[]{0, 1, 1}, chosen);
        assertFalse(dialog.isShowing());
    }
}
