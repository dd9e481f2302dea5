/*
 * Opens the pupil's English learning entry and then the teacher's, each after its own login. Each
 * time it polls the shared preferences until the stored competition flag reads "1". The flag's key
 * includes the current role's id, so each login's answer is stored and checked separately.
 */
package com.zalterix.moments.activity;

import static org.junit.Assert.assertEquals;

import com.app.activity.chat.MessagingSessions;
import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.gartatra.util.SPUtils;
import com.zalterix.moments.ClassLifeSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The English learning entry screens ask whether the school runs a competition (the seed school does) and keep the answer. */
@RunWith(RobolectricTestRunner.class)
public class ClassLifeEnglishEntryTest {
    @Test
    public void pupilAndTeacherEntriesLearnThatACompetitionRuns() throws Exception {
        ClassLifeSession.login("13800000001", "123456", "201");
        // Only setup is needed. The screen asks asynchronously and writes the answer to shared
        // preferences, which the poll below reads.
        Robolectric.buildActivity(EnglishLearnStuActivity.class).setup();
        MessagingSessions.waitFor(() -> "1".equals(flag()));
        assertEquals("1", flag());

        // Logging in as role 101 changes the sole id, so the flag is read under a new key and the
        // first answer cannot satisfy it.
        ClassLifeSession.login("13800000001", "123456", "101");
        Robolectric.buildActivity(EnglishLearnTeaActivity.class).setup();
        MessagingSessions.waitFor(() -> "1".equals(flag()));
        assertEquals("1", flag());
    }

    private static String flag() {
        // The key is the current sole id followed by "ComPetitionIsshow". String.valueOf turns
        // whatever is stored into text, and an unset key yields the empty default.
        return String.valueOf(SPUtils.get(MyApplication.getInstance(), RoleServ.getInstance().getSoleId() + "ComPetitionIsshow", ""));
    }
}
