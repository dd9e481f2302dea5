/*
 * Holds the widgets of one course list row, looked up once by the constructor, so an adapter can
 * keep it as a view tag and fill the public fields directly on each bind.
 */
package com.belrador.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavio.youxuetong.R;

public class CourseItemViewHolder
{
    public View divider;
    public View topSpaceExtra, bottomSpaceExtra;
    public ImageView ivShade;
    public TextView tvStudyProgress;
    public ImageView ivImage;
    public TextView tvTitle, tvVideoTitle, tvTeacher, tvDesc;
    public TextView tvPrice, tvOrigPrice, tvOrigPriceLine, tvVipPrice;

    /**
     * Expects a view inflated from a layout with these ids; an id missing from that layout leaves
     * its field null.
     */
    public CourseItemViewHolder(View view)
    {
        divider = view.findViewById(R.id.divider);
        topSpaceExtra = view.findViewById(R.id.top_space_extra);
        bottomSpaceExtra = view.findViewById(R.id.bottom_space_extra);
        ivShade = (ImageView) view.findViewById(R.id.iv_shade);
        tvStudyProgress = (TextView) view.findViewById(R.id.tv_studyProgress);
        ivImage = (ImageView) view.findViewById(R.id.iv_image);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvVideoTitle = (TextView) view.findViewById(R.id.tv_videoTitle);
        tvTeacher = (TextView) view.findViewById(R.id.tv_teacher);
        tvDesc = (TextView) view.findViewById(R.id.tv_desc);
        tvPrice = (TextView) view.findViewById(R.id.tv_price);
        tvOrigPrice = (TextView) view.findViewById(R.id.tv_origPrice);
        tvOrigPriceLine = (TextView) view.findViewById(R.id.tv_origPriceLine);
        tvVipPrice = (TextView) view.findViewById(R.id.tv_vipPrice);
    }
}
