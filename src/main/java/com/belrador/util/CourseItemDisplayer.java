/*
 * Fills a CourseItemViewHolder from either a Course or a Favorite, using the image options and the
 * user VIP flag given to the constructor. Both overloads run the same steps in the same order: a
 * selector background, a fixed overlay image, the thumbnail, a lesson-count overlay, title and
 * teacher, a description line and then the price block. Visibility is set in both branches for
 * most views, while text is only written when its source value is non-empty. The Favorite overload
 * also separates group entries, where isGroup is "1", from single videos and shows different
 * fields for each.
 */
package com.belrador.util;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.app.util.DisplayUtil;
import com.tortator.util.SelectorUtil;
import com.belrador.adapter.CourseItemViewHolder;
import com.belrador.bean.Course;
import com.belrador.bean.Favorite;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CourseItemDisplayer {
    /**
     * Applied to every image this class loads.
     */
    private DisplayImageOptions mOptions;
    //是否是Vip用户
    private String isVip;

    /**
     * The VIP flag is kept as the string passed in and forwarded unchanged to VipHelper.showVip.
     */
    public CourseItemDisplayer(DisplayImageOptions options, String isVip) {
        mOptions = options;
        this.isVip = isVip;
    }

    public void display(CourseItemViewHolder holder, Course course) {
        // The selector background has 5 dp corners and is #f7f7f7 normally, transparent when
        // pressed and white when focused; SelectorUtil builds it.
        int cornerRadius = DisplayUtil.dip2px(5);
        int colorNormal = Color.parseColor("#f7f7f7");
        int colorPressed = Color.TRANSPARENT;
        int colorFocused = Color.WHITE;
        GradientDrawable drawable = SelectorUtil.getDrawable(cornerRadius, colorNormal, colorPressed, colorFocused);
        holder.ivImage.setBackgroundDrawable(drawable);
        // The shade overlay is loaded through the image loader from a fixed drawable URI with the
        // same options as the thumbnail.
        ImageLoader.getInstance().displayImage("drawable://2131230890", holder.ivShade, mOptions);

        if (!TextUtils.isEmpty(course.getBannerSmall())) {
            ImageLoader.getInstance().displayImage(course.getBannerSmall(), holder.ivImage, mOptions);
        }

        // The overlay and the count label are shown or hidden together; for example, a lesson
        // count of "12" produces the text 包含：12节课.
        if (!TextUtils.isEmpty(course.getLessonCount())) {
            holder.tvStudyProgress.setText("包含：" + course.getLessonCount() + "节课");
            holder.ivShade.setVisibility(View.VISIBLE);
            holder.tvStudyProgress.setVisibility(View.VISIBLE);
        } else {
            holder.ivShade.setVisibility(View.GONE);
            holder.tvStudyProgress.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(course.getTitle())) {
            holder.tvTitle.setText(course.getTitle());
        }
        if (!TextUtils.isEmpty(course.getTeacherName())) {
            holder.tvTeacher.setText(course.getTeacherName());
            holder.tvTeacher.setVisibility(View.VISIBLE);
        } else {
            holder.tvTeacher.setVisibility(View.GONE);
        }

        // The description starts from the difficulty name, with null treated as empty.
        String desc = course.getDifficultyName();
        if (desc == null){
            desc = "";
        }
        String formatString = StringFormatUtils.formatScanCount(course.getScanCount());
        // A null result from formatScanCount leaves the count empty; otherwise 人学习 is appended to
        // it.
        String scanCount = formatString == null ? "" : formatString + "人学习";

        if (!"".equals(desc)) {
            desc += "";
        }
        // The count is only joined to a non-empty difficulty name, so difficulty D and formatted
        // count C give "D·C人学习"; with no difficulty, the whole line is hidden even when a count
        // exists.
        if (!"".equals(scanCount) && !"".equals(desc)) {
            desc += "·" + scanCount;
        }

        if (!"".equals(desc)) {
            holder.tvDesc.setVisibility(View.VISIBLE);
            holder.tvDesc.setText(desc);
        } else {
            holder.tvDesc.setVisibility(View.GONE);
        }

        // 根据给定的参数判断是否显示vip
        boolean isShowVip = VipHelper.showVip(isVip, course.getIsFree(), course.getVipPrice(), course.getDiscountedPrice());

        // 设置vip价格的显示和隐藏
        if (isShowVip) {
            // When the VIP price shows, the regular price shrinks to 11 sp dark grey and the
            // original price to 8 sp; the else branch restores 14 sp orange and 13 sp.
            holder.tvVipPrice.setVisibility(View.VISIBLE);
            holder.tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            holder.tvPrice.setTextColor(Color.parseColor("#333333"));
            holder.tvOrigPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            holder.tvOrigPriceLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        } else {
            holder.tvVipPrice.setVisibility(View.GONE);
            holder.tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            holder.tvOrigPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            holder.tvOrigPriceLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            holder.tvPrice.setTextColor(Color.parseColor("#ff9a0c"));
        }

        // A non-numeric price string makes Double.valueOf throw NumberFormatException; numbers get
        // two decimals in the default locale, so "12.5" shows as VIP￥12.50.
        if (!TextUtils.isEmpty(course.getVipPrice())) {
            holder.tvVipPrice.setText("VIP￥" + String.format("%1$.2f", Double.valueOf(course.getVipPrice())));
        }

        // A free flag of "1" takes priority over any discounted price; otherwise an empty
        // discounted price leaves tvPrice unchanged.
        if ("1".equals(course.getIsFree())) {
            holder.tvPrice.setText("免费");
        } else {
            if (!TextUtils.isEmpty(course.getDiscountedPrice())) {
                holder.tvPrice.setText("￥" + String.format("%1$.2f", Double.valueOf(course.getDiscountedPrice())));
            }
        }
        if (!TextUtils.isEmpty(course.getOriginalPrice())) {
            // The same original-price text goes into tvOrigPrice and tvOrigPriceLine, whose sizes
            // were set together above.
            holder.tvOrigPrice.setText("￥" + String.format("%1$.2f", Double.valueOf(course.getOriginalPrice())));
            holder.tvOrigPriceLine.setText("￥" + String.format("%1$.2f", Double.valueOf(course.getOriginalPrice())));
        }
    }

    /**
     * Follows the Course overload's layout rules, but shows group favorites and single-video
     * favorites differently.
     */
    public void display(CourseItemViewHolder holder, Favorite course) {
        int cornerRadius = DisplayUtil.dip2px(5);
        int colorNormal = Color.parseColor("#f7f7f7");
        int colorPressed = Color.TRANSPARENT;
        int colorFocused = Color.WHITE;
        GradientDrawable drawable = SelectorUtil.getDrawable(cornerRadius, colorNormal, colorPressed, colorFocused);
        holder.ivImage.setBackgroundDrawable(drawable);
        ImageLoader.getInstance().displayImage("drawable://2131230890", holder.ivShade, mOptions);

        // Only group favorites show the lesson-count overlay; single videos always hide it.
        if ("1".equals(course.getIsGroup()) && !TextUtils.isEmpty(course.getLessonCount())) {
            holder.tvStudyProgress.setText("包含：" + course.getLessonCount() + "节课");
            holder.ivShade.setVisibility(View.VISIBLE);
            holder.tvStudyProgress.setVisibility(View.VISIBLE);
        } else {
            holder.ivShade.setVisibility(View.GONE);
            holder.tvStudyProgress.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(course.getBannerSmall())) {
            ImageLoader.getInstance().displayImage(course.getBannerSmall(), holder.ivImage, mOptions);
        }
        // A single video with a title shows that title as the main title and its group title as a
        // second line; otherwise the group title becomes the main title and the second line is
        // hidden.
        if (!"1".equals(course.getIsGroup()) && !TextUtils.isEmpty(course.getVideoTitle())) {
            if (!TextUtils.isEmpty(course.getVideoTitle())) {
                holder.tvTitle.setText(course.getVideoTitle());
            }
            if (!TextUtils.isEmpty(course.getGroupTitle())) {
                holder.tvVideoTitle.setText(course.getGroupTitle());
                holder.tvVideoTitle.setVisibility(View.VISIBLE);
            }
        } else {
            if (!TextUtils.isEmpty(course.getGroupTitle())) {
                holder.tvTitle.setText(course.getGroupTitle());
            }
            holder.tvVideoTitle.setVisibility(View.GONE);
        }

        // The teacher name only appears for single-video favorites.
        if (!"1".equals(course.getIsGroup()) && !TextUtils.isEmpty(course.getTeacherName())) {
            holder.tvTeacher.setText(course.getTeacherName());
            holder.tvTeacher.setVisibility(View.VISIBLE);
        } else {
            holder.tvTeacher.setVisibility(View.GONE);
        }

        // The description and price rules from here on match the Course overload step for step.
        String desc = course.getDifficultyName();
        if (desc == null){
            desc = "";
        }
        String s = StringFormatUtils.formatScanCount(course.getScanCount());
        String scanCount = s == null ? "" : s + "人学习";

        if (!"".equals(desc)) {
            desc += "";
        }
        if (!"".equals(scanCount) && !"".equals(desc)) {
            desc += "·" + scanCount;
        }

        if (!"".equals(desc)) {
            holder.tvDesc.setVisibility(View.VISIBLE);
            holder.tvDesc.setText(desc);
        } else {
            holder.tvDesc.setVisibility(View.GONE);
        }



        // 根据给定的参数判断是否显示vip
        boolean isShowVip = VipHelper.showVip(isVip, course.getIsFree(), course.getVipPrice(), course.getDiscountedPrice());

        // 设置vip价格的显示和隐藏
        if (isShowVip) {
            holder.tvVipPrice.setVisibility(View.VISIBLE);
            holder.tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            holder.tvPrice.setTextColor(Color.parseColor("#333333"));
            holder.tvOrigPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            holder.tvOrigPriceLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        } else {
            holder.tvVipPrice.setVisibility(View.GONE);
            holder.tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            holder.tvPrice.setTextColor(Color.parseColor("#ff9a0c"));
            holder.tvOrigPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            holder.tvOrigPriceLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }

        if (!TextUtils.isEmpty(course.getVipPrice())) {
            holder.tvVipPrice.setText("VIP￥" + String.format("%1$.2f", Double.valueOf(course.getVipPrice())));
        }

        if ("1".equals(course.getIsFree())) {
            holder.tvPrice.setText("免费");
        } else {
            if (!TextUtils.isEmpty(course.getDiscountedPrice())){
                holder.tvPrice.setText("￥" + String.format("%1$.2f", Double.valueOf(course.getDiscountedPrice())));
            }
        }

        if (!TextUtils.isEmpty(course.getOriginalPrice())){
            holder.tvOrigPrice.setText("￥" + String.format("%1$.2f", Double.valueOf(course.getOriginalPrice())));
            holder.tvOrigPriceLine.setText("￥" + String.format("%1$.2f", Double.valueOf(course.getOriginalPrice())));
        }


    }
}
