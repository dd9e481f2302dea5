/*
 * Drives ChooseReceiverActivity as an admin, started with the role flags PublishNoticeActivity
 * would pass. The department tree is read through nodes, and a teacher child is clicked through
 * the adapter's own child-click listener. The test checks the chip strip, the bar's confirm text
 * and the confirm text's colour. It then opens the tab popup from the title and picks its second
 * entry. The tree must then be replaced by class groups with no department left.
 */
package com.zalterix.moments.activity.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.app.activity.chat.MessagingSessions;
import com.app.bean.GradeClass;
import com.app.bean.Student;
import com.app.core.MyApplication;
import com.app.widget.TopNavigationBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An admin teacher's notice receivers (发送到): the 部门 tab offers the school's departments with their teachers (a chosen one shows as a
 *  chip with her name, counted on the bar's 确定), the 班级 tab her classes. */
@RunWith(RobolectricTestRunner.class)
public class MessagingReceiverPickerTest {

    @Test
    public void adminPicksFromDepartmentsThenClasses() throws Exception {
        MessagingSessions.login("13800000001", "123456", "101");
        Intent open = new Intent(MyApplication.getInstance(), ChooseReceiverActivity.class)       // as PublishNoticeActivity starts it for an admin
                .putExtra("isAdmin", "1").putExtra("isGradeAdvisor", "0").putExtra("isClassAdvisor", "1")
                .putExtra("isTeacherAdmin", "0").putExtra("isMessageAdmin", "0");
        ChooseReceiverActivity picker = Robolectric.buildActivity(ChooseReceiverActivity.class, open).setup().get();
        ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.ex_listview);
        // The tree loads asynchronously, so the test waits for one department before asserting on
        // another.
        MessagingSessions.waitFor(() -> nodes(list).containsKey("教务处"));
        assertTrue(nodes(list).toString(), nodes(list).containsKey("语文教研组") && nodes(list).get("语文教研组").contains("刘洋"));

        // Group and child positions come from the insertion order of nodes, which follows the
        // adapter's order; the LinkedHashMap keeps that order.
        int g = new ArrayList<>(nodes(list).keySet()).indexOf("语文教研组"), c = nodes(list).get("语文教研组").indexOf("刘洋");
        list.expandGroup(g);
        ((ExpandableListView.OnChildClickListener) list.getExpandableListAdapter()).onChildClick(list, null, g, c, c);
        // Idling the main looper runs posted UI work, such as filling the chip strip, before the
        // chip is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView chip = (TextView) ((ViewGroup) picker.findViewById(R.id.hlvCustomListWithDividerAndFadingEdge)).getChildAt(0).findViewById(R.id.txt_grid_depart);
        assertEquals("刘洋", chip.getText().toString());
        assertTrue("name drawn off its chip", chip.getLayout().getLineLeft(0) < chip.getWidth());   // seen without scrolling
        TopNavigationBar bar = (TopNavigationBar) picker.findViewById(R.id.topNavigationBar);
        assertEquals("确定(1)", bar.getRightButton().getText().toString());
        // The bar's background is cast to ColorDrawable, so any other drawable fails here. The
        // confirm text colour must differ from that background colour.
        assertNotEquals("确定(1) in the bar's own colour", ((ColorDrawable) bar.getRlTopBar().getBackground()).getColor(), bar.getRightButton().getCurrentTextColor());

        picker.findViewById(R.id.tv_receiver_title).performClick();          // 部门 | 班级
        ListView tabs = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_dialog);
        // Position 1 of the popup list is the classes tab, position 0 the departments.
        tabs.performItemClick(null, 1, 1);
        MessagingSessions.waitFor(() -> nodes(list).containsKey("一年级2班"));
        assertTrue(nodes(list).toString(), nodes(list).get("一年级2班").contains("李小红"));
        assertFalse(nodes(list).toString(), nodes(list).containsKey("教务处"));
    }

    /** The picker's nodes, each with the names under it. */
    private static Map<String, List<String>> nodes(ExpandableListView list) {
        // Keys are group titles, so two groups with the same title collapse into one entry. An
        // absent adapter gives an empty map.
        Map<String, List<String>> out = new LinkedHashMap<>();
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int i = 0; a != null && i < a.getGroupCount(); i++) {
            List<String> names = new ArrayList<>();
            for (Student s : ((GradeClass) a.getGroup(i)).getListStu()) names.add(s.getFullname());
            out.put(((GradeClass) a.getGroup(i)).getGradeClass(), names);
        }
        return out;
    }
}
