/*
 * A horizontal row of equal-width tabs separated by thin dividers, built from an array of titles.
 * Each tab stores its array index. Clicks and setSelected compare against that index to mark one
 * tab selected, and a click is then passed to an optional listener. updateTabText uses the same
 * index to find a tab and rename it.
 */
package com.app.widget.pagetabview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.app.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class PageTabView extends LinearLayout implements View.OnClickListener{
    OnItemClickListener mOnItemClickListener;
    /**
     * Holds only the tab views, not the dividers, in array order.
     */
    List<PageTabItemView> mItemViews = new ArrayList<>();

    public PageTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public PageTabView(Context context) {
        this(context, null);
    }

    public PageTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setData(String[] categories) {
        mItemViews.clear();
        // For 3 titles the children are tab, divider, tab, divider, tab. The tab indexes stay 0, 1
        // and 2 whatever their child position.
        for (int i = 0; i < categories.length; i++) {
            if(i>0){
                addDivider();
            }
            PageTabItemView itemView = new PageTabItemView(getContext());
            // Zero width with weight 1 makes the tabs share equally the width left after the
            // fixed-width dividers.
            LayoutParams layoutParams = new LayoutParams( 0, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.weight =1;
            itemView.setLayoutParams(layoutParams);
            itemView.setText(i,categories[i]);
            itemView.setOnClickListener(this);
            mItemViews.add(itemView);
            addView(itemView);
        }
        // The first tab starts selected; with an empty array there are no tabs and nothing is
        // marked.
        setSelected(0);
    }

    int colorDivider = Color.parseColor("#cccccc");

    private void addDivider() {
        View divider = new View(getContext());
        // Each divider is sized by DisplayUtil.dip2px from 1 wide and 18 tall.
        divider.setLayoutParams(new LayoutParams(DisplayUtil.dip2px(1.0F),DisplayUtil.dip2px(18.0F)));
        divider.setBackgroundColor(colorDivider);
        addView(divider);
    }

    /**
     * This overloads View.setSelected(boolean) rather than overriding it. A position that matches
     * no tab leaves every tab unselected.
     */
    public void setSelected(int pos) {
        for (PageTabItemView itemView : mItemViews) {
            itemView.ifSelected(pos == itemView.getIndex());
        }
    }

    @Override
    public void onClick(View v) {
        // Only tab items are given this listener, and the check guards the cast.
        if(v instanceof PageTabItemView){
            final PageTabItemView itemView = (PageTabItemView)v;
            int pos = itemView.getIndex();
            // The tab is marked before the listener runs, so the listener sees the new selection.
            setSelected(pos);
            if(mOnItemClickListener!=null){
                mOnItemClickListener.onPageTabItemClick(pos);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    public interface OnItemClickListener{
        void onPageTabItemClick(int pos);
    }

    public void updateTabText(int index,CharSequence text){
        for (PageTabItemView itemView : mItemViews) {
            if(index == itemView.getIndex()){
                itemView.setText(text);
                // The loop stops at the first tab with that index; an index that matches no tab
                // changes nothing.
                break;
            }
        }
    }
}
