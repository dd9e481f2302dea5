/*
 * Checks the five tabs of the main screen for the parent role 202. It waits until a known
 * home-menu entry is on screen, which shows the menu reply has arrived. It then compares all tab
 * labels at once and clicks the tabs from last to first, checking each time that the pager moved
 * to that tab's index.
 */
package com.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.altavio.youxuetong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen's five tabs: named by the server's footList (701-704) once the home menu has come, each shows its page. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @Test
    public void tabsAreNamedAndSwitchPages() throws Exception {
        Intent main = StartSession.loginAs("13800000002", "123456", "202");
        AppMainActivity home = Robolectric.buildActivity(AppMainActivity.class, main).setup().get();
        ViewPager pager = home.findViewById(R.id.viewpager);
        int[] tabs = {R.id.rb_message, R.id.rb_contact, R.id.rb_linkman, R.id.rb_moments, R.id.rb_me};
        String[] names = {"首页", "消息", "通讯录", "班级圈", "我"};
        // the menu reply (with footList) has come once the home page shows its entries
        assertNotNull(StartSession.await(() -> menuShown(home) ? "" : null));
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < tabs.length; i++) {
            shown.append(((TextView) home.findViewById(tabs[i])).getText()).append(' ');
        }
        // The joined names end with a space, to match the trailing space the loop adds.
        assertEquals(String.join(" ", names) + " ", shown.toString());
        // Going backwards from the last tab means the first click already moves the pager off page
        // 0, which is where it starts after setup.
        for (int i = tabs.length - 1; i >= 0; i--) {
            home.findViewById(tabs[i]).performClick();
            // The tab's name is the failure message; the expected page index equals the tab's
            // position in the array.
            assertEquals(names[i], i, pager.getCurrentItem());
        }
    }

    /**
     * A home-menu entry text counts as shown once any view under the window's decor view has it.
     */
    private static boolean menuShown(AppMainActivity home) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        // With FIND_VIEWS_WITH_TEXT, views whose text contains the string are collected.
        home.getWindow().getDecorView().findViewsWithText(found, "门禁查询", android.view.View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}
