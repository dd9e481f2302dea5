/*
 * Drives the teacher's gate-record screen. Both tests wait for the grade grid and for the screen's
 * first-visit load. They then set the start and end fields through their date-and-time dialogs and
 * press query, waiting on the list adapter's change notice. The first test reaches the screen
 * through the shared push helper, lists a whole day, and narrows it by name after a Latin name is
 * refused. The second lists yesterday, expects no swipes, then switches the status grid and
 * expects each pupil with a blank time. names collects the pupil names of the rows that are
 * MessageSecurity items.
 */
package com.app.activity.setting.messagesecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TimePicker;

import com.app.activity.StartSession;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The teacher's gate records (a 门禁查询 push opens them): the grade labels come from the teacher's classes, the list from the pupils' records, a name narrows it. */
@RunWith(RobolectricTestRunner.class)
public class MessageSecurityTeaTest {

    @Test
    public void recordsOfTheClassesAndByName() throws Exception {
        StartSession.loginAs("13800000001", "123456", "101");
        // This is the same push as in the pupil test; with the teacher's login it must open the
        // teacher's screen.
        android.content.Intent next = MessageSecurityStuTest.openedGatePush();
        assertEquals(MessageSecurityTeaActivity.class.getName(), next.getComponent().getClassName());
        MessageSecurityTeaActivity tea = Robolectric.buildActivity(MessageSecurityTeaActivity.class, next).setup().get();
        GridView grades = tea.findViewById(R.id.grid_view_select_grade);
        // The grade labels arrive asynchronously, so the test waits until the grid has at least
        // one.
        StartSession.await(() -> grades.getAdapter().getCount() > 0 ? grades : null);
        assertEquals("一年级", grades.getAdapter().getItem(0));
        ListView list = tea.findViewById(R.id.pullListView);
        // Without this wait, a late first load could overwrite the rows of the query below.
        awaitFirstLoad(list);
        Calendar today = Calendar.getInstance();                        // the whole day: the first visit's 06:00 to now is empty before the seed's 07:50
        pick(tea, R.id.inputDate, today, 0, 0);
        pick(tea, R.id.inputEndDate, today, 23, 59);
        query(tea);
        // Both seeded pupils must appear before the name filter is tried.
        StartSession.await(() -> names(list).contains("王小明") && names(list).contains("李小红") ? list : null);
        assertTrue(names(list).contains("李小红"));

        ((EditText) tea.findViewById(R.id.edt_select_name)).setText("Li");
        tea.findViewById(R.id.txt_query).performClick();
        // The toast is read right after the click, so the name check must run on the screen
        // without waiting for a reply.
        assertEquals("姓名限制为2-5个汉字", ShadowToast.getTextOfLatestToast());
        ((EditText) tea.findViewById(R.id.edt_select_name)).setText("李小红");
        tea.findViewById(R.id.txt_query).performClick();
        // Before this query both pupils were listed, so the other pupil dropping out shows that
        // the filtered answer has landed.
        StartSession.await(() -> !names(list).contains("王小明") ? list : null);
        assertTrue(names(list).contains("李小红"));
        assertTrue(!names(list).contains("王小明"));
    }

    @Test
    public void pickedRangeAndNotSwipedStatus() throws Exception {
        StartSession.loginAs("13800000001", "123456", "101");
        // Built without an intent; the screen loads its first visit on its own.
        MessageSecurityTeaActivity tea = Robolectric.buildActivity(MessageSecurityTeaActivity.class).setup().get();
        ListView list = tea.findViewById(R.id.pullListView);
        GridView grades = tea.findViewById(R.id.grid_view_select_grade);
        StartSession.await(() -> grades.getAdapter().getCount() > 0 ? grades : null);
        awaitFirstLoad(list);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        pick(tea, R.id.inputDate, yesterday, 0, 0);
        pick(tea, R.id.inputEndDate, yesterday, 23, 59);
        // The fields show the date in this pattern, then a space and the hour and minute, for
        // example the day followed by " 00:00".
        String day = new SimpleDateFormat("yyyy年MM月dd日").format(yesterday.getTime());
        assertEquals(day + " 00:00", ((EditText) tea.findViewById(R.id.inputDate)).getText().toString());
        assertEquals(day + " 23:59", ((EditText) tea.findViewById(R.id.inputEndDate)).getText().toString());
        query(tea);
        // No seeded record falls on yesterday, so the list must become empty.
        StartSession.await(() -> names(list).isEmpty() ? list : null);
        assertTrue(names(list).isEmpty());

        // 未刷卡 in that range: each pupil of the class once, without a time
        ((GridView) tea.findViewById(R.id.grid_view_select_status)).performItemClick(null, 1, 1);
        tea.findViewById(R.id.txt_query).performClick();
        StartSession.await(() -> names(list).contains("王小明") && names(list).contains("李小红") ? list : null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows of other types are skipped; each pupil row must carry a single space as its
            // time.
            if (list.getAdapter().getItem(i) instanceof MessageSecurity) assertEquals(" ", ((MessageSecurity) list.getAdapter().getItem(i)).getDatetime());
        }
    }

    /** Runs the looper until the screen's own first-visit load has come (a short page turns pulling up off), so it cannot land on a later query's rows. */
    private static void awaitFirstLoad(ListView list) throws InterruptedException {
        // Pulling up stays on until the first page arrives, so await returns only when it has
        // turned off.
        StartSession.await(() -> ((PullListView) list).isPullUpEnable() ? null : list);
    }

    /** Presses 查询 and runs the looper until the screen has put the answer into its list. */
    private static void query(MessageSecurityTeaActivity tea) throws InterruptedException {
        // The observer is registered before the click, so a change that comes at once is not
        // missed.
        ListAdapter rows = ((ListView) tea.findViewById(R.id.pullListView)).getAdapter();
        // A one-element array lets the observer set a flag that the lambda can read; captured
        // locals must be effectively final.
        boolean[] changed = {false};
        DataSetObserver seen = new DataSetObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        };
        rows.registerDataSetObserver(seen);
        tea.findViewById(R.id.txt_query).performClick();
        StartSession.await(() -> changed[0] ? rows : null);
        // Removed afterwards, so a later query on the same adapter does not go through a stale
        // observer.
        rows.unregisterDataSetObserver(seen);
    }

    /**
     * Opens the field's dialog, sets the date and then the time, and confirms. Calendar months are
     * zero-based like DatePicker's, so they pass through unchanged.
     */
    private static void pick(MessageSecurityTeaActivity tea, int field, Calendar day, int hour, int minute) {
        tea.findViewById(field).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        MessageSecurityStuTest.datePicker(root).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        TimePicker time = timePicker(root);
        time.setHour(hour);
        time.setMinute(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();   // the dialog hands the click on through its handler
    }

    /**
     * The same depth-first search as datePicker, looking for a TimePicker.
     */
    private static TimePicker timePicker(View v) {
        if (v instanceof TimePicker) return (TimePicker) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TimePicker t = timePicker(((ViewGroup) v).getChildAt(i));
            if (t != null) return t;
        }
        return null;
    }

    /**
     * Returns an empty list when the adapter is null or has no MessageSecurity rows.
     */
    private static List<String> names(ListView list) {
        List<String> n = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i) instanceof MessageSecurity) n.add(((MessageSecurity) a.getItem(i)).getName());
        }
        return n;
    }
}
