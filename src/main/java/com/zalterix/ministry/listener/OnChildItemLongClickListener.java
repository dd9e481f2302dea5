/*
 * Called when a child item is long-pressed, with its group index, child index, data and view; it
 * returns a boolean to the caller.
 */
package com.zalterix.ministry.listener;

import android.view.View;

//用于处理子Item的长按事件
public interface OnChildItemLongClickListener<C> {
    public boolean onClickItemLongClick(int groupPosition, int childPosition, C selectedChild, View childView);
}
