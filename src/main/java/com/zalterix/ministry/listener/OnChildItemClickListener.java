/*
 * Receives the group index, child index, child data and view of a tapped child item.
 */
package com.zalterix.ministry.listener;

import android.view.View;

//用于处理子Item的单击事件
public interface OnChildItemClickListener<C> {
    public void onChildItemClick(int groupPosition, int childPosition, C selectedChild, View childView);
}
