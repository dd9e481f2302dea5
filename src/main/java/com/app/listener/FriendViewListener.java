/*
 * Callbacks for a friend list item, each given the item's position.
 */
package com.app.listener;

public interface FriendViewListener {
	void OnFriendClick(int position);// 头像的单击事件
	boolean InterceptClick(int position);// 整个body的事件拦截
	void OnFriendLongClick(int position);// 整个body的长按事件
	void OnBtnDelClick(int position);// 删除按钮的单击事件
}
