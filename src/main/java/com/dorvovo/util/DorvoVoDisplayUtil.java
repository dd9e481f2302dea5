/*
 * Static helpers for the programme screens: image loader options with rounded corners, the screen
 * width from display metrics, and the status bar height.
 */
package com.dorvovo.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

import com.app.util.DisplayUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/** Sizes and image options of the audio programme screens. */
public class DorvoVoDisplayUtil {

    /** Rounded corners of radius dp, cached in memory and on disk. */
    public static DisplayImageOptions getImageOptions(int radius) {
        // The radius is given in dp and converted to pixels by DisplayUtil.dip2px before the
        // rounded displayer is built.
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(DisplayUtil.dip2px(radius))).build();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // Once the window is laid out, the visible frame's top equals the status bar height.
        // Before layout, or with no status bar, it is 0, so the system dimen is read instead, and
        // 0 is returned when that dimen is missing.
        if (frame.top > 0) {
            return frame.top;
        }
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
