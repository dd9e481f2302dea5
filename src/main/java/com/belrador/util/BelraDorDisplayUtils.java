/*
 * Builds image options that skip the memory cache, cache on disk, and round corners by the given
 * radius after DisplayUtil.dip2px converts it.
 */
package com.belrador.util;

import com.app.util.DisplayUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class BelraDorDisplayUtils {
    public static DisplayImageOptions getImageOptions(int radious) {
        return new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(DisplayUtil.dip2px(radious))).build();
    }
}
