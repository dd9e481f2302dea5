/*
 * Highlights one of two page indicators to match the selected ViewPager page, and hides the
 * pager's edge glow. onPageScrollStateChanged reads the private mLeftEdge and mRightEdge fields by
 * reflection and caches them. After that, each onPageScrolled finishes both effects and shrinks
 * them to zero size. Before the first state change nothing is cached and no glow is cleared.
 */
package com.app.listener;

import android.content.Context;
import android.view.View;

import androidx.core.widget.EdgeEffectCompat;
import androidx.viewpager.widget.ViewPager;

import com.altavio.youxuetong.R;

import java.lang.reflect.Field;

public class ExpressionPageChangeListener implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;

    private View indicatorOne;
    private View indicatorTwo;
    private EdgeEffectCompat left, right;

    public ExpressionPageChangeListener(Context context, ViewPager viewPager, View one, View two) {
        this.viewPager = viewPager;
        this.indicatorOne = one;
        this.indicatorTwo = two;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        if (left != null && right != null) {
            left.finish();
            right.finish();
            left.setSize(0, 0);
            right.setSize(0, 0);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Any page other than 0 highlights the second indicator, so only two states are shown.
        if (position == 0) {
            indicatorOne
                    .setBackgroundResource(R.drawable.chat_banner_facepageindex_background_check);
            indicatorTwo.setBackgroundResource(R.drawable.chat_banner_facepageindex_background1);

        } else {
            indicatorOne.setBackgroundResource(R.drawable.chat_banner_facepageindex_background1);
            indicatorTwo
                    .setBackgroundResource(R.drawable.chat_banner_facepageindex_background_check);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        //这是 获取左右阴影,但是部分机型没有
        try {
            // getDeclaredField only searches the runtime class, so a ViewPager subclass or a
            // missing field throws. The exception is only printed, and the glow is left as is.
            Field leftf = viewPager.getClass().getDeclaredField("mLeftEdge");
            Field rightf = viewPager.getClass().getDeclaredField("mRightEdge");
            if (leftf != null && rightf != null) {
                leftf.setAccessible(true);
                rightf.setAccessible(true);
                left = (EdgeEffectCompat) leftf.get(viewPager);
                right = (EdgeEffectCompat) rightf.get(viewPager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
