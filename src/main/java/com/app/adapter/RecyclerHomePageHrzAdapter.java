/*
 * Binds a horizontal RecyclerView of home-page module tiles, each an icon above a label inside a
 * bordered 100dp square. onCreateViewHolder builds the views in code with no layout XML and stores
 * them in the ViewHolder; onBindViewHolder then sizes, styles and fills them on every bind. A tap
 * reports the position to OnItemClickLitener, marks only that LabelGridItem as focused and redraws
 * every tile.
 */
package com.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.fragment.HomePageFragment;
import com.app.util.DisplayUtil;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;
import com.zalterix.moments.bean.LabelGridItem;

import java.util.Iterator;
import java.util.List;

public class RecyclerHomePageHrzAdapter extends RecyclerView.Adapter<RecyclerHomePageHrzAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private List<LabelGridItem> mDatas;
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
    private OnItemClickLitener mOnItemClickLitener;
    private Context context;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public RecyclerHomePageHrzAdapter(Context context, List<LabelGridItem> datas) {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
        this.context = context;
    }

    /**
     * item数目
     */
    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * 创建View，被LayoutManager所用
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // The outer RelativeLayout centres the fixed-size inner column; it becomes itemView, which
        // receives the click listener.
        RelativeLayout layout = new RelativeLayout(context);
        layout.setGravity(Gravity.CENTER);


        LinearLayout linnearlayout = new LinearLayout(context);
        linnearlayout.setOrientation(LinearLayout.VERTICAL);
        linnearlayout.setGravity(Gravity.CENTER);


        ImageView img_label =new ImageView(context);

        TextView ivAvatar = new TextView(context);





        linnearlayout.addView(img_label);
        linnearlayout.addView(ivAvatar);
        layout.addView(linnearlayout);
        ViewHolder holder = new ViewHolder(layout);
        holder.mTxtTextView = ivAvatar;
        holder.mLinnearlayout=linnearlayout;
        holder.mImageView=img_label;

        return holder;
    }

    /**
     * 设置值
     */
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {


        // Layout params and styling are applied on every bind rather than at creation, so a
        // recycled holder always gets the same size and border.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = DisplayUtil.dip2px(100);
        layoutParams.width = DisplayUtil.dip2px(100);
        viewHolder.mLinnearlayout.setLayoutParams(layoutParams);


        //边框线
        viewHolder.mLinnearlayout.setBackgroundDrawable(SelectorUtil.getDrawable(4,
                ContextCompat.getColor(context, R.color.white), DisplayUtil.dip2px(1f),
                ContextCompat.getColor(context, R.color.word_read_divier)));

        LinearLayout.LayoutParams layoutParams_text = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams_text.topMargin=DisplayUtil.dip2px(2);

        LinearLayout.LayoutParams layoutParams_Img = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams_Img.topMargin=DisplayUtil.dip2px(6);
        viewHolder.mImageView.setLayoutParams(layoutParams_Img);
        // The icon comes from HomePageFragment's teacher or student array depending on whether the
        // role type is "1". The item's getId is used as an index, so every id must be in range for
        // both arrays.
        if("1".equals(RequestUtil.getRoleType())){
            viewHolder.mImageView.setImageResource(HomePageFragment.engModulePicTea[mDatas.get(position).getId()]);
        }else{
            viewHolder.mImageView.setImageResource(HomePageFragment.engModulePicStu[mDatas.get(position).getId()]);

        }

        viewHolder.mTxtTextView.setGravity(Gravity.CENTER);
        viewHolder.mTxtTextView.setLayoutParams(layoutParams_text);
        viewHolder.mTxtTextView.setText(mDatas.get(position).getLabelGridName());
        viewHolder.mTxtTextView.setTextColor(Color.parseColor("#333333"));
        viewHolder.mTxtTextView.setTextSize(13);
        // 如果设置了回调，则设置点击事件
        if (mOnItemClickLitener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(viewHolder.itemView, position);
                    // Clears focus on every item and then sets it on the tapped one, so at most
                    // one item ends up focused. notifyDataSetChanged then rebinds all tiles.
                    for (Iterator<LabelGridItem> iterator = mDatas.iterator(); iterator.hasNext();) {
                        LabelGridItem labelItem = (LabelGridItem) iterator.next();
                        labelItem.setFocused(false);
                    }
                    mDatas.get(position).setFocused(true);
                    notifyDataSetChanged();
                }
            });

        }

    }
    private Drawable getDrawable(){
        int stroke = DisplayUtil.dip2px(0.5f);
        int cornor = DisplayUtil.dip2px(15);
        int strokeColor = Color.parseColor("#808080");//边框颜色
        int fillColor = Color.parseColor("#d6d7dc");//内部填充颜色
        GradientDrawable gd = new GradientDrawable();//创建drawable
        gd.setColor(fillColor);
        gd.setCornerRadius(cornor);
        gd.setStroke(stroke, strokeColor);
        return gd;

    }

    /**
     * The fields are filled by onCreateViewHolder right after construction, not by this
     * constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mLinnearlayout;
        ImageView mImageView;
        TextView mTxtTextView;
        TextView mCursor;

        public ViewHolder(View view) {
            super(view);
        }
    }

}
