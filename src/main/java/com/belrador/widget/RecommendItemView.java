/*
 * Renders one recommended group: a title, then one inflated item_course row per course, filled by
 * CourseItemDisplayer. A tap on a row opens CourseDetailActivity with the shared
 * BelraDorActivity.MODULE_DATA.
 */
package com.belrador.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.belrador.activity.BelraDorActivity;
import com.belrador.activity.CourseDetailActivity;
import com.belrador.adapter.CourseItemViewHolder;
import com.belrador.bean.Course;
import com.belrador.bean.Recommend;
import com.belrador.util.BelraDorDisplayUtils;
import com.belrador.util.CourseItemDisplayer;

/** A recommended group on the course home page: its name over its courses; a course opens its detail. */
public class RecommendItemView extends LinearLayout {

    public RecommendItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setRecommendCourse(Recommend.RecommendCourse recommendCourse) {
        // Clears earlier rows, so the same view can take a new group without piling up children.
        removeAllViews();
        TextView title = new TextView(getContext());
        title.setText(recommendCourse.getName());
        title.setTextColor(Color.parseColor("#333333"));
        title.setPadding(30, 30, 30, 10);
        addView(title);
        // One displayer serves every row of the group. It takes the VIP flag from MODULE_DATA as
        // it is when this method runs, so a later change shows only after the group is set again.
        CourseItemDisplayer displayer = new CourseItemDisplayer(BelraDorDisplayUtils.getImageOptions(5), BelraDorActivity.MODULE_DATA.isVip);
        for (final Course course : recommendCourse.getRecommentGroupList()) {
            View item = View.inflate(getContext(), R.layout.item_course, null);
            displayer.display(new CourseItemViewHolder(item), course);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // course is final, so each listener keeps its own course. MODULE_DATA is read
                    // when the tap happens.
                    CourseDetailActivity.actionStart(getContext(), course.getId(), BelraDorActivity.MODULE_DATA);
                }
            });
            addView(item);
        }
    }
}
