/*
 * Builds a two-part row in code: a title that takes the spare width, and a status text on the
 * right.
 */
package com.belrador.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrador.bean.CourseVideo;

/** One lesson in a course's chapter list: its title and whether it is free, bought or its price. */
public class ChapterItemView extends LinearLayout {
    private final TextView mTitle;
    private final TextView mState;

    public ChapterItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(30, 30, 30, 30);
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.parseColor("#333333"));
        // Width 0 with weight 1 lets the title fill whatever the status text leaves, so a long
        // title wraps instead of pushing the status off the row.
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mState = new TextView(context);
        mState.setTextColor(Color.parseColor("#ff9a0c"));
        addView(mState);
    }

    public void setData(CourseVideo video) {
        setData(video, false);
    }

    /** hidePrice: the lesson belongs to a module without prices (only its title is shown). */
    public void setData(CourseVideo video, boolean hidePrice) {
        mTitle.setText(video.getTitle());
        // The checks run in order: hidden, free, bought, price. A lesson that is both free and
        // bought shows 免费, and an unbought lesson with an empty discounted price shows nothing.
        if (hidePrice) {
            mState.setText("");
        } else if ("1".equals(video.getIsFree())) {
            mState.setText("免费");
        } else if ("1".equals(video.getIsPay())) {
            mState.setText("已购买");
        } else {
            mState.setText(TextUtils.isEmpty(video.getDiscountedPrice()) ? "" : "￥" + video.getDiscountedPrice());
        }
    }
}
