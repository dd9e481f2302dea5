/*
 * Called when a group item is long-pressed, with its index, data and view; it returns a boolean.
 */
package com.zalterix.ministry.listener;

import android.view.View;

//用于处理分组Item的长按事件
public interface OnGroupItemLongClickListener<G> {
    public boolean onGroupLongClick(int groupPosition, G selectedGroup, View groupView);
}
