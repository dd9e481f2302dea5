/*
 * Builds Android state-dependent styling in code: StateListDrawables for backgrounds,
 * ColorStateLists for text colors, and one helper that lays out and styles a TextView as a button.
 * The drawable path runs createSelector or createSelectorColorValue through getDrawable, which
 * makes one rounded GradientDrawable per state, and then through getSelector, which joins the two
 * into a pressed/normal selector. In every selector or color list built here, Android uses the
 * first entry whose state set matches, so the order of entries decides the result.
 */
package com.tortator.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * 有关shape 及selector的相关工具类
 */
public class SelectorUtil {
  
    /**
     * 为一个按钮或其他设置背景selector
     * @param m 当前的按钮或者其他控件
     * @param bgId 未选中时的背景
     * @param selectedBgId 选中时的背景
     */
    public static void setSelectorDrawable(CheckBox m , Drawable bgId, Drawable selectedBgId){
        StateListDrawable drawable = new StateListDrawable();
        // A negative attribute means the state must be absent, so the two entries split checked
        // from unchecked with no overlap.
        drawable.addState(
                new int[]{android.R.attr.state_checked},selectedBgId
        );
        drawable.addState(
                new int[]{-android.R.attr.state_checked},bgId
        );
        m.setBackgroundDrawable(drawable);
    }
    /**
     *设置选择器  颜色
     */
    public static void setSelectorColor(TextView m,int pressedColor,int normalColor){
        // colors[i] pairs with states[i]: not pressed gives normalColor, pressed gives
        // pressedColor, and the empty set at the end matches any state.
        int[] colors = new int[] {normalColor, pressedColor,
                normalColor};
        int[][] states = new int[3][];
        states[0] = new int[] {-android.R.attr.state_pressed };
        states[1] = new int[] { android.R.attr.state_pressed };
        states[2] = new int[] {};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        m.setTextColor(colorStateList);
    }
    /**
     * Resolves four color resource ids and maps them by first match. Pressed and enabled gives
     * pressed; enabled and focused gives focused; enabled alone gives normal; disabled but focused
     * gives focused; disabled and unfocused in a focused window gives unable; anything else gives
     * normal. For example, a disabled button with no focus on the active screen shows the unable
     * color.
     */
    public static ColorStateList createColorStateList(Context context,int normal, int pressed, int focused, int unable) {
        int normalColor = ContextCompat.getColor(context, normal);
        int pressedColor = ContextCompat.getColor(context, pressed);
        int focusedColor = ContextCompat.getColor(context, focused);
        int unableColor = ContextCompat.getColor(context, unable);
        return new ColorStateList(new int[][]{
                // 按下
                new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                // 聚焦
                new int[]{android.R.attr.state_enabled, android.R.attr.state_focused},
                // 可点击
                new int[]{android.R.attr.state_enabled},
                // 获得焦点
                new int[]{android.R.attr.state_focused},
                // 窗口获得焦点
                new int[]{android.R.attr.state_window_focused},
                // 默认状态
                new int[]{}
        }, new int[]{pressedColor, focusedColor, normalColor, focusedColor, unableColor, normalColor});
    }
    /**
     * In this two-color variant a focused enabled view also takes the pressed color, so focus and
     * touch look alike; a disabled view falls through to the empty set and keeps the normal color.
     */
    public static ColorStateList createColorStateList(Context context,int normal, int pressed) {
        int normalColor = ContextCompat.getColor(context, normal);
        int pressedColor = ContextCompat.getColor(context, pressed);
        return new ColorStateList(new int[][]{
                // 按下
                new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                // 聚焦
                new int[]{android.R.attr.state_enabled, android.R.attr.state_focused},
                // 可点击
                new int[]{android.R.attr.state_enabled},
                // 默认状态
                new int[]{}
        }, new int[]{pressedColor, pressedColor, normalColor, normalColor});
    }

    /**
     * Uses the same state table as the two-resource version, but the arguments are already color
     * values, so no resource lookup happens.
     */
    public static ColorStateList createColorStateListColorValue(Context context,int normalColor, int pressedColor) {
        return new ColorStateList(new int[][]{
                // 按下
                new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                // 聚焦
                new int[]{android.R.attr.state_enabled, android.R.attr.state_focused},
                // 可点击
                new int[]{android.R.attr.state_enabled},
                // 默认状态
                new int[]{}
        }, new int[]{pressedColor, pressedColor, normalColor, normalColor});
    }
    /**
     * normal and pressed are color resource ids. Both backgrounds share the corner radius; the
     * pressed one adds a 1-pixel stroke in its own fill color, so its outline matches its fill.
     */
    public static StateListDrawable createSelector(Context context,
                                                          int normal, int pressed, int cornerRadius) {
        int normalColor = ContextCompat.getColor(context, normal);//设置颜色
        int pressedColor = ContextCompat.getColor(context, pressed);
        Drawable normalBackground = getDrawable(cornerRadius, normalColor, 0, normalColor);
        Drawable pressedBackground = getDrawable(cornerRadius, pressedColor, 1, pressedColor);
        return getSelector(normalBackground, pressedBackground);
    }
    /**
     * Sets layout params, text, text color, text size, centered gravity and a pressed/normal
     * rounded background on tv. In the RelativeLayout branch, rule is the verb given to addRule; a
     * nonzero rule2 is passed as its anchor, while zero calls the one-argument form. The
     * LinearLayout branch ignores both rules. textSize goes through setTextSize(float), which
     * reads it in scaled pixels.
     */
    @SuppressLint("WrongConstant")
    public static void setSureTextView(TextView tv, boolean isRelative, int w, int h,
                                       int marginLeft, int marginRight, int marginTop, int marginBottom,
                                       int rule, int rule2, String str, int textColor, int textSize, Context context,
                                       int normal, int pressed, int cornerRadius){
        if(isRelative){//相对布局
            RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(w, h);
            layoutParams.leftMargin=marginLeft;
            layoutParams.rightMargin=marginRight;
            layoutParams.topMargin=marginTop;
            layoutParams.bottomMargin=marginBottom;
            if (rule2 != 0){
                layoutParams.addRule(rule, rule2);
            }else{
                layoutParams.addRule(rule);
            }
            tv.setLayoutParams(layoutParams);
        }else{ //线性布局
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, h);
            layoutParams.leftMargin=marginLeft;
            layoutParams.rightMargin=marginRight;
            layoutParams.topMargin=marginTop;
            layoutParams.bottomMargin=marginBottom;
            tv.setLayoutParams(layoutParams);
        }
        tv.setText(str);
        tv.setTextColor(textColor);
        tv.setTextSize(textSize);
        // normal, pressed and cornerRadius go straight to createSelector, so they must be color
        // resource ids and a pixel radius.
        tv.setBackgroundDrawable(createSelector(context, normal, pressed, cornerRadius));
        tv.setGravity(Gravity.CENTER);

    }
    public static StateListDrawable createSelectorColorValue(Context context,
                                                        int normalColor, int pressedColor, int cornerRadius) {
        Drawable normalBackground = getDrawable(cornerRadius, normalColor, 0, normalColor);
        Drawable pressedBackground = getDrawable(cornerRadius, pressedColor, 1, pressedColor);
        return getSelector(normalBackground, pressedBackground);
    }

    /**
     * The pressed entry must come first: the empty set matches every state, so if it were added
     * first, the pressed background would never show.
     */
    public static StateListDrawable getSelector(Drawable normalBackground,
                                                Drawable pressedBackground) {
        StateListDrawable bg = new StateListDrawable();

        bg.addState(new int[]{android.R.attr.state_pressed}, pressedBackground);
        bg.addState(new int[]{}, normalBackground);
        return bg;
    }

    /**
     * radius and strokeWidth are in pixels; the fill and stroke colors are set separately.
     */
    public static GradientDrawable getDrawable(int radius, int color, int strokeWidth,
                                               int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

}
