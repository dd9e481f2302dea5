/*
 * Logs in as the manager, starts the administrator screen straight from an intent carrying the
 * competition id, and waits until the list's first row has become a Group. It then checks the
 * first group's name and that its second stage is named and has not started.
 */
package com.zalterix.moments.activity.competition;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.altavio.youxuetong.R;
import com.app.activity.chat.MessagingSessions;
import com.app.core.MyApplication;
import com.zalterix.moments.ClassLifeSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The manager of competition 731 opens it (as the detail page does, with its id) and sees its groups and stages. */
@RunWith(RobolectricTestRunner.class)
public class ClassLifeCompetitionAdminTest {
    @Test
    public void managerSeesGroupsWithTheirStages() throws Exception {
        ClassLifeSession.login("13800000001", "123456", "101");
        // The id goes in as an int extra under "Id", the same key the detail page uses to open
        // this screen.
        Intent open = new Intent(MyApplication.getInstance(), CompetitionAdministratorActivity.class).putExtra("Id", 731);
        CompetitionAdministratorActivity admin = Robolectric.buildActivity(CompetitionAdministratorActivity.class, open).setup().get();
        ListView list = (ListView) admin.findViewById(R.id.pullListView);
        // The rows are read again on every poll because the adapter can still be null or hold
        // other rows before the groups load. Casting row 0 only after this wait keeps the cast
        // from failing.
        MessagingSessions.waitFor(() -> MessagingSessions.rows(list) != null && MessagingSessions.rows(list).getItem(0) instanceof Group);
        ListAdapter rows = MessagingSessions.rows(list);
        Group group = (Group) rows.getItem(0);
        assertEquals("初赛", group.getName());
        assertEquals(2, group.getStages().size());
        assertEquals("看图说话", group.getStages().get(1).getName());
        // getIsStart of 0 is what the stored stage carries while it is still unstarted.
        assertEquals(0, group.getStages().get(1).getIsStart());
    }
}
