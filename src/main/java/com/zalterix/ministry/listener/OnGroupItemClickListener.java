/*
 * Receives the index, data and view of a tapped group item.
 */
package com.zalterix.ministry.listener;

import android.view.View;

//用于处理分组Item的单击事件
public interface OnGroupItemClickListener<G> {
    public void onGroupItemClick(int groupPosition, G selectedGroup, View groupView);
}
