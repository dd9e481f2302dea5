/*
 * Stores an int, a boolean and a long, and reads each back with a default of the same type. A key
 * that is absent yields its default, and remove makes contains false. A list of strings goes
 * through SceneList2String into storage and back through String2SceneList unchanged.
 */
package com.gartatra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SPUtilsTest {

    @Test
    public void readsAValueInTheTypeOfItsDefaultAndListsSurviveAsText() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        SPUtils.put(c, "count", 3);
        SPUtils.put(c, "order", true);
        SPUtils.put(c, "time", 1700000000000L);
        // get returns an Object, so each expected value is compared with the boxed result; the
        // default's type matches the stored type here.
        assertEquals(3, SPUtils.get(c, "count", 0));
        assertEquals(true, SPUtils.get(c, "order", false));
        assertEquals(1700000000000L, SPUtils.get(c, "time", 0L));
        assertEquals("", SPUtils.get(c, "absent", ""));

        SPUtils.remove(c, "count");
        assertFalse(SPUtils.contains(c, "count"));

        ArrayList<String> grades = new ArrayList<String>(Arrays.asList("初一", "初二"));
        SPUtils.put(c, "grades", SPUtils.SceneList2String(grades));
        // The stored text is read back as a String and must parse to an equal list, which for
        // ArrayList also means the same order.
        assertEquals(grades, SPUtils.String2SceneList((String) SPUtils.get(c, "grades", "")));
    }
}
