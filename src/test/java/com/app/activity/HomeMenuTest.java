/*
 * Checks that each home-menu entry for a role opens the expected screen. It logs in as a teacher
 * (101) or a parent (202) and taps every entry named in a list of (entry, screen) pairs. The
 * results are collected into one string, so a single assertion reports every mismatch at once.
 */
package com.app.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

/** The home tab shows the role's menu from userlogin/getMenusByRole, and each entry opens its screen (for a teacher and a parent). */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    @Test
    public void everyTeacherEntryOpensItsScreen() throws Exception {
        // The arguments come in pairs: an entry text, then the simple class name of the screen it
        // must open.
        entriesOpen("13800000001", "101", "作业", "HomeWorkPublishedFragmentActivity", "通知", "NoticeTeaRoleActivity",
                "公告", "AnnouncementActivity", "活动", "CompetitionActivity", "门禁查询", "GatesManageActivity",
                "教育缴费", "EduPaymentTeacherActivity", "一卡通", "PelviZaTeaActivity", "精品课", "BelraDorActivity", "教播", "DorvoVoActivity",
                "校园直播", "CampusEducationRecyclerActivity", "微观教育", "MicroEduActivity", "英语天天练", "EnglishLearnTeaActivity");
    }

    @Test
    public void everyParentEntryOpensItsScreen() throws Exception {
        entriesOpen("13800000002", "202", "作业", "HomeWorkStuFragmentActivity", "通知", "NoticeStuRoleActivity",
                "公告", "AnnouncementActivity", "活动", "CompetitionActivity", "门禁查询", "GatesStudentActivity",
                "教育缴费", "EduPaymentStuActivity", "一卡通", "PelviZaStuActivity", "精品课", "BelraDorActivity",
                "教播", "DorvoVoActivity", "校园直播", "CameraActivity", "微观教育", "MicroEduActivity",
                "英语天天练", "EnglishLearnStuActivity");
    }

    /** Taps each named entry of the role's home menu in turn; each must open the screen named after it. */
    private static void entriesOpen(String phone, String roleId, String... entryAndScreen) throws Exception {
        Intent main = StartSession.loginAs(phone, "123456", roleId);
        Activity home = Robolectric.buildActivity(AppMainActivity.class, main).setup().get();
        StringBuilder opened = new StringBuilder(), expected = new StringBuilder();
        // Steps two at a time through the pairs; a list of odd length throws at i + 1.
        for (int i = 0; i < entryAndScreen.length; i += 2) {
            String name = entryAndScreen[i];
            // Entries are tapped in turn on the same main screen; each tap waits for its own
            // started screen.
            Intent next = StartSession.tapHomeEntry(home, name);
            // "nothing" means no screen started. An intent without a component, such as an
            // implicit one, is shown by its action, which reads "null" if it has none.
            String screen = next == null ? "nothing" : next.getComponent() == null ? String.valueOf(next.getAction()) : next.getComponent().getClassName();
            // Keeps only the part after the last dot. For example,
            // "com.app.activity.AnnouncementActivity" becomes "AnnouncementActivity".
            opened.append(name).append('=').append(screen.substring(screen.lastIndexOf('.') + 1)).append(' ');
            expected.append(name).append('=').append(entryAndScreen[i + 1]).append(' ');
        }
        assertEquals(expected.toString(), opened.toString());
    }
}
