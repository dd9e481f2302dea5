/*
 * Walks the app from AppStartActivity the way a device would. After letting each screen settle, it
 * builds whatever activity was started next, pages through the guide, and hands a finished
 * screen's result back to the screen that launched it. When nothing new starts, it prints the last
 * screen's visible texts and renders its window to a PNG. caller and started hold the one pending
 * launch whose result may need delivering.
 */
package com.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;


import com.app.activity.AppStartActivity;
import com.app.testsupport.StandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: starts the backend stand-in, launches AppStartActivity as a phone would, follows the screens it
 * starts (paging through the first-run guide and pressing its last button, as a user does) until one waits for the user, then
 * prints that screen's class and visible texts and writes target/start/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = Robolectric.buildActivity(AppStartActivity.class).setup().get(), caller = null;
        Intent started = null;
        // At most ten screens, so a cycle of starts cannot loop forever.
        for (int step = 0; step < 10; step++) {
            settle();
            // Matched by simple name, with no compile-time reference to the guide class.
            if (screen.getClass().getSimpleName().equals("GuideActivity")) {
                passGuide(screen);
            }
            if (screen.isFinishing() && caller != null && !caller.isFinishing()) {
                // the guide was started for a result: its caller hears how it ended
                shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                // Control returns to the caller, which may now start the next screen; caller is
                // cleared so the result is delivered only once.
                screen = caller;
                caller = null;
                continue;
            }
            // The earliest start not yet read; null means the current screen is waiting for the
            // user.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                break;
            }
            // Every started screen is treated as possibly started for a result; the result is only
            // delivered if that screen later finishes.
            caller = screen;
            started = next;
            // The class is loaded from the intent's component name and set up with that intent, so
            // the screen sees its extras.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        settle();
        System.out.println("screen: " + screen.getClass().getName());
        View decor = screen.getWindow().getDecorView();
        printTexts(decor);
        File png = new File("target/start/screen.png");
        png.getParentFile().mkdirs();
        int w = app.getResources().getDisplayMetrics().widthPixels, h = app.getResources().getDisplayMetrics().heightPixels;
        // The decor is measured and laid out at the full display size before drawing, so the
        // picture has the screen's dimensions.
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Real pixels come from the NATIVE graphics mode set on the class.
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    /** Pages through the first-run guide as a user does and presses the button of its last page. */
    private static void passGuide(Activity guide) throws InterruptedException {
        Resources res = guide.getResources();
        // Ids are looked up by name in the guide's package.
        ViewPager pager = guide.findViewById(res.getIdentifier("guide_viewpager", "id", guide.getPackageName()));
        // Starts at page 1 because page 0 is already shown; each change settles so page callbacks
        // run.
        for (int i = 1; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
            settle();
        }
        // Only a shown button is found, so a button hidden on the last page is not clicked.
        View start = findShown(guide.getWindow().getDecorView(), res.getIdentifier("btn_guide_start", "id", guide.getPackageName()));
        if (start != null) {
            start.performClick();
        }
    }

    private static View findShown(View v, int id) {
        // Searches depth-first and the first match wins; a hidden match is passed over and its
        // children are searched.
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findShown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper through its delayed work, giving background threads time to post theirs. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            // idleFor advances the looper's clock 500 ms and runs the timed work that falls due,
            // while the real sleep gives other threads time to post. Ten rounds give 5 s of looper
            // time and 1 s of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
        }
    }

    private static void printTexts(View v) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // whole.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Buttons are TextViews too, so their labels print; empty text falls back to the hint.
            CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (text != null && text.length() > 0) {
                // An empty EditText prints its hint, marked with "(hint)".
                System.out.println("  " + v.getClass().getSimpleName() + ": " + (t instanceof EditText && t.getText().length() == 0 ? "(hint) " : "") + text);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
