/*
 * Keeps the launcher icon's numeric badge in step with a stored counter. add reads the counter,
 * increments it, applies it and saves it, while clear resets both the counter and the badge to
 * zero. Any exception is printed and swallowed.
 */
package com.app.push.jpush;

import android.content.Context;

import com.belrador.util.SPBelraDorUtils;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 更新badge (数字角标)
 */
public class BadgeUtil {
    public static final String KEY_SP_BADGE_COUNT = "KEY_SP_BADGE_COUNT"; //保存到sp中的角标数量

    /**
     * 增加badge
     * @param context
     */
    public static void add(Context context){
        try {
            //取出current badge
            int count = SPBelraDorUtils.getInt(context, KEY_SP_BADGE_COUNT, 0);
            //加1
            count ++ ;
            //设置并保存
            ShortcutBadger.applyCount(context, count);
            // The count is saved only after applyCount succeeds, so a failure there leaves the
            // stored value unchanged; for example, a stored 3 becomes a badge of 4 and a stored 4.
            SPBelraDorUtils.putInt(context, KEY_SP_BADGE_COUNT, count);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 清除
     * @param context
     */
    public static void clear(Context context){
        try {
            //设置并保存
            SPBelraDorUtils.putInt(context, KEY_SP_BADGE_COUNT, 0);
            // In clear the counter is reset before the badge call, so it is zero even if that call
            // throws.
            ShortcutBadger.applyCount(context, 0);
        } catch (Exception e){
           e.printStackTrace();
        }
    }

}
