/*
 * Checks that both module group views rebuild, rather than append, when the same module list is
 * set twice: the child count after the first setModuleList must equal the count after the second.
 * Modules 101 to 103 come from Module.getModule, and the type 1 view takes a second argument of 4
 * on both calls.
 */
package com.pelvavik.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.pelvavik.bean.Module;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home screen's module groups. */
@RunWith(RobolectricTestRunner.class)
public class ModuleGroupViewsTest {

    /** A second module list, as after the menu loads again, replaces the rows shown instead of adding to them. */
    @Test
    public void type2SecondListReplacesTheRows() {
        // The view needs only a live Activity as its context.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Type2ModuleGroupView view = new Type2ModuleGroupView(host);
        List<Module> modules = Arrays.asList(Module.getModule(101), Module.getModule(102), Module.getModule(103));
        view.setModuleList(modules);
        // The rows made by one list of three modules; the second call must leave the same number.
        int rows = view.getChildCount();
        view.setModuleList(modules);
        assertEquals(rows, view.getChildCount());
    }

    @Test
    public void type1SecondListReplacesTheRows() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Type1ModuleGroupView view = new Type1ModuleGroupView(host);
        List<Module> modules = Arrays.asList(Module.getModule(101), Module.getModule(102), Module.getModule(103));
        // The same argument 4 is passed both times, so only the repeat can change the count.
        view.setModuleList(modules, 4);
        int rows = view.getChildCount();
        view.setModuleList(modules, 4);
        assertEquals(rows, view.getChildCount());
    }
}
