/*
 * Shows a grid of selectable labels, each a text cell with an optional emoji drawn to the right of
 * its name. Tapping a cell reports its position to the registered listener. It then marks that
 * item as the only focused one in the list and rebinds every row. On that rebind the focused cell
 * gets a rounded grey background and the others get the normal tag background. The focus flag is
 * stored on the list items themselves, so the caller's list and this adapter share the selection
 * state.
 */
package com.zalterix.moments.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.finalteam.toolsfinal.StringUtils;

import com.app.util.DisplayUtil;
import com.altavio.youxuetong.R;
import com.zalterix.moments.bean.LabelGridItem;
import com.zalterix.moments.util.EmojiUtil;

import java.util.List;

public class RecyclerCameraCommentAdapter extends RecyclerView.Adapter<RecyclerCameraCommentAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Held by reference, so the focus flags written on click land on the caller's objects, and the
     * item count follows this list.
     */
    private List<LabelGridItem> mDatas;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTxtTextView;
        TextView mCursor;
        public ViewHolder(View arg0) {
            super(arg0);
        }
    }

    public RecyclerCameraCommentAdapter(Context context, List<LabelGridItem> datats) {
        mInflater = LayoutInflater.from(context);
        mDatas = datats;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    private OnItemClickLitener mOnItemClickLitener;

    /**
     * Must be set before rows are bound: a row bound while no listener is set gets neither a click
     * handler nor any background change.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public RecyclerCameraCommentAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.ms_item_gridview_label, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mTxtTextView = (TextView) view.findViewById(R.id.txt_grid_label);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        viewHolder.mTxtTextView.setText(mDatas.get(i).getLabelGridName());
        viewHolder.mTxtTextView.setTextColor(Color.parseColor("#333333"));
        // Only a non-blank face code loads an emoji. Its resource id comes from EmojiUtil, and the
        // drawable is bounded to half its minimum size, e.g. a 64×48 minimum gives 32×24 bounds.
        if (!StringUtils.isBlank(mDatas.get(i).getFaceCode())) {
            Drawable drwR = context.getResources().getDrawable(EmojiUtil.getEmoji(mDatas.get(i).getFaceCode()));
            drwR.setBounds(0, 0, drwR.getMinimumWidth() / 2, drwR.getMinimumHeight() / 2);// 设置边界
            viewHolder.mTxtTextView.setCompoundDrawables(null, null, drwR, null);// 画在右边
            viewHolder.mTxtTextView.setGravity(Gravity.CENTER);
            viewHolder.mTxtTextView.setText(mDatas.get(i).getLabelGridName());
        } else {
            viewHolder.mTxtTextView.setText(mDatas.get(i).getLabelGridName());
            // Clears any emoji left from an earlier bind, since this holder may be reused from a
            // row that had one.
            viewHolder.mTxtTextView.setCompoundDrawables(null, null, null, null);
        }
        // 如果设置了回调，则设置点击事件
        if (mOnItemClickLitener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(viewHolder.itemView, i);
                    // Clearing every flag before setting the tapped one leaves a single focused
                    // item. notifyDataSetChanged then rebinds all rows, so both the old and the
                    // new focus backgrounds update.
                    for (LabelGridItem labelItem : mDatas) {
                        labelItem.setFocused(false);
                    }
                    mDatas.get(i).setFocused(true);
                    notifyDataSetChanged();
                }
            });
            if (mDatas.get(i).isFocused()) {
                viewHolder.mTxtTextView.setBackgroundDrawable(getDrawable());
            } else {
                viewHolder.mTxtTextView.setBackgroundResource(R.drawable.ms_tag_item_background);
            }
        }
    }

    /**
     * Builds a new rounded drawable on each call: a 0.5dp grey border, a 15dp corner radius and a
     * light grey fill, with dp sizes converted to pixels by DisplayUtil.
     */
    private Drawable getDrawable() {
        //给grirItem设置圆角边框的背景
        int strokeWidth = DisplayUtil.dip2px(0.5f); // 边框宽度
        int roundRadius = DisplayUtil.dip2px(15); // 圆角半径
        int strokeColor = Color.parseColor("#808080"); //边框颜色
        int fillColor = Color.parseColor("#d6d7dc");//内部填充颜色
        GradientDrawable gd = new GradientDrawable();//创建drawable
        gd.setColor(fillColor);
        gd.setCornerRadius(roundRadius);
        gd.setStroke(strokeWidth, strokeColor);
        return gd;
    }
}
