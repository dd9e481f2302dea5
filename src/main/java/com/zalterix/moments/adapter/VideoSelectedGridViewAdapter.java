/*
 * Draws a grid of numbered video cells: each is a circle showing the video's sort number, with a
 * small 新 badge at the top left for new videos. Cell size comes from the screen in one of two
 * modes. The default mode divides the screen width, and the horizontal mode divides a fraction of
 * the screen height. Views are built in code on first use and reused through a ViewHolder. Each
 * bind replaces the circle's background through SelectorUtil, based on the selected flag and the
 * mode, and shows or hides the badge. Set the mode before the grid creates cells, because their
 * size is fixed at creation.
 */
package com.zalterix.moments.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.util.DisplayUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;
import com.zalterix.moments.bean.EngVideo;

import java.util.List;

public class VideoSelectedGridViewAdapter extends BaseAdapter {

    /**
     * The mode flag sets the size only of cells created after it changes, but it is read again for
     * colours on every bind.
     */
    public boolean isHorizontal() {
        return isHorizontal;
    }

    public void setHorizontal(boolean horizontal) {
        isHorizontal = horizontal;
    }

    private Context context;

    private List<EngVideo> engVideoList;
    private boolean isHorizontal;

    public VideoSelectedGridViewAdapter(Context context, List<EngVideo> engVideoList) {
        this.context = context;
        this.engVideoList = engVideoList;
    }

    @Override
    public int getCount() {
        return engVideoList.size();
    }

    @Override
    public Object getItem(int position) {
        return engVideoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            int measureWidth;
            if (!isHorizontal) {
                // Default mode fits five cells into the screen width left after 110dp, e.g. 1080px
                // at density 3 gives (1080 − 330) / 5 = 150px.
                measureWidth = (DisplayUtil.getDisplayMetrics().widthPixels - DisplayUtil.dip2px(110)) / 5;
            } else {
                // Horizontal mode fits four cells into 1/2.5 of the screen height after 70dp, e.g.
                // 1920px at density 3 gives (768 − 210) / 4 = 139px, since integer division drops
                // the .5.
                measureWidth = ((int)(DisplayUtil.getDisplayMetrics().heightPixels/2.5) - DisplayUtil.dip2px(70))
                        / 4;
            }
            int strokeWidth = DisplayUtil.dip2px(0.5f); // 边框宽度
            // A radius of half the side turns the square text view into a circle.
            int roundRadius = measureWidth / 2; // 圆角半径
            int strokeColor = Color.parseColor("#cccccc");//边框颜色
            int valuesColor = context.getResources().getColor(R.color.white);//内部填充颜色
            GradientDrawable gd = new GradientDrawable();//创建drawable
            gd.setColor(valuesColor);
            gd.setCornerRadius(roundRadius);
            gd.setStroke(strokeWidth, strokeColor);

            RelativeLayout linearLayout = new RelativeLayout(context);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams
                    (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The number view is a square with the computed side, centred in its cell.
            params.height = measureWidth;
            params.width = measureWidth;
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            TextView textGridVideo = new TextView(context);
            textGridVideo.setPadding(DisplayUtil.dip2px(8), DisplayUtil.dip2px(8),
                    DisplayUtil.dip2px(8), DisplayUtil.dip2px(8));
            textGridVideo.setTextColor(
                    ContextCompat.getColor(context, R.color.item_profile_edit));
            textGridVideo.setTextSize(16);
            textGridVideo.setBackgroundDrawable(gd);
            textGridVideo.setSingleLine();
            textGridVideo.setEllipsize(TextUtils.TruncateAt.END);
            textGridVideo.setGravity(Gravity.CENTER);
            textGridVideo.setId(1);
            linearLayout.addView(textGridVideo, params);

            // The badge is a fixed 20dp square on the left edge, and a 20dp corner radius on that
            // square rounds it fully.
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                    DisplayUtil.dip2px(20), DisplayUtil.dip2px(20));
            params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.topMargin = DisplayUtil.dip2px(8);
            TextView textGridNew = new TextView(context);
            GradientDrawable gdNew = new GradientDrawable();//创建drawable
            gdNew.setColor(context.getResources().getColor(R.color.mesage_score_yellow));
            gdNew.setCornerRadius(DisplayUtil.dip2px(20));
            gdNew.setStroke(0, strokeColor);
            textGridNew.setBackgroundDrawable(gdNew);
            textGridNew.setText("新");
            textGridNew.setTextColor(ContextCompat.getColor(context , R.color.white));
            textGridNew.setTextSize(11);
            textGridNew.setGravity(Gravity.CENTER);
            linearLayout.addView(textGridNew, params1);

            convertView = linearLayout;
            viewHolder.textGridVideo = textGridVideo;
            viewHolder.textGridNew = textGridNew;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        int textWidth;
        // Appending to an empty string turns the sort number into text, e.g. 7 becomes "7".
        viewHolder.textGridVideo.setText(engVideoList.get(position).getSortNum() + "");
        // Uses the cell-size formula with twice the divisor, so the value is about half the side,
        // e.g. 75px in the 150px example and 69px in the 139px one. It is recomputed on every bind
        // from the current mode.
        if (!isHorizontal) {
            textWidth = (DisplayUtil.getDisplayMetrics().widthPixels - DisplayUtil.dip2px(110)) / 10;
        }  else {
            textWidth = (
                    (int)(DisplayUtil.getDisplayMetrics().heightPixels/2.5) - DisplayUtil.dip2px(70)
            ) / 8;
        }
        // A selected cell gets a 1dp green border and green text; horizontal mode uses a
        // transparent fill instead of white.
        if (engVideoList.get(position).isSelected()) {
            // 设置主题色
            if (!isHorizontal) {
                viewHolder.textGridVideo.setBackgroundDrawable(SelectorUtil.getDrawable(
                        textWidth,
                        context.getResources().getColor(R.color.white),
                        DisplayUtil.dip2px(1),
                        Color.parseColor("#3cad6b")));
                viewHolder.textGridVideo.setTextColor(
                        ContextCompat.getColor(context, R.color.green_alphabet_normal));
            } else {
                viewHolder.textGridVideo.setBackgroundDrawable(SelectorUtil.getDrawable(
                        textWidth,
                        context.getResources().getColor(R.color.transparent),
                        DisplayUtil.dip2px(1),
                        Color.parseColor("#3cad6b")));
                viewHolder.textGridVideo.setTextColor(
                        ContextCompat.getColor(context, R.color.green_alphabet_normal));
            }
        } else {
            // 撤销主题色
            if (!isHorizontal) {
                // An unselected cell gets a 0.5dp border. Default mode uses a light border and the
                // normal text colour on white. Horizontal mode uses a darker border and light text
                // on a transparent fill.
                viewHolder.textGridVideo.setBackgroundDrawable(SelectorUtil.getDrawable(
                        textWidth,
                        context.getResources().getColor(R.color.white),
                        DisplayUtil.dip2px(0.5f),
                        Color.parseColor("#cccccc")));
                viewHolder.textGridVideo.setTextColor(
                        ContextCompat.getColor(context, R.color.item_profile_edit));
            } else {
                viewHolder.textGridVideo.setBackgroundDrawable(SelectorUtil.getDrawable(
                        textWidth,
                        context.getResources().getColor(R.color.transparent),
                        DisplayUtil.dip2px(0.5f),
                        Color.parseColor("#595959")));
                viewHolder.textGridVideo.setTextColor(Color.parseColor("#dddedd"));
            }
        }
        // The badge is hidden rather than removed, so a recycled cell only toggles it to match
        // each item.
        if (engVideoList.get(position).isNew()) {
            viewHolder.textGridNew.setVisibility(View.VISIBLE);
        } else {
            viewHolder.textGridNew.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        private TextView textGridVideo;
        private TextView textGridNew;
    }
}
