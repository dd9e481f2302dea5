/*
 * Shows a list of class names in which the entry flagged as checked is drawn in green text with
 * its cursor label visible. The other entries use black text with the cursor hidden. The selection
 * lives in the checked flags of the shared list. A tap, or a call to performOnclickItem, clears
 * every flag, sets one, and rebinds all rows.
 */
package com.zalterix.moments.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altavio.youxuetong.R;
import com.zalterix.moments.entity.ItemClass;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater mInflater;
    private List<ItemClass> mDatas;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTxtTextView;
        TextView mCursor;
        public ViewHolder(View arg0) {
            super(arg0);
        }
    }

    public RecyclerViewAdapter(Context context, List<ItemClass> datats) {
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

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public RecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.ms_item_grade_class, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mTxtTextView = (TextView) view.findViewById(R.id.txt_grade_name);
        viewHolder.mCursor = (TextView) view.findViewById(R.id.txt_cursor);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        viewHolder.mTxtTextView.setText(mDatas.get(i).getClassName());
        // The cursor view carries the same name text. It is hidden with INVISIBLE rather than
        // GONE, so a row keeps its size whether it is checked or not.
        viewHolder.mCursor.setText(mDatas.get(i).getClassName());
        if (mDatas.get(i).isChecked()) {
            ColorStateList state = context.getResources().getColorStateList(R.color.txt_green);
            viewHolder.mTxtTextView.setTextColor(state);
            viewHolder.mCursor.setVisibility(View.VISIBLE);
        } else {
            ColorStateList state = context.getResources().getColorStateList(R.color.horizontal_txt_black);
            viewHolder.mTxtTextView.setTextColor(state);
            viewHolder.mCursor.setVisibility(View.INVISIBLE);
        }
        // 如果设置了回调，则设置点击事件
        if (mOnItemClickLitener != null) {
            // Rows get no click handler unless a listener was registered; in that case selection
            // can change only through performOnclickItem.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before the flags change, so during the callback the
                    // previously checked item is still marked.
                    mOnItemClickLitener.onItemClick(viewHolder.itemView, i);
                    for (ItemClass item : mDatas) {
                        item.setChecked(false);
                    }
                    mDatas.get(i).setChecked(true);
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Selects an item from code without calling the click listener. Positions at or past the list
     * size are ignored, e.g. position 5 in a 5-item list returns early.
     */
    public void performOnclickItem(int position) {
        if (position >= mDatas.size()) {
            return;
        }
        for (ItemClass item : mDatas) {
            item.setChecked(false);
        }
        mDatas.get(position).setChecked(true);
        notifyDataSetChanged();
    }
}
